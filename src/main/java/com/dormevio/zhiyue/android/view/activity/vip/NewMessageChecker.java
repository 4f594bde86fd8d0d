/*
 * Periodically reloads the user's message counts on a CycleScheduler thread, then refreshes the
 * badges on the thread that owns newMessageHandler. checkCycle cancels any previous scheduler and
 * starts one whose runnable calls checkBackground, which reloads counts through the model's
 * AppCountsManager and posts an empty message, then sleeps up to 15 minutes in one-second slices.
 * handleMessage resets all badges, reads the counts from the manager again, rebroadcasts them and
 * stores them in oldCounts under a read-write lock. wakeUp and stop end the sleep early, one by
 * setting the wakeup flag, the other by cancelling the scheduler.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.im.RongCloudEvent;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.CycleScheduler;
import com.dormevio.zhiyue.android.view.badge.BadgeAction;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.badge.BadgeType;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

//新消息监测器
public class NewMessageChecker {

    static final String TAG = "NewMessageChecker";

    //消息检查周期15分钟
    static final long duration = 1000 * 60 * 15;

    /**
     * Replaced by each checkCycle call and null until the first one, which isRuning and
     * isScheduled report as false.
     */
    CycleScheduler scheduler;

    //应用领域模型，用于获取消息数
    final ZhiyueModel zhiyueModel;

    final Context context;

    /**
     * Set by wakeUp and cleared when a sleep begins; while it is set, sleepImp ends the current
     * sleep so the next check comes sooner.
     */
    final AtomicBoolean wakeup = new AtomicBoolean(false);

    /**
     * Guards oldCounts, which handleMessage writes and the public getter may read from another
     * thread.
     */
    ReentrantReadWriteLock appCountLocker = new ReentrantReadWriteLock();

    /**
     * Counts last rebroadcast by handleMessage; left unchanged when the manager returns null.
     */
    AppCounts oldCounts;

    // 通知图标更新而刷新消息ui的消息传递处理器
    Handler newMessageHandler = new Handler() {
        // Made with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created this checker; the message carries no data and the counts are read from the
        // manager here.
        public void handleMessage(Message msg) {

            // 先重置各个角标
            BadgeBroadcast.resetAll(context);

            // 取模型的计数
            AppCounts newCounts = zhiyueModel.getAppCountsManager().getAppCounts(zhiyueModel.getUserId());
            // Returning here leaves every badge reset by the call above and oldCounts unchanged.
            if (newCounts == null) {
                return;
            }

            // Everything up to the level-up dialog runs only for a signed-in user; the clip
            // broadcasts at the end also run for anonymous users.
            if (!zhiyueModel.isUserAnonymous()) { // 登录状态
                BadgeBroadcast.broadcastUserCenterMessage(context, newCounts.getUser(), true);
                Map<String, String> orders = newCounts.getOrder();
                if (orders != null) {
                    Set<String> keySet = orders.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (StringUtils.isNotBlank(key)) {
                            // Keys must be numeric, since a non-blank key such as "abc" makes
                            // Integer.valueOf throw out of handleMessage. Only key -99 is
                            // broadcast, with a blank count sent as 0 and applied with INCREASE.
                            int type = Integer.valueOf(key);
                            if (type == -99) {
                                String count = orders.get(key);
                                BadgeType badgeType = BadgeType.order2BadgeType(type);
                                BadgeBroadcast.broadcastVipCenterMessage(context, StringUtils.isBlank(count) ? 0 : Integer.valueOf(count), badgeType, true, BadgeAction.INCREASE);
                            }

                        }
                    }
                }
                // Per-function badges need both the user's counts and a non-empty function list;
                // each column type reads its own counter.
                if (newCounts.getUser() != null) {
                    if (zhiyueModel.getUser() != null && zhiyueModel.getUser().getFunctions() != null && zhiyueModel.getUser().getFunctions().size() > 0) {
                        for (ClipMeta clip : zhiyueModel.getUser().getFunctions()) {
                            ClipMeta.ColumnType columnType = clip.getColumnType();
                            if (columnType == ClipMeta.ColumnType.vip_center_grab) {
                                // The same literal id that MyGrabActivity clears when it opens.
                                BadgeBroadcast.broadcastVipCenterClip(context, "1033", true);
                            } else if (columnType == ClipMeta.ColumnType.vip_center_order){
                                int orderNumbers = newCounts.getUser().getOrders();
                                BadgeBroadcast.broadcastUserCenterOrders(context, orderNumbers, true);
                            } else if (columnType == ClipMeta.ColumnType.vip_center_service) {
                                int serviceNumbers = newCounts.getUser().getMyService();
                                BadgeBroadcast.broadcastUserCenterServices(context, serviceNumbers, true);
                            } else if (columnType == ClipMeta.ColumnType.vip_center_more) {
                                int shopNumbers = newCounts.getUser().getShops();
                                // Sends 1 as a marker rather than the shop count, and only when
                                // there is at least one shop.
                                if (shopNumbers > 0) {
                                    BadgeBroadcast.broadcastUserCenterMore(context, 1, true);
                                }
                            }
                        }
                    }

                    ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
                    // The shop badge needs a user, order support in the app context and a created
                    // shop; a count of 0 is still broadcast.
                    if (zhiyueModel.getUser() != null && zhiyueApplication.getAppContext().isOrderEnabled() && zhiyueModel.getUser().getShop() == User.USER_HAVE_CREATED_SHOP) {
                        int shopNumbers = newCounts.getUser().getShops();
                            BadgeBroadcast.broadcastUserCenterShops(context, shopNumbers, true);
                    }
                }
                MyFeedback newMyFeedback = newCounts.getContrib();
                if (newMyFeedback != null) {
                    // Broadcast even when the count is 0.
                    int count = newMyFeedback.getContribCount();
                    BadgeBroadcast.broadcastUserContribMessage(context, count, true);
                }

                // 因为有新消息通知，刷一次切口未读未对
                RongCloudEvent.getInstance().resetChattingMessageCount(true);

                // 处理等级提示
                if (newCounts.getUser() != null) {
                    // The level-up flag is cleared only after the dialog is shown; with no top
                    // activity or no share data it stays set and the dialog is tried again on the
                    // next message.
                    if (zhiyueModel.getAppCountsManager().isUserLevelUp()) {
                        Activity frameActivity = ActivityManager.getInstance().getTopActivity();
                        if (frameActivity != null && zhiyueModel.getAppCountsManager().getUserGradeShareMeta() != null) {
                            GradeDialog gradeDialog = new GradeDialog(frameActivity);
                            gradeDialog.show(newCounts.getUser().getLevel(),
                                    zhiyueModel.getAppCountsManager().getUserGradeShareMeta());
                            zhiyueModel.getAppCountsManager().setUserLevelUp(false);
                        }
                    }
                }
            }
            // These clip badges are rebroadcast whether or not the user is signed in.
            BadgeBroadcast.broadcastAppClips(context, zhiyueModel.getAppClips(), true);
            BadgeBroadcast.broadcastStreetClips(context, zhiyueModel, true);
            BadgeBroadcast.broadcastMoreClips(context, zhiyueModel, true);
            // Stored last, so getOldCounts returns the counts whose badges were just sent.
            setOldCounts(newCounts);
        }
    };

    /**
     * The context is used for broadcasts and is cast to ZhiyueApplication through
     * getApplicationContext, so it must belong to that application.
     */
    public NewMessageChecker(Context context, ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        this.context = context;
    }

    /**
     * False before the first checkCycle; otherwise reports the scheduler's own state.
     */
    public boolean isRuning() {
        return scheduler != null && scheduler.isRuning();
    }

    public boolean isScheduled() {
        return scheduler != null && scheduler.isScheduled();
    }

    /**
     * 持续更新消息计数。
     */
    public void checkCycle() {
        // Cancels the running scheduler first, because the field is replaced below and stop()
        // could no longer reach the old one.
        stop();

        scheduler = new CycleScheduler(true);
        scheduler.schedule(new CycleScheduler.Runnable() {
            public void run(Object context) {
                // A false result means the app is not in use and the checker has already stopped
                // itself, so no sleep follows.
                if (checkBackground())
                    sleep(duration);
            }
        }, 0, null);
    }

    public AppCounts getOldCounts() {
        try {
            // Readers share this lock with each other but wait for a setOldCounts in progress.
            appCountLocker.readLock().lock();
            return oldCounts;
        } finally {
            appCountLocker.readLock().unlock();
        }
    }

    public void setOldCounts(AppCounts oldCounts) {
        try {
            appCountLocker.writeLock().lock();
            this.oldCounts = oldCounts;
        } finally {
            appCountLocker.writeLock().unlock();
        }
    }

    /**
     * Synchronized so that two runs never reload counts at the same time.
     */
    private synchronized boolean checkBackground() {
        // Checked first: when the app is not in use the cycle is stopped and false is returned so
        // the runnable skips its sleep.
        if (!((ZhiyueApplication) context.getApplicationContext()).isAppInUse()) {
            stop();
            return false;
        }

        // Returning true on cancel is harmless, because the following sleep ends at once when
        // sleepImp sees the cancel.
        if (scheduler.isCanceled())
            return true;

        // With no user id nothing is reloaded and no message is posted, yet true is returned so
        // the runnable still sleeps.
        if (zhiyueModel.getUserId() != null) {
            try {
                AppCounts newCounts = zhiyueModel.getAppCountsManager().reloadAppCounts(zhiyueModel.getUserId());
                // No message is posted for a null reload, so the badges keep their previous state.
                if (newCounts == null) {
                    return true;
                }

            // Only a signal: handleMessage fetches the freshly reloaded counts itself on the
            // handler's thread.
            newMessageHandler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void onAppCountChange() {
        // Refreshes badges from the counts the manager already holds, without reloading them.
        newMessageHandler.sendEmptyMessage(0);
    }

    public void stop() {
        if (scheduler != null) {
            // Cancelling also ends a sleep in progress within about one second, since sleepImp
            // checks for a cancel before each slice.
            scheduler.cancel();
        }
    }

    public void wakeUp() {
        // Takes effect before the next one-second slice; the flag is cleared again when the next
        // sleep starts.
        wakeup.set(true);
    }

    private void sleep(long duration) {
        long interrupt = 1000;

        // Cleared first, so a wakeUp that arrived before this point, for example during the
        // reload, does not cut this sleep short.
        wakeup.set(false);

        // With the 15-minute duration this runs 900 slices of 1000 ms; a remainder below 1000 ms
        // would be dropped.
        for (long i = 0; i < duration / interrupt; i++) {
            try {
                if (!sleepImp(interrupt))
                    break;
            } catch (InterruptedException e) {
                // After an interruption one more slice is tried; a second interruption is only
                // printed and the loop moves on to its next slice.
                e.printStackTrace();
                try {
                    if (!sleepImp(interrupt))
                        break;
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private boolean sleepImp(long duration) throws InterruptedException {
        // Checked before each slice, so a cancel or wake-up takes effect within about one second.
        if (scheduler.isCanceled() || wakeup.get())
            return false;

        Thread.sleep(duration);

        return true;
    }
}
