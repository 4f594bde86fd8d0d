/*
 * Shows a paged list of service providers, filtered by category ids and a name filter and sorted
 * by popularity, newest or distance. onViewCreated reads the fragment arguments into fields,
 * builds the sort tag bar and the removable category chips, takes the device location once, and
 * then creates a ServiceAroundController. The controller gets values as its row binder and
 * loadNew/loadMore callbacks that query ServiceProviderAsync. The tag bar, chip removal and search
 * change the shared fields sort_order, desc, the coordinate strings, stringList and filter_name,
 * and then call setRefreshing on the list, so later loads read the updated state. Each row shows
 * avatar, name, distance, call count, sales, score, up to three categories and up to three product
 * thumbnails. Product clicks reach onClick through a ServiceDetailInfo tag.
 */
package com.dormevio.zhiyue.android.view.fragment.subject;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.controller.ServiceAroundController;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMeta;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ListTagView;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceMapLocationActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.ChangeLineView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the product thumbnail frames of every row; products registers this fragment as
 * their shared listener.
 */
public class ServiceAroundFragment extends ServiceBaseFragment implements View.OnClickListener {
    /**
     * Name filter sent with loadNew. It is replaced from the "filter_name_id" argument and by
     * search, so it can become null when that argument is absent.
     */
    private String filter_name = "";
    /**
     * Sort key sent with every load. It defaults to popularity, is overridden by a non-empty
     * "service_order_type" argument, and is set again by the tag bar.
     */
    private String sort_order = "total_in_orders";
    /**
     * Direction flag sent with every load. It is parsed from the "desc" string argument; the tag
     * bar sets 1 for popularity and newest and 0 for nearest.
     */
    private int desc = 0;
    private LoadMoreListView listView;
    private ChangeLineView changeLineView;
    /**
     * Category ids, index-aligned with namesList. Removing a chip deletes the same index from both
     * lists, and each load joins the remaining ids with commas.
     */
    List<String> stringList;
    List<String> namesList;
    private LinearLayout listEmpty;
    private LinearLayout container;
    /**
     * Coordinate strings sent with each load. They stay null if no location was known at creation,
     * and the popularity and newest tags set them to empty strings.
     */
    private String location_latitude;
    private String location_longitude;
    ServiceAroundController controller;

