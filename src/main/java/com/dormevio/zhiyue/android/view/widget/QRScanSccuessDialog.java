/*
 * Dialog shown after a service order's QR code is scanned, offering two ways on: the evaluate
 * button starts the evaluation screen for a result with the caller's request code, while the other
 * button and the base image open the user's order list. Each choice dismisses the dialog and
 * finishes the host activity.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMeta;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceEvaluteActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderListActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class QRScanSccuessDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private OrderDetailDataMeta meta;
    private int request_evaluate;

    /**
     * meta and request_evaluate are kept only to pass on to the evaluation activity.
     */
    public QRScanSccuessDialog(Activity context, OrderDetailDataMeta meta, int request_evaluate) {
        super(context, R.style.signin_dialog);
        this.activity = context;
        this.meta = meta;
        this.request_evaluate = request_evaluate;
        View dialogContent = View.inflate(context, R.layout.dialog_qr_success, null);
        dialogContent.findViewById(R.id.tv_dqs_after).setOnClickListener(this);
        dialogContent.findViewById(R.id.tv_dqs_evaluate).setOnClickListener(this);
        dialogContent.findViewById(R.id.iv_dqs_base).setOnClickListener(this);
        setContentView(dialogContent);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The after-button and the image share one branch; the trace calls bracket every click,
        // including unmatched ids.
        switch (v.getId()) {
            case R.id.tv_dqs_evaluate:
                ServiceEvaluteActivity.startForResult(activity, meta, request_evaluate);
                dismiss();
                activity.finish();
                break;
            case R.id.tv_dqs_after:
            case R.id.iv_dqs_base:
                ServiceOrderListActivity.start(activity, "order_service_type_my_order_");
                dismiss();
                activity.finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
