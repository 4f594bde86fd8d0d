/*
 * Shows a provider's products in a two-column grid in which each list row holds two products: the
 * left one from an even index and the right one from the next odd index. setData replaces the
 * backing list and refreshes the grid, and getCount turns the product count into a row count.
 * getSellView fills each row through a SecondHoldView holder kept in the view's tag. The image
 * size is computed once in the constructor from the screen width. Tapping any image opens
 * ServiceDetailInfoActivity with the provider given at construction and the tapped product's id.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：第二手货物Adapter
 */
public class DetailAdapter extends BaseAdapter {

    /**
     * Used as the inflation context, as the source of resources and as the starting point for the
     * detail screen.
     */
    private Activity activity;
    /**
     * Passed unchanged to every detail screen opened from this grid.
     */
    private ProviderMeta mainMeta;
    /**
     * The adapter owns this list; setData copies entries into it, so later changes to the caller's
     * list do not show until setData is called again.
     */
    private List<ProductMeta> list;

    private int width, height;
    /**
     * Pixel size of each square product image, shared by both columns.
     */
    private int needWidth, needHeight;

    /**
     * Margins in dp that are subtracted from half the screen width when sizing an image;
     * DensityUtil.dp2px converts them to pixels.
     */
    private float lDistance = 12;
    private float rDistance = 6;

    public DetailAdapter(Activity activity, ProviderMeta mainMeta) {
        this.activity = activity;
        this.mainMeta = mainMeta;

        // Starts with an empty list so that getCount and setData work before any data arrives.
        if (list == null) {
            list = new ArrayList<ProductMeta>();
        }

        width = activity.getResources().getDisplayMetrics().widthPixels;

        // Each column gets half the screen minus both margins; for example, a 1080-pixel screen
        // whose margins convert to 36 and 18 pixels gives 540 - 36 - 18 = 486.
        needWidth = width / 2 - DensityUtil.dp2px(activity, lDistance) - DensityUtil.dp2px(activity, rDistance);
        // Height equals width, so the images are square.
        needHeight = needWidth;
    }


