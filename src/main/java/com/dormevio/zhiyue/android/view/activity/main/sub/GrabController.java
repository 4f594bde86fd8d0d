/*
 * Drives a screen that lists grab (timed sale) articles in a pull-to-refresh, load-more list. It
 * shows a live countdown on each upcoming or running item and lets the user set a start reminder
 * or add a new grab. loadGrab builds the list controller, whose row binder styles each row by
 * article status and registers rows that need a countdown in rushProductMaps. A one-second Handler
 * loop started by startTimeChange redraws those countdowns until no row needs one. loadData
 * fetches pages through OrderAsyncTask and feeds them to the list controller, and actions that
 * need a signed-in user open the login screen first, with onActivityResult resuming them after a
 * successful login.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabArticleMetas;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.grab.ApplyGrabActivity;
import com.dormevio.zhiyue.android.view.activity.grab.GrabResultActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lifecycle calls come from the hosting activity. onCreate must run first, since it creates the
 * model, handlers, pending-reminder map and list controller that every later method reads.
 */
public class GrabController extends ActivityController {

    ZhiyueModel zhiyueModel;

    /**
     * Static, so one lookup table is shared by every instance and outlives any single screen;
     * getClipMeta reads it by clip id.
     */
    public static final Map<String, ClipMeta> clips = new HashMap<String, ClipMeta>();

    /**
     * Becomes true only as the last step of onCreate, so isCreated reports whether setup ran to
     * the end.
     */
    boolean created = false;

    ZhiyueApplication application;

    ZhiyueScopedImageFetcher imageFetcher;

    GenericLoadMoreListController grabingListController;

    Handler switchHandler;

    /**
     * Rows whose reminder button was tapped, keyed by their view holder, waiting for doGrabSub.
     * doGrabSub sends one request per entry and then replaces the map with an empty one.
     */
    Map<HoldeViewGrabing, Article> grabSubMap;

    /**
     * Both are set in doGrabSub for each pending entry, so after its loop they hold the last
     * entry's article and callback.
     */
    Article currArticle;

    GenericAsyncTask.Callback<VoActionResult> callback;

    /**
     * Of the arguments, only clipId is stored here; the activity and container go to the
     * superclass.
     */
    public GrabController(Activity activity, ViewGroup uiContainer, int requestListenerKeyStart, String clipId, String btnTitle,
                          boolean needSlideMenu) {
        super(activity, uiContainer);
        this.clipId = clipId;
    }

