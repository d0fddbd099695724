/*
 * Displays the signed-in adviser's own summary as HTML in a WebView and reloads it whenever the
 * edit screen reports a change. initData builds the AdviserApi and calls refresh(), whose callback
 * stores the AdviserSummary and renders it in updateUi(). The activity stays registered on the
 * default EventBus from onCreate to onDestroy, so a SummaryChangedEvent posted by
 * GarrinoDescriptionEditActivity triggers another fetch.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserSummary;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoDescriptionActivity extends BaseActivity {

    /**
     * MIME type with charset, used for the placeholder so loadData decodes its non-ASCII text as
     * UTF-8.
     */
    public static final String TEXT_HTML_CHARSET_UTF_8 = "text/html; charset=UTF-8";
    private AdviserApi mGarrinoAccountService;
    private AdviserSummary mAdviserSummary;

    private WebView mSummaryText;

    public static void start(Context context) {
        Intent intent = new Intent(context, GarrinoDescriptionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garrino_description);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        mSummaryText = (WebView) findViewById(R.id.summaryText);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_garrino_description);
        mGarrinoAccountService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        refresh();
    }

    private void refresh() {
        // A failed request only goes to RetrofitHelper.handleError; the previous summary, if any,
        // stays on screen.
        mGarrinoAccountService.getSelfSummary(new Callback() {
            @Override
            public void success(Object o, Response response) {
                loadSummary((AdviserSummary) o, response);
            }

            public void loadSummary(AdviserSummary adviserSummary, retrofit.client.Response response) {
                mAdviserSummary = adviserSummary;
                updateUi();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void updateUi() {
        // Empty or missing summary text shows a fixed placeholder; otherwise the HTML is loaded
        // with a null base URL.
        if (mAdviserSummary == null) {
            return;
        }
        if (TextUtils.isEmpty(mAdviserSummary.summary)) {
            mSummaryText.loadData("暂无简介内容", TEXT_HTML_CHARSET_UTF_8, null);
        } else {
            mSummaryText.loadDataWithBaseURL(null, mAdviserSummary.summary, "text/html", "UTF-8", null);
        }
    }

    public void onClickEdit(View view) {
        GarrinoDescriptionEditActivity.start(this);
    }

    /**
     * EventBus calls this on the main thread when a SummaryChangedEvent is posted; the event
     * carries no data, so the summary is simply fetched again.
     */
    public void onEventMainThread(SummaryChangedEvent event){
        refresh();
    }

    /**
     * Empty marker type; protected so the edit activity in the same package can post it.
     */
    protected static class SummaryChangedEvent {
    }

}
