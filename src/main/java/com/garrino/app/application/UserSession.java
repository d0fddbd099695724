/*
 * Static session store. Tokens, the first-launch flag, recent phone number and avatar URI, and the
 * debug host live in APP's SharedPreferences, while the current user and the remote config are
 * cached in static fields and mirrored as JSON files. Reading the user or the config falls back to
 * its file when the cache is empty, and a config read also starts a network fetch that later
 * overwrites both cache and file. Logout blanks the tokens and the stored user, unbinds the push
 * account and logs out of IM. Every call needs APP already constructed, since preferences and
 * system services are reached through its static instance.
 */
package com.garrino.app.application;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.garrino.app.global.AppConfig;
import com.garrino.app.global.Event;
import com.garrino.app.util.FileUtil;
import com.garrino.app.util.Logger;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Config;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.User;
import com.garrino.module.message.easeim.EaseImHelper;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * User App会话管理类
 */
public class UserSession {

    /**
     * In-memory copy of the user; null means it has not been loaded yet or the session was logged
     * out, and getUser then rereads the file.
     */
    private static User currentUser;
    private static final Object userLock = new Object();
    private static Config config;
    private static final Object configLock = new Object();
    /**
     * Held in memory only, so it is null after a restart until setJournals is called.
     */
    private static List<Journal> journals;
    private static String TAG = "AppHelper";

    /**
     * Defaults to true when the key was never written; it changes only after setFirstSetup stores
     * false.
     */
    public static boolean isFirstSetup() {
        return APP.getMyPreferences().getBoolean("is_first_setup", true);
    }

    public static boolean setFirstSetup(boolean isFirstSetup) {
        return APP.getMyPreferences().edit()
                .putBoolean("is_first_setup", isFirstSetup).commit();
    }

    public static boolean saveAccessToken(String accessToken) {
        return APP.getMyPreferences().edit().putString("access_token", accessToken).commit();
    }

    public static String getAccessToken() {
        return APP.getMyPreferences().getString("access_token", "");
    }

    public static boolean saveRefreshToken(String refreshToken) {
        return APP.getMyPreferences().edit().putString("refresh_token", refreshToken).commit();
    }

    public static String getRefreshToken() {
        return APP.getMyPreferences().getString("refresh_token", "");
    }

    public static boolean saveRecentPhoneNumber(String phoneNumber) {
        return APP.getMyPreferences().edit().putString("recent_phone_number", phoneNumber).commit();
    }

    public static String getRecentPhoneNumber() {
        return APP.getMyPreferences().getString("recent_phone_number", "");
    }

    public static boolean saveRecentAvatarUri(String avatarUri) {
        return APP.getMyPreferences().edit()
                .putString("recent_avatar_uri", avatarUri).commit();
    }

    public static String getRecentAvatarUri() {
        return APP.getMyPreferences().getString("recent_avatar_uri", "");
    }

    /**
     * Updates the cache first and then writes the JSON to the user file; the return value reflects
     * only the file write. A null user is written as JSON null, which getUser later reads back as
     * null.
     */
    public static boolean saveUser(final User user) {
        currentUser = user;

        // 将用户内容写入本地文件中
        String userStr = new GsonBuilder().create().toJson(user);
        return FileUtil.writeStringToFile(userStr, AppConfig.StorageConfig.USER_FILE_PATH);
    }

    public static User getUser() {
        // 从本地文件读取用户
        if (currentUser == null) {
            // Only the file read runs under the lock; Gson I/O and syntax errors are swallowed and
            // leave currentUser null.
            synchronized (userLock) {
                try {
                    String userStr = FileUtil.readFileToString(AppConfig.StorageConfig.USER_FILE_PATH);
                    JsonReader jsonReader = new JsonReader(new StringReader(userStr));
                    // Lenient mode accepts slightly malformed JSON, such as unquoted names,
                    // instead of throwing.
                    jsonReader.setLenient(true);
                    currentUser = new GsonBuilder().create().fromJson(jsonReader, User.class);
                } catch (JsonIOException | JsonSyntaxException e) {
                }
            }
        }

        return currentUser;
    }

    public static void clearUser() {
        currentUser = null;
    }

    /**
     * The tokens are blanked first so that isLoggedIn turns false. Then the user file is
     * overwritten and the cache cleared, and only after that are the push and IM sessions ended.
     */
    public static void logout() {
        saveAccessToken("");
        saveRefreshToken("");
        saveUser(null);
        clearUser();
        unbindPushAccount();
        EaseImHelper.logoutIm();
    }

    public static void updateUser(final User user) {
        saveUser(user);
    }

    /**
     * Saves before posting on the default EventBus, so subscribers that call getUser see the new
     * user.
     */
    public static void updateUserAndNotify(final User user) {
        updateUser(user);
        EventBus.getDefault().post(new Event.UserUpdateEvent(user));
    }

