/*
 * Builds or rebinds one card page per article. It works out the card size once from the screen
 * metrics, asks a CardTypeDecider which layout the article's picture gets, and sets the body
 * orientation to match. It sizes the image view from ImageUtils draw info and starts the picture
 * load through the app image loader with the caller's listener. Because a view handed back in is
 * reused, every child view is set again on each call.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Builds the page views of the card (flip) feed: one article a page, with its picture laid out
 * as the card type says.
 */
public class CardViewFactory {
	// 卡片内边距
	private static final float CARD_PADDING_DP = 12;
	// 标题栏高度
	private static final float HEADER_HEIGHT_DP = 48;

	final Activity activity;
	final int cardWidth;
	final int cardHeight;

	public CardViewFactory(Activity activity) {
		this.activity = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Padding is converted from dp to pixels. At density 2 it is 24 px, so a 1080 px wide
		// screen gives cardWidth 1080 - 48 = 1032.
		int padding = (int) (CARD_PADDING_DP * metrics.density);
		this.cardWidth = metrics.widthPixels - padding * 2;
		// On the same screen, 1920 px tall, cardHeight is 1920 - 96 - 48 = 1776: the header height
		// and both paddings are taken off.
		this.cardHeight = metrics.heightPixels - (int) (HEADER_HEIGHT_DP * metrics.density) - padding * 2;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	/**
	 * A half picture sits beside the text and takes half the card's width.
	 */
	public ImageUtils.ImageDrawInfo getHalfPicDrawInfo(ImageInfo imageInfo) {
		// On the 1032 px card, the picture is laid out for a width of 516 px.
		return ImageUtils.fixWidthOptimizeDrawInfoForStart(imageInfo.getWidth(), imageInfo.getHeight(),
				cardWidth / 2);
	}

	/**
	 * A full picture spans the card's width above the text.
	 */
	public ImageUtils.ImageDrawInfo getFullPicDrawInfo(ImageInfo imageInfo) {
		return ImageUtils.fixWidthOptimizeDrawInfoForStart(imageInfo.getWidth(), imageInfo.getHeight(),
				cardWidth);
	}

	public View createView(View reusedView, CardMetaAtom article, boolean isHeadLine,
			CardViewBuilder.CardTypeDecider cardTypeDecider, SimpleImageLoadingListener callback) {
		View view = reusedView;
		if (view == null)
			view = activity.getLayoutInflater().inflate(R.layout.main_card_item, null);

		LinearLayout body = (LinearLayout) view.findViewById(R.id.feed_body);
		ImageView image = (ImageView) view.findViewById(R.id.feed_img);
		TextView title = (TextView) view.findViewById(R.id.feed_title);
		TextView headLine = (TextView) view.findViewById(R.id.feed_headline);
		TextView source = (TextView) view.findViewById(R.id.feed_source);
		TextView time = (TextView) view.findViewById(R.id.feed_time);

		title.setText(article.getArticleTitle());
		headLine.setVisibility(isHeadLine ? View.VISIBLE : View.GONE);
		String sourceName = article.getSourceName();
		// A blank source name is shown as empty text, so a reused view does not keep the previous
		// article's source.
		source.setText(StringUtils.isBlank(sourceName) ? "" : sourceName);
		time.setText(DateUtils.friendDate(article.getArticle().getArticleTime()));

		// The card's picture is whichever image the article names as its own image id; if none is
		// found, decideType treats the card as text only.
		ImageInfo imageInfo = article.getArticle().getImageInfo(article.getArticle().getImageId());
		CardViewBuilder.CardType cardType = cardTypeDecider.decideType(imageInfo,
				article.getArticle().getContent().containsVideo());
		ImageUtils.ImageDrawInfo drawInfo = null;
		switch (cardType) {
		case FULL_PIC:
			body.setOrientation(LinearLayout.VERTICAL);
			drawInfo = getFullPicDrawInfo(imageInfo);
			break;
		case HALF_PIC:
			body.setOrientation(LinearLayout.HORIZONTAL);
			drawInfo = getHalfPicDrawInfo(imageInfo);
			break;
		// TEXT leaves drawInfo null, and the picture is hidden below.
		default:
			body.setOrientation(LinearLayout.VERTICAL);
			break;
		}

		if (drawInfo == null) {
			// The old drawable is cleared so a reused view does not show the previous article's
			// picture.
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = image.getLayoutParams();
			lp.width = drawInfo.imageWidth;
			// 图片最多占卡片高度的一半
			lp.height = Math.min(drawInfo.imageHeight, cardHeight / 2);
			// With cardHeight 1776, a picture drawn 1032 px tall is cut to 888. The width is not
			// scaled to match, and the fetch below still uses the draw info's own fetch size.
			image.setLayoutParams(lp);
			ImageLoaderZhiyue.getInstance().displayImageSize(image, imageInfo.getImageId(),
					drawInfo.imageFetcherWidth, drawInfo.imageFetcherHeight, callback);
		}
		return view;
	}
}
