// Stand-in for the WeChat SDK's BaseReq (billing), not the real SDK.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
