// Stand-in for the operator one-click login SDK (not the real library): its auth screen has opened.
package com.cmic.gen.sdk.view;

import org.json.JSONObject;

public interface GenLoginPageInListener {
	void onLoginPageInComplete(String code, JSONObject result);
}
