package com.obnotor.dialectshow.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnotor.dialectshow.config.Param;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat comes back here after a share. The screens that shared hear the answer as
 * Param.SHARE_WECHAT_ACTION with the boolean extra "result" (true when done); then this closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(Param.SHARE_WECHAT_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK);
        sendBroadcast(intent);
    }
}
