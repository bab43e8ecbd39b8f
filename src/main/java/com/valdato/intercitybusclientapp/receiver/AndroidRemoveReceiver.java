/*
 * Reacts to package install and removal broadcasts. When the removed package is this app, it
 * unbinds the alias stored under "uuid"; an install is only logged.
 */
package com.valdato.intercitybusclientapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdato.intercitybusclientapp.MainActivity;

public class AndroidRemoveReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// For a package: data URI, the scheme-specific part is the package name, so this branch
		// matches only the removal of this app.
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
				&& context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			// 卸载程序,解绑定
			Log.i("wocao", "已卸载");
			if (MainActivity.preference != null)
				MainActivity.mThis.unBindAlias(MainActivity.preference.getString(
						"uuid", ""));
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			Log.i("wocao", "已安装");
		}
	}
}
