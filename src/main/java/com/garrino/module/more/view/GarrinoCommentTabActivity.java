/*
 * Opens an adviser's comment list by itself: it reads a long user id from the intent and embeds a
 * GarrinoCommentFragment for that id.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.AdviserAppraiseApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.xiaosi.R;

/**
 * 类描述：查看评论列表
 */
public class GarrinoCommentTabActivity extends BaseActivity {
    /**
     * Extra key for the adviser id; start writes it and getIntentData reads it.
     */
    private static final String EXTRA_USER_ID = "extra_user_id";

    private long mUserId;
    private AdviserAppraiseApi mAppraiseService;

    public static void start(Context context, long adviserId) {
        Intent intent = new Intent(context, GarrinoCommentTabActivity.class);
        intent.putExtra(EXTRA_USER_ID, adviserId);
        context.startActivity(intent);
    }

    private void getIntentData() {
        try {
            // An absent extra returns 0, which the check below treats as missing and passes to
            // onDataException.
            mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //必要参数缺失
        if (mUserId == 0) {
            onDataException();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_garrino_comment_tab);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_garrino_comment);
        mAppraiseService = RetrofitHelper.getAdapter().create(AdviserAppraiseApi.class);
        // Unlike GarrinoCommentActivity, this screen shows only the fragment's list and loads no
        // praise or adoption counts.
        GarrinoCommentFragment commentFragment = GarrinoCommentFragment.newInstance(mUserId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace puts the new fragment into the container, removing any fragment already there.
        ft.replace(R.id.commentFragment, commentFragment);
        ft.commit();
    }
}
