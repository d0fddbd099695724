/*
 * Shows a swipeable onboarding screen of three full-screen images and leaves it for the main tab
 * screen when the last image is tapped. The activity finds the ViewPager and then attaches a
 * GuidePagerAdapter. The adapter builds one ImageFragment per position and passes the page index
 * through the fragment's arguments bundle. Each fragment turns that index into a drawable from its
 * own array. Only the last page has a click handler: it finishes this activity, opens
 * MainTabActivity and records in UserSession that first setup is over.
 */
package com.garrino.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.xiaosi.R;

public class GuideActivity extends BaseActivity {

    private ViewPager mGuideViewPager;
    private GuidePagerAdapter mGuidePagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initView() {
        mGuideViewPager = (ViewPager) findViewById(R.id.guideViewPager);
    }

    @Override
    protected void initData() {
        // The adapter uses this activity's support fragment manager. mGuideViewPager must already
        // have been found in initView, or setAdapter would be called on null.
        mGuidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        mGuideViewPager.setAdapter(mGuidePagerAdapter);
    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /*
         * 在这里，需要使用getItem来将每页对应的Fragment添加显示出来
         */
        @Override
        public Fragment getItem(int position) {
            // 根据当前的页面，获取不同的Fragment进行显示
            return ImageFragment.newInstance(position);
        }

        /**
         * The page count has to match the length of ImageFragment.resId. A fourth page would ask
         * for resId[3] and throw ArrayIndexOutOfBoundsException.
         */
        @Override
        public int getCount() {
            // 返回总页面数量
            return 3;
        }

    }

    /**
     * The class is static so the framework can recreate the fragment through its no-argument
     * constructor. Its state therefore travels only in the arguments bundle.
     */
    public static class ImageFragment extends BaseFragment {

        public final static String INDEX = "index";
        private int index;
        private int[] resId = new int[]{R.drawable.bg_boot1, R.drawable.bg_boot2, R.drawable.bg_boot3};

        public static ImageFragment newInstance(int index) {
            ImageFragment f = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(INDEX, index);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The index is read back from the arguments, which survive recreation. A fragment
            // built without newInstance has no arguments, and this line would throw a
            // NullPointerException.
            index = getArguments().getInt(INDEX);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index 0, 1 and 2 select bg_boot1, bg_boot2 and bg_boot3.
            imageView.setImageResource(resId[index]);
            // Only the third page, index 2, is clickable. Earlier pages can only be swiped past.
            if (index == 2) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity() still returns the host right after finish(), because the
                        // fragment stays attached until the activity is torn down. That lets the
                        // next line use it to start MainTabActivity.
                        getActivity().finish();
                        MainTabActivity.start(getActivity());
                        UserSession.setFirstSetup(false);
                    }
                });
            }
            return imageView;
        }

    }

}
