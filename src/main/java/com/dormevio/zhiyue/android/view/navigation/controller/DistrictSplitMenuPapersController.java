/*
 * Shows the app's clip menu as horizontally paged grids, with a row of dot indicators under the
 * ViewPager. init reads the clip list from the model. The inner PapersAdapter splits that list
 * into pages of ten (five columns by two rows) and inflates one GridView per page, backed by
 * SplitMenuAdapter. The controller then rebuilds one dot per page in nav. When there is more than
 * one page, a Handler plays a short preview that slides to page 1 and back to page 0. The current
 * page can be saved into a Bundle and restored from it under CURRENT_ITEM.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class DistrictSplitMenuPapersController implements IDataSetChanger {
    private static final String TAG = "DistrictSplitMenuPapersController";
    static final String CURRENT_ITEM = "CURRENT_ITEM";

    /**
     * Both are taken from the application singleton when the controller is constructed;
     * zhiyueModel supplies the clips and the counts manager that init reads.
     */
    ZhiyueApplication application = ZhiyueApplication.getApplication();
    ZhiyueModel zhiyueModel = application.getZhiyueModel();
    private AppCountsManager appCountsManager;

    private final Context context;
    private final LayoutInflater layoutInflater;
    private final ViewPager viewPager;
    private final LinearLayout nav;
    private final IMenuAction menuAction;

    /**
     * Holds one dot per page and is rebuilt by resetIndicator; onPageSelected indexes it by page
     * position, so its length has to match the adapter's page count.
     */
    ImageView[] navImageViews;
    private PapersAdapter papersAdapter;

    /**
     * Plays the preview. A message with what 1 moves to page 1 and queues what 0 for 1.5 s later.
     * That second message returns to page 0 and queues nothing, so the slide runs once per
     * viewPagerAnimation call.
     */
    Handler handler = new Handler() {
        @Override
        /**利用handler来进行Viewpager的播放**/
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(msg.what, true);
            if (msg.what != 0 && msg.what <= 1) {
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessageDelayed(message, 1500);
            }
        }
    };

    public DistrictSplitMenuPapersController(Activity context, ViewPager viewPager, LinearLayout nav, final IMenuAction menuAction) {
        this.context = context;
        layoutInflater = context.getLayoutInflater();
        this.viewPager = viewPager;
        this.nav = nav;
        this.menuAction = menuAction;

        // init has to run after the fields above are set, because the adapter it creates reads
        // context, layoutInflater and menuAction.
        init();
    }

    /**
     * Re-reads the clips from the model; the existing adapter and page listener are kept, and only
     * the data and the dots are refreshed.
     */
    public void reInit() {
        init();
    }

    private void init() {
        // Assigned before the adapter is first created, because PapersAdapter copies
        // appCountsManager into its MenuAdapterContext; that context keeps the reference it got at
        // creation.
        appCountsManager = zhiyueModel.getAppCountsManager();
        ClipMetaList appClips = zhiyueModel.getAppClips();

        if (papersAdapter == null) {
            papersAdapter = new PapersAdapter(appClips);
            // The height is fixed once from two rows of item height plus margins and footer; later
            // data changes do not resize the pager.
            viewPager.getLayoutParams().height = papersAdapter.getPagerHeight();
            viewPager.setAdapter(papersAdapter);
            setOnPageChangeListener();
        } else {
            papersAdapter.setData(appClips);
        }

        resetIndicator();
    }

    /**
     * viewPager动画的实现
     *
     * @param size
     */
    private void viewPagerAnimation(int size) {
        // Queues the one-shot preview for 2 s later; with zero or one page there is nowhere to
        // slide, so nothing is sent.
        if (size > 1) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessageDelayed(message, 2000);
        }
    }

    public void setOnPageChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // Each pass re-marks the selected dot as focused and resets every other dot to
                // normal, so after the loop exactly one dot is focused.
                for (int i = 0; i < navImageViews.length; i++) {
                    navImageViews[position].setBackgroundResource(R.drawable.indicator_district_menu_pager_focus);
                    if (position != i)
                        navImageViews[i].setBackgroundResource(R.drawable.indicator_district_menu_pager_normal);
                }
                nav.setVisibility(View.VISIBLE);
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    @Override
    public void onDataSetChanged(ClipMetaList appClips) {
        // The paging source is replaced and the cached page views are rebuilt through setData.
        papersAdapter.setData(appClips);
        papersAdapter.notifyDataSetChanged();
        // Returns to the first page so that the selected page matches the dot that resetIndicator
        // draws as focused.
        viewPager.setCurrentItem(0, true);
        resetIndicator();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Stores the page index so that resetCurrentItem can restore it after the activity is
        // recreated.
        if (outState != null)
            outState.putInt(CURRENT_ITEM, viewPager.getCurrentItem());
    }

    public void resetCurrentItem(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If the key is missing, the restore falls back to page 0.
            @SuppressWarnings("boxing")
            int currentItem = savedInstanceState.getInt(CURRENT_ITEM, 0);
            viewPager.setCurrentItem(currentItem);
        }
    }

    private void resetIndicator() {
        // All dots share one LayoutParams, a square of the indicator size with a left margin as
        // the gap; for example, a size of 8 px and an edge of 6 px give 8x8 dots set 6 px apart.
        int wh = this.context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
        int leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
        lp.setMargins(leftMargin, 0, 0, 0);

        nav.removeAllViews();
        // With no pages, the old dots are removed and navImageViews keeps its previous array.
        if (papersAdapter.getCount() > 0) {
            navImageViews = new ImageView[papersAdapter.getCount()];

            for (int i = 0; i < papersAdapter.getCount(); i++) {
                ImageView navImageView = new ImageView(this.context);

                navImageView.setLayoutParams(lp);
                navImageViews[i] = navImageView;

                if (i == 0)
                    navImageViews[i].setBackgroundResource(R.drawable.indicator_district_menu_pager_focus);
                else
                    navImageViews[i].setBackgroundResource(R.drawable.indicator_district_menu_pager_normal);

                nav.addView(navImageViews[i]);
            }

            // Moves the pager to page 0 to match the first dot, which is drawn as focused.
            viewPager.setCurrentItem(0);
            nav.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves one prebuilt grid page per group of ten clips; views holds those pages in order, and
     * each setData call rebuilds it.
     */
    private class PapersAdapter extends PagerAdapter {
        private final int itemCountPerRow = 5;
        private final int rowCount = 2;

        final ItemSize itemSize;
        private final MenuAdapterContext menuAdapterContext = new MenuAdapterContext();

        private ClipMetaPage appClips;
        private List<View> views = new ArrayList<>();
        Resources res;

        public PapersAdapter(ClipMetaList appClips) {
            super();
            res = application.getResources();
            SystemManagers systemManager = application.getSystemManager();
            // The item width is a fifth of the screen, and the image width is that width minus the
            // picture padding on both sides; for example, a 1080 px screen with 12 px padding
            // gives 216 and 192.
            this.itemSize = calculate();
            ItemSize imgSize = new ItemSize(itemSize.getWidth() - systemManager.getDimensionPixelSize(R.dimen.nav_split_district_pic_padding) * 2);

            menuAdapterContext.setContext(context);
            menuAdapterContext.setMenuAction(menuAction);
            menuAdapterContext.setInflater(layoutInflater);
            menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_district_menu_pager_grid_item_round_5));
            menuAdapterContext.setImgResIds(SplitImgGetter.get());
            menuAdapterContext.setBgResIds(SplitBgGetter.get());
            menuAdapterContext.setItemSize(itemSize);
            menuAdapterContext.setImgSize(new ImageSize(imgSize));
            menuAdapterContext.setForceDefaultIm(true);
            menuAdapterContext.setAppCountsManager(appCountsManager);
            menuAdapterContext.setZhiyueModel(zhiyueModel);

            setData(appClips);
        }

        public ItemSize calculate() {
            int width = application.getDisplayMetrics().widthPixels;
            int itemw = getItemSizeByWidth(width);
            int textsize = application.getResources().getDimensionPixelSize(R.dimen.font_size_normal);
            int textTopMargin = res.getDimensionPixelSize(R.dimen.nav_split_district_item_text_top);
            // The height adds the item width, the text's top margin and the normal font size,
            // subtracts twice the picture padding, and adds 15 px; with width 216, margin 6, font
            // 28 and padding 12 this is 216 + 6 + 28 - 24 + 15 = 241.
            return new ItemSize(itemw, itemw + textTopMargin + textsize - res.getDimensionPixelSize(R.dimen.nav_split_district_pic_padding) * 2 + 15);
        }

        private int getItemSizeByWidth(int width) {
            return width / itemCountPerRow;
        }


        public void setData(ClipMetaList appClips) {
            views.clear();

            // The paging helper is created once with a page size of itemCountPerRow times
            // rowCount, which is 10. Later calls swap its list in place, so the SplitMenuAdapters
            // built below all read from the same object.
            if (this.appClips == null)
                this.appClips = new ClipMetaPage(appClips, itemCountPerRow * rowCount);
            else
                this.appClips.setAppClips(appClips);

            for (int i = 0; i < this.appClips.getPageCount(); i++) {
                View view = layoutInflater.inflate(R.layout.nav_district_menu_pager_grid_nav, null);
                GridView clipGridView = (GridView) view.findViewById(R.id.nav_grid_page_grid);
                clipGridView.setNumColumns(itemCountPerRow);
                // Each grid gets the shared context and its page index i, so its adapter shows
                // only that page's slice.
                clipGridView.setAdapter(new SplitMenuAdapter(menuAdapterContext, this.appClips, i));
                views.add(view);
            }

            // Because views was replaced and getItemPosition returns POSITION_NONE, this makes the
            // pager drop its old pages and instantiate the new ones. The preview is then queued on
            // every reload that has more than one page.
            notifyDataSetChanged();
            viewPagerAnimation(views.size());
        }

        public int getPagerHeight() {
            // Adds two rows of items, the two top margins and the footer.
            ZhiyueApplication ma = (ZhiyueApplication) context.getApplicationContext();
            SystemManagers systemManager = ma.getSystemManager();
            int pageHeigt =itemSize.getHeight() * rowCount + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_margin_top) 
                    + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_margin_top_3)
                    + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_footer);
            return pageHeigt;
        }

        public void setAppClips(ClipMetaList appClips) {
            // Unlike setData, this only swaps the source list: views is not rebuilt and no change
            // is notified.
            this.appClips.setAppClips(appClips);
        }

        @Override
        public int getCount() {
            return appClips.getPageCount();
        }

        @Override
        @SuppressWarnings("boxing")
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns a cached page from views instead of inflating one, so position must stay
            // below views.size(), which setData keeps equal to the page count.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as gone on each notifyDataSetChanged, which forces the pager to run
            // instantiateItem again with the rebuilt views.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
