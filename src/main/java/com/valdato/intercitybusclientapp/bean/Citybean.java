/*
 * Holds a picked place with its coordinates kept as text. It is Serializable so it can be carried
 * in an Intent or Bundle, and it is stored in Interconfig.pickedAddresses under Address_1 or
 * Address_2.
 */
package com.valdato.intercitybusclientapp.bean;

import java.io.Serializable;

/**
 * A picked address: its city, the address text, latitude and longitude (as text).
 */
public class Citybean implements Serializable {
	private String city;
	private String cityContext;
	/**
	 * Text, not a number, so callers must parse it before using it as a coordinate.
	 */
	private String lat;
	private String lon;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityContext() {
		return cityContext;
	}

	public void setCityContext(String cityContext) {
		this.cityContext = cityContext;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
