/*
 * Uploads one draft in the background through the caller's Callback and records the outcome on the
 * draft. doInBackground skips the upload when there is no network, and retries once after an
 * HttpException. It maps each failure to a negative ActionMessage code, marks the draft through
 * DraftManager, refreshes a single status-bar notification and broadcasts a draft-list update. The
 * fields actionMessage and successUploaded are written in doInBackground and read later in
 * onPostExecute, which shows the message and hands both to the Callback. In grab mode (isGrab) the
 * uploading notification, the addDraft call and the failure handling are all skipped.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import org.apache.http.HttpException;

public class DraftUploaderTask extends AsyncTask<Void, Void, Void> {
    /**
     * 显示需要的一些数据（上下文等）
     */
    Context context;
    /**
     * Receives the draft before upload (addDraft), its final state (resolveDraft), and supplies
     * the failed count shown in notifications and badges.
     */
    DraftManager draftManager;
    /**
     * Every notify and cancel here uses tag "10001" with id 10001, so each new notification
     * replaces the previous one.
     */
    private NotificationManager mNotificationMgr;

    /**
     * Appended after the failed count in the failure text; with 2 failed drafts the content reads
     * " 2 条上传失败，点击进入草稿箱".
     */
    private final static String append_failed = " 条上传失败";
    private final static String append_draft = "，点击进入草稿箱";
    /**
     * 指定的草稿
     */
    Draft draft;

    /**
     * 发帖内容
     */
    String postText;

    /**
     * 是否重试
     */
    boolean retry;

    /**
     * 是否抢救性上传
     */
    boolean isGrab = false;
    /**
     * 是否需要发通知--评论类草稿不发通知
     */
    boolean needNotification = true;

    /**
     * Stays false unless processMessage sees a non-negative code.
     */
    boolean successUploaded = false;

    /**
     * 上传结果处理
     */
    ActionMessage actionMessage = null;

    Callback callback;
    ZhiyueModel zhiyueModel;

    private SystemManagers systemManagers;

    public DraftUploaderTask(ZhiyueModel zhiyueModel, Draft draft,
                             Context context, DraftManager draftManager,
                             NotificationManager mNotificationMgr, boolean retry,
                             boolean isGrab, SystemManagers systemManagers, Callback callback) {
        // postText is copied once here, so later changes to the draft's text do not reach the
        // success and retry traces. Comment drafts get no notification at all.
        this.zhiyueModel = zhiyueModel;
        this.draft = draft;
        this.context = context;
        this.draftManager = draftManager;
        this.mNotificationMgr = mNotificationMgr;
        this.retry = retry;
        this.isGrab = isGrab;
        this.systemManagers = systemManagers;
        this.postText = draft.getPostText();
        this.callback = callback;
        this.needNotification = !(draft instanceof CommentDraft);
    }

    public DraftUploaderTask(ZhiyueModel zhiyueModel, Draft draft,
                             Context context, DraftManager draftManager,
                             NotificationManager mNotificationMgr, boolean retry,
                             SystemManagers systemManagers, Callback callback) {
        // Same as the full constructor, with isGrab fixed to false.
        this(zhiyueModel, draft, context, draftManager, mNotificationMgr, retry, false, systemManagers, callback);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The message is shown only when it is non-blank and the context is not one of the three
        // listed activity types.
        if (actionMessage != null && StringUtils.isNotBlank(actionMessage.getMessage()) && context != null
                && !(context instanceof ArticleForumNewActivity) && !(context instanceof OrderCommentsActivity)
                && !(context instanceof ArticleForumActivity)) {
            Notice.notice(context, actionMessage.getMessage());
        }

        // Runs on every path, including grab mode and the no-network case.
        callback.onPostExecute(successUploaded, actionMessage);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (retry)
            ZhiyueEventTrace.foundDraftRetryEvent(context, postText);

        // Clears any earlier upload notification before this run replaces it.
        mNotificationMgr.cancel("10001", 10001);

        // Normal uploads show the uploading notification and register the draft with draftManager
        // before the network call. Grab uploads do neither.
        if (!isGrab) {
            updateNotification(draft, UploadStat.UPLOADING, "");
            draftManager.addDraft(draft);
        }

        // Resets the result fields, so that only this run's outcome reaches onPostExecute.
        successUploaded = false;
        actionMessage = null;

        // 无网络时直接记为失败，否则上传，网络错误时重试一次
        if (!this.systemManagers.netWorkable()) {
            // In this path processMessage is not called, so successUploaded stays false and the
            // failure handling below still runs.
            String msg = "无法连接到网络，请检查网络配置";
            draft.setReason(msg);
            actionMessage = new ActionMessage(-1, "无法连接到网络，请检查网络配置");
        } else {
            try {
                // Only an HttpException gets a second attempt. If that attempt fails too, the
                // result is -1 "网络错误". A DataParserException from either attempt gives -2 "数据错误"
                // without a further retry.
                actionMessage = callback.upload();
            } catch (HttpException e) {
                try {
                    actionMessage = callback.upload();
                } catch (HttpException e1) {
                    e1.printStackTrace();
                    actionMessage = new ActionMessage(-1, "网络错误");
                } catch (DataParserException e1) {
                    e1.printStackTrace();
                    actionMessage = new ActionMessage(-2, "数据错误");
                }
            } catch (DataParserException e) {
                e.printStackTrace();
                actionMessage = new ActionMessage(-2, "数据错误");
            } finally {
                // A null returned by callback.upload() becomes -1 "上传失败", so processMessage always
                // receives a message here.
                if (actionMessage == null) {
                    actionMessage = new ActionMessage(-1, "上传失败");
                }
            }

            successUploaded = processMessage(actionMessage);
        }

        // Failed non-grab uploads are traced with the draft's reason, marked UPLOAD_FAILED and
        // notified. Failed grab uploads leave the draft state unchanged.
        if (!successUploaded && !isGrab) {
            ZhiyueEventTrace.foundDraftFailedEvent(context,
                    draft.getReason());
            draftManager.resolveDraft(draft,
                    UploadStat.UPLOAD_FAILED);
            finishThis(draft, UploadStat.UPLOAD_FAILED, "");
        }
        return null;
    }

    /**
     * A code below 0 is a failure, and its message becomes the draft's reason. Code 0 or above
     * marks the draft UPLOAD_SUCCESS, traces it and, unless in grab mode, posts the success
     * notification using the message's extra. A null message only sets a fixed reason.
     */
    private boolean processMessage(ActionMessage actionMessage) {
        boolean successUploaded = false;
        if (actionMessage != null) {
            int code = actionMessage.getCode();
            if (code < 0) {
                draft.setReason(actionMessage.getMessage());
            } else {
                draftManager.resolveDraft(draft, UploadStat.UPLOAD_SUCCESS);
                ZhiyueEventTrace.foundDraftSuccessEvent(context, postText);

                if (!isGrab)
                    finishThis(draft, UploadStat.UPLOAD_SUCCESS, actionMessage.getExtra());
                successUploaded = true;
            }
        } else {
            draft.setReason("上传结果返回为空");
        }
        return successUploaded;
    }

    /**
     * Both callers run resolveDraft first, so getFailed inside updateNotification already reflects
     * this draft's new state.
     */
    private void finishThis(Draft upload, UploadStat stat, String extraCode) {
        updateNotification(upload, stat, extraCode);
        sendDraftUpdate();
    }

    private void sendDraftUpdate() {
        // Broadcasts the receiver intent from DraftActivityFactory so the draft list can refresh.
        context.sendBroadcast(DraftActivityFactory.buildReceiverIntent());
    }

    /**
     * Does nothing for comment drafts. The title is the draft name followed by the status text,
     * and the failed count also drives the badge.
     */
    void updateNotification(Draft upload, UploadStat stat, String extraCode) {
        if (needNotification) {
            // 设置通知属性
            NotificationCompat.Builder mNotificationBuilder = build(upload, stat);

            String friText = "";
            // 草稿箱失败条数
            int failed = draftManager.getFailed();

            if (stat == UploadStat.UPLOAD_FAILED) {
                mNotificationBuilder
                        .setSmallIcon(R.drawable.attitude_falseinfo_icon);

                friText = context.getString(R.string.notification_upload_failed);
                // The reason is added after a colon, so a no-network failure adds the network
                // message after the upload-failed text.
                if (StringUtils.isNotBlank(upload.getReason())) {
                    friText += ":" + upload.getReason();
                }
                mNotificationBuilder.setContentText(" " + failed
                        + append_failed + append_draft);

            } else if (stat == UploadStat.UPLOADING) {
                mNotificationBuilder.setSmallIcon(R.drawable.upload_gif3);
                friText = context
                        .getString(R.string.notification_uploading_progress);
                mNotificationBuilder.setContentText("正在上传："
                        + upload.viewPostText());

            } else if (stat == UploadStat.UPLOAD_SUCCESS) {
                mNotificationBuilder.setSmallIcon(R.drawable.post_success);
                // An extra of exactly "1" selects the awaiting-verification text. Any other value,
                // including null, selects the plain success text.
                if (StringUtils.equals(extraCode, "1")) {
                    friText = context
                            .getString(R.string.notification_uploadsuccess_post_wait_verify);

                } else {
                    friText = context
                            .getString(R.string.notification_uploadsuccess_post);
                }
                // With failed=2 the text is " 1 条上传成功，仍有 2 条上传失败". With failed=0 it is only " 1
                // 条上传成功", and the notification also auto-cancels.
                mNotificationBuilder.setContentText(" 1 条上传成功"
                        + (failed == 0 ? "" : "，仍有 " + failed + " 条上传失败"));
                if (failed == 0)
                    mNotificationBuilder.setAutoCancel(true);

            }
            mNotificationBuilder.setWhen(System.currentTimeMillis());

            String prtext = upload.name() + friText;
            mNotificationBuilder.setContentTitle(prtext);
            mNotificationBuilder.setTicker(prtext);
            mNotificationMgr.notify("10001", 10001, mNotificationBuilder.build());

            // Sends the current failed count as the draft badge, whatever the status.
            BadgeRequestFactory.sendBadge(context, failed, BadgeRequestFactory.Type.draft);
        }
    }

    /**
     * The uploading notification is ongoing, and the others auto-cancel. Only a failure gets an
     * intent that opens the draft through the splash screen; other states attach an empty Intent.
     */
    private NotificationCompat.Builder build(Draft upload, UploadStat stat) {
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
                context);
        mNotificationBuilder.setContentText(upload.viewPostText());

        if (stat == UploadStat.UPLOADING) {
            mNotificationBuilder.setOngoing(true);
        } else {
            mNotificationBuilder.setAutoCancel(true);
        }

        // 上传失败时点击通知打开草稿
        Intent notificationIntent = new Intent();
        if (stat == UploadStat.UPLOAD_FAILED) {
            notificationIntent = SplashActivityFactory.buildIntentFromDraft(context, upload);
        }

        // Request code 10001 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras with the latest draft.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                10001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationBuilder.setContentIntent(contentIntent);
        return mNotificationBuilder;
    }

    /**
     * upload() runs inside doInBackground and may be called twice in one run. onPostExecute
     * receives the final success flag and message.
     */
    public interface Callback {
        ActionMessage upload() throws HttpException, DataParserException;

        void onPostExecute(boolean successUploaded, ActionMessage actionMessage);
    }
}
