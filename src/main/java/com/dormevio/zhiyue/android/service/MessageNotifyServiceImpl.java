/*
 * Turns raw push payload strings into system notifications, in-app dialogs or pop views, and
 * reports most outcomes through UserClickCommiter.commitMessageNofity. start parses each message
 * on a new thread and filters it by type and app id. addNotify then hands it to a per-type make*
 * helper. Those helpers lead to the two makeNotify overloads: the six-argument one merges with
 * NoticeManager history and cancels the superseded notification, and the nine-argument one applies
 * user settings and the night rule before calling ZhiyueNotification. Coupon and ban dialogs are
 * built in the couponHander and banHander callbacks on the looper these Handlers were created on,
 * not on the worker thread.
 */
package com.dormevio.zhiyue.android.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.PopMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.CouponDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;
import com.dormevio.zhiyue.android.view.widget.PopViewManager;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.Calendar;

public class MessageNotifyServiceImpl {

    private static final String TAG = "MessageNotifyServiceImpl";
    ZhiyueApplication application;

    /**
     * Read and updated only inside the synchronized six-argument makeNotify, which takes the
     * previous notice id from it before adding the new one; clearHistory empties it, so the next
     * matching push starts a fresh notice.
     */
    NoticeManager noticeManager; // 用于记录历史

    ArticleInfoLoader articleInfoLoader;
    NotificationManager mNotificationManager;

    /**
     * Incremented on the caller's thread in start before the worker thread is spawned, so each
     * non-blank message captures its own value in currentNoticeId; the first message gets 1. The
     * value becomes the system notification id and later the id that cancelNotice removes.
     */
    int noticeId = 0;


    UserSettings userSettings;

    /**
     * Gathers the collaborators once; ArticleInfoLoader and the system NotificationManager come
     * from the application's model and system manager, while the per-user settings are passed in
     * by the caller.
     */
    public MessageNotifyServiceImpl(ZhiyueApplication application, UserSettings userSettings) {
        super();
        this.application = application;
        ZhiyueModel clientZhiyueModel = application.getZhiyueModel();
        this.articleInfoLoader = new ArticleInfoLoader(clientZhiyueModel);
        this.mNotificationManager = application.getSystemManager().getNotificationManager();
        this.noticeManager = new NoticeManager();
        this.userSettings = userSettings;
    }

    /**
     * Drops the merge history only; notifications already posted stay on screen.
     */
    public void clearHistory() {
        noticeManager.clear();
    }

    /**
     * Uses the device's local hour, so hours 0 through 7 and 22 through 23 count as night; for
     * example 07:59 gives hour 7 and true, 08:00 gives 8 and false, and 22:00 gives true.
     */
    private boolean inNight() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if (hour < 8 && hour >= 0) {
            return true;
        }

        if (hour >= 22) {
            return true;
        }

