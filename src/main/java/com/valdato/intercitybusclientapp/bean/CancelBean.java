/*
 * Holds a reason text and its id, both as public strings.
 */
package com.valdato.intercitybusclientapp.bean;

public class CancelBean {
	public String reason;
	public String reasonId;
}
