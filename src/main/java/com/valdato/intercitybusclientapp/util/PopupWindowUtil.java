/*
 * A class that declares no fields or methods.
 */
package com.valdato.intercitybusclientapp.util;

public class PopupWindowUtil {
}
