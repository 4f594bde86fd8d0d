/*
 * Shows a full-window dialog with cancel and share buttons. Both buttons dismiss it, and share
 * then calls CallBack.onShare when a callback was supplied. Tapping outside the dialog also closes
 * it, without calling onShare.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class OrderShareDiscountDialog
{
    final Activity activity;
    final SafeDialog dialog;
    final CallBack callBack;

    public OrderShareDiscountDialog(Activity activity, CallBack callBack)
    {
        this.activity = activity;
        // The dialog is created once here. Each show call inflates a fresh view and sets it as the
        // content.
        this.dialog = new SafeDialog(activity, R.style.signin_dialog);
        this.callBack = callBack;
    }

    public void show()
    {
        // The dialog fills the window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(activity, R.layout.dialog_order_share_discount, null);
        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Dismissal comes first, so the dialog is already closed when onShare runs.
                dismiss();

                if (callBack != null)
                    callBack.onShare();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }


    /**
     * onShare is called only from the share button, never on cancel or an outside tap.
     */
    public interface CallBack
    {
        void onShare();
    }
}
