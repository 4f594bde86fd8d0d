/*
 * Opens a service product editor, either for a new product in a category or for an existing
 * product passed as JSON. On create it fetches the current provider's profile. If the description
 * is blank, or the provider has no address entry, or the first address is missing any of latitude,
 * longitude, area, location name or telephone, it first shows a provider-info editing fragment
 * with the publish button hidden. When that fragment reports success, the product editor replaces
 * it. Otherwise the product editor is shown directly, reusing one the fragment manager already
 * holds. Intent extras are copied into the editor's arguments, the header publish button calls the
 * editor's postData, and picture results for the four request codes are forwarded to the editor.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.fragment.subject.ServiceProductEditFragment;
import com.dormevio.zhiyue.android.view.fragment.subject.ServiceProviderEditFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ServiceProductEditActivity extends BaseServiceActivity implements
        View.OnClickListener {

    /**
     * Four distinct request codes (0 to 3) for picking or taking title and content pictures. They
     * are handed to the editor, and onActivityResult forwards only these codes.
     */
    static final int PEEK_PICTURE_FLAG_FOR_CONTENT = 3;
    static final int PEEK_PICTURE_FLAG_FOR_TITLE = 1;
    static final int TAKE_PICTURE_FLAG_FOR_CONTENT = 2;
    static final int TAKE_PICTURE_FLAG_FOR_TITLE = 0;

    // 发布按钮
    private TextView buttonPublish;

    /**
     * The current product editor. It is null until initProductFragment runs, which is why
     * onActivityResult checks it.
     */
    ServiceProductEditFragment fragment;
    private TextView tvTitle;
    /**
     * These keys serve as both intent extra keys and fragment argument keys.
     */
    public static String CATEGORY_ID = "CATEGORY_ID";
    public static String CATEGORY_NAME = "CATEGORY_NAME";
    public static String PRODUCT_META = "PRODUCT_META";


    /**
     * Opens the editor for a new product in a category, then records an add-service click.
     */
    public static void start(Context context, String categoryId, String categoryName) {
        Intent intent = new Intent(context, ServiceProductEditActivity.class);
        intent.putExtra(CATEGORY_ID, categoryId);
        intent.putExtra(CATEGORY_NAME, categoryName);
        context.startActivity(intent);

        new UserClickCommiter(ZhiyueApplication.getApplication()).commitAddService();
    }

    /**
     * Serializes the product to JSON for the editor. If serialization throws, the extra is left
     * out and the editor opens without a product.
     */
    public static void startForResult(Activity context, ProductMeta productMeta, final int REQUEST_CODE) {
        Intent intent = new Intent(context, ServiceProductEditActivity.class);
        try {
            String productStr = JsonWriter.writeValue(productMeta);
            intent.putExtra(PRODUCT_META, productStr);
        } catch (Exception e) {

        }

        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_service_product_edit);
        tvTitle = (TextView) findViewById(R.id.header_title);
        tvTitle.setText(R.string.create_service_product);

        getProvider();
    }

    private void getProvider() {
        ServiceAccountAsync serviceAccountAsync = new ServiceAccountAsync(ZhiyueApplication.getApplication());
        serviceAccountAsync.getProvider(new GenericAsyncTask.Callback<ProviderRespMeta>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception ex, ProviderRespMeta providerRespMeta, int what) {
                // Results that arrive after the activity starts finishing are ignored.
                if (isFinishing()) return;
                if (ex != null) {
                    Notice.notice(getActivity(), getString(R.string.get_fail) + ex.getMessage());
                } else if (providerRespMeta != null && providerRespMeta.getCode() == 0 && providerRespMeta.getData() != null) {
                    ProviderMeta providerMeta = providerRespMeta.getData();
                    if (!isFinishing())fragmentInit(providerMeta);
                } else {
                    // A non-zero code or missing data shows the failure text followed by a colon
                    // and the code; for example, code 3 appends ":3". A null response appends
                    // nothing.
                    Notice.notice(getActivity(), getString(R.string.get_fail)
                            + (providerRespMeta != null ? ":" + providerRespMeta.getCode() : ""));
                }
            }
        });
    }

    private void fragmentInit(ProviderMeta providerMeta) {
        // Looked up here rather than in onCreate, so the button stays unconfigured until the
        // provider has loaded.
        buttonPublish = (TextView) findViewById(R.id.bt_header_right);

        if (providerMeta ==null)return;
        List<ProviderDetailMeta> detailMetas = providerMeta.getDetail();
        // Each detailMetas.get(0) call is reached only after the null and size checks have passed,
        // because the conditions are combined with short-circuit ||.
        if (StringUtils.isBlank(providerMeta.getDescription()) ||//供应商描述为空
                (detailMetas == null || detailMetas.size() == 0) ||//供应商的地址为空
                StringUtils.isBlank(detailMetas.get(0).getLocation_latitude()) ||//纬度为空
                StringUtils.isBlank(detailMetas.get(0).getLocation_longitude()) ||//经度为空
                StringUtils.isBlank(detailMetas.get(0).getLocation_where()) ||//地域为空
                StringUtils.isBlank(detailMetas.get(0).getLocation_name()) ||//地区为空
                StringUtils.isBlank(detailMetas.get(0).getTelephone())//电话为空
                ) {

            tvTitle.setText("完善信息");
            // The callback runs when provider editing ends. If needGetData is true, it builds the
            // product editor and replaces the provider fragment with it.
            Fragment fragmentProvider = ServiceProviderEditFragment.newInstance(new ServiceProviderEditFragment.IHandleEditInfo() {
                @Override
                public void handle(boolean needGetData) {
                    if (needGetData) {
                        tvTitle.setText(R.string.create_service_product);
                        initProductFragment();
                        buttonPublish.setVisibility(View.VISIBLE);
                        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fl_laspe_container, fragment).commitAllowingStateLoss();
                    }
                }
            }, providerMeta);
            buttonPublish.setVisibility(View.GONE);
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // This uses add rather than replace because the container has nothing in it on this
            // path.
            fragmentTransaction.add(R.id.fl_laspe_container, fragmentProvider).commitAllowingStateLoss();
        } else {
            if (isFinishing()) return;
            tvTitle.setText(R.string.create_service_product);
            initProductFragment();
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            // After the activity is recreated, the container may already hold an editor. That one
            // is kept and the instance just built is dropped, so the restored editor's state
            // survives.
            Fragment restored = fragmentManager.findFragmentById(R.id.fl_laspe_container);
            if (restored instanceof ServiceProductEditFragment) {
                fragment = (ServiceProductEditFragment) restored;
                return;
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_laspe_container, fragment).commitAllowingStateLoss();
        }
    }

    private void initProductFragment() {
        Intent intent = getIntent();
        String categoryId = intent.getStringExtra(CATEGORY_ID);
        String categoryName = intent.getStringExtra(CATEGORY_NAME);
        String productMeta = intent.getStringExtra(PRODUCT_META);

        // The four request codes are passed in the order take-title, peek-title, take-content,
        // peek-content.
        fragment = ServiceProductEditFragment.newInstance(
                TAKE_PICTURE_FLAG_FOR_TITLE,
                PEEK_PICTURE_FLAG_FOR_TITLE,
                TAKE_PICTURE_FLAG_FOR_CONTENT,
                PEEK_PICTURE_FLAG_FOR_CONTENT);
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID, categoryId);
        bundle.putString(CATEGORY_NAME, categoryName);
        bundle.putString(PRODUCT_META, productMeta);
        // Carries the category id and name, or the product JSON, into the editor. Extras that were
        // never set are stored as null.
        fragment.setArguments(bundle);
        buttonPublish.setVisibility(View.VISIBLE);
        // The listener is attached only after fragment has been assigned, so onClick never sees a
        // null editor.
        buttonPublish.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's picture request codes are forwarded, and only once an editor exists.
        if ((requestCode == PEEK_PICTURE_FLAG_FOR_TITLE
                || requestCode == TAKE_PICTURE_FLAG_FOR_TITLE
                || requestCode == PEEK_PICTURE_FLAG_FOR_CONTENT
                || requestCode == TAKE_PICTURE_FLAG_FOR_CONTENT)
                && fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Publishing happens only while the editor is attached to this activity.
        if (v == buttonPublish && fragment.isAdded()) {
            fragment.postData(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
