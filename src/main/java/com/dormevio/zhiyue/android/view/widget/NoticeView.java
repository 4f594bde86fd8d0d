/*
 * Inflates a layout whose notice section each user sees until they close it. showNotice hides the
 * section when that user's stored flag is already set. Otherwise it shows the section, and the
 * close button both hides it and stores the flag. A ten-second timer also hides it but stores
 * nothing, so the notice returns on the next call.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class NoticeView {

    Activity activity;
    ViewGroup noticeView;

    public NoticeView(Activity activity) {
        this.activity = activity;
        noticeView = (ViewGroup) View.inflate(activity, R.layout.layout_notice_view, null);
    }

    public void showNotice(ZhiyueApplication application) {
        final UserSettings userSettings = application.getUserSettings();
        final ZhiyueModel zhiyueModel = application.getZhiyueModel();
        // A true flag means this user already closed the notice.
        if (userSettings.getProductNotice(zhiyueModel.getUserId())) {
            noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
        } else {
            noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.VISIBLE);
            noticeView.findViewById(R.id.close_show_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
                    userSettings.setProductNotice(zhiyueModel.getUserId(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The Handler binds to the calling thread's looper, so showNotice must run on a thread
            // that has one, such as the main thread.
            Handler initHandler = new Handler();
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
                }
            }, 10 * 1000);
        }
    }

    public ViewGroup getView() {
        return noticeView;
    }

    public View getIdView() {
        // Looks the child up in the inflated layout on every call.
        return noticeView.findViewById(R.id.lay_headline);
    }
}
