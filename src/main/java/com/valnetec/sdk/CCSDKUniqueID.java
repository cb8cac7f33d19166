/*
 * Collects device identifiers from Android system services and network interfaces, returning an
 * empty string whenever one can't be read. getUniqId joins the android id, IMEI and MAC and hashes
 * them into a name-based UUID. When all three are empty it falls back to getCkID, a random id kept
 * in the cc_device preferences. The remaining helpers read the IMSI, the first IPv4 address and
 * the promotion id from manifest meta-data, each on its own.
 */
package com.valnetec.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valnetec.sdk.core.CCSystem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备标识：android id、IMEI/IMSI、MAC、IP，以及首次生成后保存在本地的 ckid
 */
public class CCSDKUniqueID {
	private static final String PREFS = "cc_device";
	/** Android 6 起 WifiInfo 对应用隐藏真实 MAC，返回的固定值 */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	/**
	 * 设备号：android id、IMEI、MAC 合成的 UUID；都取不到时用 ckid
	 */
	public String getUniqId(Context context) {
		// No part is ever null, so an empty concatenation means all three were unavailable; for
		// example, an android id "abc" with no IMEI or MAC still hashes "abc" into a UUID.
		String ids = getAndroidID(context) + getIMEI(context) + getMacAddress(context);
		if (TextUtils.isEmpty(ids)) {
			return getCkID(context);
		}
		// The same input bytes always give the same version-3 UUID, so the result stays stable as
		// long as the three parts are unchanged.
		return UUID.nameUUIDFromBytes(ids.getBytes()).toString();
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * cps 推广平台的 id，由打包时写入清单 meta-data CC_CPS_ID；没有时为空
	 */
	public static String getCps_id(Context context, String gameid) {
		String cps = CCSystem.getSetting(context, "CC_CPS_ID");
		return cps == null ? "" : cps;
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限（或系统不再向应用提供）时抛出 SecurityException
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 先取 WifiManager 的 MAC，被系统隐藏时取网卡（wlan0 优先）的硬件地址
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			if (!TextUtils.isEmpty(mac) && !HIDDEN_MAC.equals(mac)) {
				return mac;
			}
		} catch (Exception e) {
		}
		String mac = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] hw = ni.getHardwareAddress();
				// Skips interfaces without a six-byte hardware address, and loopback devices.
				if (hw == null || hw.length != 6 || ni.isLoopback()) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					// Formats each byte as two lowercase hex digits joined by colons; %02x on a
					// negative byte prints its unsigned form, so (byte) -1 becomes "ff".
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
				}
				if ("wlan0".equals(ni.getName())) {
					return sb.toString();
				}
				// When there is no wlan0, the first suitable interface found is kept.
				if (mac.isEmpty()) {
					mac = sb.toString();
				}
			}
		} catch (Exception e) {
		}
		return mac;
	}

	/**
	 * ckid：首次调用时生成并保存，之后一直返回同一个值
	 */
	public static String getCkID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String ckid = sp.getString("ckid", "");
		// The id is created only when none is stored; apply writes it asynchronously, and the new
		// value is returned right away either way.
		if (ckid.isEmpty()) {
			ckid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("ckid", ckid).apply();
		}
		return ckid;
	}

	/**
	 * 第一个非回环的 IPv4 地址
	 */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
