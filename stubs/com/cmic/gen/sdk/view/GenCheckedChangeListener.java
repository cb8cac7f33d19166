// Stand-in for the operator one-click login SDK (not the real library): the privacy box was ticked or unticked.
package com.cmic.gen.sdk.view;

public interface GenCheckedChangeListener {
	void onCheckedChanged(boolean isChecked);
}
