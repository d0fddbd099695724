/*
 * Shows advisers as a paged carousel of four per page, with one radio-button dot per page and
 * automatic advance. onCreate reads the adviser list from the arguments, computes the page count,
 * builds the pager adapter and schedules the first loop task. onCreateView finds the pager and
 * builds the dots, and onViewCreated then attaches the adapter. The adapter gives every page the
 * whole list plus its page index, and each page fragment picks its own four advisers. A weakly
 * held task reposts itself after each delay to move to the next page, until the loop flag is
 * cleared.
 */
package com.garrino.module.xiaosi.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.util.StringUtils;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.module.common.model.AdviserNew;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.xiaosi.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 顾问分页轮播页面
 */
public class GarrinoSlidingFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener {

    private final static String BUNDLE_DATA_LIST = "bundle_data_list";

    /**
     * Compared with the page count in initData: with five pages or fewer, every page is kept alive
     * at once.
     */
    private static final int limit = 5;//一次性缓存右边或者左边的limit个页面

    private ViewPager mViewPager;
    private RadioGroup points;
    private MyPagerAdapter adapter;
    private ArrayList<AdviserNew> dataList = new ArrayList<>();
    /**
     * Number of pages, not advisers; it is set in onCreate.
     */
    private int dataSize = 0;
    /**
     * Written by the loop task as the current page plus one, before it wraps.
     */
    private int itemIndex = 0;
    /**
     * Auto-advance interval of 20 seconds.
     */
    private final long delayMillis = 20000L;
    private Handler mHandler = new Handler();
    /**
     * Checked on each repost; clearing it ends the loop after the task already queued has run.
     */
    private boolean enablePageLoop = true;

    public GarrinoSlidingFragment() {

    }

    public static GarrinoSlidingFragment newInstance(List<AdviserNew> datas) {
        GarrinoSlidingFragment fragment = new GarrinoSlidingFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DATA_LIST, (Serializable) datas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            dataList = (ArrayList<AdviserNew>) args.getSerializable(BUNDLE_DATA_LIST);

            int numPerpage = 4;
            // Rounds up to whole pages of four: 10 advisers give 10/4 = 2, plus 1 for the
            // remainder of 2, so 3 pages; 8 advisers give exactly 2.
            dataSize = dataList.size() / numPerpage + (dataList.size() % numPerpage > 0 ? 1 : 0);
        }

