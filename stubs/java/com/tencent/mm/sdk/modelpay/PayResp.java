// Stand-in for the WeChat SDK's PayResp (billing), not the real SDK.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** The answer to a pay request; its type is 5, the pay command. */
public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return 5;
	}
}
