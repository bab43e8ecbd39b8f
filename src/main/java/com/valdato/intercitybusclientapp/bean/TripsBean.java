/*
 * Every field is a public String, so statuses, amounts, counts and times stay as text, and code
 * that needs numbers must parse them.
 */
package com.valdato.intercitybusclientapp.bean;

/** One row of the trips list (queryOrdersList). */
public class TripsBean {
	public String beginAddress;
	public String endAddress;
	public String startsite;
	public String endsite;
	public String fromTime;
	public String travelType;
	public String codeName;
	public String driverImg;
	public String carBrand;
	public String orderStatus;
	public String payStatus;
	public String actualPay;
	public String phone;
	public String empName;
	public String carNum;
	public String personNum;
	public String uuid;
}
