/*
 * Shows the logged-in user's avatar, name, invite code and a QR code of their share link, and lets
 * them share it or save the QR image. initData creates the API and calls loadShare, which hands
 * getShare to ThreadPoolManager. The getUserShare callback fills in the invite code and builds
 * mQrBitmap with a logo in the centre. mUserShare goes to ShareDialog when the invite button is
 * tapped, and mQrBitmap is written to storage when save is tapped. Share results arrive in two
 * ways: a ShareResultEvent on EventBus, received between onCreate and onDestroy, and
 * onActivityResult, which forwards one request code to the Tencent SDK.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.garrino.app.util.BitmapUtil;
import com.garrino.app.util.QrCodeUtil;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.Event;
import com.garrino.module.common.api.UserMiscApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.UserShare;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

    private Button inviteButton;
    private ImageView saveButton;
    private ImageView mQrCodeImage;
    private ImageView mAvatarImage;
    private TextView mNameText;
    private TextView mInviteCodeText;
    /**
     * Null until the share data has arrived and QR encoding has succeeded; onSaveTextClick checks
     * for this.
     */
    private Bitmap mQrBitmap;

    private UserMiscApi mUserActionService;

    /**
     * Set by initViewWithShare and handed to ShareDialog on each invite tap.
     */
    private UserShare mUserShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        mAvatarImage = (ImageView) findViewById(R.id.avatar);
        mNameText = (TextView) findViewById(R.id.nameText);
        mInviteCodeText = (TextView) findViewById(R.id.inviteCodeText);
        mQrCodeImage = (ImageView) findViewById(R.id.qrCodeImage);
        inviteButton = (Button) findViewById(R.id.inviteButton);
        saveButton = (ImageView) findViewById(R.id.saveButton);

        inviteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // With no logged-in user, the avatar and name keep what the layout shows.
        User user = UserSession.getUser();
        if (user != null) {
            ImageUtils.displayUrlCropped(user.avatar, mAvatarImage, R.drawable.bg_avatar_default);
            mNameText.setText(user.uname);
        }
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_invite_friend);

        mUserActionService = RetrofitHelper.getAdapter().create(UserMiscApi.class);

        loadShare();
    }

    /**
     * The progress indicator is shown on the calling thread before the request is submitted; both
     * callbacks of getShare hide it again.
     */
    private void loadShare() {
        showProgress();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getShare();
            }
        };
        ThreadPoolManager.getInstance().execute(runnable);
    }

    private void getShare() {
        mUserActionService.getUserShare(new Callback<UserShare>() {
            @Override
            public void success(UserShare userShare, Response response) {
                InviteFriendActivity.this.hideProgress();
                initViewWithShare(userShare);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                InviteFriendActivity.this.hideProgress();
            }
        });
    }

    private void initViewWithShare(UserShare userShare) {
        // The invite code is shown before the QR code is built, so it is visible even if encoding
        // fails.
        mInviteCodeText.setText("邀请码 " + userShare.inviteCode);

        mUserShare = userShare;
        // shareType is overwritten on the received object before it ever reaches ShareDialog.
        mUserShare.shareType = 2;

        // A WriterException is only printed. mQrBitmap keeps its earlier value, which is null on
        // first load, so a later save then reports "保存失败".
        try {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_logo);
            mQrBitmap = QrCodeUtil.createQrCodeWithLogo(mUserShare.shareUrl, logo);
            mQrCodeImage.setImageBitmap(mQrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ分享
        if (requestCode == 10103) {
            // The request code and result are forwarded with ShareDialog's static
            // QQ_SHARE_LISTENER, so the Tencent SDK can report the share result. Other request
            // codes are ignored, and super is not called.
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, ShareDialog.QQ_SHARE_LISTENER);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                onSaveTextClick();
                break;
            case R.id.inviteButton:
                onInviteButtonClick();
                break;
        }
    }

    private void onInviteButtonClick() {
        ShareDialog dialog = new ShareDialog(this, mUserShare);
        dialog.show();
    }

    private void onSaveTextClick() {
        if (mQrBitmap == null) {
            ToastUtil.show("保存失败");
            return;
        }
        // Written as "qrcode.png". The boolean from saveBitmapAndScan alone chooses the success or
        // failure toast.
        if (BitmapUtil.saveBitmapAndScan(this, mQrBitmap, "qrcode.png", true)) {
            ToastUtil.show("保存成功");
        } else {
            ToastUtil.show("保存失败");
        }
    }

    /**
     * EventBus calls this by its name for each ShareResultEvent posted while the activity is
     * registered. resp is cast to BaseResp, and any errCode not listed shows the generic "发送返回";
     * for example, ERR_USER_CANCEL shows "发送取消".
     */
    public void onEvent(Event.ShareResultEvent event) {
        BaseResp resp = (BaseResp) event.resp;
        String result = "";

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            default:
                result = "发送返回";
                break;
        }
        ToastUtil.show(result);
    }
}
