/*
 * Runs one voice-call screen, incoming or outgoing, over the EaseMob chat manager. Intent extras
 * give the peer's IM id, an optional user id and the call direction. initData sets up the
 * proximity sensor, wake lock and audio, loads the peer's name and avatar, and registers a
 * call-state listener. It then either rings for an incoming call or dials out with a looping tone.
 * State callbacks update the status text on the UI thread, and acceptance starts a chronometer.
 * Disconnection, hang-up or a failed answer goes through close(), which releases resources at once
 * and finishes 1.5 s later.
 */
package com.garrino.module.message.easeim;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.Logger;
import com.garrino.app.util.ToastUtil;
import com.garrino.xiaosi.R;

@SuppressWarnings("deprecation")
public class VoiceCallActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
    public static final String TAG = "VoiceCallActivity";
    /**
     * getIntentData reads these extra keys back. Both start methods add FLAG_ACTIVITY_NEW_TASK so
     * they can be called from a non-activity context such as a receiver.
     */
    public static final String IS_IN_COMING_CALL = "isIncomingCall";
    public static final String USER_IM_ID = "userImId";
    public static final String USER_ID = "userId";
    /**
     * Passed to PowerManager.newWakeLock as the wake-lock level; turnScreenOff and turnScreenOn
     * acquire and release this lock from proximity readings.
     */
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;
    /**
     * SoundPool settings for the outgoing tone: one stream at a time, a loop count of -1 so the
     * tone repeats until stopped, and normal playback rate.
     */
    public static final int SRC_QUALITY = 0;
    public static final float LEFT_VOLUME = (float) 0.5;
    public static final float RIGHT_VOLUME = (float) 0.5;
    public static final int PRIORITY = 1;
    public static final int LOOP = -1;
    public static final int RATE = 1;
    public static final int MAX_STREAMS = 1;
    /**
     * Delay between close() and finish(), so the final status text stays visible briefly.
     */
    public static final int DELAY_FINISH_MILLIS = 1500;
    private TextView mMsgStateText;
    private ImageView mAvatarView;
    private TextView mUserNameText;
    private Chronometer mChronometer;
    private TextView mHangupBtn;
    private TextView mAnswerBtn;
    private TextView mRefuseBtn;
    private ViewGroup mInComingLayout;
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private boolean isIncomingCall;
    private AudioManager mAudioManager;
    private String mTargetImId;
    /**
     * -1 when the caller gave no user id; only values above zero lead to a duration report.
     */
    private Long mTargetUserId;
    private EaseUser mEaseUser;
    private SoundPool mSoundPool;
    /**
     * Stays zero until the loaded tone starts playing. SoundPool.play returns a non-zero stream id
     * on success, and stopOutgoingCallRing treats zero as nothing to stop.
     */
    private int mOutgoingStreamId;
    private int mOutgoingSoundId;
    private EMCallStateChangeListener mEMCallStateChangeListener;
    private Ringtone mIncomingRingtone;

    public static void start(Context context, String targetImId, boolean isInComingCall) {
        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.putExtra(USER_IM_ID, targetImId);
        intent.putExtra(IS_IN_COMING_CALL, isInComingCall);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, String targetImId, Long targetUserId, boolean isInComingCall) {
        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.putExtra(USER_IM_ID, targetImId);
        intent.putExtra(USER_ID, targetUserId);
        intent.putExtra(IS_IN_COMING_CALL, isInComingCall);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen and wake the display, so an incoming
        // call started from the background is seen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // initData and the call-state handlers use the values read here.
        getIntentData();
        setContentView(R.layout.activity_voice_call);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the SDK call when the screen is destroyed, so leaving the screen also hangs up.
        // endCall runs close() on both its success and failure paths.
        endCall();
    }

    /**
     * A missing direction defaults to outgoing and a missing user id to -1. An empty IM id shows
     * an error toast and finishes the activity.
     */
    private void getIntentData() {
        isIncomingCall = getIntent().getBooleanExtra(IS_IN_COMING_CALL, false);
        mTargetImId = getIntent().getStringExtra(USER_IM_ID);
        mTargetUserId = getIntent().getLongExtra(USER_ID, -1);
        if (TextUtils.isEmpty(mTargetImId)) {
            ToastUtil.show("数据异常");
            finish();
        }
    }

    @Override
    protected void initView() {
        mMsgStateText = (TextView) findViewById(R.id.msgState);
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mUserNameText = (TextView) findViewById(R.id.userName);
        mHangupBtn = (TextView) findViewById(R.id.hangup);
        mAnswerBtn = (TextView) findViewById(R.id.answer);
        mRefuseBtn = (TextView) findViewById(R.id.refuse);
        mInComingLayout = (ViewGroup) findViewById(R.id.inComingLayout);
        mHangupBtn.setOnClickListener(this);
        mAnswerBtn.setOnClickListener(this);
        mRefuseBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        newWakeLock();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Looks up the peer's profile asynchronously. The nickname is shown when present,
        // otherwise the raw IM id, and the avatar falls back to the default drawable.
        EaseUserUtils.getUserInfo(mTargetImId, new EaseUI.UserCallback() {
            @Override
            public void onFinish(EaseUser resultUser) {
                mEaseUser = resultUser;
                if (!TextUtils.isEmpty(mEaseUser.getNick())) {
                    mUserNameText.setText(mEaseUser.getNick());
                } else {
                    mUserNameText.setText(mTargetImId);
                }
                ImageUtils.displayUrl(mEaseUser.getAvatar(), mAvatarView, R.drawable.bg_avatar_default);
            }
        });
        // The listener is registered before dialing or ringing so early state changes reach it,
        // and release() removes it again.
        addVoiceCallStateChangeListener();
        if (isIncomingCall) {
            onIncomingCall();
        } else {
            onOutgoingCall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor updates are taken only while the activity is resumed; onPause unregisters the
        // same listener.
        mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Shows the answer and refuse controls instead of hang-up, and rings with the device's default
     * ringtone.
     */
    private void onIncomingCall() {
        mHangupBtn.setVisibility(View.GONE);
        mInComingLayout.setVisibility(View.VISIBLE);
        mMsgStateText.setText("示例电话");
        playIncomingCallRing();
    }

    private void onOutgoingCall() {
        mHangupBtn.setVisibility(View.VISIBLE);
        mInComingLayout.setVisibility(View.GONE);
        mMsgStateText.setText("正在拨打...");
        // A not-ready service and any other failure each show their own status text, but the
        // outgoing tone still starts either way.
        try {
            EMChatManager.getInstance().makeVoiceCall(mTargetImId);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
            mMsgStateText.setText("服务未建立连接...");
        } catch (Exception e) {
            e.printStackTrace();
            mMsgStateText.setText("数据异常");
        }
        playOutgoingCallRing();
    }

    /**
     * Maps SDK call states to handlers and ignores states other than the four listed. Each handler
     * switches to the UI thread through runOnUiThread before touching views.
     */
    private void addVoiceCallStateChangeListener() {
        mEMCallStateChangeListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError callError) {
                switch (callState) {
                    case CONNECTING:
                        onConnecting();
                        break;
                    case CONNECTED:
                        onConnected();
                        break;
                    case ACCEPTED:
                        onAccepted();
                        break;
                    case DISCONNNECTED:
                        onDisconnected(callError);
                        break;
                    default:
                        break;
                }
            }
        };
        EMChatManager.getInstance().addVoiceCallStateChangeListener(mEMCallStateChangeListener);
    }

    private void onConnecting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMsgStateText.setText("正在连接对方...");
            }
        });
    }

    /**
     * The status text depends on direction: incoming calls show connected, and outgoing calls show
     * waiting for an answer.
     */
    private void onConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIncomingCall) {
                    mMsgStateText.setText("已连接");
                } else {
                    mMsgStateText.setText("等待应答...");
                }
            }
        });
    }

    private void onAccepted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches audio from ringing to call routing: communication mode, earpiece rather
                // than speaker, and the call stream and microphone unmuted. Then the outgoing tone
                // stops and the call timer starts.
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setMicrophoneMute(false);
                mMsgStateText.setText("通话时间");
                stopOutgoingCallRing();
                startTimer();
            }
        });
    }

    /**
     * Shows a status text for each known disconnect reason; an unknown reason keeps the previous
     * text. It then stops the timer, which reports the duration, and closes the screen.
     */
    private void onDisconnected(final EMCallStateChangeListener.CallError error) {
        Logger.logWarn("onDisconnected >>" + error.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (error) {
                    case ERROR_NONE:
                        mMsgStateText.setText("已断开");
                        break;
                    case ERROR_TRANSPORT:
                        mMsgStateText.setText("传输异常");
                        break;
                    case ERROR_INAVAILABLE:
                        mMsgStateText.setText("呼叫不可到达");
                        break;
                    case REJECTED:
                        mMsgStateText.setText("对方拒绝");
                        break;
                    case ERROR_NORESPONSE:
                        mMsgStateText.setText("对方无应答");
                        break;
                    case ERROR_BUSY:
                        mMsgStateText.setText("对方忙");
                        break;
                    default:
                        break;
                }
                stopTimer();
                close();
            }
        });
    }

    private void close() {
        // finish() is posted on a view 1.5 s later while everything else stops now. The second
        // stopTimer call here is harmless after onDisconnected because the chronometer is GONE by
        // then.
        mMsgStateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DELAY_FINISH_MILLIS);
        stopTimer();
        stopOutgoingCallRing();
        stopIncomingCallRing();
        release();
        // Releases any held proximity wake lock so the screen is not left off while the activity
        // winds down.
        turnScreenOn();
    }

    /**
     * Undoes the setup from the ring and accept steps. It frees the SoundPool, stops a playing
     * ringtone, returns audio to normal mode with the speaker off and the mic unmuted, and
     * unregisters the call-state listener.
     */
    private void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (mIncomingRingtone != null && mIncomingRingtone.isPlaying()) {
            mIncomingRingtone.stop();
        }
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMicrophoneMute(false);
        }
        if (mEMCallStateChangeListener != null) {
            EMChatManager.getInstance().removeCallStateChangeListener(mEMCallStateChangeListener);
        }
    }

    private void playOutgoingCallRing() {
        mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        mAudioManager.setSpeakerphoneOn(false);
        // The tone volume follows the ring stream's current level as a fraction of its maximum.
        // For example, level 5 of 7 gives about 0.71 for both channels.
        final float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_RING) /
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        try {
            mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_RING, SRC_QUALITY);
            // load() is asynchronous, so playback starts only in the completion callback. That
            // callback records the stream id used later to stop the tone.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    mOutgoingStreamId = mSoundPool.play(mOutgoingSoundId, volume, volume, PRIORITY, LOOP, RATE);
                }
            });
            mOutgoingSoundId = mSoundPool.load(this, R.raw.em_outgoing, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playIncomingCallRing() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        // Unlike the outgoing tone, the incoming ringtone plays through the speakerphone.
        mAudioManager.setSpeakerphoneOn(true);
        mIncomingRingtone = RingtoneManager.getRingtone(this, uri);
        // null when the device has no default ringtone
        if (mIncomingRingtone != null) {
            mIncomingRingtone.play();
        }
    }

    private void stopIncomingCallRing() {
        if (mIncomingRingtone != null && mIncomingRingtone.isPlaying()) {
            try {
                mIncomingRingtone.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopOutgoingCallRing() {
        // Skips stopping when no stream has started yet, for example when the tone never finished
        // loading or play() failed.
        if (mOutgoingStreamId != 0) {
            try {
                mSoundPool.stop(mOutgoingStreamId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startTimer() {
        mChronometer.setVisibility(View.VISIBLE);
        // The base is set to now, so the elapsed time read back in stopTimer is the talk time
        // since acceptance.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
    }

    /**
     * Stops the chronometer, hides it and reports the call length in minutes.
     */
    private void stopTimer() {
        // After the first call hides the chronometer, later calls from onDisconnected, close and
        // endCall return without reporting again.
        if (mChronometer.getVisibility() != View.GONE) {
            mChronometer.stop();
            mChronometer.setVisibility(View.GONE);
            long now = SystemClock.elapsedRealtime();
            long base = mChronometer.getBase();
            // Integer division truncates: 150000 ms gives 150 s and 2 minutes, while a 59 s call
            // gives 0 and is not reported.
            long min = (now - base) / 1000 / 60;
            saveCallTimeToServer(min);
        }
    }

    private void saveCallTimeToServer(long timeMinutes) {
        // Only outgoing calls with a known user id and at least one full minute are reported to
        // EaseImHelper.updateDuration.
        if (!isIncomingCall && mTargetUserId > 0 && timeMinutes > 0) {
            EaseImHelper.updateDuration(mTargetUserId, timeMinutes);
        }
    }

    private void endCall() {
        try {
            EMChatManager.getInstance().endCall();
            mMsgStateText.setText("结束");
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * On success it swaps the incoming controls for the hang-up button and silences the ringtone.
     * With no active call or no network it shows a toast and closes the screen.
     */
    private void answer() {
        try {
            EMChatManager.getInstance().answerCall();
            mMsgStateText.setText("建立通话...");
            mHangupBtn.setVisibility(View.VISIBLE);
            mInComingLayout.setVisibility(View.GONE);
            stopIncomingCallRing();
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
            ToastUtil.show("数据异常");
            close();
        } catch (EMNetworkUnconnectedException e) {
            e.printStackTrace();
            ToastUtil.show("网络异常");
            close();
        }
    }

    /**
     * Rejects the call and stops ringing, but does not close the screen itself; a missing active
     * call is only logged.
     */
    private void refuse() {
        try {
            EMChatManager.getInstance().rejectCall();
            stopIncomingCallRing();
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the three call buttons wired in initView; other ids are ignored.
        switch (v.getId()) {
            case R.id.hangup:
                endCall();
                break;
            case R.id.answer:
                answer();
                break;
            case R.id.refuse:
                refuse();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float maximumRange = event.sensor.getMaximumRange();
            // A reading below the sensor's maximum range counts as something near the phone, and
            // the proximity lock is taken; otherwise the lock is released.
            if (event.values[0] < maximumRange) {
                turnScreenOff();
            } else {
                turnScreenOn();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Creates the proximity lock once, from initData. turnScreenOff and turnScreenOn check isHeld,
     * so repeated sensor events never acquire or release the lock twice.
     */
    private void newWakeLock() {
        try {
            mWakeLock = mPowerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Proximity");
        } catch (Exception e) {
            mWakeLock = mPowerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Proximity");
            Logger.logWarn("can't get wakelock to turn display off, sorry");
        }
    }

    private void turnScreenOff() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void turnScreenOn() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