        adapter = new MyPagerAdapter(getChildFragmentManager(), dataList);
        // The loop starts before any view exists. The task skips paging while getView() is null
        // but still reposts itself.
        startPageLoop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pagesliding, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy clears the loop flag before the handler is dropped. A queued task that calls
        // startPageLoop then returns at the flag check and never touches the null handler.
        destroy();
        mHandler = null;
    }

    private void initView(View view) {
        mViewPager= (ViewPager) view.findViewById(R.id.viewPager);
        // 监听事件
        mViewPager.setOnPageChangeListener(this);

        points = (RadioGroup) view.findViewById(R.id.points);
        // Runs before initData sets the adapter, so the number of dots comes from dataSize rather
        // than from the pager.
        setPoints(points);
    }

    private void setPoints(RadioGroup radioGroup) {

        if (dataList != null) {
            radioGroup.removeAllViews();

            for (int i = 0; i < dataSize; i++) {
                View childView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_point, radioGroup, false);
                radioGroup.addView(childView);
            }

            // Marks the dot for the pager's current page, so one dot is checked from the start.
            onPageSelected(mViewPager.getCurrentItem());
        }
    }

    protected void initData() {
        mViewPager.setAdapter(adapter);
        notifyDataSetChanged();
        //一次性缓存右边或者左边的limit个页面
        if (dataSize <= limit) {
            // With more than five pages, the pager keeps its default offscreen limit.
            mViewPager.setOffscreenPageLimit(dataSize);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void startPageLoop(){
        if(enablePageLoop){
            // A new task is created each round. It holds the fragment only weakly, so a queued
            // task does not keep the fragment from being collected.
            mHandler.postDelayed(new PageLoopTask(this), delayMillis);
        }
    }

    public static class PageLoopTask implements Runnable {
        final WeakReference<GarrinoSlidingFragment> fragmentRef;

        PageLoopTask(GarrinoSlidingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            final GarrinoSlidingFragment fragment = fragmentRef.get();
            if (fragment != null){
                if(fragment.getView() != null){
                    // Next page, wrapped by the page count below. With 3 pages and page 2 showing,
                    // 3 % 3 = 0 jumps back to the first page without animation; moves to pages 1
                    // and 2 scroll smoothly.
                    fragment.itemIndex = fragment.mViewPager.getCurrentItem() + 1;

                    if (fragment.mViewPager != null && fragment.dataSize > 0) {
                        int tempIndex = fragment.itemIndex % fragment.dataSize;
                        if (tempIndex == 0) {
                            fragment.mViewPager.setCurrentItem(tempIndex, false);
                        } else {
                            fragment.mViewPager.setCurrentItem(tempIndex);
                        }
                    }

                }
                // Reposts even when the view is gone, as long as the fragment is still reachable;
                // startPageLoop stops only on the flag.
                fragment.startPageLoop();
            }
        }
    }

    public void destroy(){
        enablePageLoop = false;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            if (position < points.getChildCount()) {
                // RadioGroup keeps one child checked, so checking this dot clears the previous
                // one. The guard above skips positions that have no matching dot, such as any
                // position when there are no pages.
                points.check(points.getChildAt(position).getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnablePageLoop(){
        return enablePageLoop;
    }

    public void setEnablePageLoop(boolean b){
        this.enablePageLoop = b;
    }

    /**
     * Pager adapter whose page count is computed once in the constructor, using the same
     * round-up-by-four rule as the fragment.
     */
    public static class MyPagerAdapter  extends FragmentPagerAdapter {
        private List<AdviserNew> dataList = new ArrayList<>();
        private int dataSize = 0;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<AdviserNew> dataList) {
            super(fm);

            this.dataList = dataList;

            int numPerpage = 4;
            dataSize = this.dataList.size() / numPerpage + (this.dataList.size() % numPerpage > 0 ? 1 : 0);
        }

        public List<AdviserNew> getDataList() {
            return dataList;
        }

        public void setDataList(List<AdviserNew> dataList) {
            this.dataList = dataList;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Every page receives the full list, and GarrinoPagerFragment picks its slice using
            // the page index.
            args.putSerializable(GarrinoPagerFragment.BUNDLE_ADVISER_LIST, (Serializable) dataList);
            args.putInt(GarrinoPagerFragment.BUNDLE_PAGE_INDEX, position);
            return GarrinoPagerFragment.newInstance(args);
        }

        @Override
        public int getCount() {
            return dataSize;
        }
    }

    /**
     * One carousel page: fills up to four adviser slots from the shared list, starting at index
     * pageIndex * 4.
     */
    public static class GarrinoPagerFragment extends BaseFragment {

        public static final String BUNDLE_ADVISER_LIST = "bundle_adviser_list";
        public static final String BUNDLE_PAGE_INDEX = "bundle_page_index";

        private List<AdviserNew> adviserList;
        /**
         * Stays -1 only when there are no arguments; the adapter always supplies an index.
         */
        private int pageIndex = -1;

        public GarrinoPagerFragment() {
        }

        public static GarrinoPagerFragment newInstance(Bundle args) {
            GarrinoPagerFragment fragment = new GarrinoPagerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            if (args != null) {
                adviserList = (List<AdviserNew>) args.getSerializable(BUNDLE_ADVISER_LIST);
                pageIndex = args.getInt(BUNDLE_PAGE_INDEX);
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_garrino_sliding, container, false);
            int[] signIds = new int[]{
                    R.id.signAdviser1,
                    R.id.signAdviser2,
                    R.id.signAdviser3,
                    R.id.signAdviser4,
            };
            for (int i = 0; i < signIds.length; i++) {
                // True when index pageIndex * 4 + i exists. With 10 advisers on page 2, slots 0
                // and 1 take advisers 8 and 9; slot 2 would need an eleventh, so the loop stops
                // and the remaining slots keep their layout defaults.
                if (adviserList.size() >= (pageIndex * 4) + i + 1) {
                    ViewGroup sign = (ViewGroup) view.findViewById(signIds[i]);
                    ImageView mAvatar = (ImageView) sign.findViewById(R.id.avatar);
                    TextView nameView = (TextView) sign.findViewById(R.id.nameText);
                    TextView tagView = (TextView) sign.findViewById(R.id.tagText);
                    TextView describeView = (TextView) sign.findViewById(R.id.describeText);

                    final AdviserNew adviser = adviserList.get((pageIndex * 4) + i);

                    ImageUtils.displayUrl(adviser.avatar, mAvatar, R.drawable.bg_avatar_default);
                    nameView.setText(StringUtils.nullToEmpty(adviser.adviserName));
                    describeView.setText(StringUtils.nullToEmpty(AdviserNew.getSignTypeText(adviser.signType)));
                    Drawable drawable;
                    // signType 1 gets the green icon; every other value gets the plain one.
                    if(adviser.signType == 1){
                        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_signed_domain_green);
                    }else {
                        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_signed_domain);
                    }
                    // setCompoundDrawables draws using the drawable's existing bounds, so they are
                    // set here to its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    describeView.setCompoundDrawables(drawable, null, null, null);

                    // When domains is null, the tag view keeps whatever text the layout gives it.
                    if (adviser.domains != null) {
                        StringBuilder tagStr = new StringBuilder();
                        // Shows at most the first three domain names.
                        int count = adviser.domains.size() > 3 ? 3 : adviser.domains.size();
                        for (int j = 0; j < count; j++) {
                            tagStr.append(StringUtils.nullToEmpty(adviser.domains.get(j).categoryName));
                            tagStr.append(" • ");
                        }

                        // 去掉末尾的分隔符，无领域时为空
                        int end = tagStr.lastIndexOf(" • ");
                        // With names A and B the builder holds "A • B • ", and cutting at the last
                        // separator leaves "A • B". With no domains, lastIndexOf returns -1 and
                        // the tag is set to empty text.
                        tagView.setText(end >= 0 ? tagStr.substring(0, end) : "");
                    }
                    sign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the adviser's detail screen by id; adviser is final so the
                            // listener can capture it.
                            GarrinoShowActivity.start(getActivity(), adviser.id);
                        }
                    });
                } else {
                    break;
                }
            }
            return view;
        }

    }
}
