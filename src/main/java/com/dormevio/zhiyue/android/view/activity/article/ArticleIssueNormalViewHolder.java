/*
 * Binds one article card into a list row: a title, up to four preview images or a summary, the
 * author's name and avatar, a date and a comment count. setData first calls resetView so a reused
 * row starts with every image slot, the badge and the summary hidden. It then picks a cover image
 * and hands it with the content's image list to setImage, which chooses and shows slots by image
 * count and sends each picture through loadImage. Taps on the author's name or avatar go to
 * clickToOtherCenter.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;

/**
 * 文章发布的普通ViewHolder
 */
public class ArticleIssueNormalViewHolder extends GenericListController.BaseHolderView implements ForumListViewAdapter.ForumViewHolder {
	ViewGroup root;
	TextView tv_aiin_title;
	TextView tv_aiin_summary;
	TextView tv_aiin_image_count;
	TextView tv_aiin_clip_name;
	TextView tv_aiin_user_name;
	TextView tv_aiin_date;
	TextView tv_aiin_comments_count;
	ImageView iv_aiin_image_left;
	ImageView iv_aiin_image_right_top_left;
	ImageView iv_aiin_image_right_top_right;
	ImageView iv_aiin_image_right_bottom;
	ImageView iv_aiin_image_user_avatar;

	LinearLayout ll_aiin_image_count;

	/**
	 * Used to format the image-count text and to start the profile activities.
	 */
	Context context;

	public ArticleIssueNormalViewHolder(View view, Context context) {
		super();
		this.root = (ViewGroup) view;
		this.context = context;
		tv_aiin_title = (TextView) view.findViewById(R.id.tv_aiin_title);
		tv_aiin_summary = (TextView) view.findViewById(R.id.tv_aiin_summary);
		tv_aiin_image_count = (TextView) view.findViewById(R.id.tv_aiin_image_count);
		tv_aiin_user_name = (TextView) view.findViewById(R.id.tv_aiin_user_name);
		tv_aiin_date = (TextView) view.findViewById(R.id.tv_aiin_date);
		tv_aiin_comments_count = (TextView) view.findViewById(R.id.tv_aiin_comments_count);
		iv_aiin_image_left = (ImageView) view.findViewById(R.id.iv_aiin_image_left);
		iv_aiin_image_right_top_left = (ImageView) view.findViewById(R.id.iv_aiin_image_right_top_left);
		iv_aiin_image_right_top_right = (ImageView) view.findViewById(R.id.iv_aiin_image_right_top_right);
		iv_aiin_image_right_bottom = (ImageView) view.findViewById(R.id.iv_aiin_image_right_bottom);
		iv_aiin_image_user_avatar = (ImageView) view.findViewById(R.id.iv_aiin_image_user_avatar);
		ll_aiin_image_count = (LinearLayout) view.findViewById(R.id.ll_aiin_image_count);
	}

	@Override
	public void setData(CardMetaAtom data) {
		// Runs first so that slots and the badge shown for an earlier article do not stay visible
		// on this reused row.
		resetView();
		tv_aiin_title.setText(data.getArticleTitle());
		final Article article = data.getArticle();

		// With no content, the images and summary stay hidden as resetView left them.
		if (article.getContent() != null) {
			HashMap<String, ImageInfo> datas = article.getContent().getImages();
			ImageInfo image = null;
			// The preferred cover is the entry in the content's image map whose key is the
			// article's imageId.
			if (StringUtils.isNotBlank(article.getImageId()) && datas != null) {
				image = datas.get(article.getImageId());
			}

			// Falls back to the first image in the list when there is no imageId or the map has no
			// match.
			if (image == null && article.getContent().getImageInfos() != null
					&& article.getContent().getImageInfos().size() > 0) {
				image = article.getContent().getImageInfos().get(0);
			}

			// The summary shows only when the article has no image at all, and only if it is not
			// blank.
			if ((article.getContent().getImageInfos() != null && article.getContent().getImageInfos().size() > 0)
					|| image != null) {
				setImage(article.getContent().getImageInfos(), image);
				tv_aiin_summary.setVisibility(View.GONE);
			} else {
				if (StringUtils.isNotBlank(article.getSummary())) {
					tv_aiin_summary.setText(article.getSummary());
					tv_aiin_summary.setVisibility(View.VISIBLE);
				} else {
					tv_aiin_summary.setVisibility(View.GONE);
				}
			}
		}

		if (article.getCreator() != null) {
			tv_aiin_user_name.setText(article.getCreator().getName());

			// The listeners are replaced on each bind, so a tap always acts on the article bound
			// last.
			iv_aiin_image_user_avatar.setClickable(true);
			tv_aiin_user_name.setClickable(true);
			iv_aiin_image_user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					clickToOtherCenter(article);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			tv_aiin_user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					clickToOtherCenter(article);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			ImageLoaderZhiyue.getInstance().displayImagePortrait25to25Dp(article.getCreator().getAvatar(), iv_aiin_image_user_avatar,
					ImageLoaderZhiyue.getUserAvatarImageOptions());
		} else {
			// With no creator, the row shows the admin name and a fixed drawable, and its name and
			// avatar are made unclickable.
			tv_aiin_user_name.setText(R.string.admin_name);
			iv_aiin_image_user_avatar.setClickable(false);
			tv_aiin_user_name.setClickable(false);
			ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838083", iv_aiin_image_user_avatar);
		}

		if (data.getClip() != null && data.getClip().getMeta() != null
				&& StringUtils.equals(data.getClip().getMeta().getId(), "1028")) {
			// INVISIBLE rather than GONE keeps the date's space, so the rest of the row does not
			// shift.
			tv_aiin_date.setVisibility(View.INVISIBLE);
		} else {
			tv_aiin_date.setVisibility(View.VISIBLE);
			tv_aiin_date.setText(DateUtils.friendDate(article.getUpdateTime()));
		}

		// A zero count leaves the text blank instead of showing "0".
		if (article.getStat().getCommentCount() == 0) {
			tv_aiin_comments_count.setText(null);
		} else {
			tv_aiin_comments_count.setText(Integer.toString(article.getStat().getCommentCount()));
		}
	}

