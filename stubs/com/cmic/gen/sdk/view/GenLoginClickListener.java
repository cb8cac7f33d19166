// Stand-in for the operator one-click login SDK (not the real library): login pressed with the privacy box ticked.
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenLoginClickListener {
	void onLoginClickStart(Context context, JSONObject result);

	void onLoginClickComplete(Context context, JSONObject result);
}
