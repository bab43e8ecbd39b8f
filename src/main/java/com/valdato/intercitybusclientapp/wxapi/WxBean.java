package com.valdato.intercitybusclientapp.wxapi;

/** The order fields WXPayEntryActivity sends with saveOrders. */
public class WxBean {
	public String beginCity, beginArea, beginAreaSite, endCity, endArea, endAreaSite;
	public String peopleNum, travelType, cost, phone, fromTime, orderTotal;
}
