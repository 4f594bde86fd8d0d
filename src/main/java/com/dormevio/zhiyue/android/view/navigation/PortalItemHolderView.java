/*
 * Binds one article card to a list row, filling in the title badge, an optional thumbnail with
 * image count, the summary, author, date and comment count. The constructor looks up every child
 * view once, and setData then shows, hides and fills them for each article. The row has two footer
 * sets: a normal one under the summary, and an extended one used when the article has an image but
 * no summary. setData chooses which set of author, clip, date and count views to fill. Tapping the
 * author calls clickToOtherCenter, which opens either the current user's VIP center or another
 * user's profile.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.HashMap;

public class PortalItemHolderView extends GenericListController.BaseHolderView implements
		ForumListViewAdapter.ForumViewHolder {

	public TextView ndmfi_tv_images_count_ext;

	public LinearLayout ndmfi_ll_images;
	public LinearLayout ndmfi_ll_image_count;
	public FrameLayout ndmfi_fl_image_1;
	public ImageView ndmfi_riv_1;
	public TextView ndmfi_tv_images_count;
	public FrameLayout ndmfi_fl_user_avatar;
	public TextView ndmfi_tv_user_name;
	public TextView ndmfi_tv_clip_name;
	public ImageView ndmfi_riv_user_avatar;
	public TextView ndmfi_tv_comments_count;
	public TextView ndmfi_tv_title;
	public TextView ndmfi_tv_title_flag;
	public TextView ndmfi_tv_content;
	public RelativeLayout ndmfi_rl_footer_root;
	public TextView ndmfi_tv_date;

	public FrameLayout ndmfi_fl_user_avatar_ext;
	public TextView ndmfi_tv_user_name_ext;
	public TextView ndmfi_tv_clip_name_ext;
	public ImageView ndmfi_riv_user_avatar_ext;
	public TextView ndmfi_tv_comments_count_ext;
	public RelativeLayout ndmfi_rl_footer_root_ext;
	public View ndmfi_view_bottom;
	public TextView ndmfi_tv_date_ext;

	Context context;

	public PortalItemHolderView() {
	}

	/**
	 * context is used for string lookups in setData and for starting screens in
	 * clickToOtherCenter, where it is cast to Activity for the own-profile case.
	 */
	public PortalItemHolderView(ViewGroup view, Context context) {
		this.context = context;
		ndmfi_ll_images = (LinearLayout) view
				.findViewById(R.id.ndmfi_ll_images);
		ndmfi_ll_image_count = (LinearLayout) view
				.findViewById(R.id.ndmfi_ll_image_count);
		ndmfi_fl_image_1 = (FrameLayout) view
				.findViewById(R.id.ndmfi_fl_image_1);
		ndmfi_riv_1 = (ImageView) view.findViewById(R.id.ndmfi_riv_1);
		ndmfi_tv_images_count = (TextView) view
				.findViewById(R.id.ndmfi_tv_images_count);
		ndmfi_fl_user_avatar = (FrameLayout) view
				.findViewById(R.id.ndmfi_fl_user_avatar);
		ndmfi_tv_user_name = (TextView) view
				.findViewById(R.id.ndmfi_tv_user_name);
		ndmfi_tv_clip_name = (TextView) view
				.findViewById(R.id.ndmfi_tv_clip_name);
		ndmfi_riv_user_avatar = (ImageView) view
				.findViewById(R.id.ndmfi_riv_user_avatar);
		ndmfi_tv_comments_count = (TextView) view
				.findViewById(R.id.ndmfi_tv_comments_count);
		ndmfi_tv_title = (TextView) view.findViewById(R.id.ndmfi_tv_title);
		ndmfi_tv_title_flag = (TextView) view
				.findViewById(R.id.ndmfi_tv_title_flag);
		ndmfi_tv_content = (TextView) view.findViewById(R.id.ndmfi_tv_content);
		ndmfi_rl_footer_root = (RelativeLayout) view
				.findViewById(R.id.ndmfi_rl_footer_root);
		ndmfi_tv_date = (TextView) view.findViewById(R.id.ndmfi_tv_date);

		ndmfi_fl_user_avatar_ext = (FrameLayout) view
				.findViewById(R.id.ndmfi_fl_user_avatar_ext);
		ndmfi_tv_user_name_ext = (TextView) view
				.findViewById(R.id.ndmfi_tv_user_name_ext);
		ndmfi_tv_clip_name_ext = (TextView) view
				.findViewById(R.id.ndmfi_tv_clip_name_ext);
		ndmfi_riv_user_avatar_ext = (ImageView) view
				.findViewById(R.id.ndmfi_riv_user_avatar_ext);
		ndmfi_tv_comments_count_ext = (TextView) view
				.findViewById(R.id.ndmfi_tv_comments_count_ext);
		ndmfi_rl_footer_root_ext = (RelativeLayout) view
				.findViewById(R.id.ndmfi_rl_footer_root_ext);
		ndmfi_view_bottom = view.findViewById(R.id.ndmfi_view_bottom);
		ndmfi_tv_date_ext = (TextView) view.findViewById(R.id.ndmfi_tv_date_ext);
	}

	@Override
	public void setData(CardMetaAtom cardMeta) {

		// A null cardMeta, or a card without an article, leaves every view unchanged, so each view
		// keeps whatever an earlier binding set.
		final Article article = cardMeta == null ? null : cardMeta.getArticle();

		if (cardMeta == null) {
			/* 空白处理 */
		} else if (article != null) {
			// Badge precedence: a share score of exactly 1 shows the share badge, otherwise a
			// positive pin shows the top badge, otherwise the badge is hidden. The title text is
			// set in all three branches.
			if (article.getShareExtScore() == 1) {
				ndmfi_tv_title_flag.setVisibility(View.VISIBLE);
				ndmfi_tv_title_flag
						.setText(context.getString(R.string.text_share_item_list));
				ndmfi_tv_title_flag.setBackgroundResource(R.drawable.bg_feed_share);
				ndmfi_tv_title_flag
						.setTextColor(Color.parseColor("#ff6f53"));
				ndmfi_tv_title.setText(article.getTitle());
			} else {
				if (article.getPin() > 0) {
					ndmfi_tv_title_flag.setVisibility(View.VISIBLE);
					ndmfi_tv_title_flag
							.setText(context.getString(R.string.flag_top));
					ndmfi_tv_title_flag.setBackgroundResource(R.drawable.bg_feed_pin);
					ndmfi_tv_title_flag
							.setTextColor(Color.parseColor("#52a7e1"));
					ndmfi_tv_title.setText(article.getTitle());
				} else {
					ndmfi_tv_title_flag.setVisibility(View.GONE);
					ndmfi_tv_title.setText(article.getTitle());
				}
			}

			// The image is looked up in the content's image map by the article's image id. The
			// count label shows the size of the whole map, and its container is visible only when
			// the count is above one. For example, 3 images shows "3", while a single image hides
			// the label.
			if (StringUtils.isNotBlank(article.getImageId())) {

				HashMap<String, ImageInfo> map = article.getContent()
						.getImages();

				ImageInfo imageInfo = map.get(article.getImageId());

				if (imageInfo != null) {
					ndmfi_ll_images.setVisibility(View.VISIBLE);
					if (imageInfo != null
							&& StringUtils.isNotBlank(imageInfo.getImageId())) {
						ndmfi_fl_image_1.setVisibility(View.VISIBLE);
						ImageLoaderZhiyue.getInstance()
								.displayImagePortrait90to90(
										imageInfo,
										ndmfi_riv_1,
										ImageLoaderZhiyue
												.getSquareLoadingImageOptions());
					} else {
						ndmfi_fl_image_1.setVisibility(View.INVISIBLE);
					}
					int count = article.getContent().getImages() == null ? 0
							: article.getContent().getImages().size();
					ndmfi_tv_images_count
							.setText(String.valueOf(count));
					if (count > 1) {
						ndmfi_ll_image_count.setVisibility(View.VISIBLE);
					} else {
						ndmfi_ll_image_count.setVisibility(View.INVISIBLE);
					}
				}

				// The box is shown whether or not the map held that id. It is squared by copying
				// its layout height into its width and given a left margin of 15 × density px, for
				// example 45 px at density 3.0.
				ndmfi_ll_images.setVisibility(View.VISIBLE);
				ndmfi_ll_images.getLayoutParams().width = ndmfi_ll_images
						.getLayoutParams().height;
				((RelativeLayout.LayoutParams) ndmfi_ll_images
						.getLayoutParams())
						.setMargins(
								(int) (15 * ZhiyueApplication.getApplication()
										.getDisplayMetrics().density), 0, 0, 0);
			} else {
				// A blank image id collapses the box to zero width with no margins, so the text
				// takes the full row.
				ndmfi_ll_images.setVisibility(View.GONE);
				ndmfi_ll_images.getLayoutParams().width = 0;
				((RelativeLayout.LayoutParams) ndmfi_ll_images
						.getLayoutParams()).setMargins(0, 0, 0, 0);
			}

			// These start as the normal footer views. The branch below may swap them for the
			// extended set, and everything after it fills whichever set was chosen.
			FrameLayout fl_user_avatar = ndmfi_fl_user_avatar;
			TextView tv_user_name = ndmfi_tv_user_name;
			ImageView riv_user_avatar = ndmfi_riv_user_avatar;
			TextView tv_clip_name = ndmfi_tv_clip_name;
			TextView tv_comments_count = ndmfi_tv_comments_count;
			TextView tv_date = ndmfi_tv_date;

			if (!StringUtils.isNotBlank(article.getSummary())
					&& !StringUtils.isBlank(article.getImageId())) {
				ndmfi_tv_title.setMaxLines(3);
				ndmfi_tv_content.setVisibility(View.GONE);
				ndmfi_rl_footer_root.setVisibility(View.GONE);
				ndmfi_rl_footer_root_ext.setVisibility(View.VISIBLE);
				fl_user_avatar = ndmfi_fl_user_avatar_ext;
				tv_user_name = ndmfi_tv_user_name_ext;
				riv_user_avatar = ndmfi_riv_user_avatar_ext;
				tv_clip_name = ndmfi_tv_clip_name_ext;
				tv_comments_count = ndmfi_tv_comments_count_ext;
				tv_date = ndmfi_tv_date_ext;

				// 按用户名的高度调整图片底部和底部留白的间距
				tv_user_name.measure(0, 0);
				int paddingBottom = (int) (ZhiyueApplication.getApplication()
						.getDisplayMetrics().density * 25
						- tv_user_name.getMeasuredHeight());
				paddingBottom = paddingBottom / 2;
				if (paddingBottom > 0) {
					ndmfi_ll_images.setPadding(0, 0, 0, paddingBottom);
					int padding = (int) (ZhiyueApplication.getApplication()
							.getDisplayMetrics().density * 20 - paddingBottom);
					if (padding > 0) {
						ndmfi_view_bottom.getLayoutParams().height = padding;
					}
				}
			} else {
				// The normal layout zeroes the image padding and spacer height, so values from an
				// earlier extended-layout binding on this holder do not carry over.
				ndmfi_tv_content.setText(article.getSummary());
				ndmfi_tv_content.setVisibility(View.VISIBLE);
				ndmfi_tv_title.setMaxLines(2);
				ndmfi_rl_footer_root.setVisibility(View.VISIBLE);
				ndmfi_rl_footer_root_ext.setVisibility(View.GONE);
				ndmfi_ll_images.setPadding(0, 0, 0, 0);
				ndmfi_view_bottom.getLayoutParams().height = 0;
			}

			// With a creator, name and avatar come from the creator. Taps reach clickToOtherCenter
			// only when the creator's user id is non-blank; otherwise the listeners are cleared,
			// so an earlier binding's listener does not remain. Without a creator, the admin name
			// string and a fixed drawable are shown with no click handling.
			if (article.getCreator() != null) {
				fl_user_avatar.setVisibility(View.VISIBLE);
				tv_user_name.setVisibility(View.VISIBLE);
				riv_user_avatar.setVisibility(View.VISIBLE);
				tv_user_name.setText(article.getCreator().getName());
				ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(
						article.getCreator().getAvatar(), riv_user_avatar,
						ImageLoaderZhiyue.getUserAvatarImageOptions());
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickToOtherCenter(article);
					}
				};
				if (StringUtils.isNotBlank(article.getCreator().getUserId())) {
					riv_user_avatar.setOnClickListener(clickListener);
					tv_user_name.setOnClickListener(clickListener);
				} else {
					riv_user_avatar.setOnClickListener(null);
					tv_user_name.setOnClickListener(null);
				}
			} else {
				tv_user_name.setVisibility(View.VISIBLE);
				riv_user_avatar.setVisibility(View.VISIBLE);
				fl_user_avatar.setVisibility(View.VISIBLE);
				tv_user_name.setText(R.string.admin_name);
				ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838083",
						riv_user_avatar,
						ImageLoaderZhiyue.getUserAvatarImageOptions());
				riv_user_avatar.setOnClickListener(null);
				tv_user_name.setOnClickListener(null);
			}

			tv_clip_name.setVisibility(View.GONE);
			tv_clip_name.setOnClickListener(null);

			// For cards whose clip meta id equals "1028", the date is hidden but keeps its space;
			// for all others it shows the friendly form of the update time.
			if (cardMeta.getClip() != null
					&& cardMeta.getClip().getMeta() != null
					&& StringUtils.equals(cardMeta.getClip().getMeta().getId(),
							"1028")) {
				tv_date.setVisibility(View.INVISIBLE);
			} else {
				tv_date.setVisibility(View.VISIBLE);
				tv_date.setText(DateUtils.friendDate(article.getUpdateTime()));
			}
			// A zero comment count clears the label instead of showing "0".
			if (article.getStat().getCommentCount() == 0) {
				tv_comments_count.setText(null);
			} else {
				tv_comments_count.setText(Integer.toString(article.getStat()
						.getCommentCount()));
			}
		}
	}

	/**
	 * Compares the logged-in user id with the creator's id. Equal ids start the VIP center with a
	 * fresh Meta and 99; different ids start the user info screen with the creator's id, avatar
	 * and name.
	 */
	private void clickToOtherCenter(Article article) {

		String userId = ZhiyueApplication.getApplication().getZhiyueModel()
				.getUserId();

		if (StringUtils.equals(userId, article.getCreator().getUserId())) {
			VipCenterActivity.start((Activity) context,
					new VipCenterActivity.Meta(), 99);
		} else {

			UserInfoActivityFactory.start(context, article.getCreator()
					.getUserId(), article.getCreator().getAvatar(), article
					.getCreator().getName(), false);
		}
	}
}
