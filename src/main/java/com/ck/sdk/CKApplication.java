/*
 * Android application entry point that prepares the SDK and forwards lifecycle callbacks to up to
 * two proxy listeners, whose class names come from manifest meta-data. attachBaseContext runs
 * first: it loads SDK configs, updates a stored launch counter and timestamp, creates both proxies
 * reflectively and hands them the base context. onCreate then applies hot fixes in the main
 * process only, registers with the SDK interface, calls Afinit, and lets each proxy run its create
 * hook.
 */
package com.ck.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.ck.sdk.Interface.CKUnionSDK;
import com.ck.sdk.utils.SDKTools;
import com.ck.sdk.utils.ShotFix;

import java.util.List;

/**
 * 过度类
 */

public class CKApplication extends Application {

	private static final String PROXY_NAME = "U8_APPLICATION_PROXY_NAME";

	private static final String GAME_PROXY_NAME = "GAME_APPLICATION_PROXY_NAME";

	private static final String DEFAULT_PKG_NAME = "com.platform.sdk";

	/**
	 * Both proxies are assigned in attachBaseContext, so every later callback checks for null; a
	 * missing or failed proxy just skips forwarding.
	 */
	private IApplicationListener listener;

	private IApplicationListenerTwo listenerTwo;
	
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();

		// Secondary processes such as "pkg:remote" fail this check, so hot fixing happens only in
		// the main process.
		if (isAppMainProcess()) {
			ShotFix.hotFix(this);
		}

		CKUnionSDKInterface.getInstance().setApplication(this);

		CKUnionSDK.Afinit(this);

		if (listener != null) {
			listener.onProxyCreate();
		}

		if (listenerTwo != null) {
			listenerTwo.onProxyCreate(this);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Only the first proxy type has a terminate hook; listenerTwo receives nothing here.
		if (listener != null) {
			listener.onProxyTerminate();
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		CKUnionSDKInterface.getInstance().initAllConfigs(base);

		// When the stored count reads as -1 it is restarted at 1, otherwise incremented, e.g. 4
		// becomes 5; both paths record the current time in milliseconds.
		if (CKSDKUtils.getInt(base, "EventNumber") != -1) {
			CKSDKUtils.putInt(base, "EventNumber",
					CKSDKUtils.getInt(base, "EventNumber") + 1);
			CKSDKUtils.putString(base, "EventTime", "" + System.currentTimeMillis());
		} else {
			CKSDKUtils.putInt(base, "EventNumber", 1);
			CKSDKUtils.putString(base, "EventTime", "" + System.currentTimeMillis());
		}

		// Proxies are built after initAllConfigs so they see loaded configs and can react to the
		// attached base context before onCreate.
		listener = initProxyApplication();

		listenerTwo = initProxyApplicationTwo();

		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}

		if (listenerTwo != null) {
			listenerTwo.onProxyAttachBaseContext(base);
		}
	}

	/**
	 * Looks up the process name for pid among running app processes; returns null if the service,
	 * the list or a match is missing.
	 */
	public String getProcessName(Context cxt, int pid) {

        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {

            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        if (runningApps == null || runningApps.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
	
	public boolean isAppMainProcess(){
        int pid = android.os.Process.myPid();
        String processName = getProcessName(getApplicationContext(),pid);
        // A null name is treated as not the main process, so hot fixing is skipped.
        if (processName == null)
            return false;
        if(getPackageName().equals(processName))
        	return true;
        if(getPackageName().equalsIgnoreCase(processName))
        	return true;
        return false;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}

		if (listenerTwo != null) {
			listenerTwo.onProxyConfigurationChanged(newConfig);
		}
	}

	/**
	 * 初始化application代理
	 */
	private IApplicationListenerTwo initProxyApplicationTwo() {
		String proxyClass = SDKTools.getMetaData(this, GAME_PROXY_NAME);
		if (proxyClass == null || SDKTools.isNullOrEmpty(proxyClass)) {
			return null;
		}
		try {
			// A leading dot is relative to DEFAULT_PKG_NAME, e.g. ".GameApp" becomes
			// "com.platform.sdk.GameApp"; the class needs an accessible no-argument constructor,
			// otherwise null is returned.
			if (proxyClass.startsWith(".")) {
				proxyClass = DEFAULT_PKG_NAME + proxyClass;
			}
			Class<?> clz = Class.forName(proxyClass);
			return (IApplicationListenerTwo) clz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	private IApplicationListener initProxyApplication() {
		String proxyClass = SDKTools.getMetaData(this, PROXY_NAME);
		if (proxyClass == null || SDKTools.isNullOrEmpty(proxyClass)) {
			return null;
		}
		try {
			if (proxyClass.startsWith(".")) {
				proxyClass = DEFAULT_PKG_NAME + proxyClass;
			}
			Class<?> clz = Class.forName(proxyClass);
			return (IApplicationListener) clz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the same LayoutParams instance on every call, so callers share and mutate one
	 * object.
	 */
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}
}
