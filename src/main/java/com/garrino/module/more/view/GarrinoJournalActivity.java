/*
 * Hosts the journal list fragment for a user and opens the add-article screen from a button.
 * start() passes a user id, which onCreate checks before setting the layout. initData places a
 * JournalListFragment in the container, and a successful result from the add-article screen
 * refreshes every fragment in the manager.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.main.view.JournalListFragment;
import com.garrino.module.garrino.view.AddArticleTabActivity;
import com.garrino.xiaosi.R;

import java.util.List;

public class GarrinoJournalActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Public key so callers can set the user id; a missing extra reads as -1.
     */
    public static final String EXTRA_USER_ID = "userId";
    private static final int REQUEST_CODE_ADD_ARTICLE = 1;

    private long mUserId;
    private ImageView addButton;

    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, GarrinoJournalActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    private void getIntentData() {
        try {
            mUserId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is the default passed to getLongExtra, so an absent id is treated as bad input.
        if (mUserId == -1) {
            onDataException();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_garrino_journal);
    }

    @Override
    protected void initView() {
        addButton = (ImageView) findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_garrino_journal);

        Fragment fragment = JournalListFragment.newInstance(5);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the transaction go through even after instance state has
        // been saved, at the cost of it being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK triggers the refresh; the null check skips empty slots
        // the support FragmentManager can leave in its list.
        if (resultCode == RESULT_OK) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                JournalListFragment JournalListFragment = (JournalListFragment) fragment;
                if (JournalListFragment != null) {
                    JournalListFragment.refresh();
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addButton:
                AddArticleTabActivity.startForResult(this, REQUEST_CODE_ADD_ARTICLE);
                break;
        }
    }
}
