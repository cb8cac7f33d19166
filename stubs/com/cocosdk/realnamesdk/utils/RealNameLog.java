/*
 * Stand-in for the real-name SDK's log (see RealNameSDK); not the real library.
 */
package com.cocosdk.realnamesdk.utils;

import android.util.Log;

public class RealNameLog {

	public static void d(String msg) {
		Log.d("RealNameSDK", msg);
	}
}