	/**
	 * Opens the VIP center, with request code 99, when the tapped creator is the current user, and
	 * that user's profile page otherwise. Casting the context requires it to be an Activity.
	 */
	private void clickToOtherCenter(final Article article) {
		String userId = ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
		if (StringUtils.equals(userId, article.getCreator().getUserId())) {
			VipCenterActivity.start((Activity) context, new VipCenterActivity.Meta(), 99);
		} else {
			UserInfoActivityFactory.start(context, article.getCreator().getUserId(),
					article.getCreator().getAvatar(), article.getCreator().getName(), false);
		}
	}

	/**
	 * Only the four image slots, the image count badge, the summary and the avatar are reset; other
	 * text fields are overwritten by setData.
	 */
	private void resetView() {
		ll_aiin_image_count.setVisibility(View.GONE);
		tv_aiin_summary.setVisibility(View.GONE);
		iv_aiin_image_left.setVisibility(View.GONE);
		iv_aiin_image_right_top_left.setVisibility(View.GONE);
		iv_aiin_image_right_top_right.setVisibility(View.GONE);
		iv_aiin_image_right_bottom.setVisibility(View.GONE);

		iv_aiin_image_user_avatar.setImageResource(R.drawable.default_avatar);
		iv_aiin_image_user_avatar.setImageResource(0);
	}

	private void setImage(List<ImageInfo> list, ImageInfo image) {
		// A null or empty list shows no images, even when a cover image was found.
		int count = (list == null) ? 0 : list.size();
		if (count == 0) {
			return;
		}

		ImageView iv_left = iv_aiin_image_left;
		// Maps the count to slots: 1 uses the left slot only, 2 adds top-left, and 3 adds a third
		// slot that is the bottom view. 4 or more fills all four.
		ImageView iv_right_top_left = count >= 2 ? iv_aiin_image_right_top_left : null;
		ImageView iv_right_top_right = count > 3 ? iv_aiin_image_right_top_right : null;
		iv_right_top_right = (count == 3) ? iv_aiin_image_right_bottom : iv_right_top_right;
		ImageView iv_right_bottom = count >= 4 ? iv_aiin_image_right_bottom : null;

		if (iv_left != null) {
			iv_left.setVisibility(View.VISIBLE);
		}

		if (iv_right_top_left != null) {
			iv_right_top_left.setVisibility(View.VISIBLE);
		}

		if (iv_right_top_right != null) {
			iv_right_top_right.setVisibility(View.VISIBLE);
		}

		if (iv_right_bottom != null) {
			iv_right_bottom.setVisibility(View.VISIBLE);
		}

		// Above four images the badge shows the full count, for example 6, while only four slots
		// are filled.
		if (count > 4) {
			tv_aiin_image_count.setText(String.format(context.getString(R.string.forum_images_count), count));
			ll_aiin_image_count.setVisibility(View.VISIBLE);
		} else {
			ll_aiin_image_count.setVisibility(View.GONE);
		}
		if (image != null) {
			loadImage(image, iv_left);
		}
		// The remaining images take indexes 2, 3 and 4, which map to the three right-hand slots in
		// that order.
		int index = 2;
		for (ImageInfo info : list) {
			// Skips the cover, whether it is the same object or has the same imageId, so it is not
			// shown twice.
			if (info == image || StringUtils.equals(info.getImageId(), image.getImageId())) {
				continue;
			}

			ImageView view = null;
			switch (index) {
			case 2:
				view = iv_right_top_left;
				break;
			case 3:
				view = iv_right_top_right;
				break;
			case 4:
				view = iv_right_bottom;
				break;
			default:
				break;
			}

			// 图片较少时，index小于等于2图片加不出来 所以加上index<=2(图片少于等于2张时) 屏蔽图片加载占位
			if (index != 2 || index == 2 && count > 2) {
				loadImage(info, view);
			}

			// Stops once the three right-hand slots are used. With 6 images, the loop ends after
			// the fourth one shown.
			if (++index > 4) {
				break;
			}
		}
	}

	private void loadImage(final ImageInfo imageInfo, final ImageView imageView) {
		// An image with a blank id is skipped, and its slot keeps the visibility set by the
		// caller.
		if (imageInfo == null || imageView == null || StringUtils.isBlank(imageInfo.getImageId())) {
			return;
		}

		imageView.setVisibility(View.VISIBLE);
		// Posting delays the load until the view has been laid out, so the measured width and
		// height used for sizing are set.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				ImageLoaderZhiyue.getInstance().displayImageSize(imageView, imageInfo.getImageId(), imageView.getMeasuredWidth(),
						imageView.getMeasuredHeight(), null, ImageLoaderZhiyue.getSquareLoadingImageOptions());
			}
		});
	}

}
