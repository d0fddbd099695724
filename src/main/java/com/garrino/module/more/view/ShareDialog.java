/*
 * Offers four share targets for one UserShare: a WeChat chat, the WeChat timeline, QQ, or copying
 * the link to the clipboard. The constructor builds the views and the QQ client, and show places
 * the dialog at the bottom of the screen. Each tap, the cancel button included, runs the matching
 * share action and then always dismisses the dialog. WeChat messages carry the share URL, title,
 * description and a bundled thumbnail. The QQ request is given field values by key, and its
 * results go to one static listener that only shows toasts.
 */
package com.garrino.module.more.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.util.BitmapUtil;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.model.UserShare;
import com.garrino.xiaosi.R;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private TextView mShareWeixinText;
    private TextView mShareQQText;
    private TextView mShareFriendsText;
    private TextView mShareCopyLinkText;
    private Button cancelButton;
    private IWXAPI iwxapi;
    private Tencent mTencent;
    private Context mContext;
    private UserShare mUserShare;
    /**
     * There is exactly one listener instance, because the constructor is private. Being static, it
     * outlives any single dialog, so a QQ result that arrives after this dialog is dismissed still
     * has somewhere to go.
     */
    public static QQShareListener QQ_SHARE_LISTENER = new QQShareListener();

    /**
     * The context is stored because shareQQ casts it to Activity, so QQ sharing only works when
     * the dialog is built with an Activity. init runs here, so the click listeners are already
     * wired before show is called.
     */
    public ShareDialog(Context context, UserShare userShare) {
        super(context);
        mContext = context;
        mUserShare = userShare;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        init();
    }

    private void init() {
        // The WeChat API is created without an app id; the id is registered only in shareWeixin,
        // just before a request is sent.
        iwxapi = WXAPIFactory.createWXAPI(getContext(), null);
        setContentView(R.layout.dialog_share);
        mShareWeixinText = (TextView) findViewById(R.id.shareWeixinText);
        mShareQQText = (TextView) findViewById(R.id.shareQQText);
        mShareFriendsText = (TextView) findViewById(R.id.shareFriendsText);
        mShareCopyLinkText = (TextView) findViewById(R.id.shareCopyLinkText);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        mShareWeixinText.setOnClickListener(this);
        mShareQQText.setOnClickListener(this);
        mShareFriendsText.setOnClickListener(this);
        mShareCopyLinkText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The dialog sits at the bottom of the screen, full width and as tall as its content.
        show(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onClick(View v) {

        // The cancel button has no case here, so its tap reaches only the dismiss below; dismiss
        // runs after every branch.
        switch (v.getId()) {
            case R.id.shareWeixinText:
                shareWeixin(false);
                break;
            case R.id.shareQQText:
                shareQQ();
                break;

            case R.id.shareFriendsText:
                shareWeixin(true);
                break;
            case R.id.shareCopyLinkText:
                copyUrlToClipBoard();
                break;
            default:
                break;
        }
        dismiss();
    }

    private void shareQQ() {
        // Each UserShare field goes under the key the QQ SDK reads: shareUrl as targetUrl,
        // shareTitle as title, icon as imageUrl and content as summary.
        Bundle params = new Bundle();
        params.putString("targetUrl", mUserShare.shareUrl);
        params.putString("title", mUserShare.shareTitle);
        params.putString("imageUrl", mUserShare.icon);
        params.putString("summary", mUserShare.content);
        params.putInt("req_type", 1);
        mTencent.shareToQQ((Activity)mContext, params, QQ_SHARE_LISTENER);
    }

    private void shareWeixin(boolean shareFriends) {
        // If WeChat is missing, only an alert is shown and no request is built. Otherwise a
        // webpage message is sent, and shareFriends picks the timeline scene when true or a single
        // chat when false.
        if (!iwxapi.isWXAppInstalled()) {
            new AlertDialog.Builder(getContext()).setMessage("未安装微信app")
                    .setPositiveButton("好的", null).show();
        } else {
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = mUserShare.shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = mUserShare.shareTitle;
            msg.description = mUserShare.content;
            // The thumbnail depends on shareType: 1 uses the journal share logo, and every other
            // value uses the launcher icon. Either way it is encoded to PNG bytes for thumbData.
            Bitmap thumb =
                    mUserShare.shareType == 1 ? BitmapFactory.decodeResource(getContext()
                            .getResources(), R.drawable.ic_journal_share_logo) : BitmapFactory
                            .decodeResource(getContext().getResources(), R.drawable.ic_launcher);
            msg.thumbData = BitmapUtil.bitmapToPngBytes(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current time in milliseconds, for
            // example "webpage123456", so requests sent at different milliseconds get different
            // ids.
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            req.scene =
                    shareFriends ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

            iwxapi.sendReq(req);
        }
    }

    @SuppressLint("NewApi")
    private void copyUrlToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The share title becomes the clip label and the share URL is the copied text; the toast
        // confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText(mUserShare.shareTitle, mUserShare.shareUrl));
        ToastUtil.show("已将分享链接复制到剪切板上");
    }
    /**
     * A null type yields the bare millisecond timestamp; otherwise the type is used as a prefix.
     * Because of how the ternary operator groups, the concatenation belongs only to the else
     * branch.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    public static class QQShareListener implements IUiListener {

        private QQShareListener() {
        }

        @Override
        public void onCancel() {
            ToastUtil.show("QQ分享已取消");

        }

        @Override
        public void onComplete(Object arg0) {
            ToastUtil.show("QQ分享成功");
        }

        @Override
        public void onError(UiError arg0) {
            ToastUtil.show("QQ分享失败");

        }

    }

}
