/*
 * Static wrapper over the EaseMob chat SDK plus server reporting. initIm has to run first: it
 * initializes EMChatManager, installs a profile provider that loads users from the server by IM
 * id, registers CallReceiver for the SDK's incoming-call broadcast, adds the new-message listener,
 * and logs in when a user session exists. The unread-count, mark-read and connection methods query
 * EMChatManager directly, the open and start methods launch chat and call screens, and the last
 * three methods send requests whose only failure handling is a log line.
 */
package com.garrino.module.message.easeim;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.global.Event;
import com.garrino.app.util.Logger;
import com.garrino.module.common.api.AdviserUserApi;
import com.garrino.module.common.api.FavoriteAdviserApi;
import com.garrino.module.common.api.MessageApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.User;

import java.util.HashMap;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * IM entry: login with the user's IM account (user.extend), chats, unread counts and voice calls.
 */
public class EaseImHelper {
    private static final String TAG = "EaseImHelper";

    /**
     * Posts one NewMessageEvent for each received message, with no message data attached.
     */
    private static final EMMessageListener NEW_MESSAGE_LISTENER = new EMMessageListener() {
        @Override
        public void onMessageReceived(EMMessage message) {
            EventBus.getDefault().post(new Event.NewMessageEvent());
        }
    };

    /**
     * Shared callback for the reporting requests: success is ignored and failure is only logged.
     */
    private static final Callback<Object> LOG_CALLBACK = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
            Logger.logWarnTagged(TAG, "request failed : " + error.getMessage());
        }
    };

    /**
     * Profiles come from the server by IM id; incoming calls reach CallReceiver; a signed-in user
     * is logged in again.
     */
    public static void initIm() {
        Context context = APP.getInstance();
        EMChatManager.getInstance().init(context);
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public void getUser(final String imId, final EaseUI.UserCallback callback) {
                // The lookup is asynchronous, and callback.onFinish is called on both success and
                // failure, so the UI always receives a user.
                RetrofitHelper.getAdapter().create(UserApi.class).getUserInfoById(imId, User.INFO_TYPE_IM_ID, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        EaseUser easeUser = new EaseUser(imId);
                        easeUser.setNick(user.uname);
                        easeUser.setAvatar(user.avatar);
                        // The full User is kept as the tag for code that needs more than the nick
                        // and avatar.
                        easeUser.setTag(user);
                        callback.onFinish(easeUser);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the user carries only the IM id, with no nick or avatar.
                        callback.onFinish(new EaseUser(imId));
                    }
                });
            }
        });
        // The action string comes from the SDK, so CallReceiver only receives the SDK's
        // incoming-call broadcasts.
        context.registerReceiver(new CallReceiver(), new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction()));
        EMChatManager.getInstance().addMessageListener(NEW_MESSAGE_LISTENER);
        // Only a user who is already signed in is logged in here; a user who signs in later needs
        // loginIm called at that point.
        if (UserSession.isLoggedIn()) {
            loginIm();
        }
    }

    public static void loginIm() {
        User user = UserSession.getUser();
        // The IM account lives in user.extend. Without an imUid there is nothing to log in with,
        // so this logs a warning and returns; imPassword is not checked.
        if (user == null || user.extend == null || TextUtils.isEmpty(user.extend.imUid)) {
            Logger.logWarnTagged(TAG, "loginIm : no im account");
            return;
        }
        // Login is asynchronous, and the callback only logs, so callers are not told the outcome.
        EMChatManager.getInstance().login(user.extend.imUid, user.extend.imPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger.logInfoTagged(TAG, "loginIm success");
            }

            @Override
            public void onError(int code, String error) {
                Logger.logWarnTagged(TAG, "loginIm failed : " + error);
            }
        });
    }

    public static void logoutIm() {
        EMChatManager.getInstance().logout();
    }

    public static boolean isLoggedIn2() {
        // Reports the SDK's connection state, which is what counts as logged in here.
        return EMChatManager.getInstance().isConnected();
    }

    public static int getTotalUnreadCount() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    public static int getUnreadCount(String imUid) {
        // Conversations are looked up by the other side's IM id.
        return EMChatManager.getInstance().getConversation(imUid).getUnreadMsgCount();
    }

    public static void markConversationRead(String imUid) {
        EMChatManager.getInstance().getConversation(imUid).markAllMessagesAsRead();
    }

    public static void openConversationList(Context context) {
        ConversationListActivity.start(context);
    }

    public static void openChat(Context context, String imUid) {
        ChatActivity.start(context, imUid);
    }

    /**
     * A chat that can end the service session of the user.
     */
    public static void openChatAt(Context context, String imUid, Long userId) {
        ChatActivity.start(context, imUid, userId);
    }

    public static void startVoiceCall(Context context, String imUid, Long userId) {
        VoiceCallActivity.start(context, imUid, userId, false);
    }

    /**
     * An incoming call from fromImId; the voice call screen is the only call screen.
     */
    public static void startVideoCall(Context context, String fromImId) {
        VoiceCallActivity.start(context, fromImId, true);
    }

    /**
     * The service session with the user has ended: the server counts one session as used.
     */
    public static void refreshTrade(long userId) {
        // Sends an empty body; the user id in the call carries the whole request.
        RetrofitHelper.getAdapter().create(AdviserUserApi.class).submitUserNumber(userId, new HashMap<String, Object>(), LOG_CALLBACK);
    }

    /**
     * Whole minutes of a call placed to the user.
     */
    public static void updateDuration(Long userId, long minutes) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // minutes is boxed as a Long and sent under the key minute.
        body.put("minute", minutes);
        RetrofitHelper.getAdapter().create(FavoriteAdviserApi.class).setAdviserMinutes(userId, body, LOG_CALLBACK);
    }

    /**
     * Tells the server that a chat with the user was opened.
     */
    public static void reportUserVisit(Long userId) {
        HashMap<String, String> body = new HashMap<String, String>();
        // The id is sent as text under the key user_id.
        body.put("user_id", String.valueOf(userId));
        RetrofitHelper.getAdapter().create(MessageApi.class).updateImNotice(body, LOG_CALLBACK);
    }
}
