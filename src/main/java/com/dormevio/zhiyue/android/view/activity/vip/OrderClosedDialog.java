/*
 * Shows a full-screen dialog for closing an order, but only after the list of cancel reasons has
 * been fetched asynchronously and found non-empty. The dialog then builds one radio button per
 * reason and wires up the message box, the commit button and the close button. Pressing commit
 * reads the checked reason and the trimmed shop message into fields, shows a loading dialog and
 * sends the cancel request, and ApplyOrderCallback handles the result. On success the user gets a
 * notice, the optional CloseCallback runs and the dialog is dismissed; on failure the commit
 * button is re-enabled so the user can retry. The root view and loadingDialog are shared by the
 * click handler and that callback, so the callback relies on show() having built root and on
 * commit having created loadingDialog.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 关闭订单的对话框
 */
public class OrderClosedDialog {
    public static final String SHOP_MESSAGE = "SHOP_MESSAGE";
    /**
     * Created once in the constructor and reused; it has no content until the reasons request
     * succeeds inside show().
     */
    final SafeDialog dialog;
    final Activity activity;
    OrderOrderMeta meta;
    View root;
    /**
     * Set from the checked button on each commit press and sent with the cancel request.
     */
    String reason;
    /**
     * Trimmed text of the message box, refreshed on each commit press.
     */
    String message;
    RadioGroup reasonGroup;
    Dialog loadingDialog;
    /**
     * Null when built with the two-argument constructor, in which case success only shows a notice
     * and dismisses.
     */
    CloseCallback callback;
    /**
     * Reason texts from the server; the button at index i has view id i.
     */
    List<String> reasons;

    public OrderClosedDialog(Activity context, OrderOrderMeta meta, CloseCallback closeCallback) {
        // Delegates so the dialog is created the same way, then records the callback that runs
        // after a successful close.
        this(context, meta);
        this.callback = closeCallback;
    }

    public OrderClosedDialog(Activity context, OrderOrderMeta meta) {
        this.activity = context;
        this.meta = meta;
        dialog = new SafeDialog(context, R.style.signin_dialog);
    }

