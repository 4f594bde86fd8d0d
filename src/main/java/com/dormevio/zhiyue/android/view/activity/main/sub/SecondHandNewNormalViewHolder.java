/*
 * Binds one second-hand listing card to a list row. The constructor looks up the child views once,
 * and setData fills them from a CardMetaAtom each time the row is bound. The number of images
 * picks one of three layouts: a strip of up to four thumbnails for more than two images, a single
 * thumbnail for one or two, or text only for none. The price label moves to the slot that layout
 * uses. The creator's name and avatar both open the user profile; without a creator the row shows
 * the admin name and neither view is clickable.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 二手card 默认样式
 */
public class SecondHandNewNormalViewHolder extends GenericListController.BaseHolderView implements SecondHandViewAdapter.ForumViewHolder {
    /**
     * Thumbnail edge in pixels, computed once from the application's display metrics: screen width
     * minus 35 dp, divided by four. E.g. a 1080 px screen at density 3 gives (1080 - 105) / 4 =
     * 243.
     */
    static int IMAGE_SIZE = (int) (ZhiyueApplication.getApplication().getDisplayMetrics().widthPixels - 35
            * ZhiyueApplication.getApplication().getDisplayMetrics().density)
            / 4;
    /**
     * A 3 dp gap to the left of each thumbnail, e.g. 9 px at density 3, so four thumbnails take 4
     * × (243 + 9) = 1008 px of a 1080 px row.
     */
    static int IMAGE_MARGIN_LEFT = (int) (3 * ZhiyueApplication.getApplication().getDisplayMetrics().density);
    ViewGroup root;
    Context context;
    // 标题
    TextView tv_shin_title;
    // 单图模式,价格
    TextView tv_shin_price1;
    // 多图模式,价格
    TextView tv_shin_price2;
    // 单图模式,图片数量
    TextView tv_shin_image1_count;
    // 多图模式,图片数量
    TextView tv_shin_images_count;
    // 单图模式,图片容器
    FrameLayout fl_shin_image1;
    // 单图模式,图片
    ImageView iv_shin_image1;
    // 单图模式,图片数量容器
    LinearLayout ll_shin_image1_count;
    // 名字
    TextView tv_shin_user_name;

    // 多图模式图片数量容器
    LinearLayout ll_shin_images_count;
    // 日期
    TextView tv_shin_date;
    // 评论数
    TextView tv_shin_comments_count;
    // 头像
    ImageView iv_shin_user_avatar;
    // 多图模式总容器
    FrameLayout fl_shin_images;
    // 多图模式图片盛放容器
    LinearLayout ll_shin_images;

    /**
     * view must be a ViewGroup that contains every id looked up below; the cast throws otherwise.
     */
    public SecondHandNewNormalViewHolder(View view, Context context) {
        this.root = (ViewGroup) view;
        this.context = context;
        tv_shin_title = (TextView) root.findViewById(R.id.tv_shin_title);
        tv_shin_price1 = (TextView) root.findViewById(R.id.tv_shin_price1);
        tv_shin_price2 = (TextView) root.findViewById(R.id.tv_shin_price2);
        tv_shin_user_name = (TextView) root.findViewById(R.id.tv_shin_user_name);
        tv_shin_date = (TextView) root.findViewById(R.id.tv_shin_date);
        // 评论数
        tv_shin_comments_count = (TextView) root.findViewById(R.id.tv_shin_comments_count);
        // 单图模式最小容器
        fl_shin_image1 = (FrameLayout) root.findViewById(R.id.fl_shin_image1);
        // 单图模式图片
        iv_shin_image1 = (ImageView) root.findViewById(R.id.iv_shin_image1);
        // 单图模式图片数量容器
        ll_shin_image1_count = (LinearLayout) root.findViewById(R.id.ll_shin_image1_count);
        // 单图模式图片数量
        tv_shin_image1_count = (TextView) root.findViewById(R.id.tv_shin_image1_count);

        // 用户图像
        iv_shin_user_avatar = (ImageView) root.findViewById(R.id.iv_shin_user_avatar);
        tv_shin_comments_count = (TextView) root.findViewById(R.id.tv_shin_comments_count);
        fl_shin_images = (FrameLayout) root.findViewById(R.id.fl_shin_images);
        ll_shin_images = (LinearLayout) root.findViewById(R.id.ll_shin_images);
        ll_shin_images_count = (LinearLayout) root.findViewById(R.id.ll_shin_images_count);
        tv_shin_images_count = (TextView) root.findViewById(R.id.tv_shin_images_count);
    }

