/*
 * Developer screen for choosing which API host the app talks to. The host field shows the current
 * base URL, and tapping it lists every value in AppConfig.ApiConfig.hosts in a popup. Picking one
 * stores it with UserSession.setDebugHost, logs out, posts an AdviserChangeEvent and ends the
 * process so the app restarts on the new host. New hosts typed into the add field are put into the
 * same map for the popup to list.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.AppConfig;
import com.garrino.app.global.Event;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

public class DevModeActivity extends BaseActivity {

    private EditItemView mHostSelector;

    public static void start(Context activity) {
        Intent intent = new Intent(activity, DevModeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_mode);
    }

    @Override
    protected void initView() {
        mHostSelector = (EditItemView) findViewById(R.id.hostSelector);
        mHostSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickHostSelector(view);
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_dev_mode);
        // Shows the host currently in use.
        mHostSelector.setEditText(AppConfig.ApiConfig.getBaseUrl());
    }

    public void onClickHostSelector(View view) {
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView(mHostSelector);
        // One row per map value; the map is read again each time the popup opens, so added hosts
        // appear.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(APP.getInstance(), R.layout.item_list_menu);
        for(String url : AppConfig.ApiConfig.hosts.values())
            adapter.add(url);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = adapter.getItem(position);
                        // The chosen host is saved before the session is
                        // cleared and the process exits.
                        UserSession.setDebugHost(item);
                        // Exits the process, so it must come after setDebugHost.
                        clear();
                        mHostSelector.setEditText(item);
                        popup.dismiss();
                    }
                });
        popup.show();
    }

    private void clear() {
        //清空Session
        UserSession.logout();
        //通知刷新
        EventBus.getDefault().post(new Event.AdviserChangeEvent());
        //重启app
        finish();
        // Ends the whole process, not only this activity.
        System.exit(0);
        LoginActivity.start(this);
    }

    public void onClickAdd(View v) {
        EditText addNew = (EditText) findViewById(R.id.addNew);
        String url = addNew.getText().toString().trim();
        if(!TextUtils.isEmpty(url)) {
            // The URL is both key and value, so adding one that is already present changes
            // nothing; empty input is ignored.
            AppConfig.ApiConfig.hosts.put(url, url);
            addNew.setText("");
            ToastUtil.show( "新增成功，请下拉选择");
        }
    }
}
