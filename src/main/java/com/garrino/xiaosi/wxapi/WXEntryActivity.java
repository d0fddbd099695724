/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the SDK with this activity
 * as the handler and then finishes, so no screen stays visible. Responses go out on the default
 * EventBus, with login responses (SendAuth.Resp) posted as WeChatAuthEvent and any other response
 * as ShareResultEvent. Incoming requests are ignored.
 */
package com.garrino.xiaosi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.garrino.app.global.Event;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信登录、分享的回调：登录结果发 WeChatAuthEvent，其余发 ShareResultEvent
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any response that is not an auth response, whatever its kind, is treated as a share
        // result.
        if (resp instanceof SendAuth.Resp) {
            Event.WeChatAuthEvent event = new Event.WeChatAuthEvent();
            event.resp = resp;
            EventBus.getDefault().post(event);
        } else {
            Event.ShareResultEvent event = new Event.ShareResultEvent();
            event.resp = resp;
            EventBus.getDefault().post(event);
        }
    }
}
