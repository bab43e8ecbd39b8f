package com.valdato.intercitybusclientapp.util;

/**
 * Receives the result text on success, or a message on failure.
 */
public interface NetListener {
	/**
	 * 成功
	 * @param result
	 */
	void onSucceed(String result);

	/**
	 * 失败
	 * @param msg
	 */
	void onFailure(String msg);
}
