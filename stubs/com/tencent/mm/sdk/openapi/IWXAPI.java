// Stand-in for the old WeChat SDK's IWXAPI, which no registry serves: only the calls the app
// makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
