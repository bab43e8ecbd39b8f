/*
 * Application entry point. It stores itself in a static field, builds one Volley RequestQueue
 * wrapped in VolleyManager, and sets up the global ImageLoader with default configuration. Screens
 * reach the queue through getInstance().getVolleyManager(), which returns null until onCreate has
 * run.
 */
package com.valdato.intercitybusclientapp;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the one Volley queue every screen adds its requests to.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	private VolleyManager volleyManager;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so App.instance() and getInstance() work once the app has
		// started.
		instance = this;
		volleyManager = new VolleyManager(Volley.newRequestQueue(this));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public VolleyManager getVolleyManager() {
		return volleyManager;
	}

	public static class VolleyManager {
		private final RequestQueue queue;

		VolleyManager(RequestQueue queue) {
			this.queue = queue;
		}

		/**
		 * Sets the tag before queueing so the queue can later cancel the request by that tag; the
		 * queued request is returned.
		 */
		public <T> Request<T> add(Request<T> request, Object tag) {
			request.setTag(tag);
			return queue.add(request);
		}
	}
}
