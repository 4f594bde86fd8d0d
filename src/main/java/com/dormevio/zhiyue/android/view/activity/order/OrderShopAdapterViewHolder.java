/*
 * Holds the views of one shop list row, looked up once from the inflated layout, and fills them
 * from an OrderItemMeta. setData shows the name, memo, opening hours, call count and coupon and
 * member badges. It makes taps on the icon and info area open the shop preview, connects the call
 * button to a confirm-then-dial flow, and loads the icon through the caller's image fetcher. The
 * shorter setData delegates with isShop false; with isShop true the call button is hidden and taps
 * depend on the item's status.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class OrderShopAdapterViewHolder {
    /**
     * Root row view this holder was built from; the adapter stores the holder as that view's tag.
     */
    View view;

    ImageView image_shop_icon;

    ProgressBar shop_icon_progress_bar;

    TextView text_shop_name;

    TextView text_shop_desc;

    TextView text_shop_hours_begin;

    TextView text_shop_hours_end;

    /**
     * Hidden while times is 0; onCall updates and reveals it after a recorded call.
     */
    TextView text_call_count;

    LinearLayout lay_shop_info;

    FrameLayout lay_shop_icon;

    /**
     * Set INVISIBLE when there is no phone number, so it still takes its space in the row, but
     * GONE in shop mode.
     */
    View btn_call;

    /**
     * Shown only in shop mode when the item's status is 11, otherwise hidden in shop mode.
     */
    LinearLayout orderWaitConfirm;

    ImageView image_shop_coupon;

    ImageView image_shop_member;

    /**
     * Looks every child up once so rebinding a recycled row needs no further searches. The layout
     * must contain all these ids, or the matching field stays null and setData throws when it
     * reaches it.
     */
    public OrderShopAdapterViewHolder(View v) {
        this.view = v;
        image_shop_icon = (ImageView) v.findViewById(R.id.image_shop_icon);
        shop_icon_progress_bar = (ProgressBar) v.findViewById(R.id.shop_icon_progress_bar);
        btn_call = v.findViewById(R.id.btn_call);
        text_call_count = (TextView) v.findViewById(R.id.text_callcount);
        text_shop_name = (TextView) v.findViewById(R.id.text_shop_name);
        text_shop_desc = (TextView) v.findViewById(R.id.text_shop_desc);
        text_shop_hours_begin = (TextView) v.findViewById(R.id.text_shop_hours_begin);
        text_shop_hours_end = (TextView) v.findViewById(R.id.text_shop_hours_end);
        lay_shop_info = (LinearLayout) v.findViewById(R.id.lay_shop_info);
        lay_shop_icon = (FrameLayout) v.findViewById(R.id.lay_shop_icon);
        image_shop_coupon = (ImageView) v.findViewById(R.id.image_shop_coupon);
        image_shop_member = (ImageView) v.findViewById(R.id.image_shop_member);
        orderWaitConfirm = (LinearLayout) v.findViewById(R.id.lay_wait_confirm);
    }

    /**
     * List mode: isShop is false, so the request code 0 passed along is never used.
     */
    public void setData(final OrderItemMeta meta, final Activity activity, final Fragment fragment, boolean isLike,
            ZhiyueScopedImageFetcher imageFetcher, ViewArticleCommiter.ViewArticleStamp stamp) {
        setData(meta, activity, fragment, isLike, imageFetcher, false, 0, stamp);
    }

    /**
     * Null meta leaves the row untouched. Rebinding a recycled row overwrites the text fields and
     * sets both states of the visibility checks below.
     */
    public void setData(final OrderItemMeta meta, final Activity activity, final Fragment fragment, boolean isLike,
            ZhiyueScopedImageFetcher imageFetcher, boolean isShop, final int requestCodeShoperEdit, final ViewArticleCommiter.ViewArticleStamp stamp) {
        if (meta != null) {

            // When params is null, the coupon and member badges keep whatever visibility they
            // already had.
            if (meta.getParams() != null) {
                int coupon = 0;
                // A missing or non-numeric coupon value throws, the exception is ignored, and
                // coupon stays 0. So "3" shows the badge, while "0", "abc" or an absent key hide
                // it.
                try {
                    coupon = Integer.valueOf(meta.getParams().get("coupon"));
                } catch (Exception e) {}
                if (coupon != 0) {
                    image_shop_coupon.setVisibility(View.VISIBLE);
                } else {
                    image_shop_coupon.setVisibility(View.GONE);
                }

                // The member badge needs both member and member_enabled to equal exactly "1".
                boolean member = StringUtils.equals(meta.getParams().get("member"), "1");
                boolean isMenberInfo = StringUtils.equals(meta.getParams().get("member_enabled"), "1");
                if (member && isMenberInfo) {
                    image_shop_member.setVisibility(View.VISIBLE);
                } else {
                    image_shop_member.setVisibility(View.GONE);
                }
            }

            text_shop_name.setText(meta.getTitle());
            text_shop_desc.setText(meta.getMemo());
            text_shop_hours_begin.setText(meta.getOpenTime());
            text_shop_hours_end.setText(meta.getCloseTime());

            // The called_count string is formatted with the count, e.g. times 4 fills its
            // placeholder with 4.
            if (meta.getTimes() > 0) {
                text_call_count.setVisibility(View.VISIBLE);
                text_call_count.setText(String.format(activity.getString(R.string.called_count), meta.getTimes()));
            } else {
                text_call_count.setVisibility(View.GONE);
            }

            // Starting from the fragment when one is present sends the preview's result to that
            // fragment. Every tap also records a view with the given stamp.
            View.OnClickListener onInfoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        OrderPreviewActivityFactory.start(fragment, meta);
                    } else {
                        OrderPreviewActivityFactory.start(activity, meta);
                    }
                    StatisticalUtil.articleViewCommit(stamp);
                }
            };

            lay_shop_icon.setOnClickListener(onInfoClick);
            lay_shop_info.setOnClickListener(onInfoClick);
            // Returning false leaves the long press unconsumed, so it can still be handled further
            // up.
            lay_shop_info.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            if (StringUtils.isNotBlank(meta.getOwnerTel())) {
                btn_call.setVisibility(View.VISIBLE);
                btn_call.setClickable(true);
                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCall(meta, text_call_count, activity);
                    }
                });

            } else {
                btn_call.setVisibility(View.INVISIBLE);
            }

            // Shop mode overrides the button and the click listeners set above, so those earlier
            // settings only last in list mode.
            if (isShop) {
                btn_call.setVisibility(View.GONE);
                // status 11: shop still waiting for confirmation
                if (meta.getStatus() == 11) {
                    orderWaitConfirm.setVisibility(View.VISIBLE);
                    View.OnClickListener onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Notice.notice(activity, R.string.order_shop_preview_notice);
                        }
                    };
                    lay_shop_info.setOnClickListener(onClickListener);
                    lay_shop_icon.setOnClickListener(onClickListener);
                } else {
                    orderWaitConfirm.setVisibility(View.GONE);
                    View.OnClickListener onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String shopId = meta.getItemId();
                            // Opens the preview by shop id with the edit request code, so the
                            // result returns to the activity.
                            OrderPreviewActivityFactory.startForList(activity, shopId, requestCodeShoperEdit);
                        }
                    };
                    lay_shop_info.setOnClickListener(onClickListener);
                    lay_shop_icon.setOnClickListener(onClickListener);
                }
            }

            // The icon is requested as a square whose side is the avatar dimension resource, in
            // pixels.
            if (StringUtils.isNotBlank(meta.getImageId())) {
                image_shop_icon.setVisibility(View.VISIBLE);
                shop_icon_progress_bar.setVisibility(View.VISIBLE);
                int height = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDimensionPixelSize(R.dimen.article_user_avatar_size);
                imageFetcher.loadImage(meta.getImageId(), height, height, image_shop_icon, new ImageWorker.ImageQuery.Callback() {
                    @Override
                    public void handle(ImageWorker.ImageQuery iq, Bitmap bitmap) {
                        // The cropped copy replaces the original, which is then recycled. If
                        // cropping returns null, the original is shown instead. A null bitmap
                        // leaves the spinner visible.
                        if (bitmap != null) {
                            Bitmap frameBm = ImageResizer.getCroppedBitmap(bitmap);
                            if (frameBm != null) {
                                image_shop_icon.setImageBitmap(frameBm);
                                bitmap.recycle();
                            } else {
                                image_shop_icon.setImageBitmap(bitmap);
                            }
                            shop_icon_progress_bar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // No image id: both the icon and the spinner are hidden.
                shop_icon_progress_bar.setVisibility(View.GONE);
                image_shop_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation with the owner's phone shown. On confirm it dials, then records the
     * tap only if the item id is not blank.
     */
    private void onCall( final OrderItemMeta meta, final TextView text_call_count,  final Activity activity) {
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                activity.getString(R.string.called_action_title),
                String.format(activity.getString(R.string.called_action_content), meta.getOwnerTel()),
                activity.getString(R.string.called_action),
                true,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick( View v) {
                        if (meta == null) {
                            return;
                        }

                        // 打电话
                        ViewUtils.callTelephone(activity, "tel:" + meta.getOwnerTel());

                        // 统计点击商家电话
                        if (StringUtils.isBlank(meta.getItemId())) {
                            return;
                        }

                        new UserClickCommiter((ZhiyueApplication) activity.getApplication()).commitShopTel(meta.getOwnerTel(), meta.getItemId(),
                                new UserClickCommiter.UserClickCommiterCallback() {

                                    @Override
                                    public void handle( Exception ex,  ActionMessage message) {
                                        // The count and its label change only after the commit
                                        // reports no exception and a non-null message.
                                        if (ex == null && message != null) {
                                            meta.setTimes(meta.getTimes() + 1);
                                            text_call_count.setText(String.format(activity.getString(R.string.called_count), meta.getTimes()));
                                            text_call_count.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                    }
                });
    }

}
