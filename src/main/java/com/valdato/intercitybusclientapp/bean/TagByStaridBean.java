package com.valdato.intercitybusclientapp.bean;

/** A rating tag as queryTagByStarid answers it, with the star count it belongs to. */
public class TagByStaridBean {
	public String codeName;
	public String codeId;
	public String starId;
}
