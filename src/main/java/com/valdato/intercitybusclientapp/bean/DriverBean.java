/*
 * Public string fields for a driver, car and trip; OrderNoFinishBean extends it with an order id
 * and amount.
 */
package com.valdato.intercitybusclientapp.bean;

public class DriverBean {
	public String carBrand;
	public String carNum;
	public String driverImg;
	public String driverName;
	public String driverPhone;
	public String start;
	public String end;
	public String startsite;
	public String endsite;
	public String fromTime;
	public String personNum;
}
