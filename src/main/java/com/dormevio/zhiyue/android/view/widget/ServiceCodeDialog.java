/*
 * Wraps a SafeDialog that shows the service-code layout full screen; each show() inflates fresh
 * content, wires the cancel button to dismiss, and disables closing by an outside tap.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ServiceCodeDialog {
    private Activity activity;
    private SafeDialog dialog;
    public ServiceCodeDialog(Activity activity) {
        this.activity = activity;
        // The dialog is created once per wrapper, so repeated show() calls reuse the same window
        // but replace its content view.
        dialog = new SafeDialog(activity,R.style.signin_dialog);
    }
    public void show() {
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View dialogContent = View.inflate(activity, R.layout.dialog_service_code,null);
        dialogContent.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialog.setContentView(dialogContent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
