/*
 * Shows an adviser's summary HTML in a WebView. The request starts in onCreate, before the view
 * exists, so the response and the view can come in either order. Both onSummaryLoaded and initView
 * call updateUi, which renders only once both are present. A failed request or an empty summary
 * shows fixed placeholder text instead.
 */
package com.garrino.module.more.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserSummary;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoShowDescriptionFragment extends BaseFragment {

    private static final String EXTRA_ADVISER_ID = "extra_adviser_id";
    public static final String TEXT_HTML_CHARSET_UTF_8 = "text/html; charset=UTF-8";

    private WebView mSummaryText;
    private long mAdviserId;
    private AdviserSummary mAdviserSummary;


    public static GarrinoShowDescriptionFragment newInstance(long adviserId){
        GarrinoShowDescriptionFragment fragment = new GarrinoShowDescriptionFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ADVISER_ID, adviserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdviserId = getArguments().getLong(EXTRA_ADVISER_ID, 0);
        // A missing id only shows a toast; the request below still runs with id 0.
        if(mAdviserId == 0){
            //数据异常
            ToastUtil.show("获取数据异常");
        }
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_garrino_show_description, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        mSummaryText = (WebView) view.findViewById(R.id.summaryText);

        updateUi();
    }


    private void initData() {
        AdviserApi api = RetrofitHelper.getAdapter().create(AdviserApi.class);
        api.getAdviserSummary(Long.valueOf(mAdviserId), new Callback<AdviserSummary>() {
            @Override
            public void success(AdviserSummary adviserSummary, Response response) {
                onSummaryLoaded(adviserSummary, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // If the WebView has not been created yet, the error text is dropped.
                if (mSummaryText == null) {
                    return;
                }
                mSummaryText.loadData("获取数据失败",TEXT_HTML_CHARSET_UTF_8, null);
            }
        });
    }

    void onSummaryLoaded(AdviserSummary summary, Response response) {
        mAdviserSummary = summary;
        updateUi();
    }

    private void updateUi() {
        // Whichever of the summary and the view arrives second triggers the actual render.
        if(mAdviserSummary == null || mSummaryText == null){
            return;
        }

        if(TextUtils.isEmpty(mAdviserSummary.summary)){
            mSummaryText.loadData("暂无简介内容", TEXT_HTML_CHARSET_UTF_8, null);
        }
        else{
            // A non-empty summary goes through loadDataWithBaseURL with the encoding passed
            // separately, so the HTML is decoded as UTF-8.
            mSummaryText.loadDataWithBaseURL(null, mAdviserSummary.summary, "text/html", "UTF-8", null);
        }
    }

}
