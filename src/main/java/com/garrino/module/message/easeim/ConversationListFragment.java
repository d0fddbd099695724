/*
 * Restyles the title bar of the EaseUI conversation list once the base fragment's view exists. It
 * sets the title-bar background, a back icon that finishes the host activity, and a fixed title.
 */
package com.garrino.module.message.easeim;

import android.os.Bundle;
import android.view.View;

import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.easeui.widget.EaseTitleBar;
import com.garrino.xiaosi.R;

public class ConversationListFragment extends EaseConversationListFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EaseTitleBar titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
        titleBar.findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.bg_title));
        titleBar.setLeftImageResource(R.drawable.btn_back_n);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Taps on the right-hand area are taken by an empty listener and do nothing.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleBar.setTitle("会话消息");
    }
}
