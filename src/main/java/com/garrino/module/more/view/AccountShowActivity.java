/*
 * Shows another user's public profile, looked up by the id passed in the launch Intent, where a
 * missing id reads as -1 and leads to onDataException. initData asks UserApi for that user, and on
 * success the result is stored in mCurrentUser and drawn by updateUi. Name, signature, avatar and
 * VIP badge always show, but good, bad and adopted counts show only when the signed-in user from
 * UserSession is a VIP; otherwise a tip is shown in their place. The chat button opens an IM chat
 * with the loaded user and reports the visit.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.User;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key for the long id of the user to show; both start overloads write it and getIntentData
     * reads it.
     */
    private static final String EXTRA_CURRENT_USER_ID = "extra_current_user_id";

    /**
     * -1 stands for "no id given", the default passed to getLongExtra.
     */
    private long mCurrentUserId;
    private User mCurrentUser;

    private ImageView avatar;
    private ImageView mChatBtn;
    private ImageView mFavoriteBtn;
    private ImageView mAvatar;
    private TextView mUserNameText;
    private TextView mSignatureText;
    private ViewGroup mAppraiseLayout;
    private TextView mAppraiseInfoText;
    private TextView mBadInfoText;
    private TextView mAdoptInfoText;
    private TextView mVipInfoTips;
    private ImageView mVipTag;

    private UserApi mUserService;

    /**
     * @param activity      Activity
     * @param currentUserId 当前用户id
     */
    public static void start(Activity activity, long currentUserId) {
        Intent intent = new Intent(activity, AccountShowActivity.class);
        intent.putExtra(EXTRA_CURRENT_USER_ID, currentUserId);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this overload start the screen from a Context that is not an
     * Activity, as Android requires.
     */
    public static void start(Context context, long currentUserId) {
        Intent intent = new Intent(context, AccountShowActivity.class);
        intent.putExtra(EXTRA_CURRENT_USER_ID, currentUserId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_account_show);
    }

    private void getIntentData() {
        try {
            mCurrentUserId = getIntent().getLongExtra(EXTRA_CURRENT_USER_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An absent extra yields the -1 default, which is handed to onDataException.
        if (mCurrentUserId == -1) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mUserNameText = (TextView) findViewById(R.id.userNameText);
        mSignatureText = (TextView) findViewById(R.id.signatureText);
        mVipTag = (ImageView) findViewById(R.id.vipTag);
        mChatBtn = (ImageView) findViewById(R.id.chatBtn);
        mFavoriteBtn = (ImageView) findViewById(R.id.favoriteBtn);
        mAppraiseLayout = (ViewGroup) findViewById(R.id.appraiseLayout);
        mAppraiseInfoText = (TextView) findViewById(R.id.appraiseInfoText);
        mBadInfoText = (TextView) findViewById(R.id.badInfoText);
        mAdoptInfoText = (TextView) findViewById(R.id.adoptInfoText);
        mVipInfoTips = (TextView) findViewById(R.id.vipInfoTips);
        mChatBtn.setOnClickListener(this);
        mFavoriteBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_account_show);
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        requestData();
    }

    private void requestData() {
        mUserService.getUserInfo(mCurrentUserId, null, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The loaded user is kept so onClick can later read its IM id and user id.
                onUserLoaded(user, response);
            }

            public void onUserLoaded(User user, Response response) {
                mCurrentUser = user;
                updateUi();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure mCurrentUser stays null and the views keep their layout defaults.
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void updateUi() {
        // Nothing is drawn until a user has loaded.
        if (mCurrentUser != null) {
            ImageUtils.displayUrlCropped(mCurrentUser.avatar, mAvatar, R.drawable.bg_avatar_default);
            mUserNameText.setText(StringUtils.nullToEmpty(mCurrentUser.uname));
            mSignatureText.setText(StringUtils.nullToEmpty(mCurrentUser.signature));
            // The badge shows the viewed user's VIP state, while the check below uses the
            // signed-in user's.
            mVipTag.setImageResource(mCurrentUser.vip ? R.drawable.ic_vip_user : R.drawable.ic_vip_user_disable);
            if (UserSession.getUser().vip) {//判断自己是否为VIP
                mAppraiseLayout.setVisibility(View.VISIBLE);
                mVipInfoTips.setVisibility(View.GONE);
                StringBuilder builder = new StringBuilder();
                // Without extend data the three count texts keep their layout defaults.
                if (null != mCurrentUser.extend) {
                    mAppraiseInfoText.setText("好评：" + mCurrentUser.extend.accordGoodNum);
                    mBadInfoText.setText("差评：" + mCurrentUser.extend.accordBadNum);
                    mAdoptInfoText.setText("采纳：" + mCurrentUser.extend.accordAdoptNum);
                }
            } else {
                mAppraiseLayout.setVisibility(View.GONE);
                mVipInfoTips.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onClick(View v) {
        // The button is matched by reference, not by id.
        if (v.equals(mChatBtn)) {
            // Before the profile has loaded, mCurrentUser or its extend data may be null; any
            // exception here is caught and only printed.
            try {
                EaseImHelper.openChat(this, mCurrentUser.extend.imUid);
                EaseImHelper.reportUserVisit(mCurrentUser.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
