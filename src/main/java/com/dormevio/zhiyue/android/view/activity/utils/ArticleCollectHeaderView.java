/*
 * Builds the head of a collection's article list in code, inserts it at the top of the given root,
 * and fills it from an ArticleBvo through setData. The cover, title, description and the
 * count-and-like bar are stacked in one vertical box. The comment label is not built here but
 * looked up in the root, so it may be absent. setLike swaps the like icon, and setLikeBtnListener
 * routes taps on it.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

/**
 * The head of a collection's list: its cover, title, description and number of articles, a like
 * button, and the comment entry (R.id.article_comment) with the comment count. The parts are put
 * above the entry.
 */
public class ArticleCollectHeaderView {
	final View root;
	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final ImageView cover;
	final TextView title;
	final TextView desc;
	final TextView itemCount;
	public final ImageView header_like;
	final TextView comment;

	public ArticleCollectHeaderView(View root, ZhiyueApplication application, ZhiyueScopedImageFetcher imageFetcher) {
		this.root = root;
		this.application = application;
		this.imageFetcher = imageFetcher;
		Context context = root.getContext();
		// Converts 10dp to pixels for this screen; at density 2.0, pad is 20 px and the half
		// paddings are 10 px.
		int pad = dip(context, 10);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The cover is as tall as half the screen width, for example 540 px on a screen 1080 px
		// wide, and CENTER_CROP fills that box.
		box.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				application.getDisplayMetrics().widthPixels / 2));
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		title.setPadding(pad, pad, pad, 0);
		box.addView(title);
		desc = new TextView(context);
		desc.setTextColor(Color.GRAY);
		desc.setPadding(pad, pad / 2, pad, 0);
		box.addView(desc);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setPadding(pad, pad / 2, pad, pad / 2);
		itemCount = new TextView(context);
		itemCount.setTextColor(Color.GRAY);
		// Zero width with weight 1 lets the count take all the width the like icon leaves, which
		// pushes the icon to the right end.
		bar.addView(itemCount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header_like = new ImageView(context);
		header_like.setImageResource(R.drawable.article_collect_like_header);
		bar.addView(header_like);
		box.addView(bar);

		// Index 0 puts the box above the root's existing children. If root is not a ViewGroup, the
		// box is built but never shown.
		if (root instanceof ViewGroup) {
			((ViewGroup) root).addView(box, 0);
		}
		comment = (TextView) root.findViewById(R.id.article_comment);
	}

	private static int dip(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	public View getRoot() {
		return root;
	}

	public void setData(ArticleBvo issue, int count, int commentCount) {
		if (issue != null) {
			title.setText(issue.getTitle());
			// The description falls back to the abstract when it is blank. The view is hidden when
			// both are blank, so no empty gap remains.
			String text = StringUtils.isNotBlank(issue.getDesc()) ? issue.getDesc() : issue.getAbs();
			desc.setText(text);
			desc.setVisibility(StringUtils.isNotBlank(text) ? View.VISIBLE : View.GONE);
			List<String> imageIds = issue.getImageIds();
			// Only the first image id is used as the cover, requested at the full screen width. A
			// missing or blank id hides the cover.
			if (imageIds != null && imageIds.size() > 0 && StringUtils.isNotBlank(imageIds.get(0))) {
				int width = application.getDisplayMetrics().widthPixels;
				cover.setVisibility(View.VISIBLE);
				imageFetcher.loadImage(ZhiyueUrl.genImageUrl0(imageIds.get(0), width, 0), cover);
			} else {
				cover.setVisibility(View.GONE);
			}
		}
		// The count and the comment label are set even when issue is null, so callers can refresh
		// only the counts.
		itemCount.setText("共" + count + "篇");
		setCommentCount(commentCount);
	}

	public void setCommentCount(int commentCount) {
		if (comment != null) {
			comment.setText("评论（" + commentCount + "）");
		}
	}

	public void setLike(boolean liked) {
		header_like.setImageResource(liked ? R.drawable.article_collect_liked : R.drawable.article_collect_like_header);
	}

	public void setLikeBtnListener(View.OnClickListener listener) {
		header_like.setOnClickListener(listener);
	}
}
