/*
 * Pairs a content string with its type; both are set in the constructor but stay public and
 * mutable.
 */
package com.valdato.intercitybusclientapp.bean;

public class PushObject {
	public String content;
	public String contentType;

	public PushObject(String content, String contentType) {
		this.content = content;
		this.contentType = contentType;
	}
}
