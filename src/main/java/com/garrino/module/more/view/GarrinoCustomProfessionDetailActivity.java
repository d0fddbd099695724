/*
 * Shows one adviser service passed in through the launching Intent and lets the user start a
 * customised question about it. start() packs the AdviserService as a Serializable extra, and
 * onCreate reads it back before setting the layout. initView binds the four text views and
 * initData fills them from the model. onClickGotoCustom sends logged-out users to login and
 * otherwise hands the service's title and category to AddQuestionActivity.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.Question;
import com.garrino.module.xiaosi.view.AddQuestionActivity;
import com.garrino.xiaosi.R;

public class GarrinoCustomProfessionDetailActivity extends BaseActivity {

    /**
     * Intent key shared by start() and getIntentData(); both must use the same string or the
     * service arrives as null.
     */
    private static final String EXTRA_ADVISER_SERVICE = "extra_adviser_service";
    private TextView vServiceCategory;
    private TextView vServiceTitle;
    private TextView vServiceContent;
    private TextView vServicePrice;
    private AdviserService mAdviserServiceInfo;

    public static void start(Context context, AdviserService adviserService) {
        Intent intent = new Intent(context, GarrinoCustomProfessionDetailActivity.class);
        intent.putExtra(EXTRA_ADVISER_SERVICE, adviserService);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_garrino_custom_profession_detail);
    }

    /**
     * Leaves mAdviserServiceInfo non-null on every path: a missing extra or a failed cast falls
     * back to an empty AdviserService and reports it through onDataException(), so initData and
     * the click handler dereference it without checks.
     */
    private void getIntentData() {
        try {
            mAdviserServiceInfo = (AdviserService) getIntent().getSerializableExtra(EXTRA_ADVISER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAdviserServiceInfo == null) {
            mAdviserServiceInfo = new AdviserService();
            onDataException();
        }
    }

    @Override
    protected void initView() {
        vServiceCategory = (TextView) findViewById(R.id.serviceCategory);
        vServiceTitle = (TextView) findViewById(R.id.serviceTitle);
        vServiceContent = (TextView) findViewById(R.id.serviceContent);
        vServicePrice = (TextView) findViewById(R.id.servicePrice);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_garrino_custom_profession_detail);
        // nullToEmpty keeps a missing category from showing as the text "null" after the label
        // prefix.
        vServiceCategory.setText("服务分类：" + StringUtils.nullToEmpty(mAdviserServiceInfo.domainCategoryName));
        vServiceTitle.setText(StringUtils.nullToEmpty(mAdviserServiceInfo.title));
        vServiceContent.setText(StringUtils.nullToEmpty(mAdviserServiceInfo.summary));
        vServiceContent.setText(StringUtils.nullToEmpty(mAdviserServiceInfo.summary));
        // Appending "" turns priceLowest into its string form for trimTrailingZeros.
        String priceString = StringUtils.trimTrailingZeros(mAdviserServiceInfo.priceLowest + "");
        vServicePrice.setText(StringUtils.nullToEmpty("预计：" + priceString + " 晓币"));
    }

    /**
     * With no user logged in, the login screen opens and nothing about the service is passed on.
     * Otherwise the question composer gets the customize type plus this service's title, category
     * name and category, which may be null when the empty fallback model is in use.
     */
    public void onClickGotoCustom(View view) {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(this);
        } else {
            AddQuestionActivity.start(this, Question.TYPE_CUSTOMIZE.intValue(),
                    mAdviserServiceInfo.title,
                    mAdviserServiceInfo.domainCategoryName,
                    mAdviserServiceInfo.domainCategory);
        }
    }
}
