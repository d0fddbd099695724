/*
 * Opens a chat screen that hosts a ChatFragment. Both start methods store the conversation id
 * under "extra_im_id", and one also stores a numeric user id under EXTRA_USER_ID. onCreate passes
 * the whole extras bundle to the fragment as its arguments, which is how the fragment learns
 * whether an end-of-service button applies.
 */
package com.garrino.module.message.easeim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.xiaosi.R;

public class ChatActivity extends BaseActivity {
    /**
     * ChatFragment reads this key with a default of -1, so callers that use the one-id start
     * method get a chat without the end button.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    private ChatFragment chatFragment;

    public static void start(Context context, String imId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_im_id", imId);
        context.startActivity(intent);
    }

    public static void start(Context context, String imId, long userId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_im_id", imId);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                       .add(R.id.chatContainer, chatFragment)
                       .commit();
    }
}
