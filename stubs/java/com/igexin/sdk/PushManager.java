// Stand-in for the Getui push SDK's PushManager, not the real SDK: it keeps the bound alias in memory and
// sends nothing anywhere. Messages reach PushDemoReceiver as the SDK's broadcast, which tests and the start send.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private String alias;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	/** Unbinds the alias if it is the bound one; isSeft (true) unbinds only from this client. */
	public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
		if (alias == null || !alias.equals(this.alias)) {
			return false;
		}
		this.alias = null;
		return true;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return taskid != null && messageid != null;
	}

	/** The alias bound now, or null. */
	public synchronized String getAlias() {
		return alias;
	}
}
