/*
 * On creation in every process, installs a crash handler, opens the SQLite helper and shared
 * preferences, sets up image loading and starts push SDK initialisation without waiting for it.
 * Only in the main process does it then fetch remote config, try a token refresh, start IM and
 * register the SMS observer. The static instance, database helper and preferences reach the rest
 * of the app through static getters, and UserSession reads preferences through them, so they must
 * exist before any session call. Push registration runs only after SDK init succeeds, and account
 * binding runs only after push registration succeeds.
 */
package com.garrino.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.garrino.app.base.util.ImageLoaderInit;
import com.garrino.app.database.AppSqliteHelper;
import com.garrino.app.util.DeviceUtil;
import com.garrino.app.util.Logger;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Login;
import com.garrino.module.common.model.RefreshTokenRequest;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.module.more.core.SmsObserverHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class APP extends MultiDexApplication {

    protected static final String TAG = "APP";

    /**
     * Assigned in the constructor rather than in onCreate, so getInstance is non-null as soon as
     * the system builds the Application object.
     */
    private static APP instance = null;
    /**
     * Name of the private preferences file; it is read only when the cached preferences are built,
     * so changing it afterwards does not switch files.
     */
    public static String APP_NAME = "xiaosi";

    private static SharedPreferences myPreferences;
    private static AppSqliteHelper mySQLiteHelper;

    public APP() {
        Log.i(TAG, "APP is instanced");
        instance = this;
    }

    public static APP getInstance() {
        return instance;
    }

    /**
     * Creates the helper from the static instance if initDatabase has not run yet; after init it
     * returns the helper built there.
     */
    public static AppSqliteHelper getDbHelper() {
        if (mySQLiteHelper == null) {
            mySQLiteHelper = new AppSqliteHelper(instance);
        }
        return mySQLiteHelper;
    }

    public static SharedPreferences getMyPreferences() {
        if (myPreferences == null) {
            myPreferences = instance.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        }
        return myPreferences;
    }

    public void init() {
        // Installed first so that failures in the following init steps are recorded; the
        // CrashHandler constructor runs before this setter, so it captures the handler that was
        // installed before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        initDatabase();
        initPreference();
        initService();
        initPlugin();
        initOneSDK(this);

        // onCreate runs once in each process of the app; network, IM and SMS work is limited to
        // the process whose name equals the package name.
        if (UserSession.isMainProcess()) {
            Logger.logInfoTagged(TAG, "isRunOnMainProcess");
            UserSession.fetchConfig();
            // Both this and fetchConfig are asynchronous requests, so their responses can arrive
            // in either order.
            refreshToken();
            EaseImHelper.initIm();
            SmsObserverHelper.registerObserver(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfoTagged(TAG, "APP is onCreated");
        init();
    }

    private void initService() {

    }

    private void initPlugin() {
        ImageLoaderInit.initImageLoader(this);
    }

    private void initDatabase() {
        mySQLiteHelper = new AppSqliteHelper(this);
    }

    private void initPreference() {
        myPreferences = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        if (UserSession.isFirstSetup()) {
            Logger.logInfoTagged(TAG, "isFirstSetup");
        } else {
            Logger.logInfoTagged(TAG, "is not FirstSetup, welcome back ");
        }
    }

    /**
     * 初始化one sdk
     */
    private void initOneSDK(final Context context) {
        // asyncInit returns at once; push registration waits for the success callback, and on
        // failure only a log entry is written, so push stays unregistered in this process.
        AlibabaSDK.asyncInit(context, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Logger.logInfoTagged(TAG, "initOneSDK success");
                initCloudChannel(context);
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.logErrorTagged(TAG, "initOneSDK failed : " + message);
            }
        });
    }

    /**
     * On successful registration, binds the logged-in user's account through UserSession; if the
     * SDK returns no service, nothing is registered.
     */
    private void initCloudChannel(final Context applicationContext) {
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        if (pushService != null) {
            pushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess() {
                    Logger.logInfoTagged(TAG, "init initCloudChannel success");
                    UserSession.bindPushAccount();
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Logger.logWarnTagged(TAG, "init initCloudChannel failed");
                }
            });
        } else {
            Logger.logWarnTagged(TAG, "CloudPushService is null");
        }
    }

    /**
     * 刷新Token
     */
    private void refreshToken() {
        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest();
        refreshTokenRequest.refreshToken = UserSession.getRefreshToken();
        refreshTokenRequest.deviceId = DeviceUtil.getDeviceUuid();

        // With no stored refresh token (the empty-string default), no request is sent and the
        // current access token is kept.
        if (!TextUtils.isEmpty(refreshTokenRequest.refreshToken)) {
            RetrofitHelper.getAdapter().create(UserApi.class)
                    .refreshToken(refreshTokenRequest, new Callback<Login>() {
                        @Override
                        public void success(Login login, Response response) {
                            onRefreshSuccess(login);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            RetrofitHelper.handleError(error);
                        }
                    });
        }
    }

    /**
     * A null response, or an access token that is empty or the literal text "null", counts as
     * failure: the user is warned and fully logged out. Otherwise both stored tokens are
     * overwritten with the server's values.
     */
    private void onRefreshSuccess(Login data) {
        if (data == null || StringUtils.isEmptyOrNullString(data.accessToken)) {
            Logger.logWarn("Token刷新失败，请重新登录");
            ToastUtil.show("Token刷新失败，请重新登录");
            UserSession.logout();
        } else {
            Logger.logInfo("Token刷新成功");
            UserSession.saveAccessToken(data.accessToken);
            UserSession.saveRefreshToken(data.refreshToken);
        }
    }
}