    /**
     * A null argument leaves the current data and display unchanged; any other list, including an
     * empty one, replaces the contents and triggers a redraw.
     */
    public void setData(List<ProductMeta> dataList) {
        if (dataList != null) {
            list.clear();
            list.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<ProductMeta> getData() {
        return list;
    }

    @Override
    public int getCount() {
        // The row count is half the product count rounded up, capped at 5 rows once there are more
        // than 10 products, so at most the first 10 are shown; for example, 7 products give 3 + 1
        // = 4 rows, 11 or more give 5, and 0 gives 0.
        return list.size() > 10 ? 5 : (list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1);
    }

    @Override
    public Object getItem(int i) {
        // Each row holds two products, so no single item is returned here, and getItemId returns a
        // constant.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getSellView(i, view, viewGroup);
    }

    /**
     * Row i has a right product when index 2i+1 exists, which is when the size reaches 2(i+1);
     * with 5 products, row 1 needs 4 and gets true, and row 2 needs 6 and gets false.
     */
    private boolean haveRightView(int i) {
        return list.size() >= (i + 1) * 2;
    }

    private View getSellView(int i, View view, ViewGroup viewGroup) {

        SecondHoldView holdView = null;
        // A view is reused only if its tag is a SecondHoldView; otherwise a new row is inflated
        // and its child views are looked up once.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof SecondHoldView)) {
            view = View.inflate(activity, R.layout.item_second_goods, null);
            holdView = new SecondHoldView();
            holdView.riv = (ImageView) view.findViewById(R.id.riv_isg_portrait);
            // Both images get the square size from the constructor, and it is set only when a row
            // is first inflated.
            LinearLayout.LayoutParams muLP = new LinearLayout.LayoutParams(needWidth, needHeight);
            holdView.riv.setLayoutParams(muLP);

            holdView.title = (TextView) view.findViewById(R.id.tv_isg_title);
            holdView.money = (TextView) view.findViewById(R.id.tv_isg_money);
            holdView.location = (TextView) view.findViewById(R.id.tv_isg_location);
            holdView.time = (TextView) view.findViewById(R.id.tv_isg_time);

            holdView.riv_right = (ImageView) view.findViewById(R.id.riv_isg_portrait_right);
            LinearLayout.LayoutParams muLP_right = new LinearLayout.LayoutParams(needWidth, needHeight);
            holdView.riv_right.setLayoutParams(muLP_right);
            holdView.title_right = (TextView) view.findViewById(R.id.tv_isg_title_right);
            holdView.money_right = (TextView) view.findViewById(R.id.tv_isg_money_right);
            holdView.location_right = (TextView) view.findViewById(R.id.tv_isg_location_right);
            holdView.time_right = (TextView) view.findViewById(R.id.tv_isg_time_right);

            holdView.viewLeft = view.findViewById(R.id.ll_isg_left);
            holdView.viewRight = view.findViewById(R.id.ll_isg_right);
            holdView.viewLeftLocation = view.findViewById(R.id.ll_isg_left_locataion);
            holdView.viewRightLocation = view.findViewById(R.id.ll_isg_right_locataion);

            holdView.viewLeftLocation.setVisibility(View.GONE); //不显示发布者地址
            holdView.viewRightLocation.setVisibility(View.GONE);

            // Caching the holder lets later calls on a recycled view skip findViewById.
            view.setTag(holdView);
        } else {
            holdView = (SecondHoldView) view.getTag();
        }

        // Rows with two products fill both halves; the else branch fills only the left half.
        if (haveRightView(i)) {
            // The left product sits at index 2i and the right one at 2i+1; for example, row 2
            // shows indices 4 and 5.
            ProductMeta left = list.get(i * 2);
            String urls = left.getImage();
            holdView.title.setText(left.getTitle());
            String price = StringUtils.formatPrice(left.getPrice());
            // Any formatted price that contains a minus sign is replaced by the text 面议 instead of
            // a number.
            holdView.money.setText(price.contains("-") ? "面议" : price);
            // When a product has no image string, the placeholder image is shown.
            if (!TextUtils.isEmpty(urls)) {

                // The image field may hold several comma-separated URLs; only the first one is
                // loaded.
                String[] sourceStrArray = left.getImage().split(",");

                if (sourceStrArray != null && !TextUtils.isEmpty(sourceStrArray[0])) {
                    ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(
                            sourceStrArray[0], holdView.riv,
                            ImageLoaderZhiyue.getSquareLoadingImageOptions());

                } else {
                    ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", holdView.riv);
                }

            } else {
                ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", holdView.riv);
            }

            // Tagging the image with the product id lets the click listener read which product was
            // tapped; the tag is reset on every bind, so a recycled row opens its current product.
            holdView.riv.setTag(left.getProduct_id());
            holdView.riv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The cast assumes the product id is a String.
                    String pId = (String) view.getTag();
                    ServiceDetailInfoActivity.start(activity, mainMeta,
                            pId);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            ProductMeta right = list.get(i * 2 + 1);
            // Made visible again because a recycled row may have had its right half hidden by the
            // single-product branch.
            holdView.viewRight.setVisibility(View.VISIBLE);
            String urls_right = right.getImage();
            holdView.title_right.setText(right.getTitle());
            String priceRight = StringUtils.formatPrice(right.getPrice());
            holdView.money_right.setText(priceRight.contains("-") ? "面议" : priceRight);
            if (!TextUtils.isEmpty(urls_right)) {

                String[] sourceStrArray = urls_right.split(",");

                if (sourceStrArray != null && !TextUtils.isEmpty(sourceStrArray[0])) {
                    ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(
                            sourceStrArray[0],
                            holdView.riv_right,
                            ImageLoaderZhiyue.getSquareLoadingImageOptions());

                } else {
                    ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", holdView.riv_right);
                }

            } else {
                ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", holdView.riv_right);
            }


            holdView.riv_right.setTag(right.getProduct_id());
            holdView.riv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    String pId = (String) view.getTag();
                    ServiceDetailInfoActivity.start(activity, mainMeta, pId);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Reached for the last row when the product count is odd and only index 2i exists; for
            // example, with 5 products, index 4 sits alone in row 2.
            ProductMeta left = list.get(i * 2);
            String urls = left.getImage();
            holdView.title.setText(left.getTitle());
            String price = StringUtils.formatPrice(left.getPrice());
            holdView.money.setText(price.contains("-") ? "面议" : price);
            if (!TextUtils.isEmpty(urls)) {

                String[] sourceStrArray = left.getImage().split(",");

                if (sourceStrArray != null && !TextUtils.isEmpty(sourceStrArray[0])) {
                    ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(
                            sourceStrArray[0], holdView.riv,
                            ImageLoaderZhiyue.getSquareLoadingImageOptions());

                } else {
                    ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", holdView.riv);
                }
            } else {
                ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", holdView.riv);
            }

            holdView.riv.setTag(left.getProduct_id());
            holdView.riv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    String pId = (String) view.getTag();
                    ServiceDetailInfoActivity.start(activity, mainMeta, pId);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holdView.viewRight.setVisibility(View.INVISIBLE);//隐藏右板块保证排列正常
        }
        return view;
    }


    /**
     * 描    述：SecondHoldView 第二手View
     */
    public class SecondHoldView {
        /**
         * Views for the left half of a row; the fields ending in _right mirror them for the right
         * half, so a row can be rebound without further lookups.
         */
        public ImageView riv;
        public TextView title;
        public TextView money;
        public TextView location;
        public TextView time;

        /**
         * Outer containers; while binding, only viewRight's visibility changes, and the location
         * containers are hidden once at inflation.
         */
        public View viewLeft, viewLeftLocation;

        public ImageView riv_right;
        public TextView title_right;
        public TextView money_right;
        public TextView location_right;
        public TextView time_right;

        public View viewRight, viewRightLocation;
    }
}
