// Stand-in for the QQ open SDK (not the real library): a listener that ignores what it is not given.
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
	@Override
	public void onComplete(Object response) {
	}

	@Override
	public void onError(UiError error) {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onWarning(int code) {
	}
}
