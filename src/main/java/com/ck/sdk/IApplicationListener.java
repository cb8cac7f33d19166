/*
 * Callbacks an Application proxy implements to share in the Application's create, terminate,
 * base-context attach and configuration-change events.
 */
package com.ck.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 代理，类名写在清单 meta-data U8_APPLICATION_PROXY_NAME
 */
public interface IApplicationListener {

	void onProxyCreate();

	void onProxyTerminate();

	void onProxyAttachBaseContext(Context base);

	void onProxyConfigurationChanged(Configuration config);
}
