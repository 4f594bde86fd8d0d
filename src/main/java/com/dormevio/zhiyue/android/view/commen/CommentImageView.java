/*
 * Drives a strip of up to four square image thumbnails inside an already inflated parent view,
 * with a label giving the total image count. The constructor looks up the strip's views once and
 * reads display metrics from the application. setImages then fills slots from an array of ids, and
 * resetView clears them, so a recycled row can be reset before it is bound again. Tapping the
 * strip opens the image viewer on every image, not only the four shown.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class CommentImageView {

    Context context;
    DisplayMetrics metrics;
    ZhiyueScopedImageFetcher scopedImageFetcher;
    ZhiyueApplication application;
    /**
     * Created with the object, filled by the constructor and returned by getView.
     */
    ViewHolder viewHolder = new ViewHolder();

    public ViewHolder getView() {
        return viewHolder;
    }

    public CommentImageView(View parent, Context context, ZhiyueScopedImageFetcher scopedImageFetcher, ZhiyueApplication application) {
        viewHolder.lay_images = (LinearLayout) parent.findViewById(R.id.lay_images);
        viewHolder.frame_image_1 = (FrameLayout) parent.findViewById(R.id.frame_image_1);
        viewHolder.frame_image_2 = (FrameLayout) parent.findViewById(R.id.frame_image_2);
        viewHolder.frame_image_3 = (FrameLayout) parent.findViewById(R.id.frame_image_3);
        viewHolder.frame_image_4 = (FrameLayout) parent.findViewById(R.id.frame_image_4);
        viewHolder.image_1 = (ImageView) parent.findViewById(R.id.image_1);
        viewHolder.image_2 = (ImageView) parent.findViewById(R.id.image_2);
        viewHolder.image_3 = (ImageView) parent.findViewById(R.id.image_3);
        viewHolder.image_4 = (ImageView) parent.findViewById(R.id.image_4);
        viewHolder.text_images_count = (TextView) parent.findViewById(R.id.text_images_count);

        this.context = context;
        this.scopedImageFetcher = scopedImageFetcher;
        this.application = application;
        // Metrics are read once here; setImages sizes the thumbnails from them on each call.
        metrics = application.getSystemManager().getDisplayMetrics();
    }

    /**
     * marginOutDp is the horizontal space, in dp, taken outside the strip. A null or empty array
     * hides the strip.
     */
    public void setImages(final String[] images, int marginOutDp) {
        if (images != null && images.length > 0) {
            viewHolder.lay_images.setVisibility(View.VISIBLE);
            viewHolder.lay_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // URLs are built at tap time, sized to the screen width, and the viewer always
                    // opens at the first image.
                    List<String> imageUrls = new ArrayList<String>();
                    for (String image : images) {
                        imageUrls.add(ZhiyueUrl.genImageUrl0(image, ZhiyueApplication.getApplication().getSystemManager().getDisplayMetrics().widthPixels, 0));
                    }
                    ImgViewerActivityFactory.start(context, imageUrls, 0, null, null, null, false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Each slot gets a quarter of the screen width after subtracting marginOutDp plus 15
            // dp. At 1080 pixels wide, density 3.0 and marginOutDp 10, that is (1080 - 25 × 3) / 4
            // = 251 pixels after truncation. marginLeft is 5 dp, which is 15 pixels at that
            // density.
            int needWidth = (int) ((metrics.widthPixels - ((marginOutDp + 15) * metrics.density)) / 4);
            int marginLeft = (int) (5 * metrics.density);
            // The first slot has no left margin. Later slots are filled only if the array reaches
            // them, and unused ones go INVISIBLE so they keep their space in the row.
            setImage(viewHolder.image_1, viewHolder.frame_image_1, images[0], needWidth, 0);
            if (images.length > 1) {
                setImage(viewHolder.image_2, viewHolder.frame_image_2, images[1], needWidth, marginLeft);
            } else {
                viewHolder.frame_image_2.setVisibility(View.INVISIBLE);
            }
            if (images.length > 2) {
                setImage(viewHolder.image_3, viewHolder.frame_image_3, images[2], needWidth, marginLeft);
            } else {
                viewHolder.frame_image_3.setVisibility(View.INVISIBLE);
            }
            if (images.length > 3) {
                setImage(viewHolder.image_4, viewHolder.frame_image_4, images[3], needWidth, marginLeft);
            } else {
                viewHolder.frame_image_4.setVisibility(View.INVISIBLE);
            }
            // The label uses the full array length, so seven images show seven even though only
            // four slots are filled.
            viewHolder.text_images_count.setText(String.format(context.getString(R.string.forum_images_count), images.length));
        } else {
            viewHolder.lay_images.setVisibility(View.GONE);
        }

    }

    /**
     * A blank id leaves the slot invisible instead of loading. Otherwise the frame gets a new
     * square of needWidth with the left margin, and the fetcher loads the image at that size.
     */
    private void setImage(ImageView img, FrameLayout frame, String imageId, int needWidth, int marginLeft) {
        img.destroyDrawingCache();
        if (StringUtils.isNotBlank(imageId)) {
            frame.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(needWidth, needWidth);
            params.setMargins(marginLeft, 0, 0, 0);
            frame.setLayoutParams(params);
            scopedImageFetcher.loadImage(imageId, needWidth, needWidth, img);
        } else {
            frame.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Releases the images of all four slots, clears their drawables and hides the strip and each
     * slot, so nothing from a previous bind stays on screen.
     */
    public void resetView() {
        ImageWorker.recycleImageViewChilds(viewHolder.image_1);
        ImageWorker.recycleImageViewChilds(viewHolder.image_2);
        ImageWorker.recycleImageViewChilds(viewHolder.image_3);
        ImageWorker.recycleImageViewChilds(viewHolder.image_4);
        viewHolder.image_1.setImageResource(0);
        viewHolder.image_2.setImageResource(0);
        viewHolder.image_3.setImageResource(0);
        viewHolder.image_4.setImageResource(0);

        viewHolder.lay_images.setVisibility(View.GONE);
        viewHolder.frame_image_1.setVisibility(View.INVISIBLE);
        viewHolder.frame_image_2.setVisibility(View.INVISIBLE);
        viewHolder.frame_image_3.setVisibility(View.INVISIBLE);
        viewHolder.frame_image_4.setVisibility(View.INVISIBLE);
    }

    public class ViewHolder {
        LinearLayout lay_images;
        ImageView image_1;
        ImageView image_2;
        ImageView image_3;
        ImageView image_4;
        FrameLayout frame_image_1;
        FrameLayout frame_image_2;
        FrameLayout frame_image_3;
        FrameLayout frame_image_4;
        TextView text_images_count;
    }

}
