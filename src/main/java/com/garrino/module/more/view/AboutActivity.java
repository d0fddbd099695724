/*
 * Screen showing the app name and version, opened through start. initView looks up the two text
 * views and initData fills them, so initData relies on initView having run first.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.VersionUtil;
import com.garrino.xiaosi.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

    private TextView mNameText;
    private TextView mVersionText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        mNameText = (TextView) findViewById(R.id.nameText);
        mVersionText = (TextView) findViewById(R.id.versionText);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_about);
        mNameText.setText(R.string.app_name);
        // The version comes from VersionUtil; when it cannot be read the string is empty, and only
        // the prefix is shown.
        mVersionText.setText("版本 " + VersionUtil.getVersion(this));
    }
}
