/*
 * Plain holder for a location's coordinates, address and city. The fields are public, and the
 * constructor copies its four strings in order.
 */
package com.valdato.intercitybusclientapp.util;

public class PositionEntity {
	public String latitue;
	public String longitude;
	public String address;
	public String city;
	public PositionEntity() {
		
	}
	
	public PositionEntity(String latitude, String longtitude,
			String address, String city) {
		this.latitue = latitude;
		this.longitude = longtitude;
		this.address = address;
		this.city = city;
	}

}
