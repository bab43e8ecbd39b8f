package com.valdato.intercitybusclientapp.bean;

/** The unfinished order: its trip and driver, plus the order id and the amount. */
public class OrderNoFinishBean extends DriverBean {
	public String orderId;
	public String actualPay;
}
