/*
 * Takes an existing order through payment on top of PayFrameActivity. The static starters pack the
 * order id, display flags, good id and pay info into an Intent, and onCreate reads them back and
 * passes the order id, order type and pay info to the base class through init. The base class then
 * reports the outcome through payedSuccess, payedFailed and payedFailedFromMethod. When the screen
 * is opened with the confirm flag, these write action ids into the app-wide data statistic object
 * and send logs. Leaving through the back key or the header button asks first, and finish reports
 * RESULT_OK only after a successful payment.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoDataMeta;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.pay.PayFrameActivity;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class OrderPayActivity extends PayFrameActivity {

    public static final String ORDER_PAY_INFO = "order_pay_info";
    public static final String ORDER_ORDER_CONFIRM = "order_order_confirm";
    public static final String ORDER_ORDER_META = "order_order_meta";
    static final String ITEM_IS_SHARE_DISCOUNT = "ITEM_IS_SHARE_DISCOUNT";
    static final String ORDERID = "ORDERID";
    static final String SHOW_ORDER_DETAIL = "SHOW_ORDER_DETAIL";
    /**
     * Set only in payedSuccess and read by finish to decide whether the caller gets RESULT_OK.
     */
    boolean paySuccess;

    private boolean isConfirm;

    /**
     * Same as the full overload with showOrderDetail fixed to false.
     */
    public static void startForResult(Activity activity, String orderId, boolean fromShareDiscount, int requestCode, String goodId, boolean orderConfirm, PayInfoDataMeta payInfoDataMeta) {
        OrderPayActivity.startForResult(activity, orderId, fromShareDiscount, false, requestCode,goodId,orderConfirm,payInfoDataMeta);
    }


    /**
     * The caller gets RESULT_OK in onActivityResult for requestCode only when payment succeeded;
     * otherwise it sees the default cancelled result.
     */
    public static void startForResult(Activity activity, String orderId, boolean fromShareDiscount, boolean showOrderDetail, int requestCode, String goodId, boolean orderConfirm, PayInfoDataMeta payInfoDataMeta) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.putExtra(ORDERID, orderId);
        intent.putExtra(ITEM_IS_SHARE_DISCOUNT, fromShareDiscount);
        intent.putExtra(SHOW_ORDER_DETAIL, showOrderDetail);
        intent.putExtra(ORDER_ORDER_META, goodId);
        intent.putExtra(ORDER_ORDER_CONFIRM,orderConfirm);
        // onCreate reads this back with getSerializableExtra and a cast, so the pay info must be
        // Serializable.
        intent.putExtra(ORDER_PAY_INFO,payInfoDataMeta);
        activity.startActivityForResult(intent, requestCode);
    }

    String orderId;
    boolean isShareDiscount;
    boolean showOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_custormer_pay_online_channel_select);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.pay_order_custormer_pay_order);

        initSlidingMenu(true);

        // Absent boolean extras default to false; an absent order id leaves orderId null.
        isConfirm = getIntent().getBooleanExtra(ORDER_ORDER_CONFIRM,false);
        orderId = getIntent().getStringExtra(ORDERID);
        isShareDiscount = getIntent().getBooleanExtra(ITEM_IS_SHARE_DISCOUNT, false);
        showOrderDetail = getIntent().getBooleanExtra(SHOW_ORDER_DETAIL, false);

        PayInfoDataMeta payInfoDataMeta = (PayInfoDataMeta) getIntent().getSerializableExtra(ORDER_PAY_INFO);

        // The order type is sent as the enum position in text form, so reordering OrderType
        // changes the value passed.
        init(orderId, String.valueOf(OrderPayParams.OrderType.OLD_ORDER.ordinal()),payInfoDataMeta);
    }

    @Override
    protected boolean staticPayOperation() {
        // Hands the confirm flag read in onCreate to the base class.
        return isConfirm;
    }

    @Override
    protected void payedFailedFromMethod(String errMsg, String payCb) {
        // Base handling always runs first; only callback codes 101 and 102 add a pay log, and the
        // two branches differ only in the code they log.
        super.payedFailedFromMethod(errMsg, payCb);

        if(StringUtils.equals("101",payCb)){
            Intent intent = getIntent();
            if(intent != null){
                // Overwrites the shared goodId, which the statistic calls in payedFailed and
                // payedSuccess later read.
                ZhiyueApplication.instance.getDataStatistic().goodId = intent.getStringExtra(ORDER_ORDER_META);
                StatisticalUtil.collectPayLog("1","101",errMsg,ZhiyueApplication.instance.getDataStatistic().goodId);
            }
        }else if(StringUtils.equals("102",payCb)){
            Intent intent = getIntent();
            if(intent != null){
                ZhiyueApplication.instance.getDataStatistic().goodId = intent.getStringExtra(ORDER_ORDER_META);
                StatisticalUtil.collectPayLog("1","102",errMsg,ZhiyueApplication.instance.getDataStatistic().goodId);
            }
        }
    }

    @Override
    protected void payedFailed(String errMsg, String callback) {
        // Failure is logged as action 15 and success as action 14, only for confirm launches;
        // serialNum and entranceId come from whatever the shared statistic object already holds.
        if(isConfirm){
            ZhiyueApplication.instance.getDataStatistic().actionId = "15";
            StatisticalUtil.collectGoodsEntrance("1",ZhiyueApplication.instance.getDataStatistic().serialNum,
                    ZhiyueApplication.instance.getDataStatistic().entranceId,
                    ZhiyueApplication.instance.getDataStatistic().goodId,
                    ZhiyueApplication.instance.getDataStatistic().actionId);
        }

        // The cancel button finishes without paySuccess, so the caller gets no RESULT_OK.
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_payed_failed), getString(R.string.pay_failed_reason) + ":" + errMsg, getString(R.string.pay_retry),
                getString(R.string.btn_cancel), false, new CuttDialog.ConfirmCallback() {

            @Override
            public void onClick(View v) {
                // retry: only closes the dialog so another channel can be chosen
            }
        }, new CuttDialog.ConfirmCallback() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void payedSuccess(String callback) {
        // Set before the dialog so that the finish triggered from it sends RESULT_OK.
        paySuccess = true;
        if(isConfirm){
            ZhiyueApplication.instance.getDataStatistic().actionId = "14";
            StatisticalUtil.collectGoodsEntrance("1",ZhiyueApplication.instance.getDataStatistic().serialNum,
                    ZhiyueApplication.instance.getDataStatistic().entranceId,
                    ZhiyueApplication.instance.getDataStatistic().goodId,
                    ZhiyueApplication.instance.getDataStatistic().actionId);
        }


        // The only button closes the screen, which also opens order detail when requested.
        CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_payed_success), "", getString(R.string.btn_ok), false, false,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void btnActionHeaderLeft(View v) {
		// Only the confirm button acts; the cancel side has no callback and just leaves the user
		// on the screen.
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_cancel), "", getString(R.string.pay_cancel_confirm), getString(R.string.btn_cancel),
				false, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is intercepted; returning true stops the system from
        // closing the screen directly, and every other key goes to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_cancel), "", getString(R.string.pay_cancel_confirm),
                    getString(R.string.btn_cancel), false, new CuttDialog.ConfirmCallback() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish so it is delivered to the caller.
        if (paySuccess) {
            setResult(RESULT_OK);
        }
        super.finish();
        // Order detail is started from this activity after it has begun finishing, with source "1"
        // and the share-discount flag passed through.
        if (showOrderDetail) {
            OrderPlacedDetailActivity.start(getActivity(), orderId, "1", isShareDiscount);
        }
    }
}
