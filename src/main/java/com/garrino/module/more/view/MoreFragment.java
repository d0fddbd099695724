/*
 * Shows the current user's profile summary and a set of entries that open account screens; every
 * entry except settings sends a logged-out user to LoginActivity instead. The fragment stays
 * registered with EventBus from onCreate to onDestroy, and its onEventMainThread handlers repaint
 * the views on the main thread. initData either fills a logged-out state or starts loadUserInfo,
 * whose callback hands the user to UserSession; the views are painted from the session only when
 * an update or profile event arrives. The garrinoItem view tag, written by both render paths, is
 * the state that the click handler reads back.
 */
package com.garrino.module.more.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.global.Event;
import com.garrino.app.util.Logger;
import com.garrino.app.util.StringUtils;
import com.garrino.app.widget.SettingItemView;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.User;
import com.garrino.module.common.view.UserGuide;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MoreFragment.class.getSimpleName();
    /**
     * Set by the request callback or read back from UserSession in initViewWithUserInfo, and null
     * until one of those runs; it is passed as-is to AccountActivity and SettingActivity.
     */
    private User mUser;
    /**
     * Built in onCreate, so it exists before onViewCreated calls initData, which may start a
     * request through it.
     */
    private UserApi mUserService;

    private ImageView avatar;
    private TextView userNameText;
    private TextView summaryText;
    private ImageView vipTag;
    private SettingItemView garrinoItem;
    private SettingItemView walletItem;
    private SettingItemView orderItem;
    private SettingItemView settingItem;
    private SettingItemView inviteFriendItem;

    private SettingItemView scoreItem;
    private TextView garrinoNameItem;
    private SettingItemView garrinoScoreItem;

    /**
     * When args is null no bundle is attached, so getArguments() on the new fragment returns null.
     */
    public static MoreFragment newInstance(Bundle args) {
        MoreFragment fragment = new MoreFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public MoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, with the matching unregister in onDestroy, keeps the event handlers at
        // the end of the class active for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        Logger.logDebug("onCreate");
    }


    /**
     * This checks the isVisibleToUser flag together with isVisible(), so the guide is only offered
     * while the fragment is actually shown. Its "first time" state is keyed by "guide_more_fragment".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible()) {
            UserGuide guide = new UserGuide(this, "guide_more_fragment");
            guide.showIfFirstTime();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // initView has to run before initData in onViewCreated, because initData writes to the
        // widget fields found here.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        Logger.logInfo("onViewCreated");
    }

    /**
     * Looks each widget up once and routes clicks to onClick; summaryText, vipTag and
     * garrinoNameItem get no listener and only display data.
     */
    private void initView(View v) {
        avatar = (ImageView) v.findViewById(R.id.avatar);
        userNameText = (TextView) v.findViewById(R.id.userNameItem);
        summaryText = (TextView) v.findViewById(R.id.summaryText);
        vipTag = (ImageView) v.findViewById(R.id.vipTag);
        garrinoItem = (SettingItemView) v.findViewById(R.id.garrinoItem);
        walletItem = (SettingItemView) v.findViewById(R.id.walletItem);
        orderItem = (SettingItemView) v.findViewById(R.id.orderItem);
        settingItem = (SettingItemView) v.findViewById(R.id.settingItem);
        inviteFriendItem = (SettingItemView) v.findViewById(R.id.inviteFriendItem);

        scoreItem = (SettingItemView) v.findViewById(R.id.scoreItem);
        garrinoNameItem = (TextView) v.findViewById(R.id.garrinoNameItem);
        garrinoScoreItem = (SettingItemView) v.findViewById(R.id.garrinoScoreItem);


        avatar.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        garrinoItem.setOnClickListener(this);
        walletItem.setOnClickListener(this);
        orderItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        inviteFriendItem.setOnClickListener(this);

        scoreItem.setOnClickListener(this);
        garrinoScoreItem.setOnClickListener(this);
    }


    /**
     * Chooses the render state from the session alone. Because a login state change also calls it,
     * the logged-out branch blanks the name, summary, adviser and wallet texts and resets the
     * avatar, overwriting values from an earlier logged-in render.
     */
    private void initData() {
        if (UserSession.isLoggedIn()) {
            loadUserInfo();
        } else {
            vipTag.setVisibility(View.GONE);

            userNameText.setText("点击头像登录");
            summaryText.setText("");

            garrinoNameItem.setText("");
            garrinoItem.setDetailText("");
            // Tag 0 means "business account not opened"; onClickGarrinoItem depends on this value.
            garrinoItem.setTag(0);
            walletItem.setDetailText("");

            vipTag.setVisibility(View.GONE);
            // Replaces any remote avatar left from a logged-in render with the bundled default
            // image.
            ImageUtils.displayResourceCropped(R.drawable.bg_avatar_default, avatar,
                    R.drawable.bg_avatar_default);
        }
    }

    /**
     * The request is started from a pool thread. The callback stores the user and posts the update
     * event; rendering happens in initViewWithUserInfo.
     */
    private void loadUserInfo() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestUserInfo();
            }
        };
        ThreadPoolManager.getInstance().execute(runnable);
    }

    /**
     * On success the user goes both into mUser and to UserSession; on failure only an error
     * message is shown, and the views keep whatever they displayed before.
     */
    private void requestUserInfo() {
        mUserService.getCurrentUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mUser = user;
                UserSession.updateUserAndNotify(user);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "请求数据错误");
            }
        });
    }

    /**
     * Reads the user from UserSession instead of a callback argument, so the update and profile
     * events can both use it. mUser is dereferenced without a null check, so this must only run
     * while the session holds a user.
     */
    private void initViewWithUserInfo() {
        mUser = UserSession.getUser();

        userNameText.setText(mUser.uname);
        // TextUtils.isEmpty is true for both null and an empty signature, and either case switches
        // to the placeholder text in the dimmer colour.
        if (!TextUtils.isEmpty(mUser.signature)) {
            summaryText.setText(mUser.signature);
            summaryText.setTextColor(getResources().getColor(R.color.text_main_white));
        } else {
            summaryText.setText("未签名");
            summaryText.setTextColor(getResources().getColor(R.color.text_dddddd));
        }

        // The VIP icon is shown for every logged-in user; the vip flag only picks the enabled or
        // disabled drawable.
        vipTag.setVisibility(View.VISIBLE);
        vipTag.setImageResource(mUser.vip ? R.drawable.ic_vip_user : R.drawable.ic_vip_user_disable);
        // An adviser counts as opened only with an id above 0. The tag set here (1 or 0) decides
        // which screen onClickGarrinoItem opens.
        if (mUser.adviser != null && mUser.adviser.id > 0) {
            garrinoItem.setDetailText("已开通");
            garrinoItem.setTag(1);

            garrinoNameItem.setText(StringUtils.nullToEmpty(mUser.adviser.name));
            garrinoNameItem.setTextColor(getResources().getColor(R.color.text_main_white));
        } else {
            garrinoItem.setDetailText("未开通");
            garrinoItem.setTag(0);

            garrinoNameItem.setText("未开通迅答商务");
            garrinoNameItem.setTextColor(getResources().getColor(R.color.text_dddddd));
        }
        // The wallet line changes only when finance data exists; otherwise it keeps its earlier
        // text. The balance goes through nullToZero before floatValue is taken, and is then
        // formatted for the detail text.
        if (mUser.finance != null) {
            walletItem.setDetailText("可用余额：" + StringUtils.formatTwoDecimals(StringUtils.nullToZero(mUser.finance.balance).floatValue()));
            walletItem.setDetailTextColor(R.color.red);
        }

        String url = mUser.avatar;
        // The default avatar drawable is passed along with the URL to the image loader.
        ImageUtils.displayUrlCropped(url, avatar, R.drawable.bg_avatar_default);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. The avatar and the user name share one handler, and
        // garrinoScoreItem is handled inline.
        switch (v.getId()) {
            case R.id.garrinoItem:
                onClickGarrinoItem();
                break;
            case R.id.walletItem:
                onClickWalletItem();
                break;
            case R.id.orderItem:
                onClickOrderItem();
                break;
            case R.id.avatar:
            case R.id.userNameItem:
                onClickAvatar();
                break;
            case R.id.settingItem:
                onClickSettingItem();
                break;
            case R.id.inviteFriendItem:
                onClickInviteFriend();
                break;


            case R.id.scoreItem:
                onClickScoreItem();
                break;
            // This entry opens MyScoreActivity, while scoreItem above opens MyCoinActivity.
            case R.id.garrinoScoreItem:
                if (UserSession.isLoggedIn()) {
                    MyScoreActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            default:
                break;
        }
    }

    private void onClickInviteFriend() {
        if (UserSession.isLoggedIn()) {
            InviteFriendActivity.start(getActivity());
        } else {
            LoginActivity.start(getActivity());
        }
    }

    /**
     * mUser is whatever the last request or render stored, and it is passed unchanged to the
     * account screen.
     */
    private void onClickAvatar() {
        if (UserSession.isLoggedIn()) {
            AccountActivity.start(getActivity(), mUser);
        } else {
            LoginActivity.start(getActivity());
        }

    }


    /**
     * getTag returns an Object, so equals(0) compares against an autoboxed Integer and matches the
     * Integer stored by setTag(0). A tag of 0 opens registration; a tag of 1, or a null tag before
     * any render has run, opens the account screen.
     */
    private void onClickGarrinoItem() {
        if (UserSession.isLoggedIn()) {
            if (garrinoItem.getTag() != null && garrinoItem.getTag().equals(0)) {
                GarrinoRegisterTabActivity.start(getActivity());
            } else {
                GarrinoAccountActivity.start(getActivity());
            }
        } else {
            LoginActivity.start(getActivity());
        }
    }

    public void onClickWalletItem() {
        if (UserSession.isLoggedIn()) {
            MyWalletActivity.start(getActivity());
        } else {
            LoginActivity.start(getActivity());
        }
    }

    public void onClickOrderItem() {
        if (UserSession.isLoggedIn()) {
            MyOrderTabActivity.start(getActivity());
        } else {
            LoginActivity.start(getActivity());
        }
    }

    /**
     * Settings is the only entry here with no login check, so it opens even when logged out.
     */
    public void onClickSettingItem() {
        SettingActivity.start(getActivity(), mUser);
    }

    private void onClickScoreItem() {
        if (UserSession.isLoggedIn()) {
            MyCoinActivity.start(getActivity());
        } else {
            LoginActivity.start(getActivity());
        }
    }


    /**
     * Repaints from the session user whenever the user is updated.
     */
    public void onEventMainThread(Event.UserUpdateEvent event) {
        initViewWithUserInfo();
    }

    /**
     * Re-runs initData, so logging in starts a fresh fetch and logging out clears the views.
     */
    public void onEventMainThread(Event.LoginStateChangedEvent event) {
        initData();
    }

    public void onEventMainThread(Event.UserProfileChangedEvent event) {
        initViewWithUserInfo();
    }

    /**
     * Re-fetches the user; the view changes when the update event arrives.
     */
    public void onEventMainThread(Event.UserInfoRefreshRequestEvent event) {
        loadUserInfo();
    }


}
