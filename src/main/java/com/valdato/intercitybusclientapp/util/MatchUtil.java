/*
 * Checks a password against one regular expression; null always fails.
 */
package com.valdato.intercitybusclientapp.util;

public class MatchUtil {
	/**
	 * 密码：不少于6位，字母和数字组合
	 */
	public static boolean isPwd(String pwd) {
		return pwd != null && pwd.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,}$");
	}
}
