/*
 * An auto-advancing banner of ads that wraps around endlessly. The pager holds two more pages than
 * there are ads: page 0 repeats the last ad and the final page repeats the first. When scrolling
 * settles on either copy, the pager jumps without animation to the real page it mirrors, so
 * swiping past either end continues around. A radio-button dot row tracks the real ad index. Each
 * page selection reposts a LoopRunnable that moves to the next page after five seconds while
 * looping is enabled. Each page is an ImagePagerFragment that shows the ad image, name and avatar
 * and reports taps through PageClickListener.
 */
package com.garrino.module.common.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.module.common.model.Ad;
import com.garrino.xiaosi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PageSlidingFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * When the ad count is at or below this value, initData sets the offscreen page limit to the
     * ad count.
     */
    private static final int limit = 5;
    //轮询的间隔时间,单位毫秒
    private final long delayMillis = 5000L;
    //碎片列表的Key
    private static final String BUNDLE_DATA_LIST = "bundle_data_list";
    private ViewPager mViewPager;
    private RadioGroup points;
    //滚动图片的数据
    private ArrayList<Ad> dataList = new ArrayList<>();
    //滚动图片的适配器
    private MyPagerAdapter adapter;
    private PageSlidingFragment.PageClickListener mPageClickListener;
    /**
     * Target page of the latest loop step; only LoopRunnable writes it.
     */
    private int itemIndex = 0;
    private Handler mHandler = new Handler();
    private Runnable mLoopRunnable;

    private boolean enablePageLoop = true; //是否有滚动任务

    /**
     * 创建新的实例对象
     */
    public static PageSlidingFragment newInstance(ArrayList<Ad> dataList) {
        PageSlidingFragment fragment = new PageSlidingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PageSlidingFragment.BUNDLE_DATA_LIST, dataList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument list replaces the empty default list, so the adapter built below pages
            // through the ads passed to newInstance.
            dataList = (ArrayList<Ad>) bundle.getSerializable(PageSlidingFragment.BUNDLE_DATA_LIST);
        }
        adapter = new MyPagerAdapter(getChildFragmentManager(), dataList);
        // The listener may still be null here, and setPageClickListener passes it on later.
        // Fragments already built by getItem keep the listener they were given; a page whose own
        // listener is null uses this fragment's listener when tapped.
        adapter.setPageClickListener(mPageClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pagesliding, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
        // destroy has just turned looping off, so later selections post nothing to the handler.
        mHandler = null;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Registers this fragment so that dot updates, wrap jumps and loop reposting all follow
        // page changes.
        mViewPager.setOnPageChangeListener(this);
        points = (RadioGroup) view.findViewById(R.id.points);
    }


    private void setPoints(RadioGroup points) {
        if (dataList != null) {
            int size = dataList.size();
            points.removeAllViews();
            for (int i = 0; i < size; i++) {
                points.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_point, points, false));
            }
            // Maps a wrap page to the real page it copies before the dot is marked: page 0 becomes
            // count - 2 and the last page becomes 1. Example: with 3 ads the count is 5, so page 0
            // maps to 3 and page 4 maps to 1. Right after initData the current page is 1, and it
            // stays 1.
            int index = mViewPager.getCurrentItem();
            if (index == 0) {
                index = mViewPager.getAdapter().getCount() - 2;
            } else if (index == mViewPager.getAdapter().getCount() - 1) {
                index = 1;
            }
            // Calling onPageSelected directly checks the matching dot and schedules the first loop
            // step.
            onPageSelected(index);
        }
    }

    /**
     * 让fragment使用本地数据
     */
    protected void initData() {
        mLoopRunnable = new LoopRunnable(this);
        mViewPager.setAdapter(adapter);
        // Page 1 is the first real ad; page 0 is the wrap copy of the last ad.
        mViewPager.setCurrentItem(1);
        setPoints(points);
        notifyDataSetChanged();
        // Example: with 3 ads the limit is 3, so from page 1 all five pages, both copies included,
        // stay built. With more than five ads the pager keeps its default limit.
        if (dataList.size() <= limit) {
            mViewPager.setOffscreenPageLimit(dataList.size());
        }
    }

    /**
     * Stores the listener for pages that have none of their own. When the adapter exists and the
     * listener is not null, it is also handed to the adapter for pages built afterwards.
     */
    public void setPageClickListener(PageClickListener pageClickListener) {
        this.mPageClickListener = pageClickListener;
        if (adapter != null && pageClickListener != null) {
            adapter.setPageClickListener(pageClickListener);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static and holding only a weak reference, so a pending post does not keep a destroyed
     * fragment alive. It returns without acting when the fragment is gone or its view no longer
     * exists.
     */
    public static class LoopRunnable implements Runnable {

        final WeakReference<PageSlidingFragment> fragmentRef;

        LoopRunnable(PageSlidingFragment fragment) {
            fragmentRef = new WeakReference<PageSlidingFragment>(fragment);
        }

        @Override
        public void run() {
            PageSlidingFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            // Advances one page, clamped to the last page. Example: with 3 ads (count 5), from
            // page 3 it moves to 4, the copy of the first ad. When scrolling settles,
            // onPageScrollStateChanged jumps to 1, so the cycle continues, and the selection also
            // reposts the next step.
            fragment.itemIndex = fragment.mViewPager.getCurrentItem() + 1;
            if (fragment.itemIndex > fragment.mViewPager.getAdapter().getCount() - 1) {
                fragment.itemIndex = fragment.mViewPager.getAdapter().getCount() - 1;
            }
            fragment.mViewPager.setCurrentItem(fragment.itemIndex);
        }
    }

    /**
     * 停止轮播
     */
    public void destroy() {
        // Only clears the flag: a step already posted still runs once, and the onPageSelected it
        // triggers posts nothing further.
        enablePageLoop =false;
    }

    /**
     * @return the enablePageLoop
     */
    public boolean isEnablePageLoop() {
        return enablePageLoop;
    }

    /**
     * @param enablePageLoop the enablePageLoop to set
     */
    public void setEnablePageLoop(boolean enablePageLoop) {
        this.enablePageLoop = enablePageLoop;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Wrap jumps wait for the idle state, so a drag or animation in progress is not
        // interrupted.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            int item = mViewPager.getCurrentItem();
            // itemCount is the number of real ads, which is also the index of the last real page.
            // Example: with 3 ads, settling on 0 jumps to 3 and settling on 4 jumps to 1; the
            // false argument skips the animation so the jump is not seen.
            int itemCount = mViewPager.getAdapter().getCount() - 2;
            if (item == 0)
                mViewPager.setCurrentItem(itemCount, false);
            else if (item > itemCount)
                mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Converts a pager position to a dot index: 0 shows the last dot, ads + 1 shows the
            // first dot, and anything else is position - 1. Example: with 3 dots, position 0 gives
            // dot 2, position 4 gives dot 0 and position 2 gives dot 1.
            if (position < points.getChildCount() + 2) {
                int page = position;
                if (position == 0) {
                    page = points.getChildCount() - 1;
                } else if (position == points.getChildCount() + 1) {
                    page = 0;
                } else {
                    page = page - 1;
                }

                points.check(points.getChildAt(page).getId());
            }
            if (enablePageLoop) { //仅在轮播时才进行轮询
                // Removing every pending callback first leaves at most one loop step queued, so
                // each selection, whether from a swipe or from a loop step, restarts the
                // five-second wait.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mLoopRunnable, delayMillis);
            }
        } catch (Exception e) {
            // Errors here, such as a dot index with no matching child, are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 设置点击的回调对象
     */
    public interface PageClickListener {
        void onPageClick(View v, int index);
    }

    /**
     * 单张滚动图片
     */
    public static class ImagePagerFragment extends BaseFragment {
        //碎片列表的key
        public static final String BUNDLE_IMAGE_URI = "bundle_image_uri";
        public static final String BUNDLE_PAGE_INDEX = "bundle_page_index";
        //传递过来的对象
        private com.garrino.module.common.model.Ad Ad;
        /**
         * Stays -1 when the fragment is built without arguments, as for the placeholder pages of
         * an empty list.
         */
        private int pageIndex = -1;
        private PageSlidingFragment.PageClickListener pageClickListener;

        /**
         * 初始化数据
         */
        public static ImagePagerFragment newInstance(Bundle bundle) {
            ImagePagerFragment fragment = new ImagePagerFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                Ad = (com.garrino.module.common.model.Ad) bundle.getSerializable(BUNDLE_IMAGE_URI);
                pageIndex = bundle.getInt(BUNDLE_PAGE_INDEX);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.view_page_sliding, container, false);
            ImageView imageView = (ImageView) root.findViewById(R.id.imageContent);
            TextView textContent = (TextView) root.findViewById(R.id.textContent);
            ImageView imgAvatar = (ImageView) root.findViewById(R.id.garrinoAvatar);
            // Without an ad image URL, the default banner drawable is shown instead.
            if (Ad != null && Ad.image != null && Ad.image.url != null) {
                ImageUtils.displayUrlCropped(Ad.image.url, imageView, R.drawable.bg_default_large);
            } else {
                ImageUtils.displayResourceCropped(R.drawable.bg_default_large,imageView, R.drawable.bg_default_large);
            }
            // The name and avatar come from the ad's data map; with no data, the text is cleared
            // and the avatar is hidden.
            if(Ad != null && Ad.data != null) {
                String name = (String) Ad.data.get("name");
                if(!TextUtils.isEmpty(name)) {
                    textContent.setText(name);
                }else {
                    textContent.setText("");
                }
                ImageUtils.displayUrlCropped((String)Ad.data.get("avatar"),imgAvatar, R.drawable.transparent);
            }else {
                textContent.setText("");
                imgAvatar.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageSlidingFragment.PageClickListener listener = pageClickListener;
                    if (listener == null && getParentFragment() instanceof PageSlidingFragment) {
                        listener = ((PageSlidingFragment) getParentFragment()).mPageClickListener;
                    }
                    if (listener != null) {
                        // pageIndex is the pager position, so real ads report 1 through the ad
                        // count rather than a zero-based list index. Copy pages report the
                        // position of the real page they were built from.
                        listener.onPageClick(v, pageIndex);
                    }
                }
            });

            return root;
        }

        public PageSlidingFragment.PageClickListener getPageClickListener() {
            return pageClickListener;
        }

        public void setPageClickListener(PageSlidingFragment.PageClickListener pageClickListener) {
            this.pageClickListener = pageClickListener;
        }
    }

    /**
     * 滚动图片的adapter
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        //图片的集合
        private List<com.garrino.module.common.model.Ad> dataList = new ArrayList<>();
        //点击事件
        private PageClickListener pageClickListener;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<com.garrino.module.common.model.Ad> mData) {
            super(fm);
            this.dataList = mData;
        }

        /**
         * @return the pageClickListener
         */
        public PageClickListener getPageClickListener() {
            return pageClickListener;
        }

        /**
         * @param pageClickListener the pageClickListener to set
         */
        public void setPageClickListener(PageClickListener pageClickListener) {
            this.pageClickListener = pageClickListener;
        }

        /**
         * @return the mData
         */
        public List<com.garrino.module.common.model.Ad> getDataList() {
            return dataList;
        }

        /**
         * @param mData the mData to set
         */
        public void setDataList(List<com.garrino.module.common.model.Ad> mData) {
            this.dataList = mData;
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list still has two pages from getCount, and each is a placeholder with no
            // arguments.
            if (dataList.isEmpty())
                return ImagePagerFragment.newInstance(null);
            // Copy pages are built by recursing into the real position they mirror. Example: with
            // 3 ads (count 5), position 0 builds the fragment for 3, the last ad, and position 4
            // builds the one for 1, the first ad.
            if (position == 0)
                return this.getItem(getCount() - 2);//将第一个item设置成倒数第二个
            else if (position == getCount() - 1)
                return this.getItem(1);//将倒数第一个item设置为第二个
            else {
                Bundle bundle = new Bundle();
                // Real positions 1 through count - 2 map to list index position - 1.
                bundle.putSerializable(ImagePagerFragment.BUNDLE_IMAGE_URI, dataList.get(position - 1));
                bundle.putInt(ImagePagerFragment.BUNDLE_PAGE_INDEX, position);
                PageSlidingFragment.ImagePagerFragment fragment = ImagePagerFragment.newInstance(bundle);
                fragment.setPageClickListener(pageClickListener);
                return fragment;
            }
        }

        /**
         * 注意数据的长度
         */
        @Override
        public int getCount() {
            // Two extra slots hold the wrap copies, and every position mapping in this file
            // depends on this offset of one at each end.
            return dataList.size() + 2;
        }
    }

}
