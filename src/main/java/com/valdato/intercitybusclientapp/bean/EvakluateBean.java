package com.valdato.intercitybusclientapp.bean;

/** A rating tag offered for the chosen number of stars. */
public class EvakluateBean {
	public String codeName;
	public String codeId;
}
