// Stand-in for the WeChat SDK (not served by any registry): the app's receiver of WeChat's answers
// (its <package>.wxapi.WXEntryActivity), fed by IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
