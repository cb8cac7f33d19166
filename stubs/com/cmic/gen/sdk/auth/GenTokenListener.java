// Stand-in for the operator one-click login SDK (not the real library): receives getPhoneInfo/loginAuth results.
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
	void onGetTokenComplete(int requestCode, JSONObject result);
}
