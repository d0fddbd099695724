/*
 * Shows an adviser's appraisals: a GarrinoCommentFragment listing comments for the adviser passed
 * in the intent, plus praise and adoption counts fetched separately from AdviserAppraiseApi. The
 * adviser arrives as a serializable User extra. If it is missing, a new empty User is used and
 * onDataException is called. After the fragment is placed, requestAppraiseInfo fetches the counts
 * and updateUi writes them into the two text views.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.AdviserAppraiseApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserAppraiseInfo;
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类描述：查看评论列表
 */
public class GarrinoCommentActivity extends BaseActivity {
    /**
     * Extra key for the serialized User; start writes it and getIntentData reads it.
     */
    private static final String EXTRA_ADVISER = "extra_adviser";

    private AdviserAppraiseApi mAppraiseService;
    private User mUser;
    private TextView evaluationPraiseText;
    private TextView evaluationAcceptText;

    private AdviserAppraiseInfo mAdviserAppraiseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_my_garrino_comment);

    }

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, GarrinoCommentActivity.class);
        intent.putExtra(EXTRA_ADVISER, user);
        context.startActivity(intent);
    }

    private void getIntentData() {
        try {
            mUser = (User) getIntent().getSerializableExtra(EXTRA_ADVISER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //必要参数缺失
        if (mUser == null) {
            // A new User replaces null, so later reads of mUser.id in initData and
            // requestAppraiseInfo do not dereference null.
            mUser = new User();
            onDataException();
        }
    }

    @Override
    protected void initView() {
        setTitleText(R.string.title_activity_garrino_comment);
        evaluationPraiseText = (TextView) findViewById(R.id.evaluationPraiseText);
        evaluationAcceptText = (TextView) findViewById(R.id.evaluationAcceptText);
    }

    @Override
    protected void initData() {
        mAppraiseService = RetrofitHelper.getAdapter().create(AdviserAppraiseApi.class);

        GarrinoCommentFragment commentFragment = GarrinoCommentFragment.newInstance(mUser.id);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace swaps any fragment already in the container for the new list.
        ft.replace(R.id.commentFragment, commentFragment);
        ft.commit();
        //查询某个顾问的评价统计
        requestAppraiseInfo();
    }

    //查询某个顾问的评价统计
    private void requestAppraiseInfo() {
        // Success stores the result and redraws the counts. Failure only reports the error, so the
        // texts keep their earlier values.
        mAppraiseService.getAppraiseInfo(mUser.id, new Callback<AdviserAppraiseInfo>() {
            @Override
            public void success(AdviserAppraiseInfo adviserAppraiseInfo, Response response) {
                handleAppraiseInfo(adviserAppraiseInfo, response);
            }

            private void handleAppraiseInfo(AdviserAppraiseInfo adviserAppraiseInfo, Response response) {
                mAdviserAppraiseInfo = adviserAppraiseInfo;
                updateUi();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    //更新界面
    private void updateUi() {
        // Both counts fall back to 0 when no info has arrived. The praise text shows appraiseNum
        // and the accept text shows adoptNum; for example, an appraiseNum of 12 is formatted into
        // R.string.praise.
        int acceptNum = 0;
        int praiseNum = 0;

        if (mAdviserAppraiseInfo != null) {
            praiseNum = mAdviserAppraiseInfo.appraiseNum;
            acceptNum = mAdviserAppraiseInfo.adoptNum;
        }

        evaluationPraiseText.setText(getString(R.string.praise, praiseNum));
        evaluationAcceptText.setText(getString(R.string.accept, acceptNum));
    }
}
