// Stand-in for the WeChat SDK's PayReq (billing), not the real SDK.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** A pay request. */
public class PayReq extends BaseReq {
	public String appId;
}