    @Override
    public void setData(CardMetaAtom cardMetaAtom) {

        // Resets the avatar first, so a reused row starts from the default picture rather than the
        // last creator's.
        resetView();
        // 设置标题
        tv_shin_title.setText(cardMetaAtom.getArticleTitle());
        // 设置价格
        Article article = cardMetaAtom.getArticle();
        // cardMetaAtom.getArticle() must not be null; a null content only skips the price and
        // image section.
        ArticleContent content = article.getContent();
        // Without content, the title, creator, date and comments are still bound, but the price
        // and image views keep whatever state the row had.
        if (content != null) {
            String price = "";
            // Trade type 1 adds the price_limit suffix to a positive price and shows 面议 otherwise.
            // Any other type shows 免费 for a price of exactly 0. A negative price stays 面议 in both
            // branches. E.g. type 1 with price 0 shows 面议, and type 2 with price 0 shows 免费.
            if (cardMetaAtom.getTradeType() == 1) {
                price = "面议";
                double priceCount = article.getSalePrice();
                if (priceCount > 0) {
                    price = "￥" + (StringUtils.formatPriceFriend(priceCount))
                            + context.getString(R.string.price_limit);
                }
            } else {
                price = "面议";
                double priceCount = article.getSalePrice();
                if (priceCount == 0) {
                    price = "免费";
                } else if (priceCount > 0) {
                    price = "￥" + (StringUtils.formatPriceFriend(priceCount));
                }
            }
            List<ImageInfo> imgList = content.getImageInfos();
            int imgCount = 0;
            // A null image list counts as zero images, which takes the text-only layout.
            if (imgList == null) {
                imgCount = 0;
            } else {
                imgCount = imgList.size();
            }
            // The strip is rebuilt on every bind by removeAllViews, so a reused row never keeps
            // thumbnails from an earlier card. E.g. 6 images show 4 thumbnails, and the count
            // badge reads 6.
            if (imgCount > 2) {
                fl_shin_image1.setVisibility(View.GONE);
                fl_shin_images.setVisibility(View.VISIBLE);
                ll_shin_images.removeAllViews();
                int k = 0;
                for (ImageInfo imageInfo : imgList) {
                    // The cap of four matches IMAGE_SIZE, which divides the row width into four.
                    if (k >= 4) {
                        break;
                    }
                    View view = View.inflate(context, R.layout.secondhand_hsv_item_img, null);
                    ImageView iv_image = (ImageView) view.findViewById(R.id.iv);
                    // Each thumbnail is an IMAGE_SIZE square with IMAGE_MARGIN_LEFT to its left,
                    // and is loaded at that size.
                    android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(IMAGE_SIZE,
                            IMAGE_SIZE);
                    params.setMargins(IMAGE_MARGIN_LEFT, 0, 0, 0);
                    iv_image.setLayoutParams(params);
                    ImageLoaderZhiyue.getInstance().displayImagePortraitSize(imageInfo, iv_image, IMAGE_SIZE,
                            IMAGE_SIZE, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                    ll_shin_images.addView(view);
                    k++;
                }
                tv_shin_price1.setVisibility(View.GONE);
                tv_shin_price2.setVisibility(View.VISIBLE);
                tv_shin_price2.setText(price);
                // The count badge appears only when there are more images than the four shown.
                if (imgCount > 4) {
                    ll_shin_images_count.setVisibility(View.VISIBLE);
                    tv_shin_images_count.setText(String.valueOf(imgCount));
                } else {
                    ll_shin_images_count.setVisibility(View.GONE);
                }
            } else if (imgCount > 0) {
                // 一张图
                fl_shin_image1.setVisibility(View.VISIBLE);
                // With one or two images only the first is shown; with two, the badge reads 2 to
                // show there is another.
                fl_shin_images.setVisibility(View.GONE);
                ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imgList.get(0), iv_shin_image1,
                        ImageLoaderZhiyue.getSquareLoadingImageOptions());
                tv_shin_price1.setVisibility(View.VISIBLE);
                tv_shin_price2.setVisibility(View.GONE);
                tv_shin_price1.setText(price);
                if (imgCount > 1) {
                    ll_shin_image1_count.setVisibility(View.VISIBLE);
                    tv_shin_image1_count.setText(String.valueOf(imgCount));
                } else {
                    ll_shin_image1_count.setVisibility(View.GONE);
                }
            } else {
                // With no images both image containers are hidden, and the price goes in the
                // second slot, as in the strip layout.
                fl_shin_image1.setVisibility(View.GONE);
                fl_shin_images.setVisibility(View.GONE);
                tv_shin_price1.setVisibility(View.GONE);
                tv_shin_price2.setVisibility(View.VISIBLE);
                tv_shin_price2.setText(price);
            }
        }
        final UserInfo creator = article.getCreator();
        if (creator != null) {
            tv_shin_user_name.setText(creator.getName());
            // Clickability is set on every bind, because a reused row may have been made
            // unclickable by the no-creator branch.
            iv_shin_user_avatar.setClickable(true);
            tv_shin_user_name.setClickable(true);
            iv_shin_user_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click is wrapped in enter and exit calls to the NBS event trace engine.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The avatar and the name open the same profile, using the creator captured
                    // for this bind.
                    UserInfoActivityFactory.start(context, creator.getUserId(), creator.getAvatar(), creator.getName(),
                            false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            tv_shin_user_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UserInfoActivityFactory.start(context, creator.getUserId(), creator.getAvatar(), creator.getName(),
                            false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            ImageLoaderZhiyue.getInstance().displayImagePortrait25to25Dp(creator.getAvatar(), iv_shin_user_avatar,
                    ImageLoaderZhiyue.getUserAvatarImageOptions());

        } else {
            // Without a creator the row shows the admin name and a fixed drawable as avatar. Both
            // views are made unclickable, but their old listeners are not removed.
            tv_shin_user_name.setText(R.string.admin_name);

            iv_shin_user_avatar.setClickable(false);
            tv_shin_user_name.setClickable(false);
            ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838083", iv_shin_user_avatar);
        }
        // Visibility is set on every bind, so a reused row always shows its date.
        tv_shin_date.setVisibility(View.VISIBLE);

        tv_shin_date.setText(DateUtils.friendDate(article.getUpdateTime()));

        // getStat() must not be null. Both branches display the count as a number, so 0 shows "0"
        // and 12 shows "12".
        if (article.getStat().getCommentCount() == 0) {
            tv_shin_comments_count.setText("0");
        } else {
            tv_shin_comments_count.setText(Integer.toString(article.getStat().getCommentCount()));
        }
    }

    /**
     * Only the avatar is reset; every other view is fully set by setData itself.
     */
    private void resetView() {
        iv_shin_user_avatar.setImageResource(R.drawable.default_avatar);
    }

}
