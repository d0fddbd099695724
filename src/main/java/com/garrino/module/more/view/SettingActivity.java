/*
 * Shows the settings menu and routes taps on its rows to other screens, a logout flow or an
 * app-update check. The rows that need a signed-in user follow UserSession and are refreshed by
 * updateUi, both at startup and again after logout. Logout runs in a set order: confirm in a
 * dialog, fire the server request, clear the local session, broadcast the change on EventBus, then
 * close this screen and open the login screen. The update check goes through UmengUpdateAgent, and
 * its listener maps each returned status to a toast or an update dialog.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.AppConfig.ApiConfig;
import com.garrino.app.global.Event;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.teze.widget.TzDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_USER_INFO = "extra_user_info";
    private Button logoutBtn;

    /**
     * The User is stored as an intent extra, and onClick later hands this intent's whole extras
     * bundle to AccountActivity, so the account screen gets exactly the user passed here.
     */
    public static void start(Context context, User userInfo) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        // Every direct child of topLayout gets this activity as its click listener, so any row
        // added to that layout is dispatched by its id in onClick. A child whose id has no case
        // there falls through to default and does nothing.
        ViewGroup topLayout = (ViewGroup) findViewById(R.id.topLayout);
        int childCount = topLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = topLayout.getChildAt(i);
            child.setOnClickListener(this);
        }
        findViewById(R.id.devMode).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_setting);
        updateUi();
    }

    /**
     * Password change, account info and the logout button are shown only while UserSession reports
     * a logged-in user. Because doLogout calls this again, those rows are hidden before the screen
     * finishes.
     */
    private void updateUi() {
        logoutBtn.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
        findViewById(R.id.modifyPasswordItem).setVisibility(UserSession.isLoggedIn() ? View.VISIBLE :View.GONE);
        findViewById(R.id.accountInfoItem).setVisibility(!UserSession.isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    /**
     * Nothing is logged out until the sure button is tapped; cancel only dismisses the dialog.
     */
    public void onClickLogout(View view) {
        final TzDialog dialog = new TzDialog(this);
        dialog.setContentView(R.layout.dialog_logout_prompt);
        dialog.show(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The server logout request is then sent without waiting
                // for its result, and the local session is cleared right away, so a failed request
                // does not keep the user signed in.
                dialog.dismiss();
                requestLogout();
                doLogout();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void doLogout() {
        // The session is cleared before the events are posted, so any subscriber that reads
        // UserSession in response already sees the logged-out state.
        UserSession.logout();
        EventBus.getDefault().post(new Event.AdviserChangeEvent());
        EventBus.getDefault().post(new Event.LoginStateChangedEvent());
        updateUi();
        // This screen is finished before the login screen starts, so it does not stay in the back
        // stack behind the login screen.
        finish();
        LoginActivity.start(this);
    }

    /**
     * The logout call is built from the shared Retrofit adapter. A success is ignored and a
     * failure only goes to handleError, because the local logout in doLogout does not depend on
     * the outcome.
     */
    private void requestLogout() {
        UserApi userService = RetrofitHelper.getAdapter().create(UserApi.class);
        String token = "";
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        };
        userService.logout(token, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modifyPasswordItem:
                ChangePasswordActivity.start(this);
                break;
            case R.id.accountInfoItem:
                // The account screen receives this activity's full intent extras, including
                // EXTRA_USER_INFO set by start.
                AccountActivity.start(this,  getIntent().getExtras());
                break;
            case R.id.feedBackItem:
                FeedBackActivity.start(this);
                break;
            case R.id.versionUpdate:
                onClickVersionUpdate();
                break;
            case R.id.helpCenterItem:
                HelpInfoActivity.start(this, getString(R.string.title_activity_help_info), ApiConfig.WebPages.HELP_CENTER);
                break;
            case R.id.aboutItem:
                AboutActivity.start(this);
                break;
            case R.id.devMode:
                DevModeActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * The progress indicator stays up until the listener fires. The listener is registered before
     * update(this) starts the check, so the result of this check reaches it.
     */
    private void onClickVersionUpdate() {
        showProgress();
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                hideProgress();
                // The status decides the feedback. For 0, the update dialog is shown unless the
                // user already ignored this update, in which case a toast says so. For 1, 2 and 3
                // a toast is shown. Any other code only hides the progress indicator.
                switch (updateStatus) {
                    case 0: // has update
                        if (UmengUpdateAgent.isIgnore(getApplicationContext(), updateInfo)) {
                            Toast.makeText(getApplicationContext(),
                                    "本次更新已经被您忽略啦！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);

                        break;
                    case 1: // has no update
                        Toast.makeText(getApplicationContext(), "没有更新", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(getApplicationContext(), "网络超时", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        });
        UmengUpdateAgent.setUpdateUIStyle(1);
        UmengUpdateAgent.update(this);
    }
}
