/*
 * Shows a paged list of public advisers filtered by keyword, category, level, VIP state and sort
 * order, and opens an adviser's profile on tap. Filters come first from intent extras, then from
 * four spinner selectors and the keyword box. Every filter change stores the new value in a field
 * and calls refresh, which reloads page 1. The load-more helper calls loadMore for later pages,
 * and both paths send the same parameter map built from those shared fields. A generation counter
 * lets responses to page requests from an older search be dropped.
 */
package com.garrino.module.xiaosi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.CategoryDao;
import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.common.api.PublicAdviserListApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.core.SearchResultListAdapter;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdviserSearchResultActivity extends BaseActivity implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Extra keys shared by the two start methods and getIntentData.
     */
    private final static String EXTRA_KEYWORD = "extra_keyword";
    private final static String EXTRA_CATEGORY = "extra_category";
    private final static String EXTRA_LEVEL = "extra_level";
    private final static String EXTRA_VIP = "extra_vip";
    private EditText mKeywordInput;
    private ListView mListView;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    private PublicAdviserListApi mSearchService;
    private SearchResultListAdapter mListAdapter;
    /**
     * Page number sent as "start". refresh resets it to 1, loadMore advances it, and it steps back
     * when a page fails or comes back empty.
     */
    private int pageIndex;
    /**
     * Bumped by each refresh. loadMore compares its captured copy against it to ignore replies
     * that belong to an earlier search.
     */
    private int mSearchGeneration;
    private SpinnerSelectorView mCategorySelector,mVipSelector,mLevelSelector,mOderBySelector;
    /**
     * Initial sort code, also preselected in the order-by selector; null puts a null "orderby"
     * entry into the request map.
     */
    private Integer orderBy=1;
    public static void start(Context context,String keyword) {
        Intent intent = new Intent(context,AdviserSearchResultActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with preset filters. Passing -1 for category, level or vip leaves that
     * filter unset, because getIntentData turns -1 into null.
     */
    public static void start(Context context, String keyword, int category, int level, int vip) {
        Intent intent = new Intent(context,AdviserSearchResultActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_LEVEL, level);
        intent.putExtra(EXTRA_VIP, vip);
        context.startActivity(intent);
    }
    private String keyword;
    private Integer category,level,vip;


    /**
     * Normalises the extras: a missing keyword becomes an empty string, and the -1 default of each
     * int extra becomes null, meaning no filter. For example, level 2 with no vip extra gives
     * level = 2 and vip = null.
     */
    private void getIntentData() {
        try {
            keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
            category = getIntent().getIntExtra(EXTRA_CATEGORY,-1);
            level = getIntent().getIntExtra(EXTRA_LEVEL,-1);
            vip = getIntent().getIntExtra(EXTRA_VIP,-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(keyword==null)
            keyword = "";
        if(category==-1)
            category = null;
        if(level==-1)
            level = null;
        if(vip==-1)
            vip = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras first so the filter fields are set before any view setup reads them.
        getIntentData();
        setContentView(R.layout.activity_adviser_search_result);
    }

    @Override
    protected void initView() {
        mKeywordInput = (EditText)findViewById(R.id.keywordInput);
        mKeywordInput.addTextChangedListener(this);
        mSearchBtn = (ImageButton)findViewById(R.id.searchBtn);
        mSearchBtn.setOnClickListener(this);
        mListView = (ListView)findViewById(R.id.resultList);
        mListView.setOnItemClickListener(this);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // The selectors are looked up before initTopTitle, which hides some of them.
        initSelectorView();
        initTopTitle();
    }

    private void initTopTitle() {
        ViewGroup searchLayout =(ViewGroup)findViewById(R.id.searchLayout);
        ViewGroup titleLayout  =(ViewGroup)findViewById(R.id.titleLayout);
        // vip == 1 takes priority over level == 2, so an intent with both shows the VIP title and
        // hides only the VIP selector. These fixed-filter screens swap the search bar for a title
        // bar and hide the selector whose filter is fixed.
        if(vip!=null && vip==1){
            searchLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            mVipSelector.setVisibility(View.GONE);
            setTitleText("VIP顾问");
        }else if(level!=null && level==2){
            searchLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            mLevelSelector.setVisibility(View.GONE);
            setTitleText("高级顾问");
        }else{
            searchLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        }
        // Both layouts contain a view with id back, and onClick finishes the activity for that id,
        // so the back arrow works in either bar.
        ImageView view = (ImageView)searchLayout.findViewById(R.id.back);
        ImageView titleBack = (ImageView)titleLayout.findViewById(R.id.back);
        view.setOnClickListener(this);
        titleBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The selectors are filled and the keyword is set before mSearchService exists. If these
        // steps fire the selector or text listeners, refresh returns at its null check, leaving
        // the single search to the refresh call below.
        initSelectorData();
        mKeywordInput.setText(keyword);
        mSearchService = RetrofitHelper.getAdapter().create(PublicAdviserListApi.class);
        mListAdapter = new SearchResultListAdapter(getBaseContext());
        mListView.setAdapter(mListAdapter);
        refresh();
    }

    private void initSelectorView() {
        mCategorySelector = (SpinnerSelectorView)findViewById(R.id.categorySelector);
        mVipSelector = (SpinnerSelectorView)findViewById(R.id.vipSelector);
        mLevelSelector = (SpinnerSelectorView)findViewById(R.id.levelSelector);
        mOderBySelector = (SpinnerSelectorView)findViewById(R.id.oderBySelector);
        mCategorySelector.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(View view, WheelItem item) {
               // Integer.MAX_VALUE is the code this class pairs with a null field (see
               // initSelectorData), so choosing it clears the filter. The other three listeners
               // follow the same rule.
               if(item.code!=Integer.MAX_VALUE)
                   category = item.code;
                else
                   category=null;
                refresh();
            }
        });
        mLevelSelector.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(View view, WheelItem item) {
                if(item.code!=Integer.MAX_VALUE)
                    level = item.code;
                else
                    level=null;
                refresh();
            }
        });
        mVipSelector.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(View view, WheelItem item) {
                if(item.code!=Integer.MAX_VALUE)
                    vip = item.code;
                else
                    vip=null;
                refresh();
            }
        });
        mOderBySelector.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(View view, WheelItem item) {
                if(item.code!=Integer.MAX_VALUE)
                    orderBy = item.code;
                else
                    orderBy=null;
                refresh();
            }
        });
    }

    private void initSelectorData() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        // A database failure is only logged, leaving the category selector with an empty list.
        try {
            list.addAll(CategoryDao.getFirstCategories());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mCategorySelector.setDataSource(list);
        List<WheelItem> levelList = Adviser.getLevelList();
        mLevelSelector.setDataSource(levelList);
        List<WheelItem> vipSate = Adviser.getVipSate();
        mVipSelector.setDataSource(vipSate);
        List<WheelItem> orderByList = Adviser.getOrderByList();
        mOderBySelector.setDataSource(orderByList);
        // Preselects the item whose code matches each field, using Integer.MAX_VALUE for a null
        // field; this is the reverse of the selector listeners.
        if(category==null)
            mCategorySelector.setSelectedItem(Integer.MAX_VALUE);
        else
            mCategorySelector.setSelectedItem(category);
        if(level==null)
            mLevelSelector.setSelectedItem(Integer.MAX_VALUE);
        else
            mLevelSelector.setSelectedItem(level);
        if(vip==null)
            mVipSelector.setSelectedItem(Integer.MAX_VALUE);
        else
            mVipSelector.setSelectedItem(vip);
        if(orderBy==null)
            mOderBySelector.setSelectedItem(Integer.MAX_VALUE);
        else
            mOderBySelector.setSelectedItem(orderBy);
    }

    private void refresh(){
        // Does nothing until initData has created the service.
        if(mSearchService !=null){
            pageIndex = 1;
            // Makes any load-more request still in flight stale.
            mSearchGeneration++;
            HashMap<String,Object> map = new HashMap<>();
            map.put("start",pageIndex);
            map.put("q",keyword);
            map.put("category",category);
            map.put("level",level);
            map.put("isVip",vip);
            map.put("orderby",orderBy);
            mSearchService.getPublicAdvisers(map, new Callback<ListResponse<User>>() {
                @Override
                public void success(ListResponse<User> userListResponse, Response response) {
                    // Replaces the whole list with page 1.
                    onRefreshSuccess(userListResponse.data);
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleError(error);
                    // A failed first page is reported to the helper the same way as a failed later
                    // page.
                    mLoadMoreHelper.onLoadFail();
                }
            });
        }
    }

    private void onRefreshSuccess(List<User> list)
    {
        // A null list is treated as the end of the data. An empty but non-null list still replaces
        // the items and reports success.
        if(mListAdapter!=null && list !=null){
            mListAdapter.setItems(list);
            mListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        }else{
            mLoadMoreHelper.onLoadFinish();
        }
    }

    /**
     * Advances the page before sending, so the request asks for the next page; on failure or an
     * empty reply pageIndex steps back. Example: after refresh pageIndex is 1, loadMore sends 2,
     * and if that fails pageIndex returns to 1, so the next attempt asks for 2 again.
     */
    private void loadMore() {
        pageIndex++;
        // Captures the search this page belongs to, so a refresh in between marks the reply as
        // stale.
        final int generation = mSearchGeneration;
        HashMap<String,Object> map = new HashMap<>();
        map.put("start",pageIndex);
        map.put("q",keyword);
        map.put("category",category);
        map.put("level",level);
        map.put("isVip",vip);
        map.put("orderby",orderBy);
        mSearchService.getPublicAdvisers(map, new Callback<ListResponse<User>>() {
            @Override
            public void success(ListResponse<User> userListResponse, Response response) {
                if (generation != mSearchGeneration)
                    return;
                onLoadMoreSuccess(userListResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                // Errors are still reported for stale replies; only the list and page state are
                // left alone.
                RetrofitHelper.handleError(error);
                if (generation != mSearchGeneration)
                    return;
                onLoadMoreFail();
            }
        });
    }

    private void onLoadMoreFail(){
        mLoadMoreHelper.onLoadFail();
        pageIndex--;
        // Keeps pageIndex at 1 or above.
        if(pageIndex<1)
            pageIndex = 1;
    }
    private void onLoadMoreSuccess(List<User> list) {

        // An empty page means there are no more results. The helper is told loading has finished,
        // and the page step is undone so a later loadMore asks for the same page.
        if(mListAdapter!=null && list!=null && !list.isEmpty()){
            mListAdapter.addItems(list);
            mListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        }else{
            mLoadMoreHelper.onLoadFinish();
            pageIndex--;
            if(pageIndex<1)
                pageIndex = 1;
        }
    }

    private ImageButton mSearchBtn;
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the box reruns the search with an empty keyword and disables the search button.
        // Typing only enables the button, and the search waits for a click.
        if(mKeywordInput.getText().toString().isEmpty())
        {
            mSearchBtn.setEnabled(false);
            mSearchBtn.setImageResource(R.drawable.ic_search);
            keyword = mKeywordInput.getText().toString().trim();
            refresh();
        }else{
            mSearchBtn.setEnabled(true);
            mSearchBtn.setImageResource(R.drawable.ic_search_press);
        }
    }

    @Override
    public void onClick(View view) {
        // The trimmed text is stored even when it is blank, but only a non-empty keyword starts a
        // search.
        if (view.equals(mSearchBtn)){
            keyword = mKeywordInput.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)){
                refresh();
            }

        }else if (view.getId() == R.id.back){
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // Opens the tapped adviser's profile by user id; a null item does nothing.
       User user = mListAdapter.getItem(position);
        if(user!=null)
            GarrinoShowActivity.start(this,user.id);
    }


}
