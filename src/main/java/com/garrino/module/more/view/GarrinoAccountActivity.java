/*
 * Shows the signed-in adviser's account page. initData fetches the adviser's own user record
 * through AdviserApi, and updateUi then fills the header, four counters and the authentication
 * row. Each tap on a row opens another screen and passes the cached mUser along. Between onCreate
 * and onDestroy the activity listens on EventBus, so user-update and auth-change events replace or
 * patch mUser and redraw the affected views.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.global.Event;
import com.garrino.app.widget.SettingItemView;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.User;
import com.garrino.module.common.view.CommonAlertDialog;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 寻答老师账号
 */
public class GarrinoAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ADVISER_ID = "extra_adviser_id";

    private ViewGroup garrinoHeadLayout, garrinoInfoLayout;

    private SettingItemView commentRecordItem, garrinoIntroductionItem, paymentItem, businessItem, garrinoPlanItem, accountAuthItem;

    private SettingItemView garrinoJournalItem;

    /**
     * Holds the record from getSelfAdviser or from the latest UserUpdateEvent. It stays null until
     * one of them arrives, and child screens receive it as is.
     */
    private User mUser;

    /**
     * Created in initData just before getAdviser, which needs it, so getAdviser must not run
     * earlier.
     */
    private AdviserApi mGarrinoService;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so the onEventMainThread
        // handlers only fire while this activity is alive.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_garrino_account);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * updateUi and setAuthState read the views found here, so this must have run before any data
     * is shown.
     */
    @Override protected void initView() {
        garrinoHeadLayout = (ViewGroup) findViewById(R.id.garrinoHeadLayout);
        garrinoInfoLayout = (ViewGroup) findViewById(R.id.garrinoInfoLayout);
        commentRecordItem = (SettingItemView) findViewById(R.id.commentRecordItem);
        garrinoIntroductionItem = (SettingItemView) findViewById(R.id.garrinoIntroductionItem);
        paymentItem = (SettingItemView) findViewById(R.id.paymentItem);
        businessItem = (SettingItemView) findViewById(R.id.businessItem);
        garrinoPlanItem = (SettingItemView) findViewById(R.id.garrinoPlan);
        accountAuthItem = (SettingItemView) findViewById(R.id.accountAuthItem);
        garrinoJournalItem = (SettingItemView) findViewById(R.id.garrinoJournalItem);
        garrinoHeadLayout.setOnClickListener(this);
        paymentItem.setOnClickListener(this);
        garrinoIntroductionItem.setOnClickListener(this);
        commentRecordItem.setOnClickListener(this);
        garrinoJournalItem.setOnClickListener(this);
        businessItem.setOnClickListener(this);
        garrinoPlanItem.setOnClickListener(this);
        accountAuthItem.setOnClickListener(this);
    }

    @Override protected void initData() {
        showBackBtn(true);
        setTitleText(getString(R.string.garrino_business));
        // The service has to exist before the getAdviser call on the next line uses it.
        mGarrinoService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        getAdviser();
    }

    /**
     * No adviser id is passed, because the screen always loads the current adviser through
     * getSelfAdviser.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GarrinoAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取寻答信息
     */
    private void getAdviser() {
        // The request is asynchronous, so control returns at once and the progress display below
        // is shown while it runs.
        mGarrinoService.getSelfAdviser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                onUserLoaded(user, response);
            }

            // This is a helper on the anonymous callback. It clears the progress display, caches
            // the user and redraws.
            public void onUserLoaded(User user, Response response) {
                hideProgress();
                mUser = user;
                updateUi();
            }

            // On failure mUser keeps its old value, which is null on first load, so the screen
            // stays unfilled and click targets get null.
            @Override public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "操作失败，请查看网络连接");
            }
        });
        // This is shown after the call is queued. Both callback paths hide it again.
        showProgress("请稍后...");
    }

    /**
     * Does nothing while mUser is null. Otherwise it expects mUser.adviser and adviser.level to be
     * non-null, because both are dereferenced without a check.
     */
    private void updateUi() {
        if (mUser != null) {
            ImageView avatarView = (ImageView) garrinoHeadLayout.findViewById(R.id.avatar);
            TextView userNameText = (TextView) garrinoHeadLayout.findViewById(R.id.userNameText);
            TextView garrinoNameText = (TextView) garrinoHeadLayout.findViewById(R.id.garrinoNameText);
            TextView summaryText = (TextView) garrinoHeadLayout.findViewById(R.id.summaryText);
            ImageView vipTag = (ImageView) garrinoHeadLayout.findViewById(R.id.vipTag);
            TextView levelText = (TextView) garrinoHeadLayout.findViewById(R.id.levelText);
            ImageUtils.displayUrlCropped(mUser.avatar, avatarView, R.drawable.bg_avatar_default);
            userNameText.setText(StringUtils.nullToEmpty(mUser.uname));
            garrinoNameText.setText(StringUtils.nullToEmpty(mUser.adviser.name));
            summaryText.setText(StringUtils.nullToEmpty(mUser.adviser.areaName));
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(Adviser.getLevelText(mUser.adviser.level.intValue()));
            // The VIP badge follows the session's user, not the loaded mUser.
            vipTag.setImageResource(UserSession.getUser().vip ? R.drawable.ic_vip_user : R.drawable.ic_vip_user_disable);
            /*
            设置信息数据
             */
            int[] ids = new int[]{R.id.sub1, R.id.sub2, R.id.sub3, R.id.sub4};
            // ids, comments and values are parallel by index. For example, i = 2 writes badNum and
            // the third label into the sub3 block.
            String[] comments = new String[]{"采纳", "点赞", "差评", "好评"};
            Integer[] values = new Integer[]{mUser.adviser.adoptNum, mUser.adviser.appraiseNum, mUser.adviser.badNum, mUser.adviser.goodNum};
            for (int i = 0; i < ids.length; i++) {
                View layout = garrinoInfoLayout.findViewById(ids[i]);
                TextView percentText = (TextView) layout.findViewById(R.id.percentText);
                TextView commentText = (TextView) layout.findViewById(R.id.commentText);
                // A null counter passes through nullToZero, and the concatenation with "" turns
                // the number into text for setText.
                percentText.setText("" + StringUtils.nullToZero(values[i]));
                commentText.setText(StringUtils.nullToEmpty(comments[i]));
            }
            // Runs last, so the auth row is refreshed together with the rest of the header.
            setAuthState();
        }
    }

    /**
     * 设置认证状态文本显示
     */
    private void setAuthState() {
        // If adviser or authStatus is null, the row keeps whatever detail text it had before.
        if (mUser.adviser != null && mUser.adviser.authStatus != null) {
            accountAuthItem.setDetailText(Adviser.getAdviserAuthStatusText(mUser.adviser.authStatus));
            // Status 2 is drawn in gray; every other status is drawn in red.
            if (mUser.adviser.authStatus == 2) {
                accountAuthItem.setDetailTextColor(R.color.text_main_gray);
            } else {
                accountAuthItem.setDetailTextColor(R.color.text_red);
            }
        }
    }

    /**
     * These targets receive mUser as it is now, which is null before the load finishes.
     * garrinoJournalItem is ignored until mUser is loaded.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.garrinoHeadLayout:
                GarrinoProfileActivity.start(this, mUser);
                break;
            /**
             * 跳转到专业界面
             */
            case R.id.businessItem:
                GarrinoProfessionActivity.start(this, mUser);
                break;
            /**
             * 跳转到资费界面
             */
            case R.id.paymentItem:
                onClickPaymentItem();
                break;
            /**
             * 跳转到寻答介绍界面
             */
            case R.id.garrinoIntroductionItem:
                GarrinoDescriptionActivity.start(this);
                break;
            /**
             * 跳转到账号认证界面
             */
            case R.id.accountAuthItem:
                onClickAccountAuth();
                break;
            /**
             *  跳转到寻答日志界面
             */
            case R.id.garrinoJournalItem:
                if (mUser != null) {
                    GarrinoJournalActivity.start(this, mUser.id);
                }
                break;
            /**
             * 跳转到点评记录界面
             */
            case R.id.commentRecordItem:
                GarrinoCommentActivity.start(this, mUser);
                break;
            /**
             * 跳转至xunda规划
             */
            case R.id.garrinoPlan:
                GarrinoAnnualFeeActivity.start(this, mUser);
                break;
        }
    }

    private void onClickPaymentItem() {
        // The paid-service screen opens only for a loaded adviser whose isValidGarrino holds. In
        // every other case, including a null mUser, the annual-fee dialog appears, and its OK
        // button passes the current mUser.
        if (mUser != null && mUser.adviser.isValidGarrino()) {
            GarrinoServiceActivity.start(this, mUser);
        } else {
            CommonAlertDialog dialog = new CommonAlertDialog(this);
            dialog.setContentText("您尚未缴纳年费，仅能赢点赞，无法提供收费服务");
            dialog.setOkButtonText("立即缴纳");
            dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                @Override public void onOkClick() {
                    GarrinoAnnualFeeActivity.start(GarrinoAccountActivity.this, mUser);
                }
            });
            dialog.show();
        }
    }

    /**
     * 点击账户认证项
     */
    private void onClickAccountAuth() {
        // Only auth statuses 4 and 6 open an authentication flow. adviserType 1 goes to the
        // personal form and any other type goes to the company form, while all other states make
        // the tap do nothing.
        if (mUser != null && mUser.adviser.adviserType != null && mUser.adviser.authStatus != null && (mUser.adviser.authStatus == 4 || mUser.adviser.authStatus == 6)) {
            if (mUser.adviser.adviserType == 1) {
                GarrinoAuthPersonActivity.start(this, mUser.id);
            } else {
                GarrinoAuthCompanyActivity.start(this, mUser.id);
            }
        }
    }

    /**
     * Replaces the whole cached user and redraws. A failed cast or a null inside updateUi is
     * caught and printed instead of crashing the event delivery.
     */
    public void onEventMainThread(Event.UserUpdateEvent event) {
        try {
            mUser = (User) event.user;
            updateUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Patches only the status and refreshes the auth row. If the event comes before mUser is
     * loaded, the resulting exception is caught and the event is dropped.
     */
    public void onEventMainThread(Event.AuthChangedEvent event) {
        try {
            mUser.adviser.authStatus = event.authStatus;
            setAuthState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
