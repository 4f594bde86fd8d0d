/*
 * Decides whether an incoming PopMeta should appear as a pop-up over the current top activity, and
 * whether a burst of pop-ups should also raise a full-screen PopDialog. show() loads cached
 * settings, then checks the in-app switch, the per-source switch and a 24-hour mute, then asks
 * inFilter whether the top activity allows pop-ups. The view work runs on the UI thread, where one
 * shared PopView is reused, or replaced after a 200 ms delay via DelayRunnable when the message
 * type changes. The listener registry is separate and shares only the listeners list.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.PopMeta;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.NavPages;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceSplashActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PopViewManager {

    private static Handler handler;
    private static PopView view;
    private static DelayRunnable runnable;
    private static UserSettings userSettings;
    private static ZhiyueModel zhiyueModel;
    /**
     * Per-user setting key; once true, toShowDialog stops recording pop-ups and no longer returns
     * true for that user.
     */
    public final static String POP_NOTICE = "pop_notice";
    private static PopDialog popDialog;
    private static List<PopListener> listeners;

    /**
     * A listener already present (by equals) is ignored, so registering twice does not double its
     * callbacks.
     */
    public static void registerPopListener(PopListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PopListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Calls listeners in registration order; does nothing when none has been registered.
     */
    public static void dispatchPopListener(PopMeta popMeta) {
        if (listeners != null) {
            for (PopListener listener : listeners) {
                listener.onHandleMessage(popMeta);
            }
        }
    }

    private static ArrayList<Class> filterClassList;

    /**
     * Runs its body only on the first call: besides the activity list it caches userSettings and
     * zhiyueModel, so show() must call it before reading either, and inFilter relies on the list
     * being built.
     */
    private static void initFilterClassList() {
        if (filterClassList == null) {
            filterClassList = new ArrayList();
            filterClassList.add(FixNavActivity.class);
            filterClassList.add(VipMessageCenterActivity.class);
            filterClassList.add(MainFrameActivity.class);
            filterClassList.add(ArticleForumActivity.class);
            filterClassList.add(ServiceSplashActivity.class);
            filterClassList.add(SearchResultActivity.class);
            userSettings = ZhiyueApplication.getApplication().getUserSettings();
            zhiyueModel = ZhiyueApplication.getApplication()
                    .getZhiyueModel();
        }
    }

    /**
     * A null or finishing activity and an active 24-hour mute both return false; otherwise the
     * activity's class decides.
     */
    private static boolean inFilter(Activity activity, PopMeta popMeta,
                                    boolean is24H) {
        if (null == activity || activity.isFinishing()) {
            return false;
        }
        if (is24H) {
            return false;
        }
        boolean result = false;
        // isAssignableFrom also matches subclasses of the listed activities; the loop stops at the
        // first match.
        for (int i = 0; i < filterClassList.size(); i++) {
            Class<?> filterClass = filterClassList.get(i);
            if (filterClass.isAssignableFrom(activity.getClass())) {
                result = true;
                // A Rongyun message is suppressed when the matched activity is a FixNavActivity
                // currently showing the chatting tab.
                if (FixNavActivity.class.isAssignableFrom(filterClass)) {
                    if (isChattingController((FixNavActivity) activity)) {
                        if (popMeta.isFromRongyun) {
                            result = false;
                        }
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * 当前栏目导航为聊天
     *
     * @param activity
     * @return
     */
    private static boolean isChattingController(FixNavActivity activity) {
        NavPages navPages = activity.getNavPages();
        if (navPages != null) {
            Navigation.NavType navType = navPages.getCurShowType();
            if (navType != null) {
                if (navType.ordinal() == Navigation.NavType.CHATTING.ordinal()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void show(PopMeta popMeta) {
        initFilterClassList();
        // The in-app switch defaults to true when never set; when it is off nothing happens.
        if (userSettings.getBoolNoticeSetting(userSettings.getUserId(), "appin", true)) {
            final Activity context = ActivityManager.getInstance().getTopActivity();
            // Rongyun messages obey the "msg" switch, all others the "reply" switch.
            if (popMeta.isFromRongyun) {
                boolean isNoti = userSettings.getBoolNoticeSetting(
                        zhiyueModel.getUserId(), "msg");
                if (!isNoti) {
                    return;
                }
            } else {
                boolean isNoti = userSettings.getBoolNoticeSetting(
                        zhiyueModel.getUserId(), "reply");
                if (!isNoti) {
                    return;
                }
            }
            boolean is24H = false;
            // Holds a millisecond timestamp as text, or an empty string when no mute is running; a
            // non-empty value must parse as a long.
            String nextnoti = userSettings.getStringNoticeSetting(
                    zhiyueModel.getUserId(), "24hourtag");
            if (TextUtils.isEmpty(nextnoti)) {
                is24H = false;
            } else {
                long nowTime = System.currentTimeMillis();
                long passTime = nowTime - Long.valueOf(nextnoti);
                // 86,400,000 ms is one day. Example: a tag set 25 hours ago gives passTime
                // 90,000,000, so the mute flag and tag are cleared; a tag set 2 hours ago leaves
                // is24H equal to the stored "24hour" flag.
                if (passTime >= 24 * 60 * 60 * 1000) {
                    is24H = false;
                    userSettings.setNoticeSetting(zhiyueModel.getUserId(),
                            "24hour", false);
                    userSettings.setNoticeSettingString(
                            zhiyueModel.getUserId(), "24hourtag", "");
                } else {
                    is24H = userSettings.getBoolNoticeSetting(
                            zhiyueModel.getUserId(), "24hour");
                }
            }
            if (inFilter(context, popMeta, is24H)) {
                // Evaluated before posting, so the burst counter is updated on the calling thread
                // even though the UI step runs later.
                final boolean dialogshow = toShowDialog(is24H);
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The handler is bound to the main looper of the first activity that
                        // reaches this step and is reused for later delays and by hide().
                        if (handler == null) {
                            handler = new Handler(context.getMainLooper());
                        }
                        if (view == null) {
                            view = new PopView(handler);
                            view.showPopupWindow(context,popMeta);
                        } else {
                            if (view.isTheSameType(popMeta)) {
                                view.showPopupWindow(context, popMeta);
                            } else {
                                // Different type: the old window closes and show() re-runs after
                                // 200 ms with the same message; view is now null, so that run
                                // creates a fresh PopView, but it also repeats every setting check
                                // and records another timestamp in toShowDialog.
                                view.hidePopupWindow();
                                view = null;
                                runnable = null;
                                runnable = new DelayRunnable(popMeta);
                                handler.postDelayed(runnable, 000 + 200l);
                            }
                        }

                        if (dialogshow) {
                            // The dialog instance is reused until its button clears popDialog.
                            if (popDialog == null) {
                                popDialog = new PopDialog(context);
                            }
                            popDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Recent pop-up times, shared by all users; holds at most four entries between calls.
     */
    private static LinkedList<Long> linkedList = new LinkedList<Long>();

    /**
     * Returns true once when five pop-ups arrive within ten minutes. With four stored times the
     * oldest is removed and compared: pop-ups at minutes 0, 1, 2, 3 and 4 give 4 ≤ 10, so
     * POP_NOTICE is set and the dialog shows; a fifth at minute 12 instead leaves 1, 2, 3, 12.
     */
    private static boolean toShowDialog(boolean is24h) {
        UserSettings userSettings = ZhiyueApplication.getApplication()
                .getUserSettings();
        ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication()
                .getZhiyueModel();
        if (userSettings == null || zhiyueModel == null) {
            return false;
        }
        // A muted pop-up neither shows the dialog nor counts toward the burst.
        if (is24h) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean isShow = userSettings.getBoolNoticeSetting(
                zhiyueModel.getUserId(), POP_NOTICE, false);
        if (!isShow) {
            if (linkedList == null) {
                linkedList = new LinkedList<Long>();
            }
            if (linkedList.size() >= 4) {
                long lastTime = linkedList.removeFirst();
                long sub = now - lastTime;
                if (sub <= 10 * 60 * 1000) {
                    linkedList.add(now);
                    userSettings.setNoticeSetting(zhiyueModel.getUserId(),
                            POP_NOTICE, true);
                    return true;
                } else {
                    linkedList.add(now);
                }
            } else {
                linkedList.add(now);
            }
        }
        return false;
    }

    /**
     * Closes the window, cancels any pending delayed re-show and drops the view so the next show()
     * builds a new one; handler exists only once show() has reached its UI step.
     */
    public static void hide(String type) {
        if (view != null) {
            view.hidePopupWindow();
        }
        handler.removeCallbacks(runnable);
        runnable = null;
        view = null;
    }

    /**
     * Posted by show() to re-run it with the stored message once the old window has closed.
     */
    private static class DelayRunnable implements Runnable {
        private Activity context;
        private String type, content;
        PopMeta popMeta;

        public DelayRunnable(Activity context, String type, String content) {
            this.context = context;
            this.type = type;
            this.content = content;
        }

        public DelayRunnable(PopMeta popMeta) {
            this.popMeta = popMeta;
        }

        @Override
        public void run() {
            PopViewManager.show(popMeta);
        }
    }

    public interface PopListener {
        void onHandleMessage(PopMeta popMeta);
    }

    /**
     * No-op implementation for callers to subclass and override.
     */
    public static class SimplePopListener implements PopListener {

        @Override
        public void onHandleMessage(PopMeta popMeta) {
        }

    }

    /**
     * Full-screen dialog that ignores outside taps; its button dismisses it and clears the static
     * reference so show() creates a new one next time.
     */
    public static class PopDialog extends Dialog {

        @SuppressLint("WrongViewCast")
        public PopDialog(Context context) {
            super(context, R.style.normal_dialog);
            Window window = getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View dialogContent = View.inflate(context, R.layout.dialog_pop_view,
                    null);
            dialogContent.findViewById(R.id.bt_dpv).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            dismiss();
                            popDialog = null;
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
            setContentView(dialogContent);
            setCanceledOnTouchOutside(false);
        }

    }
}
