/*
 * Full-screen viewer that pages through a list of attachments passed in the intent, starting at a
 * chosen index. Each page is an ImageView that loads the attachment URL. A row of indicator dots,
 * one per attachment, marks the current page as pages change. A short tap with almost no movement
 * closes the screen, while drags are left to the ViewPager for swiping.
 */
package com.garrino.module.common.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.model.Attach;
import com.garrino.xiaosi.R;

import java.io.Serializable;
import java.util.List;

public class ImageSwitcherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    public static final String EXTRA_IMAGE_URI_LIST = "extra_image_uri_list";
    public static final String EXTRA_SELECTED_IMAGE = "extra_selected_image";
    private ViewPager mViewPager;
    private ImageView[] indicators;
    private LinearLayout indicatorLayout;
    private List<Attach> mAttachList;
    private ImagePagerAdapter adapter;
    private int mSelectedImage;
    //记录触屏位置
    private float downX;
    private float downY;

    /**
     * Passes the attachments as a Serializable list; the selected index is used as given for the
     * first page and the first marked dot.
     */
    public static void start(Context context, List<Attach> imageUris, int selectedImage) {
        Intent intent = new Intent(context, ImageSwitcherActivity.class);
        intent.putExtra(EXTRA_IMAGE_URI_LIST, (Serializable) imageUris);
        intent.putExtra(EXTRA_SELECTED_IMAGE, selectedImage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        // With no list the layout is not set, because the pager adapter and the dot setup both
        // read the size of mAttachList.
        if (mAttachList == null) {
            return;
        }
        setContentView(R.layout.activity_image_switcher);
    }

    private void getIntentData() {
        try {
            mAttachList = (List<Attach>) getIntent().getSerializableExtra(EXTRA_IMAGE_URI_LIST);
            mSelectedImage = getIntent().getIntExtra(EXTRA_SELECTED_IMAGE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra and an extra of the wrong type both end here: the failed cast is caught
        // above and leaves the list null.
        if (mAttachList == null) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        initIndicators();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOnTouchListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(false);
        mViewPager.setCurrentItem(mSelectedImage);
        setSelectedIndicator(mSelectedImage);
    }

    private void initIndicators() {
        // The dots are built from the same list the adapter pages through, so dot i matches page
        // i.
        indicators = new ImageView[mAttachList.size()];
        for (int i = 0; i < mAttachList.size(); i++) {
            ImageView imageView = new ImageView(this);
            indicators[i] = imageView;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 6;
            lp.leftMargin = 6;
            imageView.setBackgroundResource(R.drawable.ic_page_indicator_n);
            indicatorLayout.addView(imageView, lp);
        }
    }

    private void setSelectedIndicator(int position) {
        // Exactly one dot gets the selected drawable when the position is in range; a position
        // outside the array leaves every dot unselected.
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i].setBackgroundResource(R.drawable.ic_page_indicator_s);
            } else {
                indicators[i].setBackgroundResource(R.drawable.ic_page_indicator_n);
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAttachList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The pages are the ImageViews themselves, as returned from instantiateItem, so an
            // identity comparison is enough.
            return arg0 == ((ImageView) arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page gets a fresh ImageView that loads the attachment's url; the view is added
            // to the pager and returned as the page key.
            ImageView imageView = new ImageView(ImageSwitcherActivity.this);
            ImageUtils.displayUrlInside(mAttachList.get(position).url, imageView, R.drawable.bg_image_load_fail);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a touch down at (100, 200) and up at (105, 203) gives dX 5 and dY 3,
                // both under 10, so it counts as a tap and closes the screen. A swipe of 80 pixels
                // is not consumed here, and the pager handles it.
                float dX = Math.abs(event.getX() - downX);
                float dY = Math.abs(event.getY() - downY);
                if (dX < 10 && dY < 10) {
                    finish();
                    return true;
                }
                break;
        }
        // Returning false for down and other events lets the ViewPager keep receiving the gesture,
        // so swiping still works.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot row in step with swipes.
        setSelectedIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
