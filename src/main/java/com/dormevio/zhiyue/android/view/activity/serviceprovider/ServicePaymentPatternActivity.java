/*
 * Shows the payment-method screen for a service order. It reads the order id from the intent, sets
 * up the header, and passes the order id and the service-order type to the inherited init, which
 * runs the payment flow. The base class then reports back through payedSuccess or payedFailed. On
 * success it opens the pay result page, sets RESULT_OK so a caller that used startForResult learns
 * the outcome, and closes. On failure it shows the message and stays open.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.view.activity.pay.PayFrameActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ServicePaymentPatternActivity extends PayFrameActivity {

    private final static String ORDER_ID = "orderId";
    private final static String PAYMENT = "payment";

    String orderId;

    public static void start(Activity activity, String orderId, String payment) {
        Intent intent = new Intent(activity, ServicePaymentPatternActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(PAYMENT, payment);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String orderId, String payment, int requestCode) {
        Intent intent = new Intent(activity, ServicePaymentPatternActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(PAYMENT, payment);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_pattern);
        initSlidingMenu(false);

        orderId = getIntent().getStringExtra(ORDER_ID);

        initHeader();

        // The order type is sent as the ordinal of SERVICE_ORDER turned into a string, so
        // reordering that enum would change the value sent. The third argument is passed as null.
        init(orderId, String.valueOf(OrderPayParams.OrderType.SERVICE_ORDER.ordinal()), null);
    }

    private void initHeader() {
        ((TextView) findViewById(R.id.header_title)).setText(R.string.payment_type);
        findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void payedFailed(String errMsg, String orderId) {
        // Only shows the error. The screen stays open and no result is set.
        notice(errMsg);
    }

    @Override
    protected void payedSuccess(String orderId) {
        // Uses the order id read from the intent, not the id passed in by the base class.
        ServicePayResultActivity.start(getActivity(), this.orderId);
        // The result is set before finish, so it is delivered to a caller that used
        // startForResult.
        setResult(RESULT_OK);
        finish();
    }
}