    /**
     * Passes a null container to the superclass. clipId later drives the badge clearing in
     * loadData and the view statistic on row click.
     */
    public GrabController(Activity activity, String clipId, String btnTitle, boolean needSlideMenu) {
        super(activity, null);
        this.clipId = clipId;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public boolean onCreate(Bundle icicle, Object param) {
        super.onCreate(icicle, param);

        if (isNeedSlideMenu())
            new MenuSetter(getActivity()).initSlidingMenu(0);

        // These fields must be set before loadGrab, because the list's load callbacks and the
        // reminder flow read zhiyueModel and grabSubMap.
        application = (ZhiyueApplication) getApplication();
        zhiyueModel = application.getZhiyueModel();
        imageFetcher = application.createScopedImageFetcher();
        switchHandler = new Handler();
        grabSubMap = new HashMap<HoldeViewGrabing, Article>();
        gradingList = (LoadMoreListView) (getActivity().getLayoutInflater().inflate(R.layout.sub_list, null));
        // Builds the list controller. It must exist before any tap on the refresh button below,
        // since that listener calls grabingListController directly.
        loadGrab();

        findViewById(R.id.text_add_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anonymous users are asked to log in, and the login result comes back to
                // onActivityResult under REQUEST_LOGIN_FOR_ADD, which then calls doAddGrab. The
                // statistic below is traced on every tap, whether or not the user is signed in.
                if (zhiyueModel.isUserAnonymous()) {
                    CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.ask_login),
                            getString(R.string.action_ask_login), getString(R.string.btn_login),
                            true, new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_ADD);
                                }
                            });
                } else {
                    doAddGrab();
                }
                StatisticalUtil.traceOpL2(StatisticalUtil.TraceOpL2Group.GRAB,
                        StatisticalUtil.TraceOpL2GroupFunc.NEW);

            }
        });

        findViewById(R.id.btn_header_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the list controller's refresh, which ends in the loadNew callback and so
                // in loadData.
                grabingListController.setRefreshing();
            }
        });

        // The back button is shown and wired to finish the activity only when the host says the
        // screen can finish; otherwise it is hidden.
        if (isNeedFinish()) {
            findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();

                }
            });
        } else {
            findViewById(R.id.btn_back).setVisibility(View.GONE);
        }

        created = true;
        return true;
    }

    private void doAddGrab() {
        // Opens the screen for adding a grab. It is reached directly for signed-in users, or from
        // onActivityResult after a login.
        ApplyGrabActivity.start(getActivity()
        );
    }


    /**
     * Parsed once when the class loads and used as the reminder button background for items that
     * have not started; colorGrabDoing plays the same role for running ones.
     */
    static final int colorGrabWaiting = Color.parseColor("#f6bb37");

    static final int colorGrabDoing = Color.parseColor("#f26641");

    /**
     * Seconds per day, hour and minute, used by initGrabStatus to split a remaining-seconds count
     * into countdown fields.
     */
    static final long DayToSecond = 86400;
    static final long HourToSecond = 3600;
    static final long MiniteToSecond = 60;

    /**
     * Rows with a live countdown, keyed by article id, so binding the same id again replaces the
     * older holder. The map is null until the first row needs a countdown, and stopTimeChange sets
     * it back to null.
     */
    private TreeMap<String, RushProductHolder> rushProductMaps;

    Handler handler;

    /**
     * The single tick task. It is created lazily and reposts itself through onEachSecond while any
     * countdown remains.
     */
    Runnable runnable;

    /**
     * Starts the tick loop only when there is something to count and no loop is running yet.
     * cancel being false means a loop is active, so the many calls made while rows are bound do
     * not stack extra runnables. With an empty or null map it tears everything down instead.
     */
    private void startTimeChange() {
        if (rushProductMaps == null || rushProductMaps.size() <= 0) {
            stopTimeChange();
            return;
        }
        if (cancel) {
            cancel = false;
            if (handler == null)
                handler = new Handler();
            if (runnable == null)
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A tick that fires after onPause has set cancel ends without reposting,
                        // so the loop stays stopped until startTimeChange runs again.
                        if (!cancel) {
                            // initAll redraws every countdown and drops rows that no longer need
                            // one; the loop continues only while at least one row remains.
                            boolean grab = initAll();
                            if (grab)
                                onEachSecond();
                            else
                                stopTimeChange();
                        }
                    }
                };
            // Schedules the first tick one second out; the visible values were already drawn when
            // each row was bound.
            onEachSecond();
        }

    }

    /**
     * Posts the runnable with a 1000 ms delay, and does nothing once stopTimeChange has cleared
     * the handler or runnable.
     */
    private void onEachSecond() {
        if (handler != null && runnable != null)
            handler.postDelayed(runnable, 1000);
    }

    /**
     * Removes any pending tick and drops the handler, runnable and row map, so the next
     * startTimeChange builds fresh ones. Setting cancel to true is what lets startTimeChange start
     * a loop again.
     */
    private void stopTimeChange() {
        cancel = true;
        rushProductMaps = null;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    /**
     * Redraws the countdown of every registered row through initGrabStatus and removes rows whose
     * article status is neither to-online nor doing. Returns true when rows remain afterwards, and
     * false for a null or empty map.
     */
    private boolean initAll() {
        Iterator<Map.Entry<String, RushProductHolder>> iterator;
        boolean doingRush = false;
        if (rushProductMaps != null && rushProductMaps.size() > 0) {
            iterator = rushProductMaps.entrySet().iterator();
            RushProductHolder item;
            while (iterator.hasNext()) {
                Map.Entry<String, RushProductHolder> tempItem = iterator.next();

                item = tempItem.getValue();

                boolean grab = initGrabStatus(item);

                if (!grab) {
                    rushProductMaps.remove(tempItem.getKey());
                    continue;
                }
            }
            if (rushProductMaps.size() > 0)
                doingRush = true;
        }
        return doingRush;
    }


    /**
     * Writes the remaining time into the row's day, hour, minute and second fields, each padded to
     * at least two digits. It returns true for the to-online and doing statuses and false for any
     * other, which tells callers to drop or skip the row.
     */
    private boolean initGrabStatus(RushProductHolder holder) {

        Article grabItem = holder.article;
        LinearLayout ll = holder.statesLayout;

        int state = grabItem.getStatus();
        long currM = System.currentTimeMillis();
        // Seconds left until the client-side start and end times. Integer division truncates, so
        // 1999 ms left gives 1 second.
        long start = (grabItem.getClientStartTime() - currM) / 1000;
        long end = (grabItem.getClientEndTime() - currM) / 1000;

        long day, hour, min, sec;

        switch (state) {

            case ArticleMeta.GRAB_STATUS_TO_ONLINE:
                // Before the start, the countdown runs to the start time. Once the start has
                // passed while the status still says to-online, it shows the time left to the end
                // instead.
                if (start > 0) {
                    // Example: start = 93784 gives day 1, hour 93784 % 86400 / 3600 = 2, min 93784
                    // % 3600 / 60 = 3 and sec 93784 % 60 = 4, shown as 01 02 03 04. The remainder
                    // by the hour works for minutes because a day is a whole number of hours. A
                    // day count of 100 or more shows three digits.
                    day = start / DayToSecond;
                    hour = start % DayToSecond / HourToSecond;
                    min = start % HourToSecond / MiniteToSecond;
                    sec = start % MiniteToSecond;
                    ((TextView) (ll.findViewById(R.id.day_grab_item))).setText(day < 10 ? "0" + Long.toString(day) : Long.toString(day));
                    ((TextView) (ll.findViewById(R.id.hour_grab_item))).setText(hour < 10 ? "0" + Long.toString(hour) : Long.toString(hour));
                    ((TextView) (ll.findViewById(R.id.min_grab_item))).setText(min < 10 ? "0" + Long.toString(min) : Long.toString(min));
                    ((TextView) (ll.findViewById(R.id.sec_grab_item))).setText(sec < 10 ? "0" + Long.toString(sec) : Long.toString(sec));
                } else {
                    day = end / DayToSecond;
                    hour = end % DayToSecond / HourToSecond;
                    min = end % HourToSecond / MiniteToSecond;
                    sec = end % MiniteToSecond;
                    ((TextView) (ll.findViewById(R.id.day_grab_item))).setText(day < 10 ? "0" + Long.toString(day) : Long.toString(day));
                    ((TextView) (ll.findViewById(R.id.hour_grab_item))).setText(hour < 10 ? "0" + Long.toString(hour) : Long.toString(hour));
                    ((TextView) (ll.findViewById(R.id.min_grab_item))).setText(min < 10 ? "0" + Long.toString(min) : Long.toString(min));
                    ((TextView) (ll.findViewById(R.id.sec_grab_item))).setText(sec < 10 ? "0" + Long.toString(sec) : Long.toString(sec));

                }
                break;
            case ArticleMeta.GRAB_STATUS_DOING:
                // A running item counts down to its end. Once the end has passed, the fields keep
                // their last values, but the method still returns true.
                if (end > 0) {
                    day = end / DayToSecond;
                    hour = end % DayToSecond / HourToSecond;
                    min = end % HourToSecond / MiniteToSecond;
                    sec = end % MiniteToSecond;
                    ((TextView) (ll.findViewById(R.id.day_grab_item))).setText(day < 10 ? "0" + Long.toString(day) : Long.toString(day));
                    ((TextView) (ll.findViewById(R.id.hour_grab_item))).setText(hour < 10 ? "0" + Long.toString(hour) : Long.toString(hour));
                    ((TextView) (ll.findViewById(R.id.min_grab_item))).setText(min < 10 ? "0" + Long.toString(min) : Long.toString(min));
                    ((TextView) (ll.findViewById(R.id.sec_grab_item))).setText(sec < 10 ? "0" + Long.toString(sec) : Long.toString(sec));
                }
                break;
            // Ended or unknown statuses have no countdown, so the row is reported as not ticking.
            default:
                return false;
        }

        return true;
    }


    LoadMoreListView gradingList;


    /**
     * Builds the list controller from three parts: a row binder (setData), load callbacks that
     * both go through loadData, and an overridden genericHolderView that collects each row's child
     * views into a HoldeViewGrabing.
     */
    private void loadGrab() {

        grabingListController = new GenericLoadMoreListController<Article>(getActivity(), R.layout.item_grab_list,
                (LoadMoreListView) findViewById(R.id.list), null,
                new SimpleSetViewCallBack<Article>() {
                    @Override
                    public void setData(View convertView, final Article data) {
                        if (data != null) {
                            // The row holder comes from the view's plain tag. The tag under
                            // R.layout.item_grab_list is used further down to store the row's
                            // RushProductHolder instead.
                            Object tag = convertView.getTag(R.layout.item_grab_list);
                            tag = convertView.getTag();
                            final HoldeViewGrabing holdeViewTiming = (HoldeViewGrabing) tag;
                            // Picks the cover image: the single image id if set, else the first of
                            // the image list, else a placeholder. Either image is requested at 101
                            // dp square.
                            if (StringUtils.isNotBlank(data.getImageId())) {
                                ImageLoaderZhiyue.getInstance().displayImageSize(holdeViewTiming.image_grab,
                                        data.getImageId(), DensityUtil.dp2px(getActivity(), 101), DensityUtil.dp2px(getActivity(), 101));
                            } else if (data.getImageIds() != null && data.getImageIds().size() > 0) {
                                ImageLoaderZhiyue.getInstance().displayImageSize(holdeViewTiming.image_grab,
                                        data.getImageIds().get(0), DensityUtil.dp2px(getActivity(), 101), DensityUtil.dp2px(getActivity(), 101));
                            } else {
                                holdeViewTiming.image_grab.setImageDrawable(getResources().getDrawable(R.drawable.zhanwei_grab_item));
                            }

                            // An item that has not started shows the waiting status, the countdown
                            // and a reminder button, and hides the result button and the grey
                            // overlay.
                            if (data.getStatus() == ArticleMeta.GRAB_STATUS_TO_ONLINE) {//未开始
                                holdeViewTiming.statusText.setText(getString(R.string.text_title_grab_waiting));
                                holdeViewTiming.statusText.setTextColor(getResources().getColor(R.color.iOS7_d0__district));
                                holdeViewTiming.statusTimeText.setText(getString(R.string.grab_text_status_herald));
                                holdeViewTiming.timeLay.setVisibility(View.VISIBLE);
                                holdeViewTiming.btnJumpArticle.setVisibility(View.GONE);
                                holdeViewTiming.imgGrabGrey.setVisibility(View.GONE);
                                holdeViewTiming.want.setText(getString(R.string.group_notice_ask));
                                holdeViewTiming.want.setBackgroundColor(colorGrabWaiting);
                                holdeViewTiming.icoGrabDoing.setVisibility(View.GONE);
                                String tit = data.getTitle();
                                if (StringUtils.isNotBlank(data.getPrefix())) {
                                    String prefix = data.getPrefix();
                                    // The prefix is wrapped in brackets unless it both starts and
                                    // ends with one, so "Sale" becomes "[Sale]" while "[Sale"
                                    // becomes "[[Sale]". Only the prefix characters are then
                                    // colored: for "[Sale]" and title "Phone" the text is "[Sale]
                                    // Phone", with characters 0 to 6 colored.
                                    if (!(prefix.startsWith("[") && prefix.endsWith("]")))
                                        prefix = "[" + prefix + "]";
                                    int pre_length = prefix.length();
                                    tit = prefix + " " + tit;
                                    SpannableStringBuilder ssb = new SpannableStringBuilder(tit);
                                    ssb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_f0__district)), 0, pre_length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    holdeViewTiming.title.setText(ssb);
                                } else
                                    holdeViewTiming.title.setText(tit);

                                holdeViewTiming.desc.setText(data.getDesc());

                                // Builds the reminder count text and colors just the number plus
                                // 人. With 12 subscribers the string is "12人已提醒" and the span
                                // covers its first 3 characters.
                                String commentCountStr = data.getStat().getSubscribe() + "人";
                                int scLength = commentCountStr.length();
                                commentCountStr += "已提醒";
                                SpannableStringBuilder ssb = new SpannableStringBuilder(commentCountStr);
                                ssb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_a__district)), 0, scLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                holdeViewTiming.commentCount.setText(ssb);

                                String id = data.getId();
                                // A recycled row may still be registered under the article it
                                // showed before. Removing that id stops the timer from writing the
                                // old article's countdown into this reused layout.
                                if (rushProductMaps != null &&
                                        StringUtils.isNotBlank(holdeViewTiming.grabId)) {
                                    rushProductMaps.remove(holdeViewTiming.grabId);
                                }
                                holdeViewTiming.grabId = id;
                                RushProductHolder holder = new RushProductHolder(holdeViewTiming.timeLay, data);
                                // Draws the countdown once right away. When the status needs
                                // ticking, the row is registered under the article id and the loop
                                // is started; otherwise any stale entry for this id is removed.
                                boolean doingRush = initGrabStatus(holder);
                                if (doingRush) {
                                    if (rushProductMaps == null)
                                        rushProductMaps = new TreeMap<String, RushProductHolder>();
                                    rushProductMaps.put(id, holder);
                                    startTimeChange();
                                } else {
                                    if (rushProductMaps != null)
                                        rushProductMaps.remove(id);
                                }
                                // Keeps the countdown holder on the row view under the layout-id
                                // key, apart from the view holder stored in the plain tag.
                                convertView.setTag(R.layout.item_grab_list, holder);

                                // Button state uses the article's start and end times, not the
                                // client times used for the countdown. Once the start has passed,
                                // the button shows the grab text and is not clickable. If the end
                                // has also passed, the timer gives way to the result button.
                                long currM = System.currentTimeMillis();
                                long start = (data.getStartTime() - currM) / 1000;
                                if (start < 0) {
                                    holdeViewTiming.want.setText(getString(R.string.grab_want_text));
                                    holdeViewTiming.want.setClickable(false);
                                    long end = (data.getEndTime() - currM) / 1000;
                                    if (end < 0) {
                                        holdeViewTiming.timeLay.setVisibility(View.GONE);
                                        holdeViewTiming.btnJumpArticle.setVisibility(View.VISIBLE);
                                    }
                                }
                                else if (data.getSubscribed() == 1) {
                                    // Already subscribed: the button shows the done text and loses
                                    // any listener left over from a recycled row.
                                    holdeViewTiming.want.setText(getString(R.string.grab_text_notice_done));
                                    holdeViewTiming.want.setOnClickListener(null);
                                    holdeViewTiming.want.setClickable(false);
                                } else {
                                    holdeViewTiming.want.setClickable(true);
                                    holdeViewTiming.want.setText(getString(R.string.group_notice_ask));
                                    holdeViewTiming.want.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Checked again at tap time, because a successful
                                            // doGrabSub sets subscribed to 1 on this same article
                                            // object after the row was bound.
                                            if (data.getSubscribed() == 1) {
                                                notice("您已设置过提醒");
                                            } else {
                                                // Recorded before the login check, so that when the
                                                // user has to log in first, onActivityResult can
                                                // still reach the pending row and article through
                                                // doGrabSub.
                                                grabSubMap.put(holdeViewTiming, data);
                                                if (zhiyueModel.isUserAnonymous()) {
                                                    CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.ask_login),
                                                            getString(R.string.action_ask_login), getString(R.string.btn_login),
                                                            true, new CuttDialog.ConfirmCallback() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    VipLoginActivity.startForResult(getActivity(),REQUEST_LOGIN_FOR_SUB);
                                                                }
                                                            });
                                                } else {
                                                    doGrabSub();
                                                }
                                            }
                                        }
                                    });
                                }
                            } else if (data.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {//正在进行
                                // A running item shows the doing status, the countdown to its end
                                // and the doing icon. Its button is styled for the grab and made
                                // not clickable at the end of this branch.
                                holdeViewTiming.statusText.setText(getString(R.string.order_processing_text));
                                holdeViewTiming.statusText.setTextColor(getResources().getColor(R.color.iOS7_d0__district));
                                holdeViewTiming.statusTimeText.setText(getString(R.string.grab_text_status_doing));
                                holdeViewTiming.timeLay.setVisibility(View.VISIBLE);
                                holdeViewTiming.btnJumpArticle.setVisibility(View.GONE);
                                holdeViewTiming.imgGrabGrey.setVisibility(View.GONE);
                                holdeViewTiming.want.setText(getString(R.string.grab_want_text));
                                holdeViewTiming.want.setBackgroundColor(colorGrabDoing);
                                holdeViewTiming.icoGrabDoing.setVisibility(View.VISIBLE);

                                String tit = data.getTitle();
                                if (StringUtils.isNotBlank(data.getPrefix())) {
                                    String prefix = data.getPrefix();
                                    if (!(prefix.startsWith("[") && prefix.endsWith("]")))
                                        prefix = "[" + prefix + "]";
                                    int pre_length = prefix.length();
                                    tit = prefix + " " + tit;
                                    SpannableStringBuilder ssb = new SpannableStringBuilder(tit);
                                    ssb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_f0__district)), 0, pre_length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    holdeViewTiming.title.setText(ssb);
                                } else {
                                    holdeViewTiming.title.setText(tit);
                                }
                                holdeViewTiming.desc.setText(data.getDesc());

                                // Same coloring scheme as the reminder count, but with the comment
                                // count: 5 comments give "5楼已盖" with the first character colored.
                                String commentCountStr = data.getStat().getCommentCount() + "";
                                int scLength = commentCountStr.length();
                                commentCountStr += "楼已盖";
                                SpannableStringBuilder ssb = new SpannableStringBuilder(commentCountStr);
                                ssb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_a__district)), 0, scLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                holdeViewTiming.commentCount.setText(ssb);

                                String id = data.getId();
                                if (rushProductMaps != null &&
                                        StringUtils.isNotBlank(holdeViewTiming.grabId)) {
                                    rushProductMaps.remove(holdeViewTiming.grabId);
                                }
                                holdeViewTiming.grabId = id;
                                RushProductHolder holder = new RushProductHolder(holdeViewTiming.timeLay, data);
                                boolean doingRush = initGrabStatus(holder);
                                if (doingRush) {
                                    if (rushProductMaps == null)
                                        rushProductMaps = new TreeMap<String, RushProductHolder>();
                                    rushProductMaps.put(id, holder);
                                    startTimeChange();
                                } else {
                                    if (rushProductMaps != null)
                                        rushProductMaps.remove(id);
                                }
                                convertView.setTag(R.layout.item_grab_list, holder);

                                long currM = System.currentTimeMillis();
                                // Once the end time has passed, the countdown is hidden and the
                                // result button shown.
                                long end = (data.getEndTime() - currM) / 1000;
                                if (end < 0) {
                                    holdeViewTiming.timeLay.setVisibility(View.GONE);
                                    holdeViewTiming.btnJumpArticle.setVisibility(View.VISIBLE);
                                }
                                holdeViewTiming.want.setClickable(false);

                            } else if (data.getStatus() == ArticleMeta.GRAB_STATUS_END) {//已结束，已盖楼
                                // An ended item shows the closed status, the result button and the
                                // grey overlay, and gets no countdown. Its title, description and
                                // count are drawn in grey text without color spans.
                                holdeViewTiming.statusText.setText(getString(R.string.group_state_close));
                                holdeViewTiming.statusText.setTextColor(getResources().getColor(R.color.iOS7_c__district));

                                holdeViewTiming.timeLay.setVisibility(View.GONE);
                                holdeViewTiming.btnJumpArticle.setVisibility(View.VISIBLE);
                                holdeViewTiming.imgGrabGrey.setVisibility(View.VISIBLE);
                                holdeViewTiming.icoGrabDoing.setVisibility(View.GONE);

                                String tit = data.getTitle();
                                if (StringUtils.isNotBlank(data.getPrefix())) {
                                    String prefix = data.getPrefix();
                                    if (!(prefix.startsWith("[") && prefix.endsWith("]")))
                                        prefix = "[" + prefix + "]";
                                    tit = prefix + " " + tit;
                                    holdeViewTiming.title.setText(tit);
                                } else {
                                    holdeViewTiming.title.setText(tit);
                                }
                                holdeViewTiming.title.setTextColor(getResources().getColor(R.color.iOS7_b__district));
                                holdeViewTiming.desc.setText(data.getDesc());
                                holdeViewTiming.desc.setTextColor(getResources().getColor(R.color.iOS7_c__district));

                                String commentCountStr = data.getStat().getCommentCount() + "";
                                int scLength = commentCountStr.length();
                                commentCountStr += "楼已盖";
                                holdeViewTiming.commentCount.setText(commentCountStr);
                                holdeViewTiming.commentCount.setTextColor(getResources().getColor(R.color.iOS7_c__district));
                            }

                            // Set on every bound row, but the button can only be tapped when the
                            // status branch above made it visible.
                            holdeViewTiming.btnJumpArticle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GrabResultActivity.start(getActivity(), data.getItemId(), data.getId(), data.getStatus());
                                }
                            });

                            // Tapping the row opens the article itself. The user stat comes from
                            // the article counts: a read count above zero marks it viewed, and a
                            // comment count above zero marks it commented.
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    int view_count = data.getRead();
                                    int like_count = data.getLike();
                                    int comment_count = data.getCommented();
                                    UserStat stat = new UserStat(like_count, view_count > 0, comment_count > 0);
                                    data.setUserStat(stat);
                                    CardMetaAtom atom = new CardMetaAtom(
                                            data.getItemId(), data, null, CardMetaAtom.ArticleType.ARTICLE);

                                    boolean needLike = false;
                                    // Each article flag counts as set only when it equals 1; any
                                    // other value leaves the option off.
                                    if (atom.getArticle().getLikeAble() == 1)
                                        needLike = true;
                                    boolean needShare = false;
                                    if (atom.getArticle().getShare() == 1)
                                        needShare = true;
                                    int action = atom.getArticle().getAction();
                                    String title = atom.getArticle().getTitle();
                                    boolean local = false;
                                    if (atom.getArticle().getHref() == 1)
                                        local = true;
                                    boolean forbidComment = atom.getArticle().getCmtAble() == 1;
                                    String clipId = atom.getArticle().getClipId();
                                    // The article's own clip id wins, and the atom's clip meta is
                                    // used only when the article has none. This local variable
                                    // shadows the field, so the statistic below names the
                                    // controller's clipId explicitly.
                                    if (StringUtils.isBlank(clipId)) {
                                        if (atom.getClip() != null && atom.getClip().getMeta() != null)
                                            clipId = atom.getClip().getMeta().getId();
                                    }

                                    StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildClipArticleStamp(
                                            GrabController.this.clipId, atom.getArticleId(), ViewArticleCommiter.CatType.GRAB));

                                    ArticleActivityFactory.start(getActivity(),
                                            application.getAppChName(), atom,
                                            needLike, needShare, local,
                                            forbidComment, true, clipId, action);
                                }
                            });
                        }
                    }
                }, new GenericLoadMoreListController.LoadCallBack() {
            @Override
            public void loadNew(boolean clearOld) {
                // loadNew passes pullDownRefresh true and forwards the controller's clearOld
                // choice. loadMore passes pullDownRefresh false with clearOld true, and both use
                // the same fixed catId.
                loadData("2", true, clearOld);
            }

            @Override
            public void loadMore(final List<Object> metas) {
                loadData("2", false, true);
            }
        }) {
            @Override
            public GenericListController.BaseHolderView genericHolderView(View view) {
                // Looks up each child view once per inflated row, so setData can reuse them when
                // the row is recycled.
                HoldeViewGrabing holdeViewTiming = new HoldeViewGrabing();
                holdeViewTiming.image_grab = (ImageView) view.findViewById(R.id.img_grad_item);
                holdeViewTiming.icoGrabDoing = (ImageView) view.findViewById(R.id.ico_grab_doing);
                holdeViewTiming.hour = (TextView) view.findViewById(R.id.hour_grab_item);
                holdeViewTiming.min = (TextView) view.findViewById(R.id.min_grab_item);
                holdeViewTiming.sec = (TextView) view.findViewById(R.id.sec_grab_item);
                holdeViewTiming.prefix = (TextView) view.findViewById(R.id.text_grab_prefix);
                holdeViewTiming.title = (TextView) view.findViewById(R.id.text_grab_title);
                holdeViewTiming.desc = (TextView) view.findViewById(R.id.text_grab_desc);
                holdeViewTiming.commentCount = (TextView) view.findViewById(R.id.count_grab_item_comment);
                holdeViewTiming.want = (Button) view.findViewById(R.id.btn_grab_item);
                holdeViewTiming.btnJumpArticle = (Button) view.findViewById(R.id.btn_jump_article);
                holdeViewTiming.statusText = (TextView) view.findViewById(R.id.grab_status_text);
                holdeViewTiming.statusTimeText = (TextView) view.findViewById(R.id.text_item_grab_status);
                holdeViewTiming.timeLay = (LinearLayout) view.findViewById(R.id.lay_time);
                holdeViewTiming.imgGrabGrey = view.findViewById(R.id.img_grab_grey);
                return holdeViewTiming;
            }
        };
        // Starts with the load-more footer off; loadData turns it back on when a page reports more
        // data.
        grabingListController.resetFooter(false);

    }


    private void initHeadStatus() {

    }

    /**
     * Runs one grab-list request. onBegin swaps the refresh button for a progress indicator, and
     * handle swaps them back before looking at the result, so the header is restored on both
     * success and failure.
     */
    private void loadData(final String catId, final boolean pullDownRefresh, final boolean clearOld) {

        new OrderAsyncTask(zhiyueModel).loadGrabList(catId, pullDownRefresh, clearOld,
                new OrderAsyncTask.GrabListCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_header_refresh).setVisibility(View.GONE);
                    }

                    @Override
                    public void handle(Exception ex, GrabArticleMetas meta, int cachePageCount) {

                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        findViewById(R.id.btn_header_refresh).setVisibility(View.VISIBLE);

                        // Success needs both no exception and a result; a missing result with no
                        // exception is handled as a failure.
                        if (ex == null && meta != null) {
                            // When the screen was opened for a clip, that clip's badge is cleared
                            // shortly after the list loads, through a 10 ms delayed post.
                            if (StringUtils.isNotBlank(clipId)) {
                                //从渠道进入,触发,等刷新结束，并且数据已加载完毕了，消红点
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BadgeBroadcast.clearAppClip(activity
                                                , clipId);
                                    }
                                }, 10);

                            }
                            boolean haveData = false;
                            if (meta.getItems() != null && meta.getItems().size() > 0)
                                haveData = true;
                            boolean haveNext = true;
                            // A next marker of "-1" means there is no further page. Any other
                            // value, including null, leaves the footer able to load more.
                            if (StringUtils.equals(meta.getNext(), "-1")) {
                                haveNext = false;
                            }
                            // The items are handed over before the empty check, so an empty page
                            // still replaces the list contents and then shows the no-data message.
                            grabingListController.setData(meta.getItems());
                            grabingListController.destoryLoading();
                            if (!haveData) {
                                grabingListController.setNoData(getString(R.string.no_community_message));
                            } else {
                                grabingListController.resetFooter(haveNext);
                            }
                        } else {
                            notice(R.string.error_query_data_failed);
                            // The network notice with its retry link appears only when the device
                            // reports no network or the error is a NetworkUnusableException; other
                            // failures get just the toast. Retrying reloads the list and hides the
                            // notice.
                            if (!application.getSystemManager().netWorkable() || ex instanceof NetworkUnusableException) {
                                findViewById(R.id.lay_network_unusable).setVisibility(View.VISIBLE);
                                findViewById(R.id.text_refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        grabingListController.reload(true);
                                        findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * RESULT_CODE_LOGIN is taken as a successful login; the action the user asked for before logging
     * in is then carried out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code does nothing, so rows left in grabSubMap wait for the
        // next doGrabSub.
        if (requestCode == REQUEST_LOGIN_FOR_ADD && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            doAddGrab();
        } else if (requestCode == REQUEST_LOGIN_FOR_SUB && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            doGrabSub();
        }

    }

    /**
     * Sends one reminder request for every row in grabSubMap, each with its own callback bound to
     * that row's views and article. It then swaps in an empty map so the same rows are not sent
     * twice. Rows tapped while logged out build up here and are all sent after login.
     */
    private void doGrabSub() {
        Set<Map.Entry<HoldeViewGrabing, Article>> entrySet = grabSubMap.entrySet();
        for (final Map.Entry<HoldeViewGrabing, Article> grabItem : entrySet) {
            final HoldeViewGrabing view = grabItem.getKey();
            final Article article = grabItem.getValue();
            currArticle = article;
            callback = new GenericAsyncTask.Callback<VoActionResult>() {
                @Override
                public void onBegin() {
                    notice(getString(R.string.grab_notice_setting));
                    // The button stays disabled while its request runs, and handle turns it back
                    // on whatever the outcome.
                    view.want.setEnabled(false);
                }

                @Override
                public void handle(Exception ex, VoActionResult meta, int cachePageCount) {
                    view.want.setEnabled(true);
                    // Only a result code of "0" with no exception counts as success. Otherwise the
                    // server message is shown, or a generic error when there is no result.
                    if (ex == null && StringUtils.equals(meta.getCode(), "0")) {
                        notice(getString(R.string.grab_list_notice_success));
                        view.want.setText(getString(R.string.grab_text_notice_done));
                        //如果是为开始，增加提醒数量
                        if (article.getStatus() == ArticleMeta.GRAB_STATUS_TO_ONLINE) {
                            int sub = article.getStat().getSubscribe() + 1;
                            article.getStat().setSubscribe(sub);
                            article.setSubscribed(1);
                            String commentCountStr = sub + "人";
                            int scLength = commentCountStr.length();
                            commentCountStr += "已提醒";
                            SpannableStringBuilder ssb = new SpannableStringBuilder(commentCountStr);
                            ssb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_a__district)), 0, scLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            view.commentCount.setText(ssb);
                        }
                    } else {
                        notice(meta != null ? meta.getMessage() : getString(R.string.error_query_data_failed));
                    }
                }
            };
            new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).
                    grabSubscribe(article.getId(), callback);
        }


        // Replaces the map instead of clearing it, so the requests just sent keep no link to
        // entries added by later taps.
        grabSubMap = new HashMap<HoldeViewGrabing, Article>();


    }

    @Override
    public void onResume(Object param, boolean needResume) {
        // Redraws all countdowns at once so the row values are current on return, then restarts
        // the loop that onPause halted by setting cancel.
        initAll();
        startTimeChange();
    }

    @Override
    public void finish() {

    }

    @Override
    public void onDestroy() {

        // Releases the images under the list layout and stops the tick loop, so no further tick is
        // posted after the screen is gone.
        ImageWorker.recycleImageViewChilds((getActivity()).findViewById(R.id.lay_list));
        stopTimeChange();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only flags the loop: a pending tick still runs once, sees the flag and does not repost.
        cancel = true;
    }

    /**
     * True while no tick loop is running. It starts true, so the first startTimeChange call
     * schedules the loop.
     */
    boolean cancel = true;
    public static ClipMeta getClipMeta(String id) {
        return clips.get(id);
    }

    /**
     * Request codes for the login screen, telling onActivityResult whether to resume adding a grab
     * or sending reminders.
     */
    int REQUEST_LOGIN_FOR_ADD = 3;
    int REQUEST_LOGIN_FOR_SUB = 4;

    /**
     * Child views of one list row, built by genericHolderView. grabId is the id of the article
     * last bound to the row, kept so a recycled row can drop that article's countdown entry. The
     * holder itself is the key in grabSubMap.
     */
    class HoldeViewGrabing extends GenericListController.BaseHolderView {
        public TextView statusText;
        public ImageView image_grab;
        public TextView hour;
        public TextView min;
        public TextView sec;
        public TextView prefix;
        public TextView title;
        public TextView desc;
        public TextView commentCount;
        public Button want;
        public Button btnJumpArticle;
        public TextView statusTimeText;
        public LinearLayout timeLay;
        public View imgGrabGrey;
        public String grabId;
        public ImageView icoGrabDoing;
    }

    String clipId;

    /**
     * Pairs a row's countdown layout with its article; initGrabStatus reads the status and times
     * from the article and writes into the layout.
     */
    class RushProductHolder {
        LinearLayout statesLayout;
        Article article;

        RushProductHolder(LinearLayout statesLayout, Article article) {
            this.statesLayout = statesLayout;
            this.article = article;
        }
    }
}
