package com.valdato.intercitybusclientapp.bean;

/**
 * One picked address as stored by DataHelper, with the user it belongs to.
 */
public class DaoUser {
	public String userId;
	public String address;
	public String city;
	public String latitue;
	public String longitude;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLatitue(String latitue) {
		this.latitue = latitue;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
