/*
 * Stand-in for the real-name SDK's device id (see RealNameSDK); not the real library. The id is
 * made once and kept in the app's preferences.
 */
package com.cocosdk.realnamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class RealNameCKid {

	public static String getCkID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("realname_sdk", Context.MODE_PRIVATE);
		String id = sp.getString("ckid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("ckid", id).commit();
		}
		return id;
	}
}
