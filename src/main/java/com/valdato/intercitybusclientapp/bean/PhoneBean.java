package com.valdato.intercitybusclientapp.bean;

/** One contact row: display name and one phone number. */
public class PhoneBean {
	public String name;
	public String number;
}
