package com.garrino.module.xiaosi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.global.Event;
import com.garrino.app.widget.ContextMenu;
import com.garrino.app.widget.FixedColumnLayoutManager;
import com.garrino.module.common.api.HomeApi;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.AdviserNew;
import com.garrino.module.common.model.HotProfession;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.QuestionUnread;
import com.garrino.module.common.model.XiaosiHomeData;
import com.garrino.module.common.view.UserGuide;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.xiaosi.core.MainHotProfessionAdapter;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 小私首页
 */
public class XiaoSiMainFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CODE_CUSTOMIZE_CATEGORY = 1;
    private static final int REQUEST_CODE_ADD_QUESTION = 2;

    private ImageView freeQuestionUnreadImage;
    private ImageView chargeQuestionUnreadImage;
    private ImageView customizeUnreadImage;

    private MainHotProfessionAdapter hotProfessionAdapter;

    private XiaosiHomeData mHomeData;
    private QuestionUnread mUnread;
    private PtrFrameLayout mPtrFrame;
    private boolean isLoading = false;

    public static XiaoSiMainFragment newInstance() {
        XiaoSiMainFragment fragment = new XiaoSiMainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible()) {
            new UserGuide(this, "guide_xiaosi_main_fragment").showIfFirstTime();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xiaosi_main, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initView(v);
    }

    private void initView(View view) {
        setTitleText("小私");
        view.findViewById(R.id.back).setVisibility(View.GONE);

        int[] clickIds = {R.id.addButton, R.id.searchLayout, R.id.freeQuestionLayout, R.id.chargeQuestionLayout,
                R.id.customizeLayout, R.id.myAdviserLayout, R.id.vipAdviserLayout, R.id.seniorAdviserLayout};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        freeQuestionUnreadImage = (ImageView) view.findViewById(R.id.freeQuestionUnreadImage);
        chargeQuestionUnreadImage = (ImageView) view.findViewById(R.id.chargeQuestionUnreadImage);
        customizeUnreadImage = (ImageView) view.findViewById(R.id.customizeUnreadImage);

        RecyclerView hotProfessionGrid = (RecyclerView) view.findViewById(R.id.hotProfessionGrid);
        hotProfessionGrid.setLayoutManager(new FixedColumnLayoutManager(getActivity(), 3));
        hotProfessionAdapter = new MainHotProfessionAdapter(getActivity());
        hotProfessionGrid.setAdapter(hotProfessionAdapter);
        hotProfessionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // 最后一项为自定义分类
                if (position == hotProfessionAdapter.getItemCount() - 1) {
                    if (!UserSession.isLoggedIn()) {
                        LoginActivity.start(getActivity());
                    } else {
                        CustomizeCategoryActivity.startForResult(XiaoSiMainFragment.this, CustomizeCategoryActivity.TYPE_XIAOSI, REQUEST_CODE_CUSTOMIZE_CATEGORY);
                    }
                } else {
                    HotProfession item = hotProfessionAdapter.getItem(position);
                    if (item != null) {
                        AdviserSearchResultActivity.start(getActivity(), "", item.category, -1, -1);
                    }
                }
            }
        });

        updateUi();

        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.ptrFrame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (!isLoading) {
                    isLoading = true;
                    initData();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
            }
        });
    }

    private void initData() {
        RetrofitHelper.getAdapter().create(HomeApi.class).getHomeData(new Callback<XiaosiHomeData>() {
            @Override
            public void success(XiaosiHomeData home, Response response) {
                mHomeData = home;
                updateUi();
                onLoadFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFinish();
            }
        });

        RetrofitHelper.getAdapter().create(QuestionApi.class).getUnreadQuestions(new Callback<QuestionUnread>() {
            @Override
            public void success(QuestionUnread unread, Response response) {
                mUnread = unread;
                updateUi();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void onLoadFinish() {
        isLoading = false;
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }

    private void updateUi() {
        if (getView() != null) {
            updateUnread();
            if (mHomeData != null) {
                hotProfessionAdapter.setItems(mHomeData.categoryHot);
                hotProfessionAdapter.notifyDataSetChanged();
                updateAdvisers(R.id.signAdviserLayout, mHomeData.adviserSign);
                updateAdvisers(R.id.newAdviserLayout, mHomeData.adviserNew);
            }
        }
    }

    private void updateUnread() {
        if (mUnread != null) {
            freeQuestionUnreadImage.setVisibility(mUnread.questionNormal > 0 ? View.VISIBLE : View.GONE);
            chargeQuestionUnreadImage.setVisibility(mUnread.questionRewardPublic + mUnread.questionRewardReserve > 0 ? View.VISIBLE : View.GONE);
            customizeUnreadImage.setVisibility(mUnread.questionCustomPublic + mUnread.questionCustomReserve > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void updateAdvisers(int containerId, List<AdviserNew> advisers) {
        if (advisers != null && !advisers.isEmpty()) {
            getChildFragmentManager().beginTransaction()
                    .replace(containerId, GarrinoSlidingFragment.newInstance(advisers))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchLayout:
                SearchActivity.start(getActivity());
                return;
            case R.id.vipAdviserLayout:
                AdviserSearchResultActivity.start(getActivity(), "", -1, -1, Adviser.VIP_TRUE);
                return;
            case R.id.seniorAdviserLayout:
                // 2 是 AdviserSearchResultActivity 显示“高级顾问”的等级
                AdviserSearchResultActivity.start(getActivity(), "", -1, 2, -1);
                return;
        }

        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(getActivity());
            return;
        }

        switch (v.getId()) {
            case R.id.freeQuestionLayout:
                FreeQuestionListActivity.start(getActivity());
                freeQuestionUnreadImage.setVisibility(View.GONE);
                break;
            case R.id.chargeQuestionLayout:
                QuestionListTabActivity.start(getActivity(), 1);
                chargeQuestionUnreadImage.setVisibility(View.GONE);
                break;
            case R.id.customizeLayout:
                QuestionListTabActivity.start(getActivity(), 4);
                customizeUnreadImage.setVisibility(View.GONE);
                break;
            case R.id.myAdviserLayout:
                AdviserListTabActivity.start(getActivity());
                break;
            case R.id.addButton:
                final ContextMenu menu = new ContextMenu(getActivity(), new String[]{"免费咨询", "紧急悬赏", "我要定制"});
                menu.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        menu.dismiss();
                        // 菜单顺序与 Question.TYPE_* 的值（1、2、3）一致
                        addQuestion(position + 1);
                    }
                });
                menu.show(v);
                break;
        }
    }

    private void addQuestion(final int type) {
        // 发布悬赏前提示规则，直到用户选择不再提醒
        if (type == Question.TYPE_CHARGE_QUESTION && APP.getMyPreferences().getBoolean("need_notify_charge_question_rule", true)) {
            ChargeQuestionRuleDialog dialog = new ChargeQuestionRuleDialog(getActivity());
            dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                @Override
                public void onOkClick() {
                    AddQuestionActivity.startForResult(XiaoSiMainFragment.this, type, REQUEST_CODE_ADD_QUESTION);
                }
            });
            dialog.show();
        } else {
            AddQuestionActivity.startForResult(this, type, REQUEST_CODE_ADD_QUESTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 自定义分类或发布问题成功后刷新
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    public void onEventMainThread(Event.LoginStateChangedEvent event) {
        initData();
    }
}
