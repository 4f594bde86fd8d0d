/*
 * Lets a service provider edit the description, service location and contact phone of their
 * profile and submit them. The provider and an outcome callback come in through newInstance.
 * initData pre-fills the form from the first detail entry, or reports false to the callback when
 * there is none. Location and phone come back from two picker activities through onActivityResult,
 * which updates locationAddressInfoMeta, the phone label and fixed_phone. The OK button runs
 * checkInputValid, builds a ProviderPatchMeta from that form state in constructUploadMeta and
 * sends it. When the server answers code 0, it reports true to the callback.
 */
package com.dormevio.zhiyue.android.view.fragment.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.LocationAddressInfoMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderPatchMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditAddrActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditChangePhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ServiceProviderEditFragment extends ServiceBaseFragment {

    /**
     * Receives the edit outcome: false when there is no provider detail to edit, true after a
     * successful save.
     */
    public interface IHandleEditInfo {
        public void handle(boolean success);
    }

    /**
     * Assigned in newInstance; when null, neither outcome is reported.
     */
    IHandleEditInfo iHandleEditInfo;

    /**
     * Fields are set directly on the new instance rather than through an arguments Bundle; the
     * passed ProviderMeta is the object initData reads.
     */
    public static ServiceProviderEditFragment newInstance(IHandleEditInfo iHandleEditInfo, ProviderMeta providerMeta) {
        ServiceProviderEditFragment fragment = new ServiceProviderEditFragment();
        fragment.iHandleEditInfo = iHandleEditInfo;
        fragment.providerMeta = providerMeta;
        return fragment;
    }

    /**
     * Request codes for the location and phone pickers, matched in onActivityResult.
     */
    static final int REQUEST_CHANGE_LOCATION = 1;
    static final int REQUEST_CHANGE_PHONE = 4;

    public ProviderMeta providerMeta;

    private ProgressBar header_progress;

    private EditText et_flpe_desc;
    private TextView tv_flpe_desc;

    private TextView tv_flpe_service_location;
    private RelativeLayout rl_flpe_service_location;

    private TextView tvMobilePhone;

    private Button b_flpe_ok;

    /**
     * Holds the chosen location; null means none, which checkInputValid rejects and
     * constructUploadMeta skips.
     */
    private LocationAddressInfoMeta locationAddressInfoMeta;
    /**
     * Landline returned by the phone picker; it is kept only here, not shown, and is uploaded as
     * null when empty.
     */
    private String fixed_phone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_provider_edit, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled, so a cancelled picker leaves the form as it was.
        if (requestCode == REQUEST_CHANGE_LOCATION && resultCode == Activity.RESULT_OK) {
            // The location comes back as a JSON string under LOCATION_ADDRESS_INFO and is parsed
            // into the meta.
            String locationAddressInfoStr = data.getStringExtra("LOCATION_ADDRESS_INFO");
            try {
                // If parsing throws, the assignment does not happen and the previous
                // locationAddressInfoMeta is kept.
                locationAddressInfoMeta = JsonParser.getValueEx(locationAddressInfoStr, LocationAddressInfoMeta.class);
            } catch (Exception e) {
            }
            // The label shows where and detail joined, the same pair constructUploadMeta sends as
            // location_where.
            tv_flpe_service_location.setText(locationAddressInfoMeta.getWhere() + locationAddressInfoMeta.getDetail());
        } else if (requestCode == REQUEST_CHANGE_PHONE && resultCode == Activity.RESULT_OK) {
            // The mobile number goes into the visible label, and that label text is what is
            // validated and uploaded.
            tvMobilePhone.setText(data.getStringExtra(ServiceProductEditChangePhoneActivity.PHONE_NUM));
            fixed_phone = data.getStringExtra(ServiceProductEditChangePhoneActivity.PHONE_FIXED);
        }
    }

    private void initView(View mRoot) {
        // The progress bar belongs to the host activity, so getActivity() must be non-null when
        // the view is created.
        header_progress = (ProgressBar) getActivity().findViewById(R.id.header_progress);
        et_flpe_desc = (EditText) mRoot.findViewById(R.id.et_flpe_desc);
        tv_flpe_desc = (TextView) mRoot.findViewById(R.id.tv_flpe_desc);
        tv_flpe_service_location = (TextView) mRoot.findViewById(R.id.tv_flpe_service_location);
        rl_flpe_service_location = (RelativeLayout) mRoot.findViewById(R.id.rl_flpe_service_location);
        b_flpe_ok = (Button) mRoot.findViewById(R.id.b_flpe_ok);
        ViewUtils.addTextCountUpdater(et_flpe_desc, tv_flpe_desc, 500, getActivity());
        b_flpe_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                postData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        rl_flpe_service_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The fragment itself starts the picker so that the reply reaches this
                // onActivityResult with REQUEST_CHANGE_LOCATION.
                ServiceProductEditAddrActivity.startForResult(ServiceProviderEditFragment.this, REQUEST_CHANGE_LOCATION);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tvMobilePhone = (TextView) mRoot.findViewById(R.id.tv_flpe_service_mobile);
        mRoot.findViewById(R.id.rl_flpe_service_mobile_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Passes the account's phone to the phone picker, or null when there is no model
                // or no user.
                String phoneNum = null;
                final ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
                if (zhiyueModel != null && zhiyueModel.getUser() != null) {
                    phoneNum = zhiyueModel.getUser().getPhone();
                }
                ServiceProductEditChangePhoneActivity.startForResult(ServiceProviderEditFragment.this, phoneNum, REQUEST_CHANGE_PHONE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void postData() {
        // Nothing is sent when validation fails; checkInputValid has already shown the reason.
        if (checkInputValid()) {
            new ServiceAccountAsync(ZhiyueApplication.getApplication()).modifyProvider(constructUploadMeta(), new GenericAsyncTask.Callback<ActionMessage>() {
                @Override
                public void onBegin() {
                    header_progress.setVisibility(View.VISIBLE);
                    // The button stays unclickable while the request runs, which blocks a second
                    // submission. handle re-enables it on every outcome.
                    b_flpe_ok.setClickable(false);
                }

                @Override
                public void handle(Exception e, final ActionMessage result, int newCount) {
                    header_progress.setVisibility(View.INVISIBLE);
                    b_flpe_ok.setClickable(true);
                    if (e != null) {
                        Notice.notice(getActivity(), getString(R.string.action_fail) + e.getMessage());
                    } else if (result != null && result.getCode() == 0) {
                        if (iHandleEditInfo != null) {
                            iHandleEditInfo.handle(true);
                        }
                    } else {
                        // Covers a non-zero code: shows the failure notice with the code appended,
                        // or only a colon when result is null; the callback is not told of
                        // failures.
                        Notice.notice(getActivity(), getString(R.string.action_fail) + ":" + (result != null ? result.getCode() : ""));
                    }

                }
            });
        }
    }


    private void initData() {
        // Only the first detail entry is used to pre-fill. A null provider or an empty detail list
        // reports false to the callback and leaves the form blank.
        if (providerMeta != null && providerMeta.getDetail() != null && providerMeta.getDetail().size() > 0) {
            ProviderDetailMeta providerDetailMeta = providerMeta.getDetail().get(0);
            et_flpe_desc.setText(providerMeta.getDescription());

            // Here the label shows only location_where, without any detail part.
            tv_flpe_service_location.setText(providerDetailMeta.getLocation_where());


            // Rebuilds the meta from the stored detail so an unchanged location still passes
            // validation and is re-sent. Coordinates are stored as strings and are parsed back to
            // doubles.
            locationAddressInfoMeta = new LocationAddressInfoMeta();
            locationAddressInfoMeta.setName(providerDetailMeta.getLocation_name());
            locationAddressInfoMeta.setWhere(providerDetailMeta.getLocation_where());
            locationAddressInfoMeta.setLat(Double.parseDouble(providerDetailMeta.getLocation_latitude()));
            locationAddressInfoMeta.setLng(Double.parseDouble(providerDetailMeta.getLocation_longitude()));
        } else {
            if (iHandleEditInfo != null) {
                iHandleEditInfo.handle(false);
            }
        }
    }


    private boolean checkInputValid() {
        // Checks run in order: description, location, phone. The first failure shows its notice
        // and returns false.
        boolean ret = false;
        // 服务者说明不能为空
        if (StringUtils.isBlank(et_flpe_desc.getText().toString())) {
            Notice.notice(getActivity(), "服务者简介不能为空");
            return ret;
        }

        // 服务位置不能为空
        if (locationAddressInfoMeta == null || TextUtils.isEmpty(tv_flpe_service_location.getText().toString())) {
            Notice.notice(getActivity(), R.string.location_invalid);
            return ret;
        }

        // 联系电话不能为空
        if (TextUtils.isEmpty(tvMobilePhone.getText().toString()) || tvMobilePhone.getText().toString().equals("请输入联系电话")) {
            Notice.notice(getActivity(), "联系电话不能为空");
            return ret;
        }

        return true;
    }

    private ProviderPatchMeta constructUploadMeta() {
        ProviderPatchMeta providerPatchMeta = new ProviderPatchMeta();
        providerPatchMeta.setApp_id(ZhiyueApplication.getApplication().getAppId());
        providerPatchMeta.setDescription(et_flpe_desc.getText().toString());
        // An empty landline is sent as null rather than as an empty string.
        providerPatchMeta.setLandline(TextUtils.isEmpty(fixed_phone) ? null : fixed_phone);
        providerPatchMeta.setTelephone(tvMobilePhone.getText().toString());
        if (locationAddressInfoMeta != null) {
            // Coordinates are turned back into strings by concatenating an empty string, so 30.5
            // becomes "30.5".
            providerPatchMeta.setLocation_longitude(locationAddressInfoMeta.getLng() + "");
            providerPatchMeta.setLocation_latitude(locationAddressInfoMeta.getLat() + "");

            providerPatchMeta.setLocation_name(locationAddressInfoMeta.getName());
            // A null detail adds nothing, which is always the case for a location rebuilt in
            // initData, since no detail is set there.
            providerPatchMeta.setLocation_where(locationAddressInfoMeta.getWhere() + (locationAddressInfoMeta.getDetail() == null ? "" : locationAddressInfoMeta.getDetail()));
        }
        return providerPatchMeta;
    }
}
