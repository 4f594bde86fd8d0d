/*
 * Shows a dialog of option rows with a cancel button, docked at the bottom, built fresh on each
 * call and keeping no state. One row is added for each non-null OptionMeta, carrying its name as
 * text and its tag on the TextView. Tapping a row passes that TextView to the callback and then
 * dismisses the dialog. Tapping cancel, the preview area or outside the dialog only dismisses it.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 底部停靠式模拟ios对话框
 *
 * @see #createOptionDialog(Context, List, DoActionActivityCallback)
 */
public class ImitateIOSOptionDialog {
    public static void createOptionDialog(final Context context, List<OptionMeta> list, final DoActionActivityCallback callback) {
        View v = View.inflate(context, R.layout.dialog_option_bottom, null);
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        LinearLayout root_lay_option = (LinearLayout) v.findViewById(R.id.lay_root_options);
        // A null or empty list gives a dialog with only the cancel button.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                OptionMeta om = list.get(i);
                // Null entries are skipped and get no row.
                if (om == null)
                    continue;
                final View item = View.inflate(context, R.layout.dialog_option_bottom_tv_item, null);
                ((TextView) item.findViewById(R.id.name)).setText(om.getName());
                ((TextView) item.findViewById(R.id.name)).setTag(om.getTag());
                // Only the last list entry hides its divider. If that entry is null, every shown
                // row keeps its divider.
                if (i == (list.size() - 1))
                    item.findViewById(R.id.line).setVisibility(View.INVISIBLE);

                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The callback gets the name TextView, so it can tell options apart by
                        // getTag. With a null callback the tap only dismisses.
                        if (callback != null)
                            callback.onBackActivityDo((TextView) item.findViewById(R.id.name));
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                root_lay_option.addView(item);
            }
        }
        TextView btnCancel = (TextView) v.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        // Tapping the lay_preview area dismisses the dialog, the same as cancel.
        v.findViewById(R.id.lay_preview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // When given an Activity, the content is stretched to at least the display size so it
        // covers the screen. Other contexts keep the layout's own size.
        if (context instanceof Activity) {
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay();
            v.setMinimumHeight(d.getHeight());
            v.setMinimumWidth(d.getWidth());
        }
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Receives the chosen row's TextView, which holds the option's name and tag.
     */
    public interface DoActionActivityCallback {
        void onBackActivityDo(View view);
    }
}
