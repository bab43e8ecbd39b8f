package com.valdato.intercitybusclientapp.commom;

import android.app.Activity;

import com.valdato.intercitybusclientapp.bean.Citybean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State the screens share: the open screens, and the start and end addresses picked.
 */
public class Interconfig {
	public static final String Address_1 = "Address_1";
	public static final String Address_2 = "Address_2";
	public static List<Activity> mListActivity = new ArrayList<Activity>();
	public static Map<String, Citybean> pickedAddresses = new HashMap<String, Citybean>();
}
