/*
 * Shows one adviser's public services in two columns: a left menu with two service categories and
 * a right list of services grouped under sticky domain headers. onCreate reads the adviser id and
 * starts the first request (type 1) before any view exists. Each response replaces mListData and
 * calls updateUi, which does nothing until the view is built. onViewCreated then creates the
 * adapters and renders whatever data is already held. Tapping a menu row reloads with the other
 * type, and tapping a service opens either a detail screen or a buy screen depending on its price
 * type.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserDomainApi;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserProfessionService;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.module.garrino.view.GarrinoServiceBuyActivity;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 专业展示Fragment
 */

public class GarrinoShowProfessionFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Key under which newInstance stores the adviser id and onCreate reads it back.
     */
    private static final String EXTRA_ADVISER_ID = "extra_adviser_id";

    private ListView mLeftList;
    private StickyListHeadersListView mRightList;
    private ServiceAdapter mRightListAdapter;
    private long mAdviserId;
    private AdviserDomainApi mProfessionService;
    /**
     * Starts empty, so rendering in onViewCreated before the first response shows an empty list.
     */
    private List<AdviserProfessionService> mListData = new ArrayList<>();
    /**
     * Sent as the "type" request parameter; the left menu sets it to 1 for the first row and 2 for
     * any other row.
     */
    private int serviceType = 1;
    /**
     * Sent as the "start" request parameter; refresh resets it to 1 before every request.
     */
    private int pageIndex = 1;

    public static GarrinoShowProfessionFragment newInstance(long adviserId) {
        GarrinoShowProfessionFragment fragment = new GarrinoShowProfessionFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_ADVISER_ID, adviserId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Defaults to 0 when the argument is absent.
        mAdviserId = bundle.getLong(EXTRA_ADVISER_ID, 0);
        // A zero id only shows a toast; execution continues into initData, so the request is still
        // sent with that id.
        if (mAdviserId == 0) {
            ToastUtil.show("获取数据异常");
        }
        // The request starts here, before onCreateView, which is why updateUi must tolerate a
        // missing view.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_garrino_show_profession, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData must run before updateUi, because updateUi uses mRightListAdapter, which setData
        // creates. If the response came back earlier, updateUi returned early at that point, so
        // this call draws the stored data.
        setData();
        updateUi(mListData);
    }

    private void initData() {
        mProfessionService = RetrofitHelper.getAdapter().create(AdviserDomainApi.class);
        refresh();
    }

    private void refresh() {
        pageIndex = 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", serviceType);
        params.put("start", pageIndex);
        // Each success replaces the whole list rather than appending to it. success delegates to
        // updateList, a helper declared on the anonymous callback.
        mProfessionService.getPublicServiceList(mAdviserId, params, new Callback<ListResponse<AdviserProfessionService>>() {
            public void updateList(ListResponse<AdviserProfessionService> response, Response httpResponse) {
                mListData = response.data;
                updateUi(mListData);
            }

            // Reports failures through the shared Retrofit error handler with a fixed message; the
            // current list stays as it was.
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "获取数据失败");
            }

            public void success(ListResponse<AdviserProfessionService> response, Response httpResponse) {
                updateList(response, httpResponse);
            }
        });
    }

    private void initView(View view) {
        mLeftList = (ListView) view.findViewById(R.id.leftList);
        mRightList = (StickyListHeadersListView) view.findViewById(R.id.rightList);
        mRightList.getWrappedList().setTag("innerScrollview");
        // Single choice mode keeps one category row marked as selected.
        mLeftList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first menu item, whose id is 1 in setData, so the position
                // maps straight to the type. Every tap reloads, including a tap on the row that is
                // already selected.
                if (position == 0) {
                    serviceType = 1;
                } else {
                    serviceType = 2;
                }
                refresh();
            }
        });
    }

    private void setData() {
        List<WheelItem> list = new ArrayList<>();
        // The ids 1 and 2 match the serviceType values sent to the server.
        list.add(new WheelItem(1, "顾问服务"));
        list.add(new WheelItem(2, "定制服务"));
        CategoryMenuAdapter adapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_menu, list);
        mLeftList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The fragment itself handles row clicks through onItemClick.
        mRightListAdapter = new ServiceAdapter(getActivity());
        mRightList.setAdapter(mRightListAdapter);
        mRightList.setOnItemClickListener(this);
    }

    private void updateUi(List<AdviserProfessionService> listData) {
        // The view is null until onCreateView returns, and the adapter does not exist yet at that
        // point.
        if (getView() == null) {
            return;
        }

        // Flattens the groups in order, so each group's services stay next to each other, which is
        // what the sticky headers need. For example, group id 5 (level 2, two services) and group
        // id 7 (empty list) give two rows and the level map {5:2}; group 7 is skipped.
        List<AdviserService> list = new ArrayList<AdviserService>();
        for (AdviserProfessionService service : listData) {
            if (service.serviceList != null && !service.serviceList.isEmpty()) {
                list.addAll(service.serviceList);
                // Stores the level under the group's id, while getHeaderView looks it up by each
                // service's domainId, so the two must be equal. Entries are never removed across
                // refreshes.
                mRightListAdapter.setLevel(service.id.intValue(), service.level);
            }
        }
        mRightListAdapter.setItems(list);
        mRightListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdviserService service = mRightListAdapter.getItem(position);
        // A priceType of 2 opens the detail screen; null or any other value opens the buy screen.
        // getView applies the same rule to its button.
        if (service.priceType != null && service.priceType == 2) {
            GarrinoCustomProfessionDetailActivity.start(getActivity(), service);
        } else {
            GarrinoServiceBuyActivity.start(getActivity(), mAdviserId, service);
        }
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ItemHolder {
        public TextView titleText;
        public TextView priceText;
        public TextView buyBtn;
        public TextView contentText;
        TextView sellCount;
        TextView tagText;
    }

    class HeaderHolder {
        public TextView labelText;
        public ImageView levelImage;
    }

    /**
     * Item rows come from the CommonAdapter items, and each row's header id is its domainId, so
     * consecutive services in the same domain share one header.
     */
    class ServiceAdapter extends CommonAdapter<AdviserService> implements StickyListHeadersAdapter {
        /**
         * Maps each domainId to the position of its last item. For domains [5,5,7] it becomes
         * {5:1, 7:2}.
         */
        Map<Long, Integer> indexByDomainId = new HashMap<Long, Integer>();
        /**
         * Filled by setLevel from updateUi; read when each header is bound.
         */
        Map<Long, Integer> levelByDomainId = new HashMap<>();

        LayoutInflater inflater;

        public ServiceAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            List<AdviserService> mList = getAll();
            // Later positions overwrite earlier ones for the same domainId; keys from earlier
            // lists remain in the map.
            for (int i = 0, count = mList.size(); i < count; i += 1) {
                long domainId = mList.get(i).domainId;
                indexByDomainId.put(domainId, i);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.item_garrino_show_service, parent, false);

                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
                holder.sellCount = (TextView) convertView.findViewById(R.id.sellCount);
                holder.buyBtn = (TextView) convertView.findViewById(R.id.buyBtn);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                holder.tagText = (TextView) convertView.findViewById(R.id.tagText);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final AdviserService service = getItem(position);
            holder.titleText.setText(service.title);
            holder.contentText.setText(service.summary);
            holder.sellCount.setText("已售" + service.sellCount);
            // Formats the lowest price as a float. The suffix is 可议 ("negotiable") for
            // custom-priced services and 起 ("from") for the rest.
            String comPrice = StringUtils.formatFloat(service.priceLowest.floatValue());
            // Restyles the button and replaces its listener on every bind, because a recycled row
            // may last have shown a service of the other price type. The listener captures the
            // final service for this position.
            if (service.priceType != null && service.priceType == 2) {
                String template = "<font color='#D44346'>￥ %1$s 晓币</font> 可议";
                holder.priceText.setText(Html.fromHtml(String.format(template, comPrice)));
                holder.buyBtn.setText("详情");
                holder.buyBtn.setTextColor(getResources().getColor(R.color.text_56b1ce));
                holder.buyBtn.setBackgroundResource(R.drawable.rectangle_stroke_blue_10);
                holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GarrinoCustomProfessionDetailActivity.start(getActivity(), service);
                    }
                });
            } else {
                String template = "<font color='#D44346'>￥ %1$s 晓币</font> 起";
                holder.priceText.setText(Html.fromHtml(String.format(template, comPrice)));
                holder.buyBtn.setText("购买");
                holder.buyBtn.setTextColor(getResources().getColor(R.color.text_red));
                holder.buyBtn.setBackgroundResource(R.drawable.rectangle_stroke_red_10);
                holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GarrinoServiceBuyActivity.start(getActivity(), mAdviserId, service);
                    }
                });
            }


            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.item_garrino_show_service_header, parent, false);

                holder.labelText = (TextView) convertView.findViewById(R.id.labelText);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.levelImage);

                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            // This local variable hides the fragment field of the same name and holds a single
            // service.
            AdviserService mListData = getItem(position);
            holder.labelText.setText(StringUtils.nullToEmpty(mListData.domainCategoryName));
            // Expects setLevel to have recorded a level for this domainId; the map value is
            // unboxed to int.
            int level = levelByDomainId.get(mListData.domainId);
            // Levels 0 to 4 choose the matching icon; any other value falls back to the level 0
            // icon.
            switch (level) {
                case 0:
                    holder.levelImage.setImageResource(R.drawable.ic_auth_level_0);
                    break;
                case 1:
                    holder.levelImage.setImageResource(R.drawable.ic_auth_level_1);
                    break;
                case 2:
                    holder.levelImage.setImageResource(R.drawable.ic_auth_level_2);
                    break;
                case 3:
                    holder.levelImage.setImageResource(R.drawable.ic_auth_level_3);
                    break;
                case 4:
                    holder.levelImage.setImageResource(R.drawable.ic_auth_level_4);
                    break;
                default:
                    holder.levelImage.setImageResource(R.drawable.ic_auth_level_0);
                    break;
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            AdviserService item = getItem(position);
            return item.domainId;
        }

        /**
         * The int group id passed in from updateUi widens to long, so it is boxed as a Long key
         * that matches the long domainId lookups.
         */
        public void setLevel(long id, int level) {
            levelByDomainId.put(id, level);
        }
    }
}
