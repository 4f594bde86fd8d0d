/*
 * Binds one second-hand listing card into a row view that is already inflated. The constructor
 * looks up every child view once and puts a touch handler on the thumbnail strip. setData then
 * fills in the price, the images, where the title goes, the share badge, the author and the stats.
 * The number of images picks one of three layouts: a strip of thumbnails for two or more, a single
 * rounded image for one, or a centred title with no image for none. The class implements
 * SecondHandViewAdapter.ForumViewHolder, so an adapter can rebind it through setData.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SecondHandNormalViewHolder extends GenericListController.BaseHolderView implements SecondHandViewAdapter.ForumViewHolder{

	View view;
	Context context;

	TextView text_title;
	TextView text_pin;
	TextView text_share;

	TextView text_title_center;
	TextView text_pin_center;
	TextView text_share_center;


	TextView tv_price;

	//正常情况下的控件
	RoundImageView iv1;
	LinearLayout hsv_container;
	View hsv_parent;

	//用户信息
	FrameLayout lay_user_avatar;
	ImageView image_user_avatar;
	TextView text_user_name;
	TextView text_date;
	TextView text_comments_count;

	/**
	 * Set true only when the card has no images and the title has moved to text_title_center;
	 * setData clears it at the start of every bind.
	 */
	boolean showTitleInCenter;

	public SecondHandNormalViewHolder(View view, Context context) {
		super();
		this.view = view;
		this.context = context;

		text_title = (TextView) view.findViewById(R.id.text_title);
		text_title_center = (TextView) view.findViewById(R.id.text_title_center);
		text_pin_center = (TextView) view.findViewById(R.id.text_pin_center);

		text_pin = (TextView) view.findViewById(R.id.text_pin);
		text_share = (TextView) view.findViewById(R.id.text_share);

		text_share_center = (TextView) view.findViewById(R.id.text_share_center);

		tv_price = (TextView) view.findViewById(R.id.tv_price);

		iv1 = (RoundImageView) view.findViewById(R.id.iv1);
		hsv_container = (LinearLayout) view.findViewById(R.id.hsv_container);
		// The container's direct parent is the view that gets shown or hidden and that receives
		// the touch handler, so the whole strip area collapses for zero or one image.
		hsv_parent = (View) hsv_container.getParent();

		lay_user_avatar = (FrameLayout) view.findViewById(R.id.lay_user_avatar);
		image_user_avatar = (ImageView) view.findViewById(R.id.image_user_avatar);
		text_user_name = (TextView) view.findViewById(R.id.text_user_name);
		text_date = (TextView) view.findViewById(R.id.text_date);
		text_comments_count = (TextView) view.findViewById(R.id.text_comments_count);

		// Turns a tap on the strip into a click on the whole row, while a horizontal drag does not
		// click. DOWN records X; on UP, a horizontal move under 20 px calls performClick on the
		// row. Example: down at x=100 and up at 115 gives 15, so the row is clicked; up at 130
		// gives 30, so it is not. Any other action returns false and is left unconsumed.
		hsv_parent.setOnTouchListener(new View.OnTouchListener() {
			static final int DELTA_ON_CLICK = 20;
			float historicX = Float.NaN;
			long historicTime;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						historicX = event.getX();
						historicTime = System.currentTimeMillis();
						break;

					case MotionEvent.ACTION_UP:
						if (Math.abs(event.getX() - historicX) < DELTA_ON_CLICK) {
							SecondHandNormalViewHolder.this.view.performClick();
						}
						break;

					default:
						return false;
				}

				return true;
			}
		});
	}

	@Override
	public void setData(final CardMetaAtom cardMetaAtom) {
		// Puts the default avatar back first so a recycled row does not show the previous card's
		// avatar while the new one is requested.
		resetView();
		showTitleInCenter = false;
		// Pin and share markers start hidden on every bind; the branches below turn on at most one
		// share marker.
		text_pin.setVisibility(View.GONE);
		text_pin_center.setVisibility(View.GONE);

		text_share.setVisibility(View.GONE);
		text_share_center.setVisibility(View.GONE);

		text_title.setText(cardMetaAtom.getArticleTitle());

		final Article article = cardMetaAtom.getArticle();
		// The article is dereferenced here, so cardMetaAtom and its article must be non-null; with
		// null content the price, image and title-placement views are left as they were.
		ArticleContent content = article.getContent();
		if (content != null) {
			// Trade type 1 shows the "want to buy" label instead of a price. Otherwise a price of
			// 0 shows "free", a positive price shows ￥ plus the formatted amount, and a negative
			// one shows "negotiable" (for example -1).
			if(cardMetaAtom.getTradeType()==1){
				tv_price.setText("求购");
			}else {
				double salePrice = article.getSalePrice();
				if (salePrice == 0) {
					tv_price.setText("免费");
				} else if (salePrice > 0) {
					tv_price.setText("￥" + StringUtils.formatPriceAutoCut(salePrice));
				} else {
					tv_price.setText("面议");
				}
			}


			int imgCount = 0;
			List<ImageInfo> imageInfos = content.getImageInfos();
			// A null image list counts as zero images and falls through to the centred-title
			// layout.
			if (imageInfos == null) {
				imgCount = 0;
			} else {
				imgCount = imageInfos.size();
			}
			//大于1张图片
			if (imgCount > 1) {
				iv1.setVisibility(View.GONE);
				hsv_parent.setVisibility(View.VISIBLE);
				text_title_center.setVisibility(View.GONE);

				// Recycled rows still hold the thumbnails of the card they last showed, so they
				// are cleared before one item is inflated and loaded per image.
				hsv_container.removeAllViews();
				for (ImageInfo imageInfo : imageInfos) {
					View view = View.inflate(context, R.layout.secondhand_hsv_item_img, null);

					ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(imageInfo, (ImageView) view.findViewById(R.id.iv));
					hsv_container.addView(view);
				}
				// The share badge appears only when shareExtScore is exactly 1; the image layouts
				// use text_share, and the no-image layout uses text_share_center.
				if (cardMetaAtom.getArticle().getShareExtScore() == 1) {
					text_share.setVisibility(View.VISIBLE);
				} else {
					text_share.setVisibility(View.GONE);
				}
			} else if (imgCount == 1) {
				iv1.setVisibility(View.VISIBLE);
				hsv_parent.setVisibility(View.GONE);
				text_title_center.setVisibility(View.GONE);

				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(imageInfos.get(0), iv1);
				if (cardMetaAtom.getArticle().getShareExtScore() == 1) {
					text_share.setVisibility(View.VISIBLE);
				} else {
					text_share.setVisibility(View.GONE);
				}
			} else {
				iv1.setVisibility(View.GONE);
				hsv_parent.setVisibility(View.GONE);
				text_title_center.setVisibility(View.VISIBLE);

				text_title_center.setText(cardMetaAtom.getArticleTitle());
				// The title is cleared from the normal slot so it shows only in the centre.
				text_title.setText("");
				showTitleInCenter = true;

				if (cardMetaAtom.getArticle().getShareExtScore() == 1) {
					text_share_center.setVisibility(View.VISIBLE);
				} else {
					text_share_center.setVisibility(View.GONE);
				}
			}
		}

		final UserInfo creator = article.getCreator();

		// With a creator, the avatar and the name both open that user's info screen. Without one,
		// the admin name and a fixed drawable are shown, and both views are marked not clickable.
		if (creator != null) {
			lay_user_avatar.setVisibility(View.VISIBLE);
			text_user_name.setVisibility(View.VISIBLE);
			image_user_avatar.setVisibility(View.VISIBLE);
			PortalRegion region = creator.getRegion();
			if (region != null) {
				// Builds the name followed by a tab, "from" and a tab, then the region name;
				// without a region only the name is shown.
				text_user_name.setText(creator.getName() + "\t来自\t" + region.getName());
			} else {
				text_user_name.setText(creator.getName());
			}
			image_user_avatar.setClickable(true);
			text_user_name.setClickable(true);
			image_user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These calls bracket the handler for the click-tracing engine and must stay
					// paired around the real action.
					NBSEventTraceEngine.onClickEventEnter(v, this);
					UserInfoActivityFactory.start(context, creator.getUserId(), creator.getAvatar(), creator.getName(), false);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			text_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					UserInfoActivityFactory.start(context, creator.getUserId(), creator.getAvatar(), creator.getName(), false);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(creator.getAvatar(), image_user_avatar);
		} else {
			text_user_name.setVisibility(View.VISIBLE);
			image_user_avatar.setVisibility(View.VISIBLE);
			lay_user_avatar.setVisibility(View.VISIBLE);
			text_user_name.setText(R.string.admin_name);

			image_user_avatar.setClickable(false);
			text_user_name.setClickable(false);
			ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838083", image_user_avatar);
		}

		// Assumes the article has stats; the comment count is written as a plain decimal string,
		// including "0".
		text_date.setText(DateUtils.friendDate(article.getUpdateTime()));
		if (article.getStat().getCommentCount() == 0) {
			text_comments_count.setText("0");
		} else {
			text_comments_count.setText(Integer.toString(article.getStat().getCommentCount()));
		}

	}
	private void resetView() {
		image_user_avatar.setImageResource(R.drawable.default_avatar);
	}
}
