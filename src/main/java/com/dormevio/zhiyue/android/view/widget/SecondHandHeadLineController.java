/*
 * Builds and drives a portal header for second-hand listings: an auto-rotating headline image
 * pager with a dot indicator and title, a horizontal strip of listed goods, and an optional list
 * of pinned articles. The constructor inflates the layout, connects the pager to HeadLineAdapter
 * and HeadLineChangeListener, and starts a Handler loop that advances one page every duration
 * milliseconds unless the user has moved or is touching the pager. setData filters incoming
 * headlines and skips the refresh when the result equals the last accepted list; otherwise it
 * swaps the adapter list and rebuilds the dots. setPortalData rebuilds the goods strip and the pin
 * list, so setOneLinePins has to be called before it for pins to appear. onPause and onResume stop
 * and restart the rotation loop.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.second_hand.SecondHandPortalData;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.region.SecondGoodsListActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.DistrictSplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

import java.util.ArrayList;
import java.util.List;

public class SecondHandHeadLineController {
    /**
     * Tag passed to Log.d in setData and destoryAllImage.
     */
    static final String TAG = "SecondHandHeadLineController";
    /**
     * Height-to-width ratio shared by every instance; each call to the full constructor overwrites
     * it, and the shorter constructor reads whatever value is current. 135/240 = 0.5625, so a
     * width of 720 gives a pager height of 405.
     */
    public static float ratio = 135f / 240;

    /**
     * Pager adapter that inflates a fresh page for each headline on demand and removes it on
     * destroy; pages are never reused between positions.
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
         * Removal uses equals; only when an element was actually removed are the pages refreshed
         * and the dots rebuilt, so the dot count keeps matching getCount.
         */
        private void removeHeadLine(HeadLine hl) {
            if (headLines != null && headLines.remove(hl)) {
                notifyDataSetChanged();
                resetIndicator();
            }
        }

        /**
         * splitHeadline(false) runs on the link before its headlines are read; a null link leaves
         * the current list untouched.
         */
        public void setCardLink(CardLink link) {
            if (link != null) {
                link.splitHeadline(false);
                this.headLines = link.getHeadLines();
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager shows nothing until setHeadLines is
            // called.
            return headLines == null ? 0 : headLines.size();
        }

        /**
         * Judge whether a page view comes from a object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, because instantiateItem returns the
            // inflated view as the key object.
            return view == object;
        }

        /**
         * Called to instantiate the page and add it into the container,
         * returning an object to identify this page. It could return the page
         * object itself.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent; it is attached to the container further down, only when the
            // headline has an atom.
            View view = inflater.inflate(R.layout.headline_item, null);
            HeadLine item = headLines.get(position);
            // A null headline, or one without an atom, yields an inflated view that is returned
            // without being added to the container and without any listeners.
            if (item != null && item.getAtom() != null) {
                final CardMetaAtom atom = item.getAtom();
                ImageView img = (ImageView) view.findViewById(R.id.img);
                ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                // Image loading and the click listener are skipped only when a Baidu ad applies to
                // this page: ads are enabled, the ad type is BAIDU and the article carries an ad
                // with a non-blank android value. In every other case the image loads and clicks
                // reach the listener.
                if (!application.showAd() || !application.getAdType().equals(AppParams.AdType.BAIDU) ||
                        (item.getAtom() == null || item.getAtom().getArticle() == null || item.getAtom().getArticle().getAd() == null ||
                                !StringUtils.isNotBlank(item.getAtom().getArticle().getAd().getAndroid()))) {
                    // Loads at the controller's width and height, so the decoded size matches the
                    // pager area computed from width times ratio.
                    ImageLoaderZhiyue.getInstance().displayImageSize(img, headLines.get(position)
                            .getImageId(), width, height, null, ImageLoaderZhiyue.getHeadLineImageOptions());
                    if (atom != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reports the atom together with its adapter index, which is the
                                // position captured when this page was created.
                                listerner.onPageClick(atom, position);
                            }
                        });
                    } else {
                        view.setOnClickListener(null);
                    }
                }
                // Added for every page that has an atom, whether or not the ad branch ran.
                container.addView(view);
                // Ignore long click
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                // Track touch state so auto-scrolling pauses while touched
                view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touched = true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            touched = false;
                        }
                        // Updates the shared touched flag that the rotation tick reads; returning
                        // false leaves the event to the pager, so swiping and clicks still work.
                        return false;
                    }
                });

            }

            return view;
        }

        /**
         * Called to destroy the page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page and, for a ViewGroup, also clears its children.
            container.removeView((View) object);
            if (object instanceof ViewGroup) {
                ((ViewGroup) object).removeAllViews();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so a new headline list never shows stale pages.
            return POSITION_NONE;
        }

    }

    /**
     * Splits a list of category entries into pages of four columns by two rows, building every
     * GridView up front in setData and handing those stored views to the pager.
     */
    private class NavPapersAdapter extends PagerAdapter {
        private final int itemCountPerRow = 4;
        private final int rowCount = 2;
        /**
         * One prebuilt GridView per page, indexed by page number.
         */
        private List<View> views = new ArrayList<View>();
        private int pageCount;

        final ItemSize itemSize;
        private String clipId;

        public NavPapersAdapter(List<SecondHandPortalData.SecondHandTypeListEntity> list, String clipId) {
            super();
            SystemManagers systemManager = ZhiyueApplication.getApplication().getSystemManager();
            // Cell size computed from the context; setHeight reads it.
            itemSize = DistrictSplitItemCalculater.calculate(context);
            ItemSize scrollItemSize = new ItemSize(itemSize.getWidth() - systemManager.getDimensionPixelSize(R.dimen.nav_split_district_pic_padding) * 2);
            setData(list, clipId);
        }

        public void setData(List<SecondHandPortalData.SecondHandTypeListEntity> list, String clipId) {
            // Cleared first so a rebuild starts with no pages; a null or empty list returns
            // without notifying the pager.
            views.clear();
            if (list == null || list.size() == 0) {
                return;
            }
            this.clipId = clipId;
            final int itemCount = 8;
            // Ceiling division by 8: 19 entries give 19/8 = 2 plus 1 for the remainder 3, so 3
            // pages; 16 entries give exactly 2 pages.
            pageCount = list.size() / itemCount + (list.size() % itemCount == 0 ? 0 : 1);
            for (int i = 0; i < pageCount; i++) {
                GridView gridView = (GridView) View.inflate(context, R.layout.nav_district_menu_pager_grid, null);
                // Each grid adapter gets the full list and its own page index and reads only its
                // slice.
                GridAdapter adpater = new GridAdapter(i);
                adpater.setData(list);
                gridView.setAdapter(adpater);
                views.add(gridView);
            }

            // Notified once after all pages exist, so the pager sees the final page count.
            notifyDataSetChanged();

        }

        /**
         * Shows one page's slice of the shared entry list.
         */
        private class GridAdapter extends BaseAdapter {

            private List<SecondHandPortalData.SecondHandTypeListEntity> list = new ArrayList<SecondHandPortalData.SecondHandTypeListEntity>();
            private int pageIndex;

            public GridAdapter(int pageIndex) {
                super();
                this.pageIndex = pageIndex;
            }

            public void setData(List<SecondHandPortalData.SecondHandTypeListEntity> list) {
                this.list = list;
                notifyDataSetChanged();
            }


            @Override
            public int getCount() {
                // Every page before the last shows 8 cells; the last shows what remains. With 19
                // entries and 3 pages, pages 0 and 1 show 8 and page 2 shows 19 - 2*8 = 3.
                return pageIndex < NavPapersAdapter.this.pageCount - 1 ? itemCountPerRow * rowCount : list.size() - (NavPapersAdapter.this.pageCount - 1) * itemCountPerRow * rowCount;
            }

            @Override
            public SecondHandPortalData.SecondHandTypeListEntity getItem(int position) {
                // Offsets by the page start: page 2, position 1 reads index 2*8 + 1 = 17.
                return list.get(pageIndex * itemCountPerRow * rowCount + position);
            }

            @Override
            public long getItemId(int position) {
                // Every item reports id 0, so ids do not distinguish cells.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SecondHandPortalData.SecondHandTypeListEntity entity = getItem(position);

                // Reuses a recycled cell when given one and inflates only otherwise; every field
                // below is rebound either way.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.nav_district_menu_pager_grid_item_round, null);
                }

                ImageView img = (ImageView) convertView.findViewById(R.id.nav_grid_item_img);
                TextView clipName = (TextView) convertView.findViewById(R.id.nav_grid_clip_name);

                ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(entity.getIcon(), img);

                clipName.setText(entity.getName());

                // The entity is stored as the tag so the shared click listener can recover it from
                // the clicked view.
                convertView.setTag(entity);
                convertView.setOnClickListener(navItemClickListener);
                return convertView;
            }

            /**
             * 设置高度
             */
            protected void setHeight(View convertView) {
                // Creates AbsListView params sized to itemSize when the cell has none; otherwise
                // changes only the existing height.
                if (null == convertView.getLayoutParams()) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize.getWidth(), itemSize.getHeight()));
                } else {
                    convertView.getLayoutParams().height = itemSize.getHeight();
                }
            }

            /**
             * One listener per grid adapter, shared by its cells; it reads the entity from the tag
             * and opens the goods list for this adapter's clipId with the entity's id and name and
             * an empty last argument.
             */
            View.OnClickListener navItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondHandPortalData.SecondHandTypeListEntity entity = (SecondHandPortalData.SecondHandTypeListEntity) v.getTag();
                    SecondGoodsListActivity.start(context, clipId, entity.getId(), entity.getName(), "");
                }
            };
        }


        public int getPagerHeight() {
            ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
            SystemManagers systemManager = application.getSystemManager();
            // 200dp plus the top margin plus the vertical spacing plus 10dp per gap between rows;
            // with rowCount 2 there is one 10dp gap.
            return DensityUtil.dp2px(context, 200) + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_margin_top) + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_spacing_y) + DensityUtil.dp2px(context, 10) * (rowCount - 1);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Create the page for the given position. The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(ViewGroup)}.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt view rather than inflating; with POSITION_NONE, pages are
            // fetched again from the new list after setData.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Callbacks to the owner: a headline page click with its atom and index, and pager
     * scroll-state changes with the current item.
     */
    public static interface Listerner {
        public void onPageClick(CardMetaAtom atom, int position);

        public void onPageScrollStateChanged(int state, int selectIndex);
    }

    /**
     * True only when meta is present, its tag list has at least one entry and its single tag value
     * is blank.
     */
    public boolean hasClipSubSelector(MainMeta metaData) {
        return metaData != null && metaData.getTags() != null && metaData.getTags().size() > 0 && StringUtils.isBlank(metaData.getTag());
    }

    /**
     * Last filtered list accepted by setData; diff compares against it, loadAllAd returns it and
     * findPos searches it.
     */
    List<HeadLine> headLinesAll;
    /**
     * One dot per adapter page, rebuilt in resetIndicator and recolored in onPageSelected.
     */
    ImageView[] imageViews;

    private LinearLayout hsv_container, llOneLinePins;
    /**
     * Stored by setOneLinePins and rendered only by the next setPortalData.
     */
    private List<CardMetaAtom> oneLinePins;
    ViewGroup rootView;
    final View headLine;
    final UninterceptableViewPager pager;
    final LinearLayout nav;
    final TextView title;
    final Context context;
    final Listerner listerner;
    final LayoutInflater inflater;
    HeadLineAdapter headLineAdapter;
    View footer;

    /**
     * Current position in the pager.
     */
    private int currentItem = 0;
    /**
     * Set by onPause; the tick then skips moving the pager, and onResume uses it to decide whether
     * to restart the loop.
     */
    private boolean paused = false;
    /**
     * True from a touch down until up, cancel or outside on the headline area or any page; while
     * set, the tick does not advance.
     */
    private boolean touched = false;
    /**
     * Bound to the Looper of the thread that creates the controller; every rotation tick is posted
     * here.
     */
    private final Handler scheduleHandler = new Handler();
    /**
     * Rotation interval in milliseconds; zero or less means no rotation is started or restarted.
     */
    private int scheduleDuration = 0;
    private final int width;
    /**
     * Starts as width times ratio and can be replaced through setPagerHeight; pages created later
     * load images at this height.
     */
    private int height;
    private MainFrameContext mainFrameContext;
    private IMainFrameEvent frameEvent;
    private ViewGroup tag_container;

    /**
     * The ratio argument overwrites the shared static. Height is truncated: width 1080 with ratio
     * 0.5625 gives 607.5, stored as 607.
     */
    public SecondHandHeadLineController(MainFrameContext mainFrameContext, int width, float ratio, int duration, Listerner listerner, IMainFrameEvent frameEvent, MainMeta metaData) {
        this.listerner = listerner;
        this.mainFrameContext = mainFrameContext;
        this.context = mainFrameContext.getContext();
        this.frameEvent = frameEvent;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.width = width;
        SecondHandHeadLineController.ratio = ratio;
        this.height = (int) (width * ratio);

        // Inflated without a parent; the caller attaches it via getView.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.secondhand_headline, null);
        this.tag_container = (ViewGroup) this.rootView.findViewById(R.id.tag_container);

        hsv_container = (LinearLayout) rootView.findViewById(R.id.hsv_container);
        llOneLinePins = (LinearLayout) rootView.findViewById(R.id.ll_onelinepins);
        this.headLine = this.rootView.findViewById(R.id.headline);
        this.pager = (UninterceptableViewPager) this.rootView.findViewById(R.id.headline_pager);
        int offscreen = pager.getOffscreenPageLimit();
        // Keeps two pages on each side of the current one alive, so nearby pages are not recreated
        // on every swipe.
        pager.setOffscreenPageLimit(2);
        this.title = (TextView) this.rootView.findViewById(R.id.headline_title);
        this.footer = this.rootView.findViewById(R.id.headline_footer);
        this.nav = (LinearLayout) this.rootView.findViewById(R.id.headline_nav);

        // Tracks touches on the whole headline area as well as on each page, so the tick holds
        // still while the user's finger is down anywhere there.
        headLine.setOnTouchListener(new View.OnTouchListener() {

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

        // The listener is set before the adapter, so the first page selection already updates
        // title and dots.
        this.pager.setOnPageChangeListener(new HeadLineChangeListener());
        this.headLineAdapter = new HeadLineAdapter();
        this.pager.setAdapter(headLineAdapter);
        // Stored before the first tick so onResume can restart with the same interval.
        scheduleDuration = duration;
        if (0 < duration)
            runScheduleTask(duration);

    }

    /**
     * Uses the current shared ratio, which reflects the last full-constructor call.
     */
    public SecondHandHeadLineController(MainFrameContext mainFrameContext, int width, int duration, Listerner listerner, IMainFrameEvent frameEvent, MainMeta metaData) {
        this(mainFrameContext, width, ratio, duration, listerner, frameEvent, metaData);
    }

    /**
     * Rebuilds the goods strip from the portal's articles and then the pin list; getArticles must
     * return a non-null list.
     */
    public void setPortalData(SecondHandPortalData portalData, final String clipId) {
        final List<VoArticleDetail> articleDetailLists = portalData.getArticles();
        hsv_container.removeAllViews();
        // The strip's parent is hidden when there are no articles and shown otherwise.
        if (articleDetailLists.size() > 0) {
            ((View) hsv_container.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) hsv_container.getParent()).setVisibility(View.GONE);
        }
        for (int i = 0; i < articleDetailLists.size(); i++) {
            final VoArticleDetail articleDetail = articleDetailLists.get(i);
            // Captured so the click can report a 1-based position.
            final int finalIndex = i;
            View view = View.inflate(context, R.layout.secondhand_hsv_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            List<String> imageIds = articleDetail.getImageIds();
            // Only the first image id is shown; an article without images keeps the layout's
            // default image.
            if (imageIds != null && imageIds.size() > 0) {
                String imageId = imageIds.get(0);
                ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(imageId, iv);
            }

            ((TextView) view.findViewById(R.id.tv_name)).setText(articleDetail.getTitle());
            /**
             * 显示价格等级,首先判断是否为求购
             * 1. 交易类型 1  求购的优先显示 "求购"
             * 2. salePrice==0 免费
             * 3. salePrice>0 展示 ￥** , salePrice<0  展示"面议"
             */
            String priceText = null;
            if (articleDetail.getTradeType() == 1) {
                priceText = "求购";
            } else {
                double price = articleDetail.getSalePrice();
                if (price == 0) {
                    priceText = "免费";
                } else if (price > 0) {
                    priceText = "￥" + StringUtils.formatPriceFriend(price);
                } else {
                    priceText = "面议";
                }
            }
            ((TextView) view.findViewById(R.id.tv_price)).setText(priceText);
            // Each click builds an Article, wraps it in a CardMetaAtom, navigates to it, then
            // records a view with clipId, article id and the 1-based position (the third item
            // reports 3). Any exception is printed and swallowed, so the user stays on this
            // screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Article article = null;
                    try {
                        article = ArticleBuilder.make(articleDetail, null, null, 0);
                        CardMetaAtom cardMetaAtom = new CardMetaAtom(false, article.getItemId(), article, null, CardMetaAtom.ArticleType.ARTICLE);
                        frameEvent.gotoArticle(cardMetaAtom);
                        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildRecommendArticleStamp(clipId, article.getId(), finalIndex + 1, ViewArticleCommiter.getCatByArticle(article)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            hsv_container.addView(view);
        }

        // The pin list is rebuilt from scratch on every call from whatever oneLinePins holds at
        // that moment.
        llOneLinePins.removeAllViews();
        if (oneLinePins == null || oneLinePins.size() == 0) {
            llOneLinePins.setVisibility(View.GONE);
        } else {
            llOneLinePins.setVisibility(View.VISIBLE);
            for (int i = 0; i < oneLinePins.size(); i++) {
                final CardMetaAtom atom = oneLinePins.get(i);
                View pinView = View.inflate(context, R.layout.forum_item_pin, null);
                new ForumListViewAdapter.PinViewHolder(pinView, context).setData(atom);

                pinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameEvent.gotoArticle(atom);
                    }
                });
                llOneLinePins.addView(pinView);

                // Separators go between pins only: 3 pins get 2 separators. Inflating with
                // llOneLinePins as root attaches the separator directly.
                if (i != oneLinePins.size() - 1) {
                    View v = View.inflate(context, R.layout.layout_secondary_line, llOneLinePins);
                }
            }
        }
    }

    /**
     * Writes the new height into the pager's existing layout params; the stored height also sizes
     * images on pages created later.
     */
    public void setPagerHeight(int pHeight) {
        this.height = pHeight;
        ViewGroup.LayoutParams params = this.pager.getLayoutParams();
        this.pager.getLayoutParams().height = this.height;
    }


    /**
     * Returns true when the lists differ: exactly one is null, the sizes differ, or equals fails
     * at some index. Two nulls count as equal. Example: [a, b] against [a, c] returns true at
     * index 1.
     */
    private boolean diff(List<HeadLine> headLines, List<HeadLine> headLinesAll) {
        if (headLines == null || headLinesAll == null) {
            if (headLines != null || headLinesAll != null) {
                return true;
            } else {
                return false;
            }
        }

        if (headLines.size() != headLinesAll.size()) {
            return true;
        }
        for (int i = 0; i < headLines.size(); i++) {
            HeadLine headLine = headLines.get(i);
            HeadLine headLineAll = headLinesAll.get(i);

            if (headLine.equals(headLineAll)) {

            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Only stores the list; nothing is drawn until setPortalData runs.
     */
    public void setOneLinePins(List<CardMetaAtom> oneLinePins) {
        this.oneLinePins = oneLinePins;
    }

    public void setData(List<HeadLine> headLines) {
        List<HeadLine> filterHeadline = filter(headLines);
        // An empty filtered result hides the headline area and leaves the adapter's previous
        // content in place.
        if (filterHeadline.size() == 0) {
            headLine.setVisibility(View.GONE);
            return;
        } else {
            headLine.setVisibility(View.VISIBLE);
        }

        // Comparing with the last accepted list means repeated calls with the same data do not
        // reset the pager to page 0.
        boolean needRefresh = diff(filterHeadline, headLinesAll);

        Log.d(TAG, "needRefresh = " + needRefresh);

        if (!needRefresh) {
            return;
        }
        headLineAdapter.getHeadLines();
        if (filterHeadline == null || filterHeadline.size() == 0) {
            pager.removeAllViews();
        }

        // Assigned before loadAllAd, which returns this same list; the adapter and headLinesAll
        // therefore share one list instance.
        headLinesAll = filterHeadline;
        List<HeadLine> list = loadAllAd();
        headLineAdapter.setHeadLines(list);
        notifyDataSetChanged();
        // Runs after the notify so the dots match the new page count and the pager returns to page
        // 0 with the first title.
        resetIndicator();

    }

    /**
     * 过滤非法数据
     */
    private List<HeadLine> filter(List<HeadLine> headLines) {
        // Keeps only headlines with image info, a non-blank image id, a non-blank item id and a
        // non-null title; returns a new list, which is empty for null or empty input.
        List<HeadLine> list = new ArrayList<HeadLine>();
        if (headLines == null || headLines.size() <= 0) {
            return list;
        }

        for (int i = 0; i < headLines.size(); i++) {
            HeadLine headLine = headLines.get(i);
            if (headLine.getImageInfo() == null || !StringUtils.isNotBlank(headLine.getImageId()) || !StringUtils.isNotBlank(headLine.getItemId()) || headLine.getTitle() == null) {
                continue;
            }
            list.add(headLine);
        }
        return list;
    }

    /**
     * Forwards to the headline adapter; with POSITION_NONE every page is recreated.
     */
    public void notifyDataSetChanged() {
        headLineAdapter.notifyDataSetChanged();
    }

    private void destoryAllImage() {
        // Only writes a debug log.
        Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
    }

    public ViewGroup getView() {
        return rootView;
    }

    /**
     * Rebuilds one dot per page, each size by size with a left margin of edge, marks the first as
     * focused, jumps to page 0 and shows the first title. With zero pages it only clears the dots
     * and leaves nav and footer visibility unchanged.
     */
    private void resetIndicator() {
        int size = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
        int edge = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(size, size);
        ll.setMargins(edge, 0, 0, 0);
        nav.removeAllViews();
        if (headLineAdapter.getCount() > 0) {
            imageViews = new ImageView[headLineAdapter.getCount()];
            for (int i = 0; i < headLineAdapter.getCount(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(ll);
                imageViews[i] = imageView;
                if (i == 0) {
                    // 第一个被默认选中
                    imageViews[i]
                            .setBackgroundResource(R.drawable.indicator_headline_pager_focus);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.indicator_headline_pager_normal);
                }
                // 增加点到导航布局
                nav.addView(imageViews[i]);
            }

            pager.setCurrentItem(0);
            title.setText(headLineAdapter.getHeadLines().get(0).getTitle());
            nav.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing every callback and message on the handler cancels the pending tick, so the
     * self-rescheduling loop stops.
     */
    public void onPause() {
        this.paused = true;
        scheduleHandler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        // Restarts only after a pause with rotation enabled, so a resume without a prior pause
        // does not post a second loop.
        if (paused && scheduleDuration > 0) {
            runScheduleTask(scheduleDuration);
        }
        this.paused = false;
    }

    /**
     * Posts one tick after duration milliseconds; each tick posts the next, forming a loop on
     * scheduleHandler.
     */
    private void runScheduleTask(final int duration) {
        scheduleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headLineAdapter.getCount() > 0) {
                    int p = pager.getCurrentItem();
                    // When the user has moved the pager or is touching it, the tick only syncs
                    // currentItem and does not advance, so a manual swipe delays the next
                    // automatic move by a full interval.
                    if (p != currentItem || touched) {
                        currentItem = p;
                    } else {
                        // Wraps to the first page after the last; with 4 pages, page 3 advances to
                        // 0. The pager move is skipped while paused.
                        currentItem = (currentItem + 1) % headLineAdapter.getCount();
                        if (!paused) {
                            pager.setCurrentItem(currentItem);
                        }
                    }
                }
                // Reschedules itself; onPause removes the pending tick and the next onResume
                // restarts the loop.
                runScheduleTask(duration);
            }

        }, duration);
    }

    /**
     * Returns the headLinesAll instance itself, so a removeHeadLine on the adapter also shrinks
     * headLinesAll.
     */
    public List<HeadLine> loadAllAd() {
        List<HeadLine> headLines = new ArrayList<HeadLine>();
        List<HeadLine> ads = new ArrayList<HeadLine>();
        ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

        return headLinesAll;
    }


    /**
     * Returns the index of the first element whose item id equals hl's via StringUtils.equals, or
     * -1 when none matches or either argument is null. Example: ids [x, y, z] searched for y give
     * 1.
     */
    private int findOriginalPos(List<HeadLine> headLines, HeadLine hl) {
        int pos = -1;
        if (headLines == null || hl == null)
            return pos;
        for (HeadLine head : headLines) {
            pos++;
            if (head != null && hl != null
                    && StringUtils.equals(head.getItemId(), hl.getItemId()))
                return pos;
        }
        return -1;
    }

    /**
     * Maps a headline from headLinesAll to the adapter index just after its nearest earlier
     * neighbour present in the adapter list. Example: headLinesAll [a, b, c], adapter [a, c]:
     * findPos(b) finds a at adapter index 0 and returns 1. If the neighbour is absent it recurses
     * on that neighbour, and reaching index 0 returns 0.
     */
    private int findPos(HeadLine hl) {
        int pos = findOriginalPos(headLinesAll, hl);
        if (pos < 0)
            return pos;

        if (pos == 0)
            return 0;

        // 前一个头条在适配器列表中的位置
        int prePos = findOriginalPos(headLineAdapter.getHeadLines(),
                headLinesAll.get(pos - 1));
        if (prePos >= 0)
            return prePos + 1;

        // 否则返回稍微前一个
        return findPos(headLinesAll.get(pos - 1));
    }

    public UninterceptableViewPager getPager() {
        return pager;
    }


    private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Forwards the raw scroll state along with the pager's current item.
            listerner.onPageScrollStateChanged(state, pager.getCurrentItem());

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Shows the selected headline's title, then marks its dot focused and every other dot
            // normal.
            title.setText(headLineAdapter.getHeadLines().get(position).getTitle());

            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.drawable.indicator_headline_pager_focus);
                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.indicator_headline_pager_normal);
                }
            }

            // Makes sure nav and footer are shown once any page has been selected.
            nav.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        }
    }

}
