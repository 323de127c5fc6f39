package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the old WeChat SDK's payment answer; extData is the request's. */
public class PayResp extends BaseResp {

	public String prepayId;
	public String extData;
}
