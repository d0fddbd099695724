/*
 * Shows a start image, then sends the user either to the guide on first setup or, after a
 * three-second pause, to the main tab screen. The image comes from the config's start-image URL
 * when config, download and appStartImage are all non-null, and otherwise from the bundled
 * bg_welcome drawable.
 */
package com.garrino.module.main.view;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.model.Config;
import com.garrino.xiaosi.R;

public class WelcomeActivity extends BaseActivity {
    private ImageView mWelcomeImage;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initView() {
        mWelcomeImage = (ImageView) findViewById(R.id.welcomeImage);
    }

    @Override
    protected void initData() {
        Config config = UserSession.getConfig();
        if (config != null && config.download != null && config.download.appStartImage != null) {
            ImageUtils.displayUrlCroppedErrorOnly(config.download.appStartImage.url, mWelcomeImage, R.drawable.bg_welcome);
        } else {
            mWelcomeImage.setImageResource(R.drawable.bg_welcome);
        }

        // The guide path finishes this activity at once; the other path finishes it only when the
        // delayed task runs.
        if (UserSession.isFirstSetup()) {
            GuideActivity.start(this);
            finish();
        } else {
            goToMainTab();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed task, so leaving before the 3000 ms pass does not open
        // MainTabActivity afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected boolean isTranslucentStatus() {
        return false;
    }

    private void goToMainTab() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                MainTabActivity.start(WelcomeActivity.this);
            }
        }, 3000);
    }
}
