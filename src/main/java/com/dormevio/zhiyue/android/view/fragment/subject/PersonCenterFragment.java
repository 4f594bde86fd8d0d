/*
 * Builds the personal centre screen for a logged-in user: onViewCreated binds the widgets in
 * initView, then initData shows the avatar and wires navigation. The avatar and the two order
 * entries get click handlers at once. The products, collections and edit-provider entries are
 * wired only after the asynchronous provider lookup returns code 0 with data, so until then
 * tapping them does nothing. While the lookup runs, the host activity's header_progress view is
 * shown. A missing or anonymous user gets no avatar, no handlers and no lookup.
 */
package com.dormevio.zhiyue.android.view.fragment.subject;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceCollectionsActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServicePersonProviderInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivityV2;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 个人中心
 */
public class PersonCenterFragment extends ServiceBaseFragment {

    /**
     * Takes no arguments; the fragment reads everything it shows from the application model once
     * its view exists.
     */
    public static PersonCenterFragment newInstance() {
        return new PersonCenterFragment();
    }

    RoundImageView riv_flpc_avatar;
    TextView tv_flpc_orders;
    TextView tv_flpc_inOrders;
    TextView tv_flpc_products;
    TextView tv_flpc_edit_provider;
    LinearLayout ll_flpc_header;

    TextView tvCollections;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_person_center, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because initData sets images and listeners on the fields it
        // assigns.
        initView(view);
        initData();
    }

    private void initView(View mRoot) {
        ll_flpc_header = (LinearLayout) mRoot.findViewById(R.id.ll_flpc_header);
        riv_flpc_avatar = (RoundImageView) mRoot.findViewById(R.id.riv_flpc_avatar);
        tv_flpc_orders = (TextView) mRoot.findViewById(R.id.tv_flpc_orders);
        tv_flpc_inOrders = (TextView) mRoot.findViewById(R.id.tv_flpc_inOrders);
        tv_flpc_products = (TextView) mRoot.findViewById(R.id.tv_flpc_products);
        tv_flpc_edit_provider = (TextView) mRoot.findViewById(R.id.tv_flpc_edit_provider);
        // Header height follows screen width: width times 0.1627, rounded to nearest by adding 0.5
        // before the int cast. A 1080-pixel-wide screen gives 1080*0.1627+0.5 = 176.216, so 176
        // px.
        Integer headerWidth = ZhiyueApplication.getApplication().getDisplayMetrics().widthPixels;
        Integer headerHeigth = (int) ((double) headerWidth * 0.1627 + 0.5);
        // Changes the existing LayoutParams in place before the view is first laid out, so the new
        // height applies on that first layout.
        ll_flpc_header.getLayoutParams().height = headerHeigth;

        tvCollections = (TextView) mRoot.findViewById(R.id.tv_flpc_collection);
    }

    private void initData() {
        User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
        // Stops here for an absent or anonymous user, leaving every entry without a click handler
        // and skipping the provider request.
        if (user == null || user.isAnonymous()) {
            return;
        }
        // A blank avatar URL leaves the view's image as the layout set it.
        if (StringUtils.isNotBlank(user.getAvatar())) {
            ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(user.getAvatar(), riv_flpc_avatar);
        }

        riv_flpc_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler wraps its real action between the trace engine's enter and
                // exit calls.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ServicePersonProviderInfoActivity.start(getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_flpc_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Both order entries open the same activity and differ only in the type string
                // passed to it.
                ServiceOrderListActivity.start(getActivity(), "order_service_type_my_order_");
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_flpc_inOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ServiceOrderListActivity.start(getActivity(), "order_service_type_my_order_receive");
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        // Only this lookup's result wires the provider-specific entries below, and their handlers
        // capture that result.
        new ServiceAccountAsync(ZhiyueApplication.getApplication()).getProvider(new GenericAsyncTask.Callback<ProviderRespMeta>() {
            @Override
            public void onBegin() {
                // The progress view lives in the host activity, so both the activity and the found
                // view are null-checked before use.
                if (getActivity() != null && getActivity().findViewById(R.id.header_progress) != null) {
                    getActivity().findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void handle(Exception e, final ProviderRespMeta result, int newCount) {
                // The reply can arrive after the fragment is detached or the activity is
                // finishing; it then returns without touching views or showing notices.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }

                if (getActivity() != null && getActivity().findViewById(R.id.header_progress) != null) {
                    getActivity().findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
                }

                if (e != null) {
                    Notice.notice(getActivity(), getString(R.string.get_fail) + e.getMessage());
                } else if (result != null && result.getCode() == 0 && result.getData() != null) {
                    // result is final so these listeners can pass result.getData() to the started
                    // activities when clicked.
                    tv_flpc_products.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            ServiceListActivity.start(getActivity(), result.getData(), true);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                    tvCollections.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // Collections are opened by the provider id taken from the lookup
                            // data.
                            ServiceCollectionsActivity.start(getActivity(), result.getData().getProvider_id());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                    tv_flpc_edit_provider.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            VipInfoActivityV2.start(getActivity());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                } else {
                    // Covers a non-zero code or missing data: shows the failure text with the code
                    // appended, or only a colon when result is null.
                    Notice.notice(getActivity(), getString(R.string.get_fail) + ":" + (result != null ? result.getCode() : ""));
                }

            }
        });
    }
}
