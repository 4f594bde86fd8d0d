/*
 * Wires a header's two buttons to an activity. The clear button opens a confirmation dialog and,
 * on confirm, notifies the registered OnConfirmClearListener. The close button finishes the
 * activity. The listener field is read only when confirm is pressed, so it may be set after
 * construction. If it was never set, confirming has no effect. The setter returns this for
 * chaining.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class HeaderController {

    private OnConfirmClearListener onConfirmClearListener;

    public HeaderController(final Activity activity, Button clearButton,
                            Button closeButton) {
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The dialog has an empty message and uses the OK string for its confirm button.
                // Nothing is cleared until the callback below fires.
                CuttDialog.createConfirmDialog(activity, (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE), activity.getString(R.string.alert_dialog_clear),
                        "", activity.getString(R.string.btn_ok), true,
                        new CuttDialog.ConfirmCallback() {

                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                // The field is read at confirm time, not captured when the button
                                // is wired.
                                if (onConfirmClearListener != null)
                                    onConfirmClearListener.onConfirmClear();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                activity.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public HeaderController setOnConfirmClearListener(
            OnConfirmClearListener onConfirmClearListener) {
        this.onConfirmClearListener = onConfirmClearListener;
        return this;
    }

    public static interface OnConfirmClearListener {
        void onConfirmClear();
    }

}
