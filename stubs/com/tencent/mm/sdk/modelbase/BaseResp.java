package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's answer from the WeChat app: errCode 0 is done, -2 the user cancelled. */
public abstract class BaseResp {

	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
}
