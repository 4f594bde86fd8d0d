/*
 * Shows a full-screen popup holding a four-column grid of collection clips, built from the app
 * model's fixed collection list. init must run first: it reads the application, sizes the window
 * to the display, builds the adapter and wires the close paths (item tap, close button, background
 * tap, back key). showMoreWindow then displays it. Grid cells slide up from 600 pixels below, each
 * with a staggered delay, as the adapter hands them out. Every close path runs closeAnimation,
 * which slides the cells down in reverse order and dismisses the popup after a delay; both slides
 * use KickBackAnimator, an overshooting easing evaluator, and all delayed steps go through one
 * shared Handler.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.LinkedList;
import java.util.TreeMap;

public class NavCollectionWindow extends PopupWindow {
    /**
     * Computes cell sizes from the screen width once, at construction, and caches one view per
     * clip id. It reads the outer zhiyueApplication and mContext, so it can only be built after
     * init has set them.
     */
    public class CollectionGridViewAdapter extends BaseAdapter {
        /**
         * Shared by the width split in getItemSize, the row count in getAllHeight and the
         * first-row test in createView.
         */
        private int columnNum = 4;
        /**
         * Cache of built cell views keyed by clip id, created lazily on the first getView call;
         * clips with the same id get the same view.
         */
        private TreeMap<String, View> viewTreeMap;
        private LinkedList<ClipMeta> clipMetaLinkedList;
        private int itemWidth;
        private int imageSize;
        private int itemHeight;
        /**
         * Extra height given to each first-row cell and counted once in getAllHeight.
         */
        private int firstItemSpaceHeight;

        public CollectionGridViewAdapter(LinkedList<ClipMeta> clipMetaLinkedList) {
            this.clipMetaLinkedList = clipMetaLinkedList;
            itemWidth = getItemSize();
            imageSize = getImageSizeByItem(itemWidth);
            itemHeight = getItemHeight(imageSize);
            firstItemSpaceHeight = getFirstItemSpaceHeight();
        }

        /**
         * Gives the grid's full height so init can set it on the layout params. Rows are
         * ceil(count / columns): with 10 clips, (10 + 3) / 4 = 3 rows, giving 3 item heights, one
         * first-row space and 2 vertical gaps. With no clips the row count is 0 and the result is
         * the first-row space minus one gap.
         */
        public int getAllHeight() {
            int spaceY = zhiyueApplication.getResources().getDimensionPixelSize(R.dimen.nav_collection_grid_item_spacing_y);
            int lineCount = (clipMetaLinkedList.size() + columnNum - 1) / columnNum;
            return itemHeight * lineCount + firstItemSpaceHeight + (lineCount - 1) * spaceY;
        }

        /**
         * Splits the usable width into four equal cells: screen width, minus the window and grid
         * padding on both sides and three horizontal gaps, divided by four and rounded half up.
         * For example 1080 − 2·20 − 2·10 − 3·12 = 984, giving 246 per cell.
         */
        private int getItemSize() {
            Resources res = zhiyueApplication.getResources();
            float itemSizeFromWidth = (float) ((zhiyueApplication.getDisplayMetrics().widthPixels
                    - res.getDimensionPixelSize(R.dimen.nav_collection_window_padding_x) * 2
                    - res.getDimensionPixelSize(R.dimen.nav_collection_grid_padding_x)*2)
                    - res.getDimensionPixelSize(R.dimen.nav_collection_grid_item_spacing_x) * (columnNum - 1)) / columnNum;

            return (int) (itemSizeFromWidth + 0.5);
        }

        /**
         * The image is square: the cell width minus the picture padding on each side.
         */
        private int getImageSizeByItem(int itemWidth) {
            return itemWidth -  zhiyueApplication.getResources().getDimensionPixelSize(R.dimen.nav_collection_grid_item_pic_padding) * 2;
        }

        /**
         * Height of one cell: the image, the gap above the name, one line at the normal font size,
         * plus a fixed 15.
         */
        private int getItemHeight(int imageSize) {
            Resources res = zhiyueApplication.getResources();
            int textSize = res.getDimensionPixelSize(R.dimen.font_size_normal);
            int textMarginTop = res.getDimensionPixelSize(R.dimen.nav_collection_grid_item_text_top);
            return imageSize + textMarginTop + textSize + 15;
        }

        private int getFirstItemSpaceHeight() {
            return zhiyueApplication.getResources().getDimensionPixelSize(R.dimen.nav_collection_grid_item_first_line_space);
        }

        @Override
        public int getCount() {
            return clipMetaLinkedList.size();
        }

        @Override
        public Object getItem(int i) {
            return clipMetaLinkedList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returns the cached view for the clip id, building and caching it on the first request.
         * The entry animation runs on every call, so a view the grid asks for again slides in
         * again.
         */
        @Override
        public View getView(final int i, View itemView, ViewGroup viewGroup) {
            final ClipMeta clipMeta = (ClipMeta) getItem(i);

            // On the first call the map is created and the view passed in is kept as is; after
            // that the cache lookup replaces it.
            if (viewTreeMap != null) {
                itemView = viewTreeMap.get(clipMeta.getId());
            } else {
                viewTreeMap = new TreeMap<>();
            }

            if (itemView == null) {
                itemView = createView(clipMeta, i);
                viewTreeMap.put(clipMeta.getId(), itemView);
            }

            showAnimation(itemView, i);

            return itemView;
        }

        /**
         * Inflates one cell with no parent, so its layout params start out null and setHeight
         * supplies them. Positions 0 to 3 form the first row: they show the spacer and get the
         * taller height, matching the single first-row space that getAllHeight adds.
         */
        private View createView(ClipMeta clipMeta, int position) {
            View view = mContext.getLayoutInflater().inflate(R.layout.nav_fix_collection_grid_item, null);
            if (position < columnNum) {
                view.findViewById(R.id.first_line_space_holder).setVisibility(View.VISIBLE);
                setHeight(view, itemHeight + firstItemSpaceHeight);
            } else {
                view.findViewById(R.id.first_line_space_holder).setVisibility(View.GONE);
                setHeight(view, itemHeight);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.nav_grid_item_img);
            imageView.getLayoutParams().width = imageSize;
            imageView.getLayoutParams().height = imageSize;

            TextView clipName = (TextView) view.findViewById(R.id.nav_grid_clip_name);
            // A blank image address skips loading and leaves the image view as inflated.
            if (StringUtils.isNotBlank(clipMeta.getImage())) {
                ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(clipMeta.getImage(),
                        imageView,
                        ImageLoaderZhiyue.getSplitMenuImageOptions());
            }
            clipName.setText(clipMeta.getName());
            return view;
        }

        /**
         * A view inflated without a parent has no layout params, so new grid-cell params are made
         * with the computed width; otherwise only the height changes.
         */
        private void setHeight(View view, int currentItemHeight) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, currentItemHeight));
            } else {
                view.getLayoutParams().height = currentItemHeight;
            }
        }

        /**
         * Staggers each cell's rise by 50 ms per position, so position 5 starts 250 ms after
         * position 0. The visibility reset undoes the INVISIBLE state left by closeAnimation.
         */
        private void showAnimation(final View view, int position) {
            view.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moves the cell from 600 pixels below to its place in 300 ms. The overshoot
                    // carries it briefly above its final spot, about 53 pixels at half time,
                    // before it settles.
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(view, "translationY", 600, 0);
                    fadeAnim.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(150);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                }
            }, position * 50);
        }

    }

    private String TAG = NavCollectionWindow.class.getSimpleName();
    private int statusBarHeight;
    private int mWidth;
    private int mHeight;
    /**
     * Bound to the thread that creates the window, so every delayed animation and the dismiss run
     * on that thread.
     */
    private Handler mHandler = new Handler();

    RelativeLayout window;
    Activity mContext;
    ZhiyueApplication zhiyueApplication;
    GridView gridView;

    /**
     * Only stores the activity; init must be called before the window is shown.
     */
    public NavCollectionWindow(Activity context) {
        mContext = context;
    }

    /**
     * zhiyueApplication is set before the adapter is built because the adapter's size methods read
     * it.
     */
    public void init(final Navigation.CollectionClipListener collectionClipListener) {
        zhiyueApplication = (ZhiyueApplication) mContext.getApplication();
        SystemManagers systemManager = zhiyueApplication.getSystemManager();
        statusBarHeight = systemManager.getStatBarHeight();

        // The popup spans the whole display, in pixels.
        mWidth = systemManager.getDisplayMetrics().widthPixels;
        mHeight = systemManager.getDisplayMetrics().heightPixels;

        setWidth(mWidth);
        setHeight(mHeight);

        window = (RelativeLayout) mContext.getLayoutInflater().inflate(R.layout.nav_fix_collection_window, null);
        gridView = (GridView) window.findViewById(R.id.grid_item);
        final CollectionGridViewAdapter adapter = new CollectionGridViewAdapter(zhiyueApplication
                .getZhiyueModel()
                .getAppClips()
                .getFixCollectionClip());
        gridView.setAdapter(adapter);
        // The grid height is fixed to the computed total of all rows.
        gridView.getLayoutParams().height = adapter.getAllHeight();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSEventTraceEngine.onItemClickEnter(view, i, this);
                // Reads the clip from the adapter, hands navigation to the listener, starts the
                // close animation, then records the click with the clip's link position and id.
                CollectionGridViewAdapter adapter = (CollectionGridViewAdapter) gridView.getAdapter();
                ClipMeta clipMeta = (ClipMeta) adapter.getItem(i);
                if (clipMeta != null && collectionClipListener != null) {
                    collectionClipListener.gotoClip(clipMeta);
                }

                if (isShowing()) {
                    closeAnimation(gridView);
                }

                new UserClickCommiter(zhiyueApplication).commitAdd(clipMeta.getLnkPos() + "", clipMeta.getId());
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        View close = window.findViewById(R.id.lay_window_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (isShowing()) {
                    closeAnimation(gridView);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Taps on the window background close it, as the close button does.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (isShowing()) {
                    closeAnimation(gridView);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // With setFocusable(true) below, the popup content gets key events, so the back key runs
        // the close animation and consumes the key.
        window.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && isShowing()) {
                    closeAnimation(gridView);
                    return true;
                }
                return false;
            }
        });

        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.common_window_animation);
        setContentView(window);
    }

    /**
     * Makes the grid visible again, because the last closeAnimation left it INVISIBLE. It then
     * shows the popup at the bottom, offset by the status bar height, and spins the close icon
     * into place.
     */
    public void showMoreWindow(View anchor) {
        gridView.setVisibility(View.VISIBLE);
        showAtLocation(anchor, Gravity.BOTTOM, 0, statusBarHeight);
        closeButtonAnimation();
    }

    /**
     * Slides the cells down in reverse order: the last child starts at once and each earlier one
     * 30 ms later, so with 8 children child 0 starts at 210 ms. The popup is dismissed at count ×
     * 30 + 80 ms, which is 320 ms for 8 children, whatever the slide listeners do.
     */
    private void closeAnimation(final GridView gridView) {
        for (int i = 0; i < gridView.getChildCount(); i++) {
            final View child = gridView.getChildAt(i);
            // Marks the last child, which starts first, so that its animation end hides the whole
            // grid.
            final View finalLastChild = (i == gridView.getChildCount() - 1) ? child : null;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);
                    fadeAnim.setDuration(200);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(100);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                    // Added after start; the end callback still arrives and hides the cell.
                    fadeAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            child.setVisibility(View.INVISIBLE);
                            if (finalLastChild == child) {
                                gridView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
            }, (gridView.getChildCount() - i - 1) * 30);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, (gridView.getChildCount() * 30) + 80);
    }

    /**
     * Rotates the close icon from −45° to 0° about its centre over 300 ms at a constant rate.
     */
    private void closeButtonAnimation() {
        RotateAnimation anim = new RotateAnimation(-45f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);
        ImageView img_window_close = (ImageView) window.findViewById(R.id.img_window_close);
        img_window_close.startAnimation(anim);
    }

    /**
     * 使用kickback效果
     */
    public class KickBackAnimator implements TypeEvaluator<Float> {

        // easing overshoot
        private final float overshoot = 1.70158f;
        /**
         * Only the ratio t / d reaches calculate, so the value itself cancels out. It must be
         * nonzero: with the default 0 the ratio is 0 / 0 and the result is NaN.
         */
        float mDuration;

        public KickBackAnimator() {
            this.mDuration = 0;
        }

        /**
         * @param duration 动画时长参数
         */
        public void setDuration(float duration) {
            this.mDuration = duration;
        }

        /**
         * Maps the animation fraction onto the easing curve, with b as the start and c as the
         * change.
         */
        public Float evaluate(float fraction, Float startValue,
                              Float endValue) {
            float t = mDuration * fraction;
            float b = startValue.floatValue();
            float c = endValue.floatValue() - startValue.floatValue();
            float d = mDuration;
            return calculate(t, b, c, d);
        }

        /**
         * Back-out easing: with u = t / d − 1, it returns c·(u²·((s + 1)·u + s) + 1) + b, where s
         * is the overshoot. At fraction 0, u = −1 and the bracket is 0, giving b; at fraction 1, u
         * = 0, giving b + c. At half time u = −0.5 and the bracket is about 1.088, so a 600 → 0
         * move sits near −53.
         */
        public Float calculate(float t, float b, float c, float d) {
            float newT = t / d - 1;
            return c * (newT * newT * ((overshoot + 1) * newT + overshoot) + 1)
                    + b;
        }
    }

    public void destroy() {
    }
}
