/*
 * Builds a swiping headline banner: a ViewPager whose pages each show one headline image, with a
 * title line and a row of dot indicators beneath. setData filters the incoming list and compares
 * it with headLinesAll. Only when they differ does it hand the list to the inner adapter, notify
 * it and rebuild the dots. A handler-driven task starts when the root view attaches to a window,
 * is cleared on detach, and advances the page every period; the touched and paused flags hold it
 * back. Scroll-state changes and page clicks go to the Listerner given at construction.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class MainListHeadLine {

    static final String TAG = "MainListHeadLine";

    /**
     * Callback that receives scroll-state changes together with the pager's current index, and
     * clicks on a page together with that page's atom and position.
     */
    public static interface Listerner {
        public void onPageScrollStateChanged(int state, int position);

        public void onPageClick(CardMetaAtom atom, int position);
    }

    /**
     * Last filtered list accepted by setData; each call compares against it, and findPos uses it
     * as the reference order.
     */
    List<HeadLine> headLinesAll;
    /**
     * Index the auto-advance task last moved to or adopted from the pager; comparing it with the
     * pager's real index shows whether the user swiped in between.
     */
    private int currentItem = 0;
    /**
     * Set by onPause; while true the task keeps counting currentItem forward but does not move the
     * pager.
     */
    private boolean paused = false;
    /**
     * True between a finger down and an up, cancel or outside event on the holder or any page;
     * while true the task adopts the pager's index instead of advancing.
     */
    private boolean touched = false;
    final Listerner listerner;
    final Context context;
    final LayoutInflater inflater;
    private final int width;

    /**
     * Page image height in pixels, first width * ratio truncated (720 * 0.5625 = 405);
     * setPagerHeight replaces it.
     */
    private int height;
    ViewGroup v;
    final RelativeLayout holder;
    final UninterceptableViewPager pager;
    final TextView title;

    View footer;
    final LinearLayout nav;
    ImageView[] navImageViews;
    HeadLineAdapter headLineAdapter;
    /**
     * Carries only the auto-advance task, so removing all of its callbacks on detach stops paging.
     */
    private final Handler scheduleHandler = new Handler();
    /**
     * Shared by all instances: each call to the five-argument constructor overwrites it, and the
     * four-argument constructor reads it.
     */
    public static float ratio = 0.5625f;

    /**
     * @param context
     * @param width
     * @param ratio                 height = width * ratio
     * @param pagerChangeDurationMs
     * @param listerner
     */
    public MainListHeadLine(Context context, int width, float ratio, int pagerChangeDurationMs, Listerner listerner) {
        this.listerner = listerner;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.width = width;
        MainListHeadLine.ratio = ratio;
        this.height = (int) (width * ratio);

        v = (ViewGroup) inflater.inflate(R.layout.headline, null);
        holder = (RelativeLayout) v.findViewById(R.id.headline);

        pager = (UninterceptableViewPager) v.findViewById(R.id.headline_pager);
        pager.getOffscreenPageLimit();
        // Keeps two pages on each side of the current one instantiated, so neighbouring images are
        // already loaded before a swipe.
        pager.setOffscreenPageLimit(2);

        title = (TextView) v.findViewById(R.id.headline_title);
        footer = v.findViewById(R.id.headline_footer);
        nav = (LinearLayout) v.findViewById(R.id.headline_nav);

        // Returns false so the pager still receives every event; it only records whether a finger
        // is down.
        holder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touched = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    touched = false;
                }
                return false;
            }
        });
        pager.setOnPageChangeListener(new HeadLineChangeListener());

        headLineAdapter = new HeadLineAdapter();
        pager.setAdapter(headLineAdapter);
        // Automatic paging runs while the view is attached to a window. A duration of zero or
        // less disables it.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                runScheduleTask(pagerChangeDurationMs);
            }

            // Removing every pending callback here means a later reattach starts one fresh chain
            // rather than stacking a second one.
            @Override
            public void onViewDetachedFromWindow(View view) {
                scheduleHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Uses the last ratio passed to the other constructor, 0.5625 by default.
     *
     * @param context
     * @param pagerChangeDurationMs
     * @param listerner
     */
    public MainListHeadLine(Context context, int width, int pagerChangeDurationMs, Listerner listerner) {
        this(context, width, ratio, pagerChangeDurationMs, listerner);
    }

    /**
     * Changes the pager's layout params and the height used for images requested afterwards; pages
     * that already exist keep their loaded size.
     */
    public void setPagerHeight(int height) {
        this.height = height;
        this.pager.getLayoutParams().height = height;
    }

    /**
     * Returns true when the lists differ: different sizes, any index where equals fails, or
     * exactly one list null. Two nulls or element-wise equal lists give false, and [a,b] against
     * [a,c] returns true at index 1.
     */
    private boolean diff(List<HeadLine> l1, List<HeadLine> l2) {
        if (l1 != null && l2 != null) {
            if (l1.size() != l2.size()) {
                return true;
            }
            for (int i = 0; i < l1.size(); i++) {
                HeadLine h1 = l1.get(i);
                HeadLine h2 = l2.get(i);
                if (!h1.equals(h2)) {
                    return true;
                }
            }
            return false;
        }
        if (l1 == null && l2 == null) {
            return false;
        }
        return true;
    }

    public void setData(List<HeadLine> all) {
        List<HeadLine> headLines = filter(all);
        // The flag is true when the lists differ, so the refresh below runs only on changed
        // content; an identical list leaves the pager and dots untouched.
        boolean sameHeadline = diff(headLines, headLinesAll);
        Log.d(TAG, "needRefresh = " + sameHeadline);
        if (sameHeadline) {
            headLineAdapter.getHeadLines();
            // An empty list also clears the pager's child views directly, before the adapter
            // receives the empty list.
            if (headLines == null || headLines.size() == 0) {
                pager.removeAllViews();
            }
            headLinesAll = headLines;
            // loadAllAd returns headLinesAll itself, so the adapter and headLinesAll hold the same
            // list object, and removeHeadLine changes both.
            List<HeadLine> filteredHl = loadAllAd();
            headLineAdapter.setHeadLines(filteredHl);

            notifyDataSetChanged();
            // Runs after notifying because resetIndicator reads the adapter's new count and first
            // title.
            resetIndicator();
        }
    }

    /**
     * Keeps only headlines with image info, non-blank image and item ids and a non-null title, in
     * their original order. Null or empty input gives an empty list, never null.
     */
    private List<HeadLine> filter(List<HeadLine> in) {
        List<HeadLine> out = new ArrayList<>();
        if (in != null && in.size() > 0) {
            for (int i = 0; i < in.size(); i++) {
                HeadLine hl = in.get(i);
                if (hl.getImageInfo() == null
                        || StringUtils.isBlank(hl.getImageId())
                        || StringUtils.isBlank(hl.getItemId())
                        || hl.getTitle() == null
                        ) {
                    continue;
                }

                out.add(hl);
            }
        }
        return out;
    }

    public void notifyDataSetChanged() {
        headLineAdapter.notifyDataSetChanged();
    }

    private void destoryAllImage() {
        Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
    }

    public ViewGroup getView() {
        return v;
    }

    /**
     * Recreates one dot per adapter page, marks the first as focused, jumps the pager to page 0
     * and shows its title. With zero pages the dots are removed, but nav and footer keep their
     * visibility and navImageViews keeps its old array.
     */
    private void resetIndicator() {

        int indicatorSize = context.getResources()
                .getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
        int indicatorEdge = context.getResources()
                .getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
        // One params object serves every dot, since they all share the same size and left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        lp.setMargins(indicatorEdge, 0, 0, 0);

        nav.removeAllViews();

        if (headLineAdapter.getCount() > 0) {
            navImageViews = new ImageView[headLineAdapter.getCount()];
            for (int i = 0; i < headLineAdapter.getCount(); i++) {
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(lp);
                navImageViews[i] = iv;
                if (i == 0) {
                    navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
                } else {
                    navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);
                }
                nav.addView(navImageViews[i]);
            }

            pager.setCurrentItem(0);
            title.setText(headLineAdapter.getHeadLines().get(0).getTitle());
            nav.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the title and the dot highlight in step with the selected page, and forwards
     * scroll-state changes with the current index.
     */
    private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float pOffset, int pOffsetPixels) {
        }

        @Override
        public void onPageSelected(int i) {
            // The NBSEventTraceEngine enter/exit pair brackets the body for the tracing library.
            NBSEventTraceEngine.onPageSelectedEnter(i, this);
            title.setText(headLineAdapter.getHeadLines().get(i).getTitle());
            // Net effect: the selected dot ends up focused and every other dot normal.
            for (int ii = 0; ii < navImageViews.length; ii++) {
                navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
                if (i != ii)
                    navImageViews[ii].setBackgroundResource(R.drawable.indicator_headline_pager_normal);
            }
            nav.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    /**
     * Builds one page view per headline from the list it holds; setHeadLines and setCardLink
     * replace that list by reference.
     */
    private class HeadLineAdapter extends PagerAdapter {

        List<HeadLine> headLines;

        public List<HeadLine> getHeadLines() {
            return headLines;
        }

        public void setHeadLines(List<HeadLine> headLines) {
            this.headLines = headLines;
        }

        /**
         * After a successful removal the pages are refreshed and the dots rebuilt, which also
         * sends the pager back to page 0.
         */
        private void removeHeadLine(HeadLine hl) {
            if (headLines != null) {
                boolean ret = headLines.remove(hl);
                if (ret) {
                    notifyDataSetChanged();
                    resetIndicator();
                }
            }
        }

        /**
         * Takes the card's headline list after calling splitHeadline(false) on it; a null card
         * leaves the list unchanged, and the adapter is not notified here.
         */
        public void setCardLink(CardLink cardLink) {
            if (cardLink != null) {
                cardLink.splitHeadline(false);
                this.headLines = cardLink.getHeadLines();
            }
        }

        @Override
        public int getCount() {
            return headLines == null ? 0 : headLines.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its inflated view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int pos = position;
            View view = inflater.inflate(R.layout.headline_item, null);
            final HeadLine headLine = headLines.get(position);
            // A null headline, or one without an atom, gets the bare inflated layout with no image
            // or listeners.
            if (headLine == null || headLine.getAtom() == null) {
                return view;
            }
            final CardMetaAtom atom = headLine.getAtom();

            ImageView img = (ImageView) view.findViewById(R.id.img);
            ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

            // Without ads, each page loads its image at width x height and forwards clicks with
            // its atom and position.
            if (!application.showAd()) {
                ImageLoaderZhiyue.getInstance().displayImageSize(img, headLines.get(position).getImageId(), width, height, null,
                        ImageLoaderZhiyue.getHeadLineImageOptions());
                if (atom != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            listerner.onPageClick(atom, pos);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    view.setOnClickListener(null);
                }
            } else if (!application.getAdType().equals(AppParams.AdType.BAIDU) || atom.getArticle() == null || atom.getArticle().getAd() == null ||
                    !StringUtils.isNotBlank(atom.getArticle().getAd().getAndroid())) {
                // a Baidu ad with an Android slot gets no image here
                ImageLoaderZhiyue.getInstance().displayImageSize(img, headLines.get(position).getImageId(), width, height, null,
                        ImageLoaderZhiyue.getHeadLineImageOptions());
                if (atom != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            listerner.onPageClick(atom, pos);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    view.setOnClickListener(null);
                }
            }
            container.addView(view);
            // Returning true consumes long presses, so they trigger no further long-click
            // handling.
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Same touch tracking as on the holder, so pressing the page itself also stops
            // auto-advance.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touched = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        touched = false;
                    }
                    return false;
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the page and, when it is a group, detaches its children as well.
            container.removeView((View) obj);
            if (obj instanceof ViewGroup) {
                ((ViewGroup) obj).removeAllViews();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard and re-instantiate all pages,
            // so a changed list always shows freshly built views.
            return POSITION_NONE;
        }

    }

    /**
     * Reschedules itself after every run while the view stays attached. It advances only when the
     * pager still shows the page the task last set and nobody is touching it. Otherwise it adopts
     * the user's page and waits one more period.
     */
    private void runScheduleTask(final int pagerChangeDurationMs) {
        if (pagerChangeDurationMs <= 0) {
            return;
        }
        scheduleHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (headLineAdapter.getCount() > 0) {
                    int realCurrentItem = pager.getCurrentItem();
                    if (realCurrentItem == currentItem && !touched) {
                        // Wraps to the first page after the last: with 3 pages, index 2 becomes (2
                        // + 1) % 3 = 0.
                        currentItem = (currentItem + 1) % headLineAdapter.getCount();
                        // When paused, currentItem still advances while the pager stays put; on
                        // the next tick the indices differ and the task adopts the pager's page.
                        if (!paused) {
                            pager.setCurrentItem(currentItem);
                        }
                    } else {
                        currentItem = realCurrentItem;
                    }
                }
                // Reschedules even when there are no pages, so the chain keeps polling until
                // detach.
                runScheduleTask(pagerChangeDurationMs);
            }
        }, pagerChangeDurationMs);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    @SuppressWarnings("unused")
    public List<HeadLine> loadAllAd() {

        List<HeadLine> pagerHeadline = new ArrayList<>();
        List<HeadLine> lastPagerHeadline = new ArrayList<>();

        ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

        return headLinesAll;
    }

    /**
     * Linear search by item id using StringUtils.equals; returns the first match's index, or -1
     * when either argument is null or nothing matches.
     */
    private int findOriginalPos(List<HeadLine> headLineList, HeadLine hl) {
        if (headLineList != null && hl != null) {
            int i = -1;
            for (HeadLine headLine : headLineList) {
                ++i;
                if (headLine != null && hl != null && StringUtils.equals(headLine.getItemId(), hl.getItemId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Maps a headline's index in headLinesAll to its place in the adapter's list: one past the
     * nearest earlier headline that the adapter holds. With all = [a,b,c] and adapter = [a,c],
     * findPos(c) finds b absent and recurses; findPos(b) finds a at 0 and gives 1, so c gets 1. A
     * headline absent from headLinesAll gives -1.
     */
    private int findPos(HeadLine hl) {
        int itemPos = findOriginalPos(headLinesAll, hl);
        if (itemPos >= 0) {
            if (itemPos == 0) {
                itemPos = 0;
            } else {
                int itemPagerPos = findOriginalPos(headLineAdapter.getHeadLines(), headLinesAll.get(itemPos - 1));
                if (itemPagerPos >= 0) {
                    itemPos = itemPagerPos + 1;
                } else {
                    itemPos = findPos(headLinesAll.get(itemPos - 1));
                }
            }
        }

        return itemPos;
    }

    public UninterceptableViewPager getPager() {
        return pager;
    }
}
