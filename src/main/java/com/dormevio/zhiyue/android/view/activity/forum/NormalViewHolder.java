/*
 * Binds one forum list card into a row view that is reused across rows. The constructor looks up
 * every child view once, and setData refills them for each card. setData resets the images, then
 * sets the title and share marker, picks a single thumbnail with its count, and sets the author
 * avatar and name with their click handling. It ends with the date and the comment count. A tap on
 * the avatar or the name goes through clickToOtherCenter, which opens the viewer's own VIP center
 * or the author's profile.
 */
package com.dormevio.zhiyue.android.view.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NormalViewHolder extends GenericListController.BaseHolderView
		implements ForumListViewAdapter.ForumViewHolder {
	View view;

	Context context;

	TextView text_title;

	LinearLayout lay_images;

	FrameLayout frame_image_1;

	RoundImageView image_1;

	TextView text_images_count;

	FrameLayout lay_user_avatar;

	ImageView image_user_avatar;

	TextView text_user_name;

	TextView text_date;

	TextView text_comments_count;
	
	TextView text_share;//分享

	/**
	 * The view must contain every id looked up below, because each later call uses these fields
	 * without a null check.
	 */
	public NormalViewHolder(View view, Context context) {
		this.view = view;
		this.context = context;

		this.text_title = (TextView) view.findViewById(R.id.text_title);
		this.lay_images = (LinearLayout) view.findViewById(R.id.lay_images);
		this.frame_image_1 = (FrameLayout) view
				.findViewById(R.id.frame_image_1);
		this.image_1 = (RoundImageView) view.findViewById(R.id.image_1);
		this.text_images_count = (TextView) view
				.findViewById(R.id.text_images_count);
		this.lay_user_avatar = (FrameLayout) view
				.findViewById(R.id.lay_user_avatar);
		this.image_user_avatar = (ImageView) view
				.findViewById(R.id.image_user_avatar);
		this.text_user_name = (TextView) view.findViewById(R.id.text_user_name);
		this.text_date = (TextView) view.findViewById(R.id.text_date);
		this.text_comments_count = (TextView) view
				.findViewById(R.id.text_comments_count);
		this.text_share=(TextView)view.findViewById(R.id.text_share);

		image_1.setDrawingCacheEnabled(false);
	}

	@Override
	public void setData(final CardMetaAtom cardMeta) {
		// Holders are recycled, so the avatar and thumbnail from the previous row are cleared
		// before any new image load starts.
		resetView();
		
		text_title.setText(cardMeta.getArticleTitle());
		// The share marker is shown only when the article's share score is exactly 1. A missing
		// article or any other score hides it.
		if(cardMeta.getArticle() != null){
			if(cardMeta.getArticle().getShareExtScore()==1){
				// While text_share is visible, the title gets a few leading blank characters in
				// front of the card title.
				text_title.setText("　　  "+cardMeta.getArticleTitle());
				text_share.setVisibility(View.VISIBLE);
			}else{
				text_share.setVisibility(View.GONE);
			}
		}else{
			text_share.setVisibility(View.GONE);
		}
		// From here on the article must be non-null, because its content, creator, update time and
		// stat are read without further checks.
		final Article article = cardMeta.getArticle();

		// The image block stays hidden unless a thumbnail is found below.
		lay_images.setVisibility(View.GONE);

		if (article.getContent() != null) {
			HashMap<String, ImageInfo> images = article.getContent()
					.getImages();
			ImageInfo imageInfo = null;

			// The first choice is the image whose id is the article's imageId in the content's
			// image map. If that finds nothing, the first entry of imageInfos is used.
			if (StringUtils.isNotBlank(article.getImageId()) && images != null) {
				imageInfo = images.get(article.getImageId());
			}
			if (imageInfo == null
					&& article.getContent().getImageInfos() != null
					&& article.getContent().getImageInfos().size() > 0) {
				imageInfo = article.getContent().getImageInfos().get(0);
			}

			if (imageInfo != null) {
				lay_images.setVisibility(View.VISIBLE);

				List<String> imageUrls = new ArrayList<String>(0);
				setImage(image_1, frame_image_1, imageInfo, imageUrls, 0,
						article);

				// The count comes from imageInfos, not from the image map. For 3 infos the
				// formatted label is shown. For 0 or 1 it is INVISIBLE, which keeps its space in
				// the layout.
				int count = article.getContent().getImageInfos() == null ? 0
						: article.getContent().getImageInfos().size();
				text_images_count.setText(String.format(context
						.getString(R.string.forum_images_count), count));
				if (count > 1) {
					text_images_count.setVisibility(View.VISIBLE);
				} else {
					text_images_count.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Both click listeners capture the final article, so each tap acts on the card that was
		// bound last.
		if (article.getCreator() != null) {

			this.lay_user_avatar.setVisibility(View.VISIBLE);
			this.text_user_name.setVisibility(View.VISIBLE);
			this.image_user_avatar.setVisibility(View.VISIBLE);
			this.text_user_name.setText(article.getCreator().getName());

			image_user_avatar.setClickable(true);
			text_user_name.setClickable(true);

			image_user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					clickToOtherCenter(article);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			text_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					clickToOtherCenter(article);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(
					article.getCreator().getAvatar(), image_user_avatar);

		} else {
			// With no creator, the card shows the admin name and a fixed drawable avatar. Clicks
			// are turned off, which keeps clickToOtherCenter from reading a null creator.
			this.text_user_name.setVisibility(View.VISIBLE);
			this.image_user_avatar.setVisibility(View.VISIBLE);
			this.lay_user_avatar.setVisibility(View.VISIBLE);
			this.text_user_name.setText(R.string.admin_name);

			image_user_avatar.setClickable(false);
			text_user_name.setClickable(false);

			ImageLoaderZhiyue.getInstance().displayImage(
					"drawable://2130838083",
					image_user_avatar);
		}

		// When the card's clip meta id equals "1028", the date is hidden (INVISIBLE, so its space
		// is kept). Any other clip, or no clip, shows the friendly update time.
		if (cardMeta.getClip() != null
				&& cardMeta.getClip().getMeta() != null
				&& StringUtils.equals(cardMeta.getClip().getMeta().getId(),
						"1028")) {
			this.text_date.setVisibility(View.INVISIBLE);
		} else {
			this.text_date.setVisibility(View.VISIBLE);
			this.text_date.setText(DateUtils.friendDate(article
					.getUpdateTime()));
		}
		// A count of 0 leaves the label empty instead of showing "0".
		if (article.getStat().getCommentCount() == 0) {
			this.text_comments_count.setText(null);
		} else {
			this.text_comments_count.setText(Integer.toString(article.getStat()
					.getCommentCount()));
		}
	}

	/**
	 * This runs only from listeners that are set when the creator is non-null. The creator's user
	 * id is compared with the logged-in user's id.
	 */
	private void clickToOtherCenter(Article article) {
		String currrent_userId = ZhiyueApplication.getApplication().getZhiyueModel()
				.getUserId();
		if(StringUtils.equals(currrent_userId,article.getCreator().getUserId())){
			// The context is cast to Activity here, so the holder must be built with an Activity
			// context. The VIP center is started with request code 99.
			VipCenterActivity.start((Activity)context, new VipCenterActivity.Meta(), 99);
		}else{
			UserInfoActivityFactory.start(context, article.getCreator().getUserId(), article.getCreator().getAvatar(), article.getCreator().getName(), false);
		}
	}
	
	private void resetView() {
		image_user_avatar.setImageResource(R.drawable.default_avatar);
		image_1.setImageResource(0);
	}

	/**
	 * Only imageInfo and its id decide the result. With a non-blank id, the frame is shown and the
	 * image loads at the 60x60 portrait size. Otherwise the frame turns INVISIBLE.
	 */
	private void setImage(ImageView img, FrameLayout frame,
			final ImageInfo imageInfo, final List<String> imageUrls,
			final int index, final Article article) {
		if (imageInfo != null && StringUtils.isNotBlank(imageInfo.getImageId())) {

			frame.setVisibility(View.VISIBLE);

			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(
					imageInfo, img);

		} else {
			frame.setVisibility(View.INVISIBLE);
		}
	}

}
