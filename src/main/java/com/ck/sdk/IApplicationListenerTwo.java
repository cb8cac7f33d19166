/*
 * Game-side Application proxy. Unlike IApplicationListener, its create callback receives the
 * Application itself, and it has no terminate callback.
 */
package com.ck.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏的 Application 代理，类名写在清单 meta-data GAME_APPLICATION_PROXY_NAME
 */
public interface IApplicationListenerTwo {

	void onProxyCreate(Application application);

	void onProxyAttachBaseContext(Context base);

	void onProxyConfigurationChanged(Configuration config);
}
