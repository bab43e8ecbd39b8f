package com.valdato.intercitybusclientapp.bean;

/**
 * The start and end addresses shown on the home screen and their points ("lon,lat").
 */
public class AddressBean {
	public String startaddress;
	public String endaddress;
	public String startareasite;
	public String endareasite;
}
