/*
 * Handles broadcasts from the igexin PushManager SDK by switching on the integer stored under
 * "action" in the extras. Action 10001 carries a message: the receiver sends a feedback receipt
 * for its task and message ids, then hands the payload text to the application's notification
 * service. Action 10002 carries the client id, which is uploaded on a background AsyncTask and
 * saved with the current time when it differs from the last saved id or six hours have passed.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.igexin.sdk.PushManager;

import java.util.Calendar;

/**
 * 1. 消息数据 2. cid获取
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = "MessageBroadcastReceiver";

    MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication app = (ZhiyueApplication) context
                .getApplicationContext();
        return app.getNoticeServiceImpl();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        Bundle bundle = intent.getExtras();
        ZhiyueApplication app = (ZhiyueApplication) context
                .getApplicationContext();
        // Without extras there is no action to read, so the event is only reported as NULL_BUNDLE.
        if (bundle == null) {
            new UserClickCommiter(app).commitMessageNofity("unknown", "", UserClickCommiter.MessageProcessResult.NULL_BUNDLE);
            return;
        }
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
        Log.d(TAG, "packageName = " + packageName);

        // Called before the switch, so it runs for every broadcast with extras, including
        // unrecognised actions.
        app.stopUnusedPush();
        switch (bundle.getInt("action")) {

            // 获取到消息数据
            case 10001:
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                PushManager.getInstance().sendFeedbackMessage(
                        context, taskid, messageid, 90001);

                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decodes the bytes with the platform default charset.
                    String data = new String(payload);
                    Log.d(TAG, "Got Payload:" + data);

                    getNotifyService(context).start(
                            String.copyValueOf(data.toCharArray()));
                } else {
                    // A missing payload is reported as NULL_BUNDLE_PAYLOAD, which tells it apart
                    // from a missing bundle.
                    new UserClickCommiter(app).commitMessageNofity("unknown", "", UserClickCommiter.MessageProcessResult.NULL_BUNDLE_PAYLOAD);
                }

                break;

            // cid回调
            case 10002:

                String cid = bundle.getString("clientid");
                if (null != cid) {
                    Log.p(TAG, "c" + cid + "a");
                }
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long commitTime = app.getBaseUserSettings()
                        .getLastCidCommiteTime();
                // 每隔六个小时确认一次是否提交了
                long duration = 6 * 60 * 60 * 1000;
                app.getBaseUserSettings().getLastCid();
                // For example, the same cid committed five hours ago gives 18,000,000 ms, under
                // the 21,600,000 ms limit, so nothing is sent.
                if (!app.getBaseUserSettings().getLastCid().equals(cid)
                        || currentTime - commitTime > duration) {
                    commitClientId(app.getBaseZhiyueModel(), cid);
                    // Saved as soon as the upload is scheduled, not after it succeeds.
                    app.getBaseUserSettings().setLastCid(cid);
                    app.getBaseUserSettings().setLastCidCommiteTime(
                            currentTime);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交服务器绑定cid
     *
     * @param lastCid
     */
    private void commitClientId(final ZhiyueModel zhiyueModel, final String lastCid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    // Sends an empty string as the second argument, unlike the "1" used by the
                    // Baidu receiver.
                    zhiyueModel.commitToken(lastCid, "");
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }
}
