/*
 * Wraps a ProgressDialog that shows a loading message and cannot be dismissed by touching outside
 * it. cancel posts to the main looper, so callers on any thread can close it.
 */
package com.valdato.intercitybusclientapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The loading dialog shown while a request runs; it may be cancelled from any thread.
 */
public class ShowRoundProcessDialog {
	private final ProgressDialog dialog;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ShowRoundProcessDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// Only outside touches are blocked; the Back key can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Must be called on the main thread, because it shows the dialog directly.
	 */
	public void show() {
		dialog.show();
	}

	public void cancel() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the posted task runs, so a second cancel does nothing.
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}

	public boolean isShow() {
		return dialog.isShowing();
	}
}
