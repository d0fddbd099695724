/*
 * Builds one shared Retrofit RestAdapter whose OkHttp client keeps a disk cache, and turns failed
 * calls into toasts for the user. getAdapter creates the adapter once, under a class lock.
 * createAdapter wires in the base URL, a request interceptor that adds identity and cache headers
 * to every request, and the client from createClient. The three error handlers all end in
 * handleErrorInActivity, which reads the error body as a FailureResponse. Code 401 logs the user
 * out and opens the login screen, any other code shows the server's message, and a body that can't
 * be read shows the fallback message.
 */
package com.garrino.module.common.core;

import android.app.Activity;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.garrino.app.global.AppConfig;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.util.DeviceUtil;
import com.garrino.app.util.Logger;
import com.garrino.app.util.NetworkUtil;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.model.FailureResponse;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.xiaosi.R;

import java.io.File;
import java.io.IOException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class RetrofitHelper {

    /**
     * volatile is needed for the double-checked locking in getAdapter, so that another thread
     * never sees a half-built adapter.
     */
    private static volatile RestAdapter adapter;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes is the most the disk cache may hold.
     */
    private static int cacheSize = 20 * 1024 * 1024; // 20 MB

    public static RestAdapter getAdapter() {
        // The outer check skips the lock once the adapter exists. The inner check stops two
        // threads that both passed the outer check from each building an adapter.
        if (adapter == null) {
            synchronized (RetrofitHelper.class) {
                if (adapter == null) {
                    adapter = createAdapter();
                }
            }
        }
        return adapter;
    }

    private static RestAdapter createAdapter() {
        return new RestAdapter.Builder()
                .setEndpoint(AppConfig.ApiConfig.getBaseUrl())
                .setRequestInterceptor(new HeaderInterceptor())
                .setClient(new OkClient(createClient()))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
    }

    private static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        // Responses stored in this cache are what the offline only-if-cached header in
        // HeaderInterceptor reads back.
        client.setCache(new Cache(new File(AppConfig.StorageConfig.cacheDir), cacheSize));
        // The interceptor passes each request on unchanged.
        client.networkInterceptors().add(new NetworkInterceptor());
        return client;
    }

    /**
     * error处理
     */
    public static void handleError(RetrofitError error) {
        // Falls back to the network_error string resource when the server gives no readable
        // failure body.
        handleErrorWithMessage(error, APP.getInstance().getString(R.string.network_error));
    }

    public static void handleErrorWithMessage(RetrofitError error, String message) {
        // With a null activity, no screen is finished on a 401.
        handleErrorInActivity(null, error, message);
    }

    public static void handleErrorInActivity(Activity activity, RetrofitError error, String message) {
        try {
            // Any exception in this block lands in the catch and shows the fallback message. That
            // includes a body that can't be read as FailureResponse, or a null fRes when msg is
            // read.
            FailureResponse fRes = (FailureResponse) error.getBodyAs(FailureResponse.class);
            Logger.logWarn(fRes.msg);

            if (fRes.code == 401) {
                ToastUtil.show(APP.getInstance(), "Token过期，请重新登录");

                // The given activity is finished first, then the session is cleared and the login
                // screen opens from the application context.
                if (activity != null)
                    activity.finish();

                UserSession.logout();
                LoginActivity.start(APP.getInstance());
            } else {
                ToastUtil.show(APP.getInstance(), fRes.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(APP.getInstance(), message);
        }
    }

    static class HeaderInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            Logger.logInfoTagged("RestAdapterHelper", "REST intercept Cache-Control ");
            request.addHeader("User-Agent", "Garrino-App");
            request.addHeader("x-access-ver", DeviceUtil.getDeviceInfoJson());
            // Every request carries the current session token and the device-info JSON.
            request.addHeader("x-access-token", UserSession.getAccessToken());

            // Online, cached responses up to 60 * 5 = 300 seconds old are accepted. Offline, only
            // the cache is used, and stale entries up to 60 * 60 * 24 * 28 = 2,419,200 seconds (28
            // days) old are still accepted.
            if (NetworkUtil.isNetworkConnected(APP.getInstance())) {
                int maxAge = 60 * 5; // read from cache for 5 minutes
                request.addHeader("Cache-Control", "public, max-age=" + maxAge);
            } else {
                int maxStale = 60 * 60 * 24 * 28; // extended 4weeks
                request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
            }
        }
    }

    static class NetworkInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Forwards the request untouched and returns the network response as is.
            return chain.proceed(chain.request());
        }
    }
}