    /**
     * 显示关闭订单的dialog
     */
    public void show() {
        // Nothing appears until the reasons request returns, because the dialog is shown only from
        // its callback; exceptions thrown while starting the request are printed and swallowed.
        try {
            new OrderAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel())
                    .getCancelReasons(new GenericAsyncTask.Callback<List<String>>() {

                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void handle(Exception error, List<String> result, int newCount) {
                            // An empty list is treated like an error, so the user is asked to
                            // retry and no dialog is built, since the form needs at least one
                            // option to preselect.
                            if (error != null || result == null || result.size() == 0) {
                                Notice.notice(activity, "获取关闭理由失败,请重试");
                                return;
                            }

                            // The window is stretched to fill the screen before the content is
                            // attached.
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            root = View.inflate(activity, R.layout.dialog_order_close, null);
                            final EditText shopMessages = (EditText) root
                                    .findViewById(R.id.order_to_customer_message);

                            final TextView count = (TextView) root.findViewById(R.id.text_appeal_reasion_hint);
                            // The counter starts at zero out of the 100-character limit applied by
                            // addTextCountUpdater below.
                            count.setText(0 + "/100");
                            reasons = result;
                            reasonGroup = ((RadioGroup) root.findViewById(R.id.colsed_reason));
                            // Each reason gets a button whose id equals its index, so three
                            // reasons give ids 0, 1 and 2; the first is checked so that some
                            // reason is selected on commit.
                            for (int i = 0; i < reasons.size(); i++) {
                                RadioButton rb = new RadioButton(activity);
                                // The button is added before its layout params are read at the end
                                // of the loop, because getLayoutParams() returns the params that
                                // the group assigns on addView.
                                reasonGroup.addView(rb);
                                String reason = reasons.get(i);
                                rb.setText(reason);
                                rb.setBackgroundDrawable(null);
                                rb.setId(i);
                                if (i == 0) {
                                    reasonGroup.check(rb.getId());
                                }
                                // The default radio circle is hidden, and the checked state is
                                // shown instead by a left compound drawable of 25 dp with 10 dp
                                // padding to the text.
                                rb.setButtonDrawable(android.R.color.transparent);
                                rb.setCompoundDrawablePadding(dipToPixels(10));
                                rb.setBackgroundResource(activity.getResources().getColor(R.color.transparent));
                                Drawable drawable = activity.getResources().getDrawable(
                                        R.drawable.bg_radiogroup_dialog_order_close);
                                // setCompoundDrawables uses the bounds already set on the
                                // drawable, so they are set here explicitly.
                                drawable.setBounds(0, 0, dipToPixels(25), dipToPixels(25));
                                rb.setCompoundDrawables(drawable, null, null, null);
                                rb.setTextSize(14);
                                rb.setTextColor(activity.getResources().getColor(R.color.iOS7_a));
                                rb.getLayoutParams().height = dipToPixels(40);

                                // Any touch-down in the dialog hides the keyboard, and returning
                                // false lets the touch carry on to child views.
                                root.findViewById(R.id.dialog_order_close).setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            ViewUtils.hideSoftInputMode(v,
                                                    activity.getApplicationContext(), true);
                                        }
                                        return false;
                                    }
                                });

                                ViewUtils.addTextCountUpdater(shopMessages, count, 100, activity);

                                root.findViewById(R.id.close_reason_commit).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        // Scans every child for the checked button; if none is
                                        // checked, the reason kept from an earlier press is sent.
                                        for (int i = 0; i < reasonGroup.getChildCount(); i++) {
                                            RadioButton ra = (RadioButton) reasonGroup.getChildAt(i);
                                            if (ra.isChecked()) {
                                                OrderClosedDialog.this.reason = ra.getText().toString();
                                            }
                                        }
                                        OrderClosedDialog.this.message = shopMessages.getText().toString().trim();
                                        // The loading dialog made here is dismissed in
                                        // ApplyOrderCallback.handle, which assumes this call ran
                                        // first.
                                        showLoadingDialog(R.string.order_dealing_refund_text);
                                        new OrderAsyncTask(((ZhiyueApplication) activity.getApplication())
                                                .getZhiyueModel()).orderCancel(meta.getOrderId(),
                                                OrderClosedDialog.this.reason, OrderClosedDialog.this.message,
                                                new ApplyOrderCallback(R.string.order_cancel_success_text));
                                        NBSEventTraceEngine.onClickEventExit();
                                    }

                                });
                                root.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        dialog.dismiss();
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                                dialog.setContentView(root);
                                // Tapping outside closes the dialog without cancelling the order.
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; for example, 25 dp
     * at density 2.0 gives 50 px and 10 dp at 1.5 gives 15 px.
     */
    private int dipToPixels(int dip) {
        Resources r = activity.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }

    private void showLoadingDialog(int message) {
        // Each call replaces the field, so only the most recent loading dialog can be dismissed.
        loadingDialog = CuttDialog.createLoadingDialog(activity, activity.getLayoutInflater(),
                message);
        loadingDialog.show();
    }

    /**
     * Handles the result of the cancel request using the outer root, loadingDialog and callback.
     */
    class ApplyOrderCallback implements GenericAsyncTask.Callback<ActionMessage> {

        int noticeText;

        public ApplyOrderCallback(int noticeText) {
            this.noticeText = noticeText;
        }

        @Override
        public void onBegin() {
            // Commit is disabled while the request runs so that repeated presses cannot send
            // duplicate cancels.
            root.findViewById(R.id.close_reason_commit).setEnabled(false);
        }

        @Override
        public void handle(Exception error, ActionMessage result, int newCount) {
            loadingDialog.dismiss();
            // A non-zero code counts as failure even without an exception; the notice joins the
            // generic error text with whichever of the exception message and the server message
            // exist.
            if (error != null || result == null || result.getCode() != 0) {
                root.findViewById(R.id.close_reason_commit).setEnabled(true);
                Notice.notice(
                        activity,
                        activity.getString(R.string.exception)
                                + ":"
                                + (error != null ? error.getMessage() : "")
                                + (result != null ? result.getMessage() : ""));
                return;
            }

            // On success the caller is notified before this dialog is dismissed.
            Notice.notice(activity, R.string.order_canceled_success_text);
            if (callback != null) {
                callback.onClosed();
            }
            dismiss();
        }
    }

    /**
     * Implemented by the caller to react once an order has been closed; it runs only on success.
     */
    public interface CloseCallback {
        void onClosed();
    }


}
