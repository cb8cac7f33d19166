/*
 * Collects device, app and SIM identifiers into a process-wide singleton and emits them as request
 * parameters. init must run first with a context, a game id and an SDK version name; until then
 * every field is null. The list overload appends fifteen fixed form pairs plus up to three channel
 * values. The JSON overload writes a subset under numeric keys through CCJsonUtil.checkPut.
 */
package com.valnetec.sdkmodel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.CCSDKUniqueID;
import com.valnetec.sdk.channel.CCChannel;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获得手机硬件信息
 */
public class CCDeviceInfo {
	private Context m_Context;
	/**
	 * Created on the first getInstance call and kept for the life of the process; init fills it
	 * afterwards.
	 */
	private static CCDeviceInfo m_Instance = null;
	private CCSDKUniqueID uniqueID = null;
	private CCDeviceInfo() {
		uniqueID = new CCSDKUniqueID();
	}
	public static CCDeviceInfo getInstance() {
		if (m_Instance == null) {
			m_Instance = new CCDeviceInfo();
		}
		return m_Instance;
	}

	private String pkgName; // 包名
	private String uuid; // 设备id
	private String cps_id; // cps推广平台的id
	private String ip;
	private String country; // 国家
	private String lang; // 语言
	private String deviceId; // 设备号
	private String osversion; // OS系统版本
	private String sdkversion; // 系统SDK版本
	private String productname; // 型号
	private String manu; // 厂商信息
	private String cid; // cid
	private String ckid;
	private String deviceHeight; // 屏幕高度
	private String imsi; // 国际移动用户识别码
	private String misp; // 运营商
	private String mac;
	private String imei;
	private String smsCardState; // sim卡状态
	private String appVersion; // 应用版本名字
	private String sdkver; // SDK版本
	private String tel; // 电话号

	/**
	 * Appends to the caller's list without checking for existing entries, so calling it twice on
	 * one list duplicates every pair. Fields that init has not filled give pairs with null values.
	 * The "isp" pair carries smsCardState, the "0" to "3" code worked out in init, not misp.
	 */
	public void setDeviceInfo(List<NameValuePair> pairs) {
		
		pairs.add(new BasicNameValuePair("cid", cid));//1
		pairs.add(new BasicNameValuePair("cps_id", cps_id));//2
		pairs.add(new BasicNameValuePair("ckid", ckid));//3
		pairs.add(new BasicNameValuePair("dvid", deviceId));//4
		pairs.add(new BasicNameValuePair("dm", productname));//5
		pairs.add(new BasicNameValuePair("osv", osversion));//6
		pairs.add(new BasicNameValuePair("udid", uuid));//7
		pairs.add(new BasicNameValuePair("mac", mac));//8
		pairs.add(new BasicNameValuePair("imei", imei));//9
		pairs.add(new BasicNameValuePair("imsi", imsi));//10
		pairs.add(new BasicNameValuePair("isp", smsCardState));//11
		pairs.add(new BasicNameValuePair("appVersion", appVersion));//12
		pairs.add(new BasicNameValuePair("ip", ip));//13
		pairs.add(new BasicNameValuePair("pkgName", pkgName));//14
		pairs.add(new BasicNameValuePair("sdkVer", sdkver));//15
		
		//additional from CCChannel 3 parameters
		String additional = CCChannel.getAdditional();
		String tag = CCChannel.getTAG();
		String subchannel = CCChannel.getSubChannel();
		// Channel values are added only when non-empty, so the list grows by 15 to 18 entries per
		// call.
		if (!TextUtils.isEmpty(additional)) {
			pairs.add(new BasicNameValuePair("additional", additional));
		}
		if (!TextUtils.isEmpty(tag)) {
			pairs.add(new BasicNameValuePair("tag", tag));
		}
		if (!TextUtils.isEmpty(subchannel)) {
			pairs.add(new BasicNameValuePair("subchannel", subchannel));
		}
		
		CCLog.i("additional: "+additional+", TAG: "+tag+", subchannel: "+subchannel);

	}
	
	/**
	 * Builds a fresh object on each call and leaves the fields untouched; null handling is left to
	 * checkPut.
	 */
	public JSONObject setDeviceInfo() {
		JSONObject json = new JSONObject();

		CCJsonUtil.checkPut(json, "4", ckid);
		CCJsonUtil.checkPut(json, "47", deviceId);
		CCJsonUtil.checkPut(json, "10", osversion);
		CCJsonUtil.checkPut(json, "12", productname);		
		CCJsonUtil.checkPut(json, "19", mac);
		CCJsonUtil.checkPut(json, "21", imei);
		
		return json;
	}

	/**
	 * Returns the literal string "null" when the package lookup fails. It returns whatever
	 * versionName holds otherwise, which may itself be null.
	 */
	public static String GetVersionName(Context context) {
		String version = "null";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getCkid() {
		return ckid;
	}

	/**
	 * Overwrites every field on each call. It must run before either setDeviceInfo overload, and
	 * before getContext, which returns m_Context.
	 */
	public void init(Context context,String gameid, String versionName) {
		m_Context = context;
		cid = gameid;
		sdkver = versionName;
		pkgName = context.getPackageName();
		uuid = CCSDKUniqueID.getAndroidID(m_Context);//设备id；android的id码
		cps_id = CCSDKUniqueID.getCps_id(m_Context, gameid);
		osversion = android.os.Build.VERSION.RELEASE; // 系统版本
		sdkversion = android.os.Build.VERSION.SDK; // 系统SDK版本
		productname = android.os.Build.MODEL; // 型号
		manu = android.os.Build.MANUFACTURER;// 厂商信息
		appVersion = GetVersionName(m_Context);// 获得应用的版本的名字
		imei = CCSDKUniqueID.getIMEI(m_Context);// 设备的唯一id码
		imsi = CCSDKUniqueID.getIMSI(m_Context);//sim唯一id码
		mac = CCSDKUniqueID.getMacAddress(m_Context);
		ckid = CCSDKUniqueID.getCkID(m_Context);
		ip = CCSDKUniqueID.getIpAddress(m_Context);

		country = Locale.getDefault().getCountry(); // 所在国家
		lang = Locale.getDefault().getLanguage(); // 语言

		Log.d("JoyHardware", "imsi#" + imsi);
		// 检查SIM的有效性
		misp = null;
		// The state defaults to "0" and changes only for an IMSI longer than five characters. For
		// example, an IMSI starting "46001" gives misp "46001" and state "2". A five-character
		// IMSI leaves misp null and the state "0". A long IMSI with an unlisted prefix still sets
		// misp but keeps the state "0".
		smsCardState = "0";
		if (!TextUtils.isEmpty(imsi) && imsi.length() > 5) {
			misp = imsi.substring(0, 5);
			if (imsi.startsWith("46002") || imsi.startsWith("46000")
					|| imsi.startsWith("46007")) {
				smsCardState = "1"; // 移动
			} else if (imsi.startsWith("46001")) {
				smsCardState = "2"; // 联通
			} else if (imsi.startsWith("46003")) {
				smsCardState = "3"; // 电信
			}
		}

		Log.d("JoyHardware", "ckid#" + ckid);
		Log.d("SimTest", "SimTest " + smsCardState);
		
		// deviceId comes from the CCSDKUniqueID instance made in the constructor, unlike the
		// static lookups above.
		deviceId = uniqueID.getUniqId(m_Context);
	}

	public Context getContext() {
		return m_Context;
	}
}
