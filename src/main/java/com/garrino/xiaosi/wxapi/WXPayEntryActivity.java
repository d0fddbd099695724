/*
 * Inherits the SDK intent handling and immediate finish, but posts every response, of any type, as
 * WxPayResultEvent.
 */
package com.garrino.xiaosi.wxapi;

import com.garrino.app.global.Event;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * 微信支付的回调：结果发 WxPayResultEvent
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        Event.WxPayResultEvent event = new Event.WxPayResultEvent();
        event.resp = resp;
        EventBus.getDefault().post(event);
    }
}
