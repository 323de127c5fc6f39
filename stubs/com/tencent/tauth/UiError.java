package com.tencent.tauth;

/** Stand-in for the QQ open SDK's error, with the one field that the app reads. */
public class UiError {

	public String errorDetail;
}
