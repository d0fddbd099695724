// Stand-in for the EaseMob chat manager: an in-memory IM shared by every user of this JVM, and voice calls nobody answers.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.chat.EMCallStateChangeListener.CallError;
import com.easemob.chat.EMCallStateChangeListener.CallState;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EMChatManager {
    /** How long an outgoing call rings before it ends unanswered. */
    public static final long NO_ANSWER_MILLIS = 30000;
    private static final EMChatManager INSTANCE = new EMChatManager();

    /** Owner IM id -> peer IM id -> conversation. */
    private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
    private final Set<EMMessageListener> mMessageListeners = new CopyOnWriteArraySet<EMMessageListener>();
    private final Set<EMCallStateChangeListener> mCallListeners = new CopyOnWriteArraySet<EMCallStateChangeListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNoAnswer = new Runnable() {
        @Override
        public void run() {
            finishCall(CallError.ERROR_NORESPONSE);
        }
    };
    private Context mContext;
    private volatile String mCurrentUser;
    private String mCallPeer;
    private boolean mRinging;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Any non-empty name logs in at once, whatever the password, and the callback runs before this
     * returns, whereas the real SDK logs in with the EaseMob server over the network.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            callback.onError(-1, "用户名为空");
            return;
        }
        mCurrentUser = username;
        callback.onSuccess();
    }

    public void logout() {
        mCurrentUser = null;
    }

    /**
     * True whenever login has set a user name, with no connection behind it, unlike the SDK, where
     * this reports the live link to the server.
     */
    public boolean isConnected() {
        return mCurrentUser != null;
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    /** The logged-in user's conversation with peer. */
    public EMConversation getConversation(String peer) {
        return getConversation(mCurrentUser, peer);
    }

    /** Any user's conversation with peer, made on first use (an empty one when owner is null). */
    public synchronized EMConversation getConversation(String owner, String peer) {
        if (owner == null) {
            return new EMConversation(peer);
        }
        Map<String, EMConversation> byPeer = mConversations.get(owner);
        if (byPeer == null) {
            byPeer = new LinkedHashMap<String, EMConversation>();
            mConversations.put(owner, byPeer);
        }
        EMConversation conversation = byPeer.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            byPeer.put(peer, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversations by peer IM id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> byPeer = mCurrentUser == null ? null : mConversations.get(mCurrentUser);
        return byPeer == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(byPeer);
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Stores the message in the sender's and (unread) in the receiver's conversation. */
    public void sendMessage(final EMMessage message, EMCallBack callback) {
        if (message.getFrom() == null) {
            callback.onError(-1, "未登录");
            return;
        }
        getConversation(message.getFrom(), message.getTo()).addMessage(message, false);
        getConversation(message.getTo(), message.getFrom()).addMessage(message, true);
        if (message.getTo().equals(mCurrentUser)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener listener : mMessageListeners) {
                        listener.onMessageReceived(message);
                    }
                }
            });
        }
        callback.onSuccess();
    }

    public void addMessageListener(EMMessageListener listener) {
        mMessageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    /** Action of the broadcast that announces an incoming call (extras "from" and "type"). */
    public String getIncomingCallBroadcastAction() {
        return mContext.getPackageName() + ".easemob.incomingcall";
    }

    /** Dials and rings; nobody answers, so after NO_ANSWER_MILLIS the call ends with ERROR_NORESPONSE. */
    public synchronized void makeVoiceCall(String to) throws EMServiceNotReadyException {
        if (!isConnected()) {
            throw new EMServiceNotReadyException("未登录");
        }
        mCallPeer = to;
        mRinging = false;
        changeCallState(CallState.CONNECTING, CallError.ERROR_NONE);
        changeCallState(CallState.CONNECTED, CallError.ERROR_NONE);
        mHandler.postDelayed(mNoAnswer, NO_ANSWER_MILLIS);
    }

    /** The network side: a voice call from the given IM id reaches this device and is broadcast. */
    public synchronized void receiveVoiceCall(String from) {
        mCallPeer = from;
        mRinging = true;
        mContext.sendBroadcast(new Intent(getIncomingCallBroadcastAction()).setPackage(mContext.getPackageName())
                .putExtra("from", from).putExtra("type", "audio"));
    }

    public synchronized void answerCall() throws EMNoActiveCallException, EMNetworkUnconnectedException {
        if (!mRinging) {
            throw new EMNoActiveCallException("没有来电");
        }
        if (!isConnected()) {
            throw new EMNetworkUnconnectedException("未连接");
        }
        mRinging = false;
        changeCallState(CallState.CONNECTED, CallError.ERROR_NONE);
        changeCallState(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        if (!mRinging) {
            throw new EMNoActiveCallException("没有来电");
        }
        finishCall(CallError.ERROR_NONE);
    }

    public synchronized void endCall() {
        if (mCallPeer != null) {
            finishCall(CallError.ERROR_NONE);
        }
    }

    public void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
        mCallListeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        mCallListeners.remove(listener);
    }

    private synchronized void finishCall(CallError error) {
        mHandler.removeCallbacks(mNoAnswer);
        mCallPeer = null;
        mRinging = false;
        changeCallState(CallState.DISCONNNECTED, error);
    }

    /** Tells the listeners on the main thread, as the SDK's call thread would. */
    private void changeCallState(final CallState state, final CallError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMCallStateChangeListener listener : mCallListeners) {
                    listener.onCallStateChanged(state, error);
                }
            }
        });
    }
}
