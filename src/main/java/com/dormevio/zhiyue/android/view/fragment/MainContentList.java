/*
 * Base for list-style main content. initView asks subclasses for the row layout and title image
 * size, then derives the size of the three-across image frames from the screen width and dimension
 * resources. It then inflates a LoadMoreListView, takes its inner ListView and attaches
 * ListAdapter. The adapter serves the inherited data list, and each row is inflated from the
 * layout id that initView stored. initView must therefore run before the list asks for rows,
 * because listItemLayoutRes is 0 until then.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class MainContentList extends MainContent {

    private static final int HOLDER_LAYOUT_RES = R.layout.main_list;
    private static final String TAG = "MainContentListFragment";
    private final static int DEFAULT_PAGE_SIZE = 20;
    /**
     * Frame height is three quarters of frame width.
     */
    private static final float FRAME_IMG_HEIGH_WIDTH_RATIO = 0.75f;
    ListAdapter adapter;

    ListView list;
    /**
     * Row layout id supplied by the subclass; set in initView and read by getView.
     */
    int listItemLayoutRes = 0;

    private float titleWidthWithPic = 0f;
    private float titleWidthWithoutPic = 0f;

    private int titleImgWidth = 0;
    private int titleImgHeight = 0;

    private int frameImgFrameWidth;
    private int frameImgFrameHeight;
    private int frameImgWidth;
    private int frameImgHeight;
    private int frameImgFramePaddingOnX;
    private int frameImgFramePaddingOnY;

    public MainContentList(Activity act) {
        super(act);
    }

    /**
     * 提供的是新闻一行列表的视图ID
     */
    protected abstract int getListItemLayoutResourceId();

    /**
     * 提供文章列表标题图片的宽度
     */
    protected abstract int initTitleImageWidth();

    /**
     * 提供文章列表标题图片的高度
     */
    protected abstract int initTitleImageHeight();

    @Override
    protected void initView() {
        listItemLayoutRes = getListItemLayoutResourceId();
        titleImgWidth = initTitleImageWidth();
        titleImgHeight = initTitleImageHeight();
        // Three frames share the width left after two edge margins and one more dimension. For
        // example, 1080 px minus 2 x 24 minus 12 gives 1020, so each frame is 340 px wide, and 340
        // x 0.75 makes it 255 px high.
        frameImgFrameWidth = ((displayMetrics.widthPixels //
                - 2 * getResources().getDimensionPixelSize(R.dimen.article_item_edge_size_x) //
                - getResources().getDimensionPixelSize(-31981312)) //
                / 3);
        frameImgFrameHeight = (int) (frameImgFrameWidth * FRAME_IMG_HEIGH_WIDTH_RATIO);
        // Padding applies on both sides, so it is doubled; with 4 px padding, a 340 x 255 frame
        // holds a 332 x 247 image.
        frameImgFramePaddingOnX = getResources().getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
        frameImgFramePaddingOnY = getResources().getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
        frameImgWidth = frameImgFrameWidth - frameImgFramePaddingOnX;
        frameImgHeight = frameImgFrameHeight - frameImgFramePaddingOnY;
        // main_list must inflate to a LoadMoreListView; only its inner ListView is kept and given
        // the adapter.
        list = ((LoadMoreListView) activity.getLayoutInflater().inflate(HOLDER_LAYOUT_RES, null)).getRefreshableView();
        adapter = new ListAdapter();
        list.setAdapter(adapter);
        // The click listener only wraps the click with the trace engine's enter and exit calls.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    private class ListAdapter extends BaseAdapter {

        /**
         * Row count and items come straight from the inherited data list, and a row's id is its
         * position.
         */
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout layoutView;
            // Recycled rows are reused; new rows are inflated from listItemLayoutRes with no
            // parent.
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row layout's root must be a LinearLayout, or this cast fails.
                layoutView = (LinearLayout) inflator.inflate(listItemLayoutRes, null);
            } else {
                layoutView = (LinearLayout) convertView;

            }
            new ViewHolder(layoutView);

            return layoutView;
        }

        private class ViewHolder {

            TextView articleId;
            TextView articleTitle;
            TextView articleHotCount;
            ImageView articleHotIcon;
            TextView articleTime;
            View articleTitleImageFrame;
            ImageView articleTitleImage;
            View ownerField;
            TextView ownerMsg;
            View articleImagesHolder;
            FrameLayout articleImageFrame1;
            FrameLayout articleImageFrame2;
            FrameLayout articleImageFrame3;
            ImageView articleImage1;
            ImageView articleImage2;
            ImageView articleImage3;

            /**
             * Looks up each row widget by id within the given row view.
             */
            ViewHolder(View layoutView) {
                articleId = (TextView) layoutView
                        .findViewById(R.id.article_item_id);
                articleTitle = (TextView) layoutView
                        .findViewById(R.id.article_item_title);
                articleHotCount = (TextView) layoutView.findViewById(R.id.hit_count_num);
                articleHotIcon = (ImageView) layoutView.findViewById(R.id.hit_count_ico);
                articleTime = (TextView) layoutView.findViewById(R.id.article_item_time);
                articleTitleImageFrame = layoutView.findViewById(R.id.img_frame);
                articleTitleImage = (ImageView) layoutView
                        .findViewById(R.id.article_item_img);

                ownerField = layoutView.findViewById(R.id.owner_field);
                ownerMsg = (TextView) layoutView.findViewById(R.id.owner_msg);

                articleImagesHolder = layoutView
                        .findViewById(R.id.article_images_holder);
                articleImageFrame1 = (FrameLayout) layoutView
                        .findViewById(R.id.img_frame1);
                articleImageFrame2 = (FrameLayout) layoutView
                        .findViewById(R.id.img_frame2);
                articleImageFrame3 = (FrameLayout) layoutView
                        .findViewById(R.id.img_frame3);

                articleImage1 = (ImageView) layoutView
                        .findViewById(R.id.article_item_img1);
                articleImage2 = (ImageView) layoutView
                        .findViewById(R.id.article_item_img2);
                articleImage3 = (ImageView) layoutView
                        .findViewById(R.id.article_item_img3);
            }
        }
    }

}
