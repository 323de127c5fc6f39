package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK's exception (the sign-in service is not rebuilt here). */
public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