    /**
     * Device location read once in onViewCreated. It is reused for per-row distances and to
     * restore the coordinates when the nearest tag is chosen.
     */
    AMapLocation location;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not resolved against the
        // container; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_service_around, null);
    }

    /**
     * Joins the ids with commas and no trailing separator, for example ["3", "7", "12"] gives
     * "3,7,12". A null or empty list gives "".
     */
    private String filte(List<String> filter) {
        String filters = "";
        if (filter != null && filter.size() != 0) {
            int size = filter.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    filters += filter.get(i);
                } else {
                    filters += "," + (filter.get(i));
                }
            }
        }
        return filters;
    }

    /**
     * All newInstance overloads store category ids under "saa_cate_id" and the name filter under
     * "filter_name_id", which onViewCreated reads back.
     */
    public static ServiceAroundFragment newInstance(ArrayList<String> ssa, String filter_name, int type) {
        ServiceAroundFragment mainFragment = new ServiceAroundFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("saa_cate_id", ssa);
        bundle.putString("filter_name_id", filter_name);
        bundle.putInt("from_type", type);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    /**
     * Without order or direction arguments, onViewCreated keeps the defaults "total_in_orders" and
     * 0.
     */
    public static ServiceAroundFragment newInstance(ArrayList<String> ssa, String filter_name) {
        ServiceAroundFragment mainFragment = new ServiceAroundFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("saa_cate_id", ssa);
        bundle.putString("filter_name_id", filter_name);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    /**
     * The direction is passed as a string. onViewCreated parses it with Integer.valueOf, so it
     * must be blank or an integer such as "1", or a NumberFormatException is thrown.
     */
    public static ServiceAroundFragment newInstance(ArrayList<String> ssa, String filter_name, String order_type, String desc) {
        ServiceAroundFragment mainFragment = new ServiceAroundFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("saa_cate_id", ssa);
        bundle.putString("filter_name_id", filter_name);
        bundle.putString("desc", desc);
        bundle.putString("service_order_type", order_type);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    /**
     * The names must match the ids index for index: initChangeView labels chip i with names[i],
     * and chip removal deletes the same index from both lists.
     */
    public static ServiceAroundFragment newInstance(ArrayList<String> ssa, ArrayList<String> names, String filter_name, String order_type, String desc) {
        ServiceAroundFragment mainFragment = new ServiceAroundFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("saa_cate_id", ssa);
        bundle.putStringArrayList("saa_cate_name", names);
        bundle.putString("filter_name_id", filter_name);
        bundle.putString("desc", desc);
        bundle.putString("service_order_type", order_type);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be read before initTagView and initChangeView, because the first picks
        // its initial tag from sort_order and the second builds chips from stringList and
        // namesList.
        String descc = getArguments().getString("desc");
        String order_type = getArguments().getString("service_order_type");
        namesList = getArguments().getStringArrayList("saa_cate_name");
        if (!TextUtils.isEmpty(descc)) {
            desc = Integer.valueOf(descc);
        }
        if (!TextUtils.isEmpty(order_type)) {
            sort_order = order_type;
        }
        stringList = getArguments().getStringArrayList("saa_cate_id");
        filter_name = getArguments().getString("filter_name_id");
        listView = (LoadMoreListView) view.findViewById(R.id.lmlv_fsa);
        listView.getRefreshableView().setDividerHeight(0);
        container = (LinearLayout) view.findViewById(R.id.ll_fsa_container);

        //init tag view
        initTagView(view);

        //init select view
        initChangeView(view);

        // The location is read once here. If it is null, both coordinate strings stay null until a
        // tag change assigns them.
        location = ZhiyueApplication.getApplication().getZhiyueModel().getLocation();
        if (location != null) {
            location_latitude = location.getLatitude() + "";
            location_longitude = location.getLongitude() + "";
        }

        listEmpty = (LinearLayout) view.findViewById(R.id.lay_no_data);

        // The controller is built last. Until then the tag-bar callback skips its clearing step
        // because controller is still null.
        controller = new ServiceAroundController(getActivity(),
                R.layout.item_service_around, listView, changeLineView,
                new SimpleSetViewCallBack<ProviderMeta>() {
                    @Override
                    public void setData(View item, final ProviderMeta data, final GenericListController.ViewStamp stamp) {
                        super.setData(item, data);
                        values(item, data, stamp);
                    }
                }, new GenericLoadMoreListController.LoadCallBack() {
            @Override
            public void loadNew(boolean forceRemote) {
                // Each refresh sends the current coordinates, sort key, direction, comma-joined
                // category ids (or "" when there are none) and the name filter.
                new ServiceProviderAsync(ZhiyueApplication.getApplication()).loadFirstProviders(
                        location_latitude, location_longitude, true, sort_order, desc, (stringList != null && stringList.size() != 0) ? filte(stringList) : "", filter_name, new GenericAsyncTask.Callback<ProviderMetas>() {
                            @Override
                            public void onBegin() {
                                // The callback can arrive after the activity has gone, so it stops
                                // before touching any views.
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                // The progress indicator belongs to the host activity, not to this
                                // fragment's layout.
                                getActivity().findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void handle(Exception e, ProviderMetas result, int newCount) {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                getActivity().findViewById(R.id.header_progress).setVisibility(View.GONE);

                                // The loading state is cleared before either outcome, so an error
                                // or an empty result does not leave a spinner behind.
                                controller.destoryLoading();

                                // A null result or null data, which covers a failed request, hides
                                // the list and shows the empty layout. Its button opens the
                                // product editor with two empty strings.
                                if (result == null || result.getData() == null) {
                                    container.setVisibility(View.GONE);
                                    listEmpty.setVisibility(View.VISIBLE);
                                    listEmpty.findViewById(R.id.bt_lspn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ServiceProductEditActivity.start(getActivity(), "", "");
                                        }
                                    });
                                    return;
                                }

                                // Data and footer are set before the emptiness check. The footer
                                // offers more only when a page object exists and reports hasMore.
                                controller.setData(result.getData());
                                controller.resetFooter(result.getPage() != null && result.getPage().hasMore());

                                // A missing page object counts as empty here even when rows came
                                // back, so the list container is hidden in that case too.
                                if ((result.getData().size() == 0 || result.getPage() == null)) {
                                    container.setVisibility(View.GONE);
                                    listEmpty.setVisibility(View.VISIBLE);
                                    listEmpty.findViewById(R.id.bt_lspn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ServiceProductEditActivity.start(getActivity(), "", "");
                                        }
                                    });
                                } else {
                                    container.setVisibility(View.VISIBLE);
                                    listEmpty.setVisibility(View.GONE);
                                }
                            }
                        });
            }

            @Override
            public void loadMore(List<Object> old) {
                // Paging reuses the same coordinates, sort key, direction and joined category ids
                // as the first load.
                new ServiceProviderAsync(ZhiyueApplication.getApplication()).loadMoreProviders(location_latitude, location_longitude, sort_order, desc, "", (stringList != null && stringList.size() != 0) ? filte(stringList) : "", new GenericAsyncTask.Callback<ProviderMetas>() {
                    @Override
                    public void onBegin() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, ProviderMetas result, int newCount) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().findViewById(R.id.header_progress).setVisibility(View.GONE);
                        controller.destoryLoading();
                        // A null result shows the "暂时没有数据" message in the list instead of
                        // switching to the empty layout.
                        if (result == null || result.getData() == null) {
                            controller.setNoData("暂时没有数据");
                            return;
                        }
                        controller.setData(result.getData());
                        // The footer is closed when no page object came back or the page reports
                        // no more data.
                        if (result.getPage() == null || !result.getPage().hasMore())
                            controller.setNoMoreData();
                        if (result.getData().size() == 0 || result.getPage() == null) {
                            controller.setNoData("暂时没有数据");
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the new name filter for the next loadNew and then calls setRefreshing(false) on the
     * list.
     */
    public void search(String filter) {
        filter_name = filter;
        listView.setRefreshing(false);
    }

    /**
     * Builds one removable chip per selected category. The chip view is handed to the controller
     * in onViewCreated, so this must run before the controller is created.
     */
    private void initChangeView(View view) {
        changeLineView = new ChangeLineView(getActivity());
        changeLineView.setBackgroundColor(getResources().getColor(R.color.iOS7_l__district));

        // Chips are shown only when both lists have at least two entries. For example, a single
        // category or a null names list hides the chip row.
        if (stringList == null || stringList.size() == 0 || namesList == null || namesList.size() == 0 || namesList.size() == 1 || stringList.size() == 1) {
            changeLineView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < stringList.size(); i++) {
                View root = View.inflate(getActivity(), R.layout.item_service_tag, null);
                TextView title = (TextView) root.findViewById(R.id.tv_ist_title);
                ImageView iv = (ImageView) root.findViewById(R.id.iv_ist_);
                // The drawable ids are used only as unique keys for view tags. Each close icon
                // carries its category id and its own chip root.
                iv.setTag(R.drawable.add_photo, stringList.get(i));
                iv.setTag(R.drawable.add_emoticon, root);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String content = (String) view.getTag(R.drawable.add_photo);
                        View cView = (View) view.getTag(R.drawable.add_emoticon);
                        // The index is looked up at click time because earlier removals shift
                        // positions. With duplicate ids, indexOf finds the first match.
                        int pos = stringList.indexOf(content);
                        if (pos == -1 || pos >= stringList.size())
                            return;
                        // The same index is removed from both lists to keep them aligned. The chip
                        // then leaves the row and the list is refreshed with the shorter id list.
                        stringList.remove(pos);
                        namesList.remove(pos);
                        changeLineView.removeView(cView);
                        listView.setRefreshing(false);
                    }
                });
                // namesList must be at least as long as stringList, since the loop is bounded by
                // stringList only.
                title.setText(namesList.get(i));
                changeLineView.addView(root);
            }
        }
    }

    /**
     * Builds the three-way sort tag bar. Its callback rewrites the sort fields and reloads the
     * list.
     */
    private void initTagView(View view) {
        List<ListTagView.OrderPlacedListTagItem> list = new ArrayList<>();
        // list is filled after this callback is created but before any tag change can fire, so
        // list.get(0..2) are present when handle runs.
        ListTagView listTagView = new ListTagView(getActivity(), new ListTagView.TagChangeCallback() {
            @Override
            public void handle(int newStatus, String newTagName) {
                // Old rows are cleared first so results sorted the old way are not shown while the
                // new request runs.
                if (controller != null) {
                    controller.destoryLoading();
                    listView.setNoMoreData();
                    controller.clear();
                }
                // Statuses are 2, 1 and 0 in list order, so a status of 2 means popularity.
                // Popularity and newest send empty coordinates and sort descending (desc 1).
                if (newStatus == list.get(0).getStatus()) {
                    desc = 1;
                    sort_order = "total_in_orders";
                    location_longitude = "";
                    location_latitude = "";
                    // Each tag choice also reports a click statistic of the matching type.
                    new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(UserClickCommiter.CallArticelIdType.TIMES);
                } else if (newStatus == list.get(1).getStatus()) {
                    desc = 1;
                    sort_order = "date_added";
                    location_longitude = "";
                    location_latitude = "";
                    new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(UserClickCommiter.CallArticelIdType.NEW);
                } else if (newStatus == list.get(2).getStatus()) {
                    desc = 0;
                    sort_order = "location";
                    if (location != null) {
                        location_latitude = location.getLatitude() + "";
                        location_longitude = location.getLongitude() + "";
                    }
                    new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(UserClickCommiter.CallArticelIdType.NEAR);
                }
                if (listView != null)
                    listView.setRefreshing(true);


            }
        });
        // The status values run opposite to list order: index 0 holds status 2 and index 2 holds
        // status 0.
        list.add(new ListTagView.OrderPlacedListTagItem(2, "人气最高"));
        list.add(new ListTagView.OrderPlacedListTagItem(1, "最新发布"));
        list.add(new ListTagView.OrderPlacedListTagItem(0, "离我最近"));

        // Worked mapping: "total_in_orders" gives list.get(2).getStatus() = 0, "date_added" gives
        // 1, and any other key such as "location" gives list.get(0).getStatus() = 2.
        int pos;
        if ("total_in_orders".equals(sort_order)) {
            pos = list.get(2).getStatus();
        } else if ("date_added".equals(sort_order)) {
            pos = list.get(1).getStatus();
        } else {
            pos = list.get(0).getStatus();
        }
        listTagView.initView(list, view, pos);
    }

    /**
     * When both numbers are present and the activity is not finishing, a dialog lets the user pick
     * one. Otherwise whichever single number exists is dialled, and with neither nothing happens.
     */
    private void call(final String mobilePhone, final String telephone) {
        if (!TextUtils.isEmpty(mobilePhone) && !TextUtils.isEmpty(telephone) && !getActivity().isFinishing()) {
            CuttDialog.createTelephoneDialog(getActivity(), mobilePhone,
                    telephone, new CuttDialog.TelephoneCallback() {

                        @Override
                        public void mobile() {
                            Uri uri = Uri.parse("tel:" + mobilePhone);
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // and it requires the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void telephone() {
                            Uri uri = Uri.parse("tel:" + telephone);
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        }
                    }).show();
        } else if (!TextUtils.isEmpty(mobilePhone)) {
            Uri uri = Uri.parse("tel:" + mobilePhone);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(telephone)) {
            Uri uri = Uri.parse("tel:" + telephone);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        }
    }

    /**
     * Binds one provider to a recycled row. The holder comes from the item's tag, and every view
     * that a branch can change is set on each call.
     */
    private void values(View item, final ProviderMeta data, final GenericListController.ViewStamp stamp) {
        final ServiceAroundController.HoldView holdView = (ServiceAroundController.HoldView) item.getTag();
        if (StringUtils.isNotBlank(data.getAvatar_image_url())) {
            ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(data.getAvatar_image_url(),
                    holdView.roundImageView, ImageLoaderZhiyue.getUserAvatarImageOptions());
        } else {
            ImageLoaderZhiyue.getInstance().displayImage("drawable://" + R.drawable.default_header, holdView.roundImageView,
                    ImageLoaderZhiyue.getUserAvatarImageOptions());
        }
        holdView.roundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping your own avatar opens the VIP center with request code 99. Any other
                // provider opens that user's profile.
                if (StringUtils.equals(data.getApp_customer_id(), ZhiyueApplication.
                        getApplication().getZhiyueModel().getUserId())) {
                    VipCenterActivity.start(getActivity(), new VipCenterActivity.Meta(), 99);
                } else {
                    UserInfoActivityFactory.start(getActivity(), data.getApp_customer_id(), false);
                }
            }
        });
        // Each branch sets both the served-me label and the badge, so a recycled row keeps no
        // state from the previous provider.
        if (data.getServed_me() == 1) {
            holdView.tv_service_obj.setVisibility(View.VISIBLE);
            holdView.iv_v.setVisibility(View.VISIBLE);
        } else {
            holdView.tv_service_obj.setVisibility(View.GONE);
            holdView.iv_v.setVisibility(View.INVISIBLE);
        }

        holdView.tv_name.setText(data.getName());
        holdView.tv_name.setCompoundDrawablePadding(6);
        // Sex "1" shows the male icon, "2" the female icon, and null clears the drawable.
        if (data.getSex() != null) {
            if (StringUtils.equals("1", data.getSex())) {
                holdView.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_man, 0);
            } else if (StringUtils.equals("2", data.getSex())) {
                holdView.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_woman, 0);
            }
        } else {
            holdView.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The row's data is stored on the call view, and clickCallPhone reads it back to get the
        // phone numbers.
        holdView.viewCall.setTag(data);
        holdView.viewCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickCallPhone(view, holdView.tvTelephoneCount, data);
            }
        });

        List<ProviderDetailMeta> list = data.getDetail();
        // Distance, call count, sales, score, age and the recommended mark all come from the first
        // detail entry only. With no detail entry, these views keep the reset state set below.
        holdView.tv_distance.setVisibility(View.GONE);
        holdView.tvTelephoneCount.setText("拨打");
        holdView.tvSalerCount.setVisibility(View.GONE);
        holdView.rbScore.setVisibility(View.GONE);
        holdView.tv_age.setText("");
        holdView.tvGuan.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            ProviderDetailMeta providerDetailMeta = list.get(0);
            if (providerDetailMeta != null) {
                String longl = providerDetailMeta.getLocation_longitude();
                String latl = providerDetailMeta.getLocation_latitude();
                // A distance needs the device location and both provider coordinates. The
                // provider's strings must parse as doubles, or parseDouble throws.
                if (location != null && !TextUtils.isEmpty(longl) && !TextUtils.isEmpty(latl)) {
                    LatLng providerLatLng = new LatLng(Double.parseDouble(latl), Double.parseDouble(longl));
                    LatLng deviceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // AMap's straight-line distance in metres is formatted by getDistance, for
                    // example 1234 gives "1.2km".
                    float distance = AMapUtils.calculateLineDistance(providerLatLng, deviceLatLng);
                    holdView.tv_distance.setText(getDistance(distance));
                    holdView.tv_distance.setVisibility(View.VISIBLE);
                    holdView.tv_distance.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.iv_service_location, 0, 0);
                    // Coordinates are stored on the view so the map click uses this row's strings,
                    // not values captured from an earlier binding.
                    holdView.tv_distance.setTag(R.drawable.icon_article, longl);
                    holdView.tv_distance.setTag(R.drawable.icon_ask, latl);

                    holdView.tv_distance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String lng = (String) view.getTag(R.drawable.icon_article);
                            String lat = (String) view.getTag(R.drawable.icon_ask);
                            ServiceMapLocationActivity.start(getActivity(), data.getName(), Double.parseDouble(lng), Double.parseDouble(lat));
                        }
                    });
                } else {
                    holdView.tv_distance.setVisibility(View.GONE);
                }

                // A count of 0 shows "拨打"; otherwise 5 shows "5次". clickCallPhone depends on this
                // trailing "次" to increment the count.
                if (providerDetailMeta.getCalls_number() == 0) {
                    holdView.tvTelephoneCount.setText("拨打");
                } else
                    holdView.tvTelephoneCount.setText(providerDetailMeta.getCalls_number() + "次");
                // A positive order count shows, for example, "已售12单"; zero or less hides the
                // label.
                int orderCount = providerDetailMeta.getTotal_in_orders();
                if (orderCount > 0) {
                    holdView.tvSalerCount.setText("已售" + orderCount + "单");
                    holdView.tvSalerCount.setVisibility(View.VISIBLE);
                } else {
                    holdView.tvSalerCount.setVisibility(View.GONE);
                }
                float score = providerDetailMeta.getScore();
                // A score of exactly 0 counts as unrated and hides the rating bar.
                if ((float) 0 == score) {
                    holdView.rbScore.setVisibility(View.GONE);
                } else {
                    holdView.rbScore.setVisibility(View.VISIBLE);
                    holdView.rbScore.setRating(providerDetailMeta.getScore());
                }
                holdView.tv_age.setText(providerDetailMeta.getAge() + "");
                if (providerDetailMeta.getRecommended() == 1) {
                    holdView.tvGuan.setVisibility(View.VISIBLE);
                } else {
                    holdView.tvGuan.setVisibility(View.GONE);
                }
            }
        }

        // Category labels and product thumbnails are bound last; both helpers reset their views
        // before filling them.
        tabs(data, holdView);

        if (TextUtils.isEmpty(data.getDescription())) {
            holdView.tv_desc.setVisibility(View.GONE);
        } else {
            holdView.tv_desc.setVisibility(View.VISIBLE);
            holdView.tv_desc.setText(data.getDescription());
        }

        products(data, holdView, stamp);

    }

    /**
     * Formats metres for display. Negative gives "0", 850.6 gives "850m" (truncated), 1234 gives
     * "1.2km", 100000 gives "100.0km", and anything above gives ">100km".
     */
    private String getDistance(float s) {
        String distance = "0";
        if (s < 0) {
            return distance;
        }
        if (s / 1000 < 1) {
            distance = (int) s + "m";
        } else if (s / 1000 <= 100000 / 1000) {
            DecimalFormat df = new DecimalFormat("#.0");
            distance = df.format(s / 1000) + "km";
        } else {
            distance = ">100km";
        }
        return distance;
    }

    /**
     * Reports a call to the server and dials at the same time; the dial step does not wait for the
     * report.
     */
    private void clickCallPhone(View view, final TextView tvCount, final ProviderMeta data) {
        ProviderMeta providerMeta = (ProviderMeta) view.getTag();
        new ServiceProviderAsync(ZhiyueApplication.getApplication()).addProviderCalls(data.getProvider_id(), new GenericAsyncTask.Callback<String>() {
            @Override
            public void onBegin() {
                // The call view is disabled while the report is pending so repeated taps do not
                // send duplicate reports.
                view.setClickable(false);
            }

            @Override
            public void handle(Exception e, String result, int newCount) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                // The view is re-enabled only while the activity is alive, because the early
                // return skips it otherwise.
                view.setClickable(true);
                if (e == null) {
                    // The server result is not read back; the visible count is raised locally. For
                    // example "5次" becomes 5 + 1, shown as "6次", and "拨打" becomes "1次".
                    String count = tvCount.getText().toString();
                    if (count.contains("次")) {
                        int num = Integer.parseInt(count.substring(0, count.length() - 1)) + 1;
                        tvCount.setText(num + "次");
                    } else {
                        tvCount.setText("1次");
                    }
                }
            }
        });
        // The numbers come from the first detail entry of the tagged data: telephone fills the
        // mobile slot and landline the fixed-line slot.
        List<ProviderDetailMeta> detail = providerMeta.getDetail();
        if (detail != null && !detail.isEmpty() && detail.get(0) != null)
            call(providerMeta.getDetail().get(0).getTelephone(), providerMeta.getDetail().get(0).getLandline());
    }

    /**
     * The three labels are set INVISIBLE rather than GONE, so the row keeps its layout. Only the
     * first three category names are shown.
     */
    private void tabs(ProviderMeta data, ServiceAroundController.HoldView holdView) {
        holdView.tv_service_1.setVisibility(View.INVISIBLE);
        holdView.tv_service_2.setVisibility(View.INVISIBLE);
        holdView.tv_service_3.setVisibility(View.INVISIBLE);
        List<ServiceCategoryMeta> provider_categories = data.getCategories();
        if (provider_categories == null || provider_categories.size() <= 0) {
            return;
        }
        int size = provider_categories.size();
        for (int k = 0; k < size; k++) {
            ServiceCategoryMeta meta = provider_categories.get(k);
            if (k == 0) {
                holdView.tv_service_1.setText(meta.getName());
                holdView.tv_service_1.setVisibility(View.VISIBLE);
            } else if (k == 1) {
                holdView.tv_service_2.setText(meta.getName());
                holdView.tv_service_2.setVisibility(View.VISIBLE);
            } else if (k == 2) {
                holdView.tv_service_3.setText(meta.getName());
                holdView.tv_service_3.setVisibility(View.VISIBLE);
            } else {
                return;
            }
        }
    }

    /**
     * Shows up to three product thumbnails. No products hides the whole strip, and a fourth
     * product and later ones are ignored.
     */
    private void products(ProviderMeta data, ServiceAroundController.HoldView holdView, GenericListController.ViewStamp stamp) {
        List<ProductMeta> products = data.getProducts();
        holdView.fl1.setVisibility(View.INVISIBLE);
        holdView.fl2.setVisibility(View.INVISIBLE);
        holdView.fl3.setVisibility(View.INVISIBLE);
        if (products == null || products.size() <= 0) {
            holdView.llContainer.setVisibility(View.GONE);
            return;
        }

        holdView.llContainer.setVisibility(View.VISIBLE);
        int size = products.size();
        for (int i = 0; i < size; i++) {
            ProductMeta meta = products.get(i);
            if (i == 0) {
                holdView.fl1.setOnClickListener(this);
                // When there is only one product, the first frame is 20 pixels wider than it is
                // tall; otherwise it is square at the controller's item width.
                if (size == 1) {
                    LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(controller.getItemWidth() + 20, controller.getItemWidth());
                    holdView.fl1.setLayoutParams(rParams);
                } else {
                    LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(controller.getItemWidth(), controller.getItemWidth());
                    holdView.fl1.setLayoutParams(rParams);
                }
                holdView.fl1.setVisibility(View.VISIBLE);
                ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(meta.getImage(), holdView.iv_1);
                // Any formatted price that contains a hyphen is shown as "面议" instead of the
                // amount.
                String price = "￥" + StringUtils.formatPrice(meta.getPrice());
                holdView.tv_money1.setText(price.contains("-") ? "面议" : price);
                // Each frame's tag pairs the provider with this row's stamp so the shared onClick
                // can tell which row was tapped.
                holdView.fl1.setTag(new ServiceDetailInfo(data, stamp));
            } else if (i == 1) {
                holdView.fl2.setOnClickListener(this);
                holdView.fl2.setTag(new ServiceDetailInfo(data, stamp));
                holdView.fl2.setVisibility(View.VISIBLE);
                ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(meta.getImage(), holdView.iv_2);
                String price = "￥" + StringUtils.formatPrice(meta.getPrice());
                holdView.tv_money2.setText(price.contains("-") ? "面议" : price);
            } else if (i == 2) {
                holdView.fl3.setOnClickListener(this);
                holdView.fl3.setTag(new ServiceDetailInfo(data, stamp));
                holdView.fl3.setVisibility(View.VISIBLE);
                ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(meta.getImage(), holdView.iv_3);
                String price = "￥" + StringUtils.formatPrice(meta.getPrice());
                holdView.tv_money3.setText(price.contains("-") ? "面议" : price);
            } else {
                return;
            }
        }
    }

    /**
     * Returns early when the view has no tag or the tag carries no provider; only the product
     * frames set this tag type.
     */
    @Override
    public void onClick(View view) {
        ServiceDetailInfo serviceDetailInfo = (ServiceDetailInfo) view.getTag();
        if (serviceDetailInfo == null)
            return;
        ProviderMeta providerMeta = serviceDetailInfo.providerMeta;
        if (providerMeta == null)
            return;

        // The reported position is one-based: stamp position 4 is sent as 5, and a missing stamp
        // is sent as 0.
        GenericListController.ViewStamp viewStamp = serviceDetailInfo.stamp;

        switch (view.getId()) {
            // Each frame id maps to product index 0, 1 or 2. The provider's product list must
            // still hold that index when the frame is tapped.
            case R.id.fl_isa_image1:
                ServiceDetailInfoActivity.start(getActivity(), providerMeta, providerMeta.getProducts().get(0).getProduct_id());
                //添加点击统计
                StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildServiceArticleStamp(stringList,
                        providerMeta.getProducts().get(0).getProduct_id(),
                        viewStamp == null ? 0 : viewStamp.getPosition() + 1,
                        ViewArticleCommiter.CatType.CALL_SERVICE));
                break;
            case R.id.fl_isa_image2:
                ServiceDetailInfoActivity.start(getActivity(), providerMeta, providerMeta.getProducts().get(1).getProduct_id());
                //添加点击统计
                StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildServiceArticleStamp(stringList,
                        providerMeta.getProducts().get(1).getProduct_id(),
                        viewStamp == null ? 0 : viewStamp.getPosition() + 1,
                        ViewArticleCommiter.CatType.CALL_SERVICE));
                break;
            case R.id.fl_isa_image3:
                ServiceDetailInfoActivity.start(getActivity(), providerMeta, providerMeta.getProducts().get(2).getProduct_id());
                //添加点击统计
                StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildServiceArticleStamp(stringList,
                        providerMeta.getProducts().get(2).getProduct_id(),
                        viewStamp == null ? 0 : viewStamp.getPosition() + 1,
                        ViewArticleCommiter.CatType.CALL_SERVICE));
                break;
            default:
                return;
        }
    }


    /**
     * Pairs the provider with its row stamp. The inner class holds a reference to the enclosing
     * fragment.
     */
    class ServiceDetailInfo {
        ProviderMeta providerMeta;
        GenericListController.ViewStamp stamp;

        public ServiceDetailInfo(ProviderMeta providerMeta, GenericListController.ViewStamp stamp) {
            this.providerMeta = providerMeta;
            this.stamp = stamp;
        }
    }
}
