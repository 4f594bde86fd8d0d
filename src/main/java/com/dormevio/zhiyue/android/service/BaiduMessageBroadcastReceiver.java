/*
 * Receives push callbacks from the Baidu Frontia SDK: it reports the bound channel and user ids to
 * the server and routes incoming messages. onBind joins the two ids and compares the result with
 * the last id saved in the base user settings. Only when the id changed or six hours have passed
 * does commitClientId upload it on a background AsyncTask, after which the id and time are stored.
 * onMessage parses the JSON into a PushVO, passes the raw text to the application's notification
 * service when the app is in charge of the message's pid, and otherwise records the message as
 * ignored. The tag, list and click callbacks do nothing.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;

import java.util.Calendar;
import java.util.List;

public class BaiduMessageBroadcastReceiver extends FrontiaPushMessageReceiver {

    private final static String TAG = "BaiduZhiyuePushReceiver";
    private final static String SPLITTER_TEXT = "@**@";

    /**
     * Casts the application context to ZhiyueApplication to reach the shared notification service,
     * so it assumes that application class is in use.
     */
    MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication app = (ZhiyueApplication) context
                .getApplicationContext();
        return app.getNoticeServiceImpl();
    }

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // A nonzero error code means the bind failed, so nothing is uploaded or saved.
        if (errorCode == 0) {
            ZhiyueApplication app = (ZhiyueApplication) context
                    .getApplicationContext();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long commitTime = app.getBaseUserSettings()
                    .getLastBaiduCidCommiteTime();
            // 每隔六个小时确认一次是否提交了
            long duration = 6 * 60 * 60 * 1000;
            String curCid = channelId + SPLITTER_TEXT + userId;
            if (null != curCid) {
                Log.p(TAG, "c" + curCid + "a");
            }
            // The id is re-sent when it differs from the saved one or when more than 21,600,000 ms
            // (6 × 60 × 60 × 1000) have passed; an unchanged id last committed seven hours ago is
            // sent again.
            if (!app.getBaseUserSettings().getLastBaiduCid().equals(curCid)
                    || currentTime - commitTime > duration) {
                // 提交服务器绑定cid
                commitClientId(app.getZhiyueModel(), curCid);
                // Saved as soon as the upload is scheduled, not when it completes, so the next
                // attempt waits for a new id or the six-hour window.
                app.getBaseUserSettings().setLastBaiduCid(curCid);
                app.getBaseUserSettings().setLastBaiduCidCommiteTime(currentTime);
            }
        }

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        final ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        // Blank messages are skipped entirely, including the stopUnusedPush call below.
        if (StringUtils.isNotBlank(message)) {
            Log.i(TAG, "onMessage:" + message);
            try {
                PushVO msg = JsonParser.getValue(
                        JsonObjectMapper.getObjectMapper(), message, PushVO.class);
                if (msg != null) {
                    // A type code that maps to no NoticeType drops the message without any report.
                    NoticeType type = NoticeType.getNoticeType(msg.getType());
                    if (type != null) {
                        // The numeric pid becomes a string so the application can check whether
                        // this app handles that id.
                        String appid = msg.getPid() + "";
                        if (app.inchargeAppId(appid)) {
                            Log.i(TAG, "onMessage: incharge" + appid);
                            getNotifyService(context).start(message);
                        } else {
                            Log.i(TAG, "onMessage: not incharge" + appid);
                            // Records the ct value with an "_unknown" suffix and the
                            // IGNORED_FOR_APPID result.
                            new UserClickCommiter(app).commitMessageNofity(msg.getCt() + "_unknown", "",
                                    UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
                        }
                    }
                }

                // Runs for every parsed nonblank message, shown or not; an exception thrown
                // earlier in the try skips it.
                app.stopUnusedPush();
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onNotificationClicked(Context context, String notificationTitle,
                                      String notificationContent, String notificationCustomContentString) {

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        if (errorCode == 0) {
            ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
            // A successful unbind clears the saved id in the user settings.
            app.getUserSettings().setLastBaiduCid(null);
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
                    // Passes "1" as the second argument, where the other receiver's upload passes
                    // an empty string; any exception ends the task quietly.
                    zhiyueModel.commitToken(lastCid, "1");
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }
}
