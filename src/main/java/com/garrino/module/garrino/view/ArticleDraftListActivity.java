/*
 * Lists the current user's article drafts, which are read from ArticleDraftDao on a
 * ThreadPoolManager thread and handed to ArticleDraftListAdapter on the UI thread. Tapping a draft
 * posts it as a DraftSelectedEvent on the default EventBus and closes the screen, so a registered
 * subscriber such as AddArticleTabActivity can react. A long press offers a single delete entry.
 * It deletes the row in the database off the UI thread and then drops it from the adapter by
 * position.
 */
package com.garrino.module.garrino.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.ArticleDraftDao;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.garrino.core.ArticleDraftListAdapter;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

public class ArticleDraftListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView mDraftListView;
    private ArticleDraftListAdapter mListAdapter;

    public static final String EXTRA_ARTICLE_DRAFT = "ArticleDraft";

    public static void start(Context context){
        context.startActivity(new Intent(context, ArticleDraftListActivity.class));
    }

    public static void startForResult(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity, ArticleDraftListActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_draft_list);
    }


    @Override
    protected void initView() {
        mDraftListView = (ListView) findViewById(R.id.draftListView);
        mDraftListView.setOnItemClickListener(this);
        mDraftListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText("草稿箱");
        mListAdapter = new ArticleDraftListAdapter(this);
        mDraftListView.setAdapter(mListAdapter);
        // The progress shown here is hidden at the end of getDraftDataFromDb, whether the query
        // succeeds or fails.
        showProgress("");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getDraftDataFromDb();
            }
        });
    }

    /**
     * Runs on a pool thread. On SQLException nothing is given to the adapter, so the list stays
     * empty.
     */
    private void getDraftDataFromDb() {
        try {
            final List<ArticleDraftDao.ArticleDraft> list = ArticleDraftDao.getAll(UserSession.getUser().id);
            // The ListView must be given and told about the new items on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.setItems(list);
                    mListAdapter.notifyDataSetChanged();
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        hideProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Posting before finish lets subscribers receive the draft; a null item leaves the screen
        // open.
        ArticleDraftDao.ArticleDraft item = mListAdapter.getItem(position);
        if(item != null){
            EventBus.getDefault().post(new DraftSelectedEvent(item));
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The menu has one entry, so the clicked index position2 is not checked. The draft comes
        // from the long-pressed row position, which is captured as final.
        final ContextMenu menu = new ContextMenu(this, new String[]{"删除"});
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                ArticleDraftDao.ArticleDraft item = (ArticleDraftDao.ArticleDraft) mListAdapter.getItem(position);
                if(item != null){
                    doDeleteDraft(position, item._id);
                }
                menu.dismiss();
            }
        });
        menu.show(view);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * position is the row index from the long press and draftId is that row's _id. After the
     * database delete succeeds, the row is removed on the UI thread. A SQLException instead hides
     * progress and shows a failure toast, leaving the row in the list.
     */
    private void doDeleteDraft(final int position, final long draftId) {
        showProgress("请稍候...");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArticleDraftDao.deleteByUserAndId(draftId, UserSession.getUser().id);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any error while removing the row is only printed. The database
                            // delete has already succeeded, so progress is still hidden and the
                            // success toast is shown.
                            try {
                                if(mListAdapter != null) {
                                    mListAdapter.removeItem(position);
                                    mListAdapter.notifyDataSetChanged();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            hideProgress();
                            ToastUtil.show("删除成功");
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                    hideProgress();
                    ToastUtil.show("操作失败");
                }
            }
        });
    }

    /**
     * payload is typed Object, so AddArticleTabActivity checks that it is an
     * ArticleDraftDao.ArticleDraft before reading articleType.
     */
    public static class DraftSelectedEvent{
        public Object payload;

        public DraftSelectedEvent( Object payload){
            this.payload = payload;
        }
    }
}