    /**
     * Requires both a stored access token that is neither empty nor the text "null" and a user
     * available from cache or file; for example, token "abc" with a JSON-null user file gives
     * false.
     */
    public static boolean isLoggedIn() {
        boolean result = false;
        if (!StringUtils.isEmptyOrNullString(getAccessToken())
                && getUser() != null) {
            result = true;
        }
        return result;
    }

    public static boolean setNeedNotifyChargeRule(boolean need) {
        return APP.getMyPreferences().edit().putBoolean("need_notify_charge_question_rule", need)
                .commit();
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isLargeHeapEnabled(Context context) {
        return (context.getApplicationInfo().flags & 0x100000) != 0;
    }

    /**
     * The TargetApi annotation only silences lint; the call still needs Honeycomb at run time,
     * which isHoneycombOrLater checks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getLargeMemoryClassMb(ActivityManager activityManager) {
        return activityManager.getLargeMemoryClass();
    }

    /**
     * 绑定推送帐号
     */
    public static void bindPushAccount() {
        // Does nothing when not logged in; the push account name is the user id turned into a
        // string, so id 42 binds as "42".
        if (isLoggedIn()) {
            CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
            if (pushService != null) {
                pushService.bindAccount("" + getUser().id, new CommonCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.logInfoTagged(TAG, "bindPushAccount onSuccess >> " + getUser().id);
                    }

                    @Override
                    public void onFailed(String s, String s1) {
                        Logger.logWarnTagged(TAG, "bindPushAccount onFailed ");
                    }
                });
            }
        }
    }

    /**
     * 解绑推送帐号
     */
    public static void unbindPushAccount() {
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        if (pushService != null) {
            pushService.unbindAccount();
        }

    }

    /**
     * 获取用户信息
     */
    public static void fetchUser() {
        // On success, the server's user replaces the cache and the file and an update event is
        // posted; on failure, the error goes to RetrofitHelper with a generic message.
        RetrofitHelper.getAdapter()
                .create(UserApi.class)
                .getCurrentUser(new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        updateUserAndNotify(user);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        RetrofitHelper.handleErrorWithMessage(error, "请求数据错误");
                    }
                });
    }

    /**
     * A null body is ignored, so the previous config stays cached. The callback parameter shadows
     * the static field, and saveConfig is what assigns the field.
     */
    public static void fetchConfig() {
        RetrofitHelper.getAdapter().create(CommonApi.class)
                .getConfig(new Callback<Config>() {
                    @Override
                    public void success(Config config, Response response) {
                        if (config != null) {
                            saveConfig(config);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        RetrofitHelper.handleError(error);
                    }
                });
    }


    public static void saveConfig(Config config) {
        UserSession.config = config;

        // 将系统配置写入本地文件中
        String configStr = new GsonBuilder().create().toJson(config);
        FileUtil.writeStringToFile(configStr, AppConfig.StorageConfig.CONFIG_FILE_PATH);
    }

    public static Config getConfig() {
        // 从本地文件读取配置
        if (config == null) {
            synchronized (configLock) {
                try {
                    String configStr = FileUtil.readFileToString(AppConfig.StorageConfig.CONFIG_FILE_PATH);
                    JsonReader jsonReader = new JsonReader(new StringReader(configStr));
                    jsonReader.setLenient(true);
                    config = new GsonBuilder().create().fromJson(jsonReader, Config.class);
                } catch (JsonIOException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // 无论本地读取是否成功，都重新从服务器获取
                fetchConfig();
            }
        }

        // Returns at once with whatever the file held, possibly null; the fetched config replaces
        // it later through saveConfig. Once config is non-null, later calls touch neither the file
        // nor the network.
        return config;
    }

    public static void setJournals(List<Journal> journals) {
        UserSession.journals = journals;
    }

    public static List<Journal> getJournals() {
        return journals;
    }

    /**
     * @return true=当前进程为main 进程;否则为false
     */
    public static boolean isMainProcess() {
        // Returns true only if the running-process entry with this pid is named after the package,
        // the default name of the main process; any other process of the app, or no matching
        // entry, gives false.
        boolean result = false;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) APP.getInstance().
                getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (pid == appProcess.pid) {
                if (appProcess.processName.equals(APP.getInstance().getPackageName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean setDebugHost(String host) {
        return APP.getMyPreferences().edit()
                .putString("DEBUG_HOST", host).commit();
    }

    /**
     * Falls back to AppConfig's default host when no debug host was stored.
     */
    public static String getDebugHost() {
        return APP.getMyPreferences()
                .getString("DEBUG_HOST", AppConfig.ApiConfig.DEFAULT_HOST);
    }

}
