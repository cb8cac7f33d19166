// Stand-in for the operator one-click login SDK (not the real library): login pressed while the privacy box is unticked.
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenCheckBoxListener {
	void onLoginClick(Context context, JSONObject result);
}
