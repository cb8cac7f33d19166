// Stand-in for the operator one-click login SDK (not the real library): back pressed on its auth screen.
package com.cmic.gen.sdk.view;

public interface GenBackPressedListener {
	void onBackPressed();
}
