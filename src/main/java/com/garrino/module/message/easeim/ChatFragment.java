/*
 * Customizes the EaseUI chat screen. onCreate reads the target user id from the arguments
 * ChatActivity set. onActivityCreated runs after the base view exists; it restyles the title bar
 * and shows a right-side end button only for a positive id. That button opens a confirmation
 * dialog whose close action calls EaseImHelper.refreshTrade with the id, sends a closing text
 * message and finishes the host activity.
 */
package com.garrino.module.message.easeim;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.EaseTitleBar;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

public class ChatFragment extends EaseChatFragment {
    private EaseTitleBar mTitleBar;
    private long mTargetUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is -1 when the extra is absent, so any value not above zero is treated as having
        // no user whose service can be closed.
        mTargetUserId = getArguments().getLong(ChatActivity.EXTRA_USER_ID, -1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
        mTitleBar.findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.bg_title));
        mTitleBar.setRightImageResource(R.drawable.transparent);
        mTitleBar.setLeftImageResource(R.drawable.btn_back_n);
        mTitleBar.setRightText("结束");
        if (mTargetUserId > 0) {
            mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCloseDialog();
                }
            });
        } else {
            mTitleBar.setRightLayoutVisibility(View.GONE);
        }
    }

    private void showCloseDialog() {
        final TzDialog dialog = new TzDialog(getActivity());
        dialog.setContentView(R.layout.dialog_close_chatting);
        dialog.show(Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EaseImHelper.refreshTrade(mTargetUserId);
                sendTextMessage("本次服务已结束，谢谢");
                getActivity().finish();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
