package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's request to the WeChat app (not rebuilt here). */
public abstract class BaseReq {
}
