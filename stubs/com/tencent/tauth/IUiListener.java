package com.tencent.tauth;

/** Stand-in for the QQ open SDK's login listener (the sign-in service is not rebuilt here). */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
