// Stand-in for the old WeChat SDK's BaseReq, which no registry serves: the base of requests sent
// through IWXAPI.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's BaseReq has a transaction field and abstract getType and checkArgs.
 */
public abstract class BaseReq {
}
