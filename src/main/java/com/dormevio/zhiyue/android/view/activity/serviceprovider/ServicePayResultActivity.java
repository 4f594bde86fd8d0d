/*
 * Shows the outcome page for a service order after payment or order creation. It is launched with
 * an order id and an optional origin marker. It loads the order detail in the background, fills in
 * the customer, address, provider phone, comment, order number, pay date and service method, and
 * draws a QR code from the order's QR text. The generated bitmap is kept in a field so the save
 * button can write it as a PNG named after the order id, and it is recycled in onDestroy. One
 * onClick handles all taps: the service-code help dialog, the order detail page, the entry screen
 * for another order, and saving.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.enumType.MallEnumType;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.widget.ServiceCodeDialog;
import com.google.zxing.WriterException;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

public class ServicePayResultActivity extends FrameActivity implements View.OnClickListener {

    /**
     * Intent extra key for the order id. It is private, so callers must go through one of the
     * start methods.
     */
    private final static String KEY_ORDER_ID = "orderId";
    /**
     * Optional origin marker. When its value equals KEY_FROM_CREATE_ORDER, onCreate replaces the
     * success headline text.
     */
    public final static String KEY_FROM = "key_from";
    public final static String KEY_FROM_CREATE_ORDER = "key_from_create_order";
    private TextView tvOrderNum;
    private TextView tvCustomerNameAndTel;
    private TextView tvCustomerMsg;
    private TextView tvServiceMethod;
    private TextView tvPayDate;
    private TextView tvServiceAddr;
    private TextView tvProviderTel;
    private TextView tvServiceCodeExp;

    /**
     * Background helper created in onCreate and used once, to load the order detail.
     */
    private ServiceAccountAsync task;

    private ZhiyueApplication zhiyueApplication;
    private ZhiyueModel zhiyueModel;

    private String orderId;
    // 二维码
    private ImageView ivServiceQrCode;
    // 保存二维码图片
    private TextView btnSaveQrCode;
    /**
     * Set only after QR generation succeeds, so it stays null otherwise. Saving reads it, and
     * onDestroy recycles it.
     */
    private Bitmap qrBitmap;

    /**
     * Null when the activity was opened through the two-argument start, because no KEY_FROM extra
     * is put.
     */
    private String type;

    /**
     * Launches without an origin marker, so the layout's default success headline is kept.
     */
    public static void start(Activity activity, String orderId) {
        Intent intent = new Intent(activity, ServicePayResultActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String orderId, String type) {
        Intent intent = new Intent(activity, ServicePayResultActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        intent.putExtra(KEY_FROM, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_pay_result);

        initSlidingMenu(false);

        type = getIntent().getStringExtra(KEY_FROM);
        // Calling equals on the constant means a null type simply fails the test instead of
        // throwing.
        if (KEY_FROM_CREATE_ORDER.equals(type)){
            TextView tv = (TextView) findViewById(R.id.tv_success);
            tv.setText("提交成功");
        }
        zhiyueApplication = (ZhiyueApplication) getActivity().getApplication();
        zhiyueModel = zhiyueApplication.getZhiyueModel();

        task = new ServiceAccountAsync(zhiyueApplication);

        orderId = getIntent().getStringExtra(KEY_ORDER_ID);

        initTitle();

        // Must run before initOrderDetail, because the load callback's onBegin already touches
        // btnSaveQrCode.
        initView();

        initOrderDetail(orderId);
    }

    private void initOrderDetail(String orderId) {

        // onBegin shows the header spinner and hides the save button. handle hides the spinner
        // again, and the save button becomes visible only for a successful response that carries
        // data.
        task.getOrder(orderId, new GenericAsyncTask.Callback<OrderDetailMeta>() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                btnSaveQrCode.setVisibility(View.GONE);
            }

            @Override
            public void handle(Exception e, OrderDetailMeta result, int newCount) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);

                // A thrown error and an empty response are treated the same: a generic failure
                // notice is shown and nothing is filled in.
                if (null != e || null == result) {
                    notice("加载数据失败");
                    btnSaveQrCode.setVisibility(View.GONE);
                    return;
                }

                switch (result.getCode()) {
                    // Code 0 means success. If the data is null, no notice is shown and the fields
                    // keep their layout defaults.
                    case 0:
                        if (null != result.getData()) {
                            btnSaveQrCode.setVisibility(View.VISIBLE);
                            generateQrCode(result.getData().getQr_code_info());
                            setOrderDetail(result.getData());
                        }
                        break;
                    // Any non-zero code shows the server's message when it is not blank, and
                    // otherwise the generic failure text.
                    default:
                        btnSaveQrCode.setVisibility(View.GONE);
                        if (StringUtils.isNotBlank(result.getMessage())) {
                            notice(result.getMessage());
                        } else {
                            notice("加载数据失败");
                        }
                        break;
                }
            }
        });
    }


    /**
     * If the QR text is blank, only the button label changes and no click listener is attached, so
     * tapping the button does nothing.
     */
    private void generateQrCode(String qrCodeInfo) {
        if (!StringUtils.isNotBlank(qrCodeInfo)) {
            btnSaveQrCode.setText("二维码生成中，可到详情页查看");
            return;
        }
        Bitmap bitmap = null;
        try {
            // The side length is 80 dp converted to pixels. For example, a density of 2.0 gives a
            // 160 by 160 pixel bitmap.
            int size = (int) (((ZhiyueApplication) this.getApplication()).getSystemManager().getDisplayMetrics().density * 80);
            bitmap = ImageUtils.create2DCode(qrCodeInfo, size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        } finally {
            if (bitmap == null) {
                btnSaveQrCode.setText("二维码生成中，可到详情页查看");
            } else {
                ivServiceQrCode.setImageBitmap(bitmap);
                setQrBitmap(bitmap);
                // This is the only place the save button gets its listener, so saving is possible
                // only after a bitmap exists.
                btnSaveQrCode.setOnClickListener(this);
            }
        }

    }

    /**
     * Writes to the root of external storage and overwrites any file with the same name. An
     * exception only prints a stack trace, with no notice, while a null bitmap shows the failure
     * notice.
     */
    private void saveToSDCard(String fileName, Bitmap bitmap) {
        if (null != bitmap) {
            try {
                File saveFile = new File(Environment.getExternalStorageDirectory(), fileName);
                FileOutputStream fos = new FileOutputStream(saveFile);
                fos.write(Bitmap2Bytes(bitmap));
                fos.close();
                notice("保存成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notice("保存失败");
        }
    }

    private byte[] Bitmap2Bytes(Bitmap m) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        m.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    /**
     * Each line is a string resource used as a format pattern. The provider phone and the service
     * method both come from the first product in the order.
     */
    private void setOrderDetail(OrderDetailDataMeta detailData) {
        tvCustomerNameAndTel.setText(String.format(getString(R.string.service_customer_info), detailData.getShipping_fullname(), detailData.getShipping_telephone()));
        tvServiceAddr.setText(String.format(getString(R.string.service_addr_info), detailData.getShipping_address()));
        tvProviderTel.setText(String.format(getString(R.string.provider_tel_info), detailData.getProducts().get(0).getTelephone()));
        tvCustomerMsg.setText(String.format(getString(R.string.customer_comment_info), detailData.getComment()));
        tvOrderNum.setText(String.format(getString(R.string.service_order_info), detailData.getOrder_id()));

        // Finds the first history entry whose status is WAIT_SERVICE and shows its date as the pay
        // date. tvPayDate is made visible only when that date is not blank. The loop stops at that
        // first match even when its date is blank.
        List<OrderDetailDataMeta> histories = detailData.getHistories();
        if (histories != null && histories.size() > 0) {
            for (OrderDetailDataMeta data : histories) {
                if (data.getOrder_status_id() == MallEnumType.OrderStatus.WAIT_SERVICE
                        .getValue()) {
                    if (StringUtils.isNotBlank(data.getDate_added())) {
                        tvPayDate.setText(String.format(getString(R.string.pay_date), data.getDate_added()));
                        tvPayDate.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        // A value of 1 shows the "to customer" method and 2 shows the "to provider" method. Any
        // other value leaves the layout's text unchanged.
        switch (detailData.getProducts().get(0).getCome_to_provider()) {
            case 1:
                tvServiceMethod.setText(R.string.service_method_to_customer);
                break;
            case 2:
                tvServiceMethod.setText(R.string.service_method_to_provider);
                break;
            default:
                break;
        }
    }

    private void initView() {
        tvServiceCodeExp = (TextView) findViewById(R.id.tv_service_code_ask);
        tvCustomerNameAndTel = (TextView) findViewById(R.id.tv_customer_name_and_tel);
        tvServiceAddr = (TextView) findViewById(R.id.tv_service_addr);
        tvProviderTel = (TextView) findViewById(R.id.tv_provider_tel);
        tvServiceMethod = (TextView) findViewById(R.id.tv_service_method);
        tvCustomerMsg = (TextView) findViewById(R.id.tv_customer_msg);
        tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
        tvPayDate = (TextView) findViewById(R.id.tv_pay_date);
        // These two buttons are local variables because only their listeners are needed. The save
        // button's listener is attached later, in generateQrCode.
        TextView btnOrderDetail = (TextView) findViewById(R.id.btn_order_detail);
        TextView btnOtherOrder = (TextView) findViewById(R.id.btn_other);
        btnSaveQrCode = (TextView) findViewById(R.id.btn_save_qrcode);
        ivServiceQrCode = (ImageView) findViewById(R.id.iv_service_qrcode);

        btnOrderDetail.setOnClickListener(this);
        btnOtherOrder.setOnClickListener(this);
        tvServiceCodeExp.setOnClickListener(this);
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.header_title)).setText(null);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Dispatches by view id, between the tracing enter and exit calls.
        switch (v.getId()) {
            case R.id.tv_service_code_ask:
                ServiceCodeDialog dialog = new ServiceCodeDialog(getActivity());
                dialog.show();
                break;
            case R.id.btn_order_detail:
                ServiceOrderDetailActivity.start(getActivity(), orderId);
                break;
            case R.id.btn_other:
                // Opens the service entry screen for a result, using the navigation request code.
                ServiceSplashActivity.startForResult(getActivity(), FixNavActivity.REQUEST_LOGIN_FOR_SERVICE);
                break;
            case R.id.btn_save_qrcode:
                // The file name is the order id plus ".png". For example, order "1024" is saved as
                // "1024.png".
                saveToSDCard(orderId + ".png", getQrBitmap());
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the QR bitmap's pixel memory when the screen is destroyed.
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
    }
}