        return false;
    }

    /**
     * Passes isFromRongIm as false, so CHATTING and GROUP_CHATTING_MESSAGE pushes arriving through
     * this entry point are dropped in start without any commit.
     */
    public void start(String message) {
        this.start(message, false);
    }

    /**
     * Blank messages are logged at once on the calling thread; any other message is parsed and
     * dispatched on a new thread, so the caller never waits for JSON parsing, network commits or
     * notification building.
     */
    public void start(final String message, final boolean isFromRongIm) {
        if (StringUtils.isNotBlank(message)) {
            noticeId++;
            final int currentNoticeId = noticeId;

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        PushVO pushVO = JsonParser.getValue(
                                JsonObjectMapper.getObjectMapper(), message,
                                PushVO.class);
                        // A null parse result is reported as FAIL_PARSE_MESSAGE, the same code
                        // used when parsing throws.
                        if (pushVO != null) {
                            NoticeType noticeType = NoticeType
                                    .getNoticeType(pushVO
                                            .getType());
                            if (noticeType != null) {
                                // The numeric pid is compared as a string, so inchargeAppId
                                // decides whether this installation handles the push; pushes for
                                // other app ids are logged as IGNORED_FOR_APPID.
                                String appId = pushVO.getPid() + "";
                                AppPackage appPackage = application
                                        .getAppPackage();
                                if (application.inchargeAppId(appId)) {
                                    // Chat types pass only when the message came through the
                                    // RongIm path; every other recognised type passes regardless
                                    // of source.
                                    if (isFromRongIm
                                            || (noticeType != NoticeType.GROUP_CHATTING_MESSAGE && noticeType != NoticeType.CHATTING)) {
                                        addNotify(application.getAppContext()
                                                        .getContext(), noticeType,
                                                message, pushVO, appPackage, currentNoticeId);
                                    }
                                } else {
                                    new UserClickCommiter(application)
                                            .commitMessageNofity(
                                                    pushVO.getCt() + "_unknown",
                                                    message,
                                                    UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
                                }
                            } else {
                                new UserClickCommiter(application)
                                        .commitMessageNofity(
                                                pushVO.getCt() + "_unknown",
                                                message,
                                                UserClickCommiter.MessageProcessResult.IGNORED_WRONG_TYPE);
                            }
                        } else {
                            new UserClickCommiter(application)
                                    .commitMessageNofity(
                                            "unknown",
                                            message,
                                            UserClickCommiter.MessageProcessResult.FAIL_PARSE_MESSAGE);
                        }
                    } catch (Exception e) {
                        new UserClickCommiter(application)
                                .commitMessageNofity(
                                        "unknown",
                                        message,
                                        UserClickCommiter.MessageProcessResult.FAIL_PARSE_MESSAGE);
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            new UserClickCommiter(application).commitMessageNofity("unknown",
                    message,
                    UserClickCommiter.MessageProcessResult.IGNORED_FOR_MESSAGE_NULL);
        }
    }

    /**
     * Runs on the worker thread from start and picks a helper by NoticeType; the order, shopper
     * and group product cases reuse the aid field of the push as their order or product id.
     */
    private void addNotify(final Context context,
                           final NoticeType noticeType, final String message,
                           final PushVO pushVO, final AppPackage appPackage,
                           final int currentNoticeId) {
        switch (noticeType) {
            case CHATTING:
            case SYSTEM_MESSAGE:
            case GROUP_CHATTING_MESSAGE:
            case CONTRIB:
            case SIGN_IN_NOTICE:
            case SYSTEM_COMMENT_REPLY:
                makeQmidNotify(context, message, pushVO, appPackage,
                        noticeType, currentNoticeId);
                break;
            case ARTICLE:
                // The existing statistics call records the article id as a string before the
                // notification is built, so it runs even if serialization later fails.
                long aid = pushVO.getAid();
                // 统计推送文章
                StatisticalUtil.collectPushArticle("0", "1", aid + "");
                makeArticleNotify(context, message, aid, pushVO, appPackage,
                        currentNoticeId);
                break;
            case COUPON:
                makeCouponNotice(context, message, pushVO, appPackage, currentNoticeId);
                break;
            case BAN:
                makeBanNotice(context, message, pushVO);
                break;
            case ORDER:
            case SHOPER:
                long orderId = pushVO.getAid();
                makeOrderNotify(context, noticeType, message, orderId, pushVO,
                        appPackage, currentNoticeId);
                break;
            case GROUP_PRODUCT_NOTICE:
                long productId = pushVO.getAid();
                makeGroupProductNoticeNotify(context, noticeType, message,
                        productId, pushVO, appPackage, currentNoticeId);
                break;
            // Recognised types without a handler here are logged as IGNORED_WRONG_TYPE, the same
            // code start uses for unknown types.
            default:
                new UserClickCommiter(application).commitMessageNofity(
                        pushVO.getCt() + "_unknown", message,
                        UserClickCommiter.MessageProcessResult.IGNORED_WRONG_TYPE);
                break;
        }
    }

    /**
     * When the app is not in use, the push is serialized and posted directly as a COUPON system
     * notification, which skips the history merge. When it is in use, the coupon preview is
     * fetched and shown as a dialog through couponHander.
     */
    private void makeCouponNotice(final Context context, final String message, final PushVO pushVO,
                                  final AppPackage appPackage, int currentNoticeId) {
        if (!application.isAppInUse()) {
            String noticeTag = NoticeManager.getNoticeShowType(
                    NoticeType.COUPON).toString();
            String jsonStr;
            try {
                jsonStr = JsonWriter.writeValue(pushVO);
            } catch (JsonFormaterException e) {
                e.printStackTrace();

                new UserClickCommiter(application)
                        .commitMessageNofity(
                                pushVO.getCt() + "_unknown",
                                message,
                                UserClickCommiter.MessageProcessResult.OTHER_JSON_FAIL);
                return;
            }
            makeNotify(context, pushVO, message, NoticeType.COUPON, noticeTag,
                    jsonStr, pushVO.getMsg(), appPackage, currentNoticeId);
        } else {
            // qmid is the coupon id sent to the preview request.
            String qmid = Long.toString(pushVO.getQmid());
            CouponAsyncTask couponAsyncTask = new CouponAsyncTask(
                    application.getZhiyueModel());
            couponAsyncTask.previewCoupon(qmid, new CouponAsyncTask.CouponItemCallback() {
                @Override
                public void onBegin() {

                }

                @Override
                public void handle(Exception ex, CouponItemMeta couponItemMeta) {
                    // A failed or empty preview shows nothing and is logged as ARTICLE_GET_FAIL
                    // under the ct_qmid key.
                    if (ex != null || couponItemMeta == null) {
                        new UserClickCommiter(application).commitMessageNofity(
                                pushVO.getCt() + "_" + pushVO.getQmid(),
                                message,
                                UserClickCommiter.MessageProcessResult.ARTICLE_GET_FAIL);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", pushVO.getMsg());
                        // Only the first image id is passed on; a coupon with no images leaves
                        // "image" absent, so the dialog receives null for it.
                        if (couponItemMeta.getImages() != null && couponItemMeta.getImages().size() > 0) {
                            bundle.putString("image", couponItemMeta.getImages().get(0).getImageId());
                        }
                        bundle.putString("name", couponItemMeta.getTitle());
                        bundle.putString("from", couponItemMeta.getFrom());
                        bundle.putString("to", couponItemMeta.getTo());
                        // 使用Message传递数据
                        Message msg = new Message();
                        msg.setData(bundle);
                        // Hands the bundle to couponHander, so the dialog is built on that
                        // Handler's looper rather than in this callback; NOTIFICATION_INAPP is
                        // logged straight after, before the dialog has been shown.
                        couponHander.sendMessage(msg);

                        new UserClickCommiter(application).commitMessageNofity(
                                pushVO.getCt() + "_" + pushVO.getQmid(),
                                message,
                                UserClickCommiter.MessageProcessResult.NOTIFICATION_INAPP);
                    }
                }
            });
        }
    }

    /**
     * Puts the whole raw message into the bundle because banHander parses it again for the dialog
     * title, then starts the logout and logs BAN_OK without waiting for the dialog or the logout.
     */
    private void makeBanNotice(final Context context, String message, final PushVO pushVO) {
        Bundle bundle = new Bundle();
        bundle.putString("MSG", message);

        // 使用Message传递数据
        Message msg = new Message();
        msg.setData(bundle);
        banHander.sendMessage(msg);
        VipLogout logout = new VipLogout(context);
        Void[] params = new Void[0];
        // A VipLogout that is an AsyncTask goes through the NBS instrumentation execute wrapper;
        // any other type gets a direct execute call with the same empty parameters.
        if (!(logout instanceof AsyncTask)) {
            logout.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) logout, params);
        }
        new UserClickCommiter(application).commitMessageNofity(
                pushVO.getCt() + "_unknown", message,
                UserClickCommiter.MessageProcessResult.BAN_OK);
    }

    /**
     * Created in a field initializer with no explicit Looper, so it binds to the Looper of the
     * thread that constructs this service, and that thread must have one.
     */
    Handler couponHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // With no foreground user activity the message is dropped silently and no dialog is
            // queued for later.
            if (application.getInUserActivity() != null) {
                Bundle data = message.getData();
                String title = data.getString("title");
                String img = data.getString("image");
                String name = data.getString("name");
                String from = data.getString("from");
                String to = data.getString("to");
                // Any exception while building or showing the dialog is swallowed, so a failed
                // dialog leaves no trace beyond the NOTIFICATION_INAPP already logged.
                try {
                    CouponDialog dialog = new CouponDialog(application.getInUserActivity(), application);
                    dialog.show(title, name, img, from, to);
                } catch (Exception e) {
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });


    /**
     * Bound in the same way as couponHander to the constructing thread's Looper; it shows a
     * non-dismissable-by-touch alert whose only button opens the VIP login screen.
     */
    Handler banHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (application.getInUserActivity() != null) {
                Bundle data = message.getData();
                String msg = data.getString("MSG");
                PushVO pushVO = null;
                try {
                    // If the stored message does not parse, pushVO stays null and getMsg throws;
                    // the empty catch then skips the dialog.
                    pushVO = JsonParser.getValue(
                            JsonObjectMapper.getObjectMapper(), msg,
                            PushVO.class);
                    AlertDialog.Builder builder = new AlertDialog.Builder(application.getInUserActivity())
                            .setTitle(pushVO.getMsg())
                            .setPositiveButton(R.string.btn_close,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VipLoginActivity.start(application.getInUserActivity());
                                        }
                                    });
                    AlertDialog banDialog = builder.create();
                    // Only touches outside the dialog are blocked; the dialog stays cancelable
                    // otherwise.
                    banDialog.setCanceledOnTouchOutside(false);
                    banDialog.show();
                } catch (Exception e) {
                }

            }
            return false;
        }
    });

    /**
     * Handles every qmid-based type, and a qmid of 0 makes it return without posting, logging or
     * waking anything. Group chat is never shown as a system notification, CHATTING is posted only
     * when the app is idle, and the remaining types are posted when idle or shown in-app when in
     * use.
     */
    private void makeQmidNotify(final Context context, String message,
                                final PushVO pushVO, final AppPackage appPackage,
                                final NoticeType noticeType, int currentNoticeId) {
        if (pushVO.getQmid() != 0) {
            // If the user is viewing that chat task, the open chat is refreshed directly;
            // otherwise the background new-message checker is woken. Both outcomes are logged
            // under ct_taskid.
            if (noticeType == NoticeType.GROUP_CHATTING_MESSAGE) {
                String taskid = pushVO.getTaskid() + "";
                if (application.isChattingWith(taskid)) {
                    application.onNewChattingMessage();
                    new UserClickCommiter(application).commitMessageNofity(
                            pushVO.getCt() + "_" + pushVO.getTaskid(), message,
                            UserClickCommiter.MessageProcessResult.PROCESSED_OK_ON_NEW_MESSAGE);
                } else {
                    application.wakeUpNewMessageChecker();
                    new UserClickCommiter(application).commitMessageNofity(
                            pushVO.getCt() + "_" + pushVO.getTaskid(), message,
                            UserClickCommiter.MessageProcessResult.PROCESSED_OK_WAKE_CHECKER);
                }
            } else if (noticeType == NoticeType.CHATTING) {
                // A CHATTING push while the app is in use is not shown at all and is logged as
                // IGNORED_FOR_INUSE.
                if (!(application.isAppInUse())) {
                    makeNotify(context, message, noticeType, pushVO, appPackage,
                            currentNoticeId);
                } else {
                    new UserClickCommiter(application).commitMessageNofity(
                            pushVO.getCt() + "_" + pushVO.getTaskid(), message,
                            UserClickCommiter.MessageProcessResult.IGNORED_FOR_INUSE);
                }
            } else {
                if (!(application.isAppInUse())) {
                    makeNotify(context, message, noticeType, pushVO, appPackage,
                            currentNoticeId);
                } else {
                    // Comment replies arriving while the app is in use also get a pop view built
                    // from the push text and article id.
                    if (noticeType == NoticeType.SYSTEM_COMMENT_REPLY) {
                        PopMeta popMeta = new PopMeta();
                        popMeta.isFromRongyun = false;
                        popMeta.noticeType = NoticeType.SYSTEM_COMMENT_REPLY;
                        popMeta.content = pushVO.getMsg();
                        // When the push carries no article id (0), a fixed article id literal is
                        // used instead.
                        popMeta.articleId = pushVO.getAid() == 0L ? "31207063894" : String.valueOf(pushVO.getAid());
                        popMeta.floor = "1";
                        PopViewManager.show(popMeta);
                    }
                    String userId = this.userSettings.getUserId();
                    // The empty branches are deliberate outcomes: needNofity and isForbiddenNight
                    // have already logged why nothing is shown. Because needNofity is called with
                    // isAppInuse true, any type whose show type is NEW_MESSAGE is always refused
                    // here.
                    if (!(needNofity(pushVO, message, userId, noticeType, true))) {
                    } else if (isForbiddenNight(pushVO, message, userId, false)) {
                    } else {
                        ZhiyueNotification.notifyInApp(context,
                                this.userSettings);
                        new UserClickCommiter(application).commitMessageNofity(
                                pushVO.getCt() + "_unknown", message,
                                UserClickCommiter.MessageProcessResult.NOTIFICATION_INAPP);
                    }
                }
                // The checker is woken for every non-chat qmid type, whether or not anything was
                // shown.
                application.wakeUpNewMessageChecker();
            }
        }
    }

    /**
     * Clears the article content before serializing, so the notification payload carries the push
     * fields without an article body.
     */
    private void makeArticleNotify(final Context context, String message,
                                   long aid, PushVO pushVO2, AppPackage appPackage,
                                   int currentNoticeId) {
        String jsonStr = null;
        if (aid != 0) {
            String jsonContent;
            jsonContent = "";
            pushVO2.setArticleContent(jsonContent);
            try {
                jsonStr = JsonWriter.writeValue(pushVO2);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
                new UserClickCommiter(application).commitMessageNofity(
                        pushVO2.getCt() + "_" + aid, message + jsonContent,
                        UserClickCommiter.MessageProcessResult.ARTICLE_JSON_FAIL);
                return;
            }
        } else {
            // A zero aid is logged as ARTICLE_WRONG_ID, but the notification is still posted with
            // jsonStr left null.
            new UserClickCommiter(application).commitMessageNofity(
                    pushVO2.getCt() + "_" + aid, message,
                    UserClickCommiter.MessageProcessResult.ARTICLE_WRONG_ID);
        }
        String noticeTag = NoticeManager
                .getNoticeShowType(NoticeType.ARTICLE).toString();
        // Calls the nine-argument makeNotify directly, so article notices are not merged into
        // history and never cancel an earlier notice.
        makeNotify(context, pushVO2, message, NoticeType.ARTICLE, noticeTag,
                jsonStr, pushVO2.getMsg(), appPackage, currentNoticeId);
    }

    /**
     * Same flow as makeArticleNotify but without clearing content, using the given type's show
     * tag. The article-named result codes are reused for orders, and the message checker is woken
     * after posting.
     */
    private void makeOrderNotify(final Context context,
                                 final NoticeType noticeType, String message, long aid,
                                 PushVO pushVO2, AppPackage appPackage, int currentNoticeId) {
        String jsonStr = null;
        if (aid != 0) {
            try {
                jsonStr = JsonWriter.writeValue(pushVO2);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
                new UserClickCommiter(application).commitMessageNofity(
                        pushVO2.getCt() + "_" + aid, message,
                        UserClickCommiter.MessageProcessResult.ARTICLE_JSON_FAIL);
                return;
            }
        } else {
            new UserClickCommiter(application).commitMessageNofity(
                    pushVO2.getCt() + "_" + aid, message,
                    UserClickCommiter.MessageProcessResult.ARTICLE_WRONG_ID);
        }
        String noticeTag = NoticeManager.getNoticeShowType(noticeType)
                .toString();
        makeNotify(context, pushVO2, message, noticeType, noticeTag, jsonStr,
                pushVO2.getMsg(), appPackage, currentNoticeId);
        application.wakeUpNewMessageChecker();
    }

    /**
     * Like makeOrderNotify, except that after successful serialization the product receipt is
     * reported through OrderAsyncTask with a null callback; a zero product id skips that report.
     */
    private void makeGroupProductNoticeNotify(final Context context,
                                              final NoticeType noticeType, String message, long aid,
                                              PushVO pushVO2, AppPackage appPackage, int currentNoticeId) {
        String jsonStr = null;
        if (aid != 0) {
            try {
                jsonStr = JsonWriter.writeValue(pushVO2);
                OrderAsyncTask task = new OrderAsyncTask(
                        application.getZhiyueModel());
                task.productReceiveNotice(aid + "", null);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
                new UserClickCommiter(application).commitMessageNofity(
                        pushVO2.getCt() + "_" + aid, message,
                        UserClickCommiter.MessageProcessResult.ARTICLE_JSON_FAIL);
                return;
            }
        } else {
            new UserClickCommiter(application).commitMessageNofity(
                    pushVO2.getCt() + "_" + aid, message,
                    UserClickCommiter.MessageProcessResult.ARTICLE_WRONG_ID);
        }
        String noticeTag = NoticeManager.getNoticeShowType(noticeType)
                .toString();
        makeNotify(context, pushVO2, message, noticeType, noticeTag, jsonStr,
                pushVO2.getMsg(), appPackage, currentNoticeId);
        application.wakeUpNewMessageChecker();
    }

    /**
     * Synchronized because each start call runs on its own thread; reading the old notice, adding
     * the new one and cancelling the old notification must not interleave between two pushes.
     */
    private synchronized void makeNotify(Context context, String message,
                                         NoticeType noticeType, PushVO pushVO, AppPackage appPackage,
                                         int currentNoticeId) {
        Notice.ShowType showType = NoticeManager.getNoticeShowType(noticeType);

        // The previous notice must be read before add, because add records currentNoticeId on the
        // notice it returns and the old id would otherwise be lost.
        Notice oldNotice = noticeManager.get(pushVO);
        int oldNoticeId = -1;
        if (oldNotice != null) {
            oldNoticeId = oldNotice.getLastNoticeId();
        }

        Notice newNotice = noticeManager.add(pushVO, currentNoticeId);
        // The assert only runs when Java assertions are enabled; otherwise a null from add would
        // fail at megerToPush.
        assert newNotice != null;

        // The merged push from the notice, not the incoming one, is serialized as the payload; if
        // that fails, nothing is posted and the old notification stays up.
        PushVO pushNew = newNotice.megerToPush();
        String jsonStr;
        try {
            jsonStr = JsonWriter.writeValue(pushNew);
        } catch (JsonFormaterException e) {
            e.printStackTrace();
            new UserClickCommiter(application).commitMessageNofity(pushVO.getCt() + "_unknown",
                    message,
                    UserClickCommiter.MessageProcessResult.OTHER_JSON_FAIL);
            return;
        }

        String noticeTag = showType.toString();
        // Example: the first message (id 1) finds no notice, so oldNoticeId stays -1 and nothing
        // is cancelled. If a later message (id 2) finds that notice with last id 1, the
        // notification under (tag, 1) is cancelled before (tag, 2) is posted.
        if (oldNoticeId != -1) {
            cancelNotice(context, oldNoticeId, noticeTag);
        }

        // Content is the merged notice's formatted text rather than the raw push message.
        String content = newNotice.formatMessage();
        makeNotify(context, pushVO, message, noticeType, noticeTag, jsonStr,
                content, appPackage, currentNoticeId);
    }

    /**
     * Cancels by the tag-and-id pair, using the show-type tag and the notice id that makeNotify
     * passes to ZhiyueNotification; the same id under another tag is left alone.
     */
    private void cancelNotice(Context context, int oldNoticeId, String tagName) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tagName, oldNoticeId);
    }

    /**
     * Night silencing applies only when the user's "night" setting is on (default off) and inNight
     * is true. isMsgLog true skips the ignore log because the caller records NOTIFICATION_NIGHT
     * itself after posting.
     */
    private boolean isForbiddenNight(PushVO pushVO, String message,
                                     String userId, boolean isMsgLog) {
        boolean isNotNoticeInNight = userSettings.getBoolNoticeSetting(userId, "night", false);
        if (isNotNoticeInNight) {
            if (inNight()) {
                if (!isMsgLog) {
                    new UserClickCommiter(application)
                            .commitMessageNofity(
                                    pushVO.getCt() + "_unknown",
                                    message,
                                    UserClickCommiter.MessageProcessResult.IGNORED_NOT_NEED_NOTIFY_NIGHT);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The master "switch" setting is checked first, then the per-category setting for the show
     * type. Show types other than the three listed fall through and are allowed. Each refusal is
     * logged as IGNORED_NOT_NEED_NOTIFY before returning false.
     */
    private boolean needNofity(PushVO pushVO, String message, String userId,
                               NoticeType noticeType, boolean isAppInuse) {
        boolean defaultMustNotify = userSettings.getBoolNoticeSetting(userId, "switch");
        if (!defaultMustNotify) {
            new UserClickCommiter(application).commitMessageNofity(
                    pushVO.getCt() + "_unknown", message,
                    UserClickCommiter.MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
            return false;
        }
        Notice.ShowType showType = NoticeManager.getNoticeShowType(noticeType);
        switch (showType) {
            case NEW_MESSAGE:
                // 应用使用中不提醒聊天消息
                boolean settingChatMessageNotify = !isAppInuse && userSettings
                        .getBoolNoticeSetting(userId, "msg");
                if (!settingChatMessageNotify) {
                    new UserClickCommiter(application)
                            .commitMessageNofity(
                                    pushVO.getCt() + "_unknown",
                                    message,
                                    UserClickCommiter.MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
                    return false;
                }
                break;
            case COMMENT_REPLY:
                boolean settingNotify = userSettings.getBoolNoticeSetting(
                        userId, "reply");
                if (!settingNotify) {
                    new UserClickCommiter(application)
                            .commitMessageNofity(
                                    pushVO.getCt() + "_unknown",
                                    message,
                                    UserClickCommiter.MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
                    return false;
                }
                break;
            case SYSTEM_MESSAGE:
                boolean settingSysNotify = userSettings.getBoolNoticeSetting(
                        userId, "sys");
                if (!settingSysNotify) {
                    new UserClickCommiter(application)
                            .commitMessageNofity(
                                    pushVO.getCt() + "_unknown",
                                    message,
                                    UserClickCommiter.MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Called by every posting path; it applies needNofity with isAppInuse false, so chat messages
     * depend only on the "msg" setting here. Night mode does not suppress the notification: the
     * flag goes to ZhiyueNotification and decides which result is logged.
     */
    private void makeNotify(Context context, PushVO pushVO, String message,
                            NoticeType noticeType, String noticeTag, String jsonStr,
                            String content, AppPackage appPackage, int currentNoticeId) {
        String userId = this.userSettings.getUserId();

        if (!needNofity(pushVO, message, userId, noticeType, false)) {
            return;
        }

        boolean isForbiddenNight = isForbiddenNight(pushVO, message, userId,
                true);
        // SHOPER pushes with qmid 0 or 3 use the order notification builder, which takes no
        // PushVO; every other case uses the general builder.
        if (noticeType == NoticeType.SHOPER && (pushVO.getQmid() == 0 || pushVO.getQmid() == 3)) {
            ZhiyueNotification.orderNotify(context, userSettings, noticeType,
                    currentNoticeId, noticeTag, appPackage.getAppName(),
                    content, jsonStr, isForbiddenNight);
        } else {
            ZhiyueNotification.notify(context, userSettings, noticeType,
                    currentNoticeId, noticeTag, appPackage.getAppName(),
                    content, jsonStr, isForbiddenNight, pushVO);
        }

        // Exactly one result is logged per posted notification, NOTIFICATION_NIGHT when the night
        // flag was set and NOTIFICATION otherwise.
        if (isForbiddenNight) {
            new UserClickCommiter(application).commitMessageNofity(
                    pushVO.getCt() + "_unknown", message,
                    UserClickCommiter.MessageProcessResult.NOTIFICATION_NIGHT);
        } else {
            new UserClickCommiter(application).commitMessageNofity(
                    pushVO.getCt() + "_unknown", message,
                    UserClickCommiter.MessageProcessResult.NOTIFICATION);
        }
    }
}
