/*
 * Builds the parts of a collection's title bar inside the given root. It reuses an existing
 * header_title TextView or creates one, then appends the like group (icon and count) and the
 * comment count after the root's existing children. setData and setCommentCount only update text;
 * nothing here sets the like icon's state or its count.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;

/**
 * The title bar of a collection (an issue of articles): its title, the like button with its count
 * (for a LikeView), and the comment count. The parts are added to the bar.
 */
public class ArticleCollectTitleView {
	final View root;
	final TextView title;
	public final View lay_article_like;
	public final ImageView header_like;
	public final TextView header_count;
	final TextView commentCount;

	public ArticleCollectTitleView(View root) {
		this.root = root;
		Context context = root.getContext();
		View titleView = root.findViewById(R.id.header_title);
		// A header_title of another view type is ignored and a new title is added. Its weight of 1
		// makes it take the width that the fixed-size parts leave.
		if (titleView instanceof TextView) {
			title = (TextView) titleView;
		} else {
			title = new TextView(context);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			title.setSingleLine(true);
			addToBar(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		LinearLayout like = new LinearLayout(context);
		like.setOrientation(LinearLayout.HORIZONTAL);
		like.setGravity(Gravity.CENTER_VERTICAL);
		header_like = new ImageView(context);
		header_like.setImageResource(R.drawable.article_collect_like_header);
		like.addView(header_like);
		header_count = new TextView(context);
		header_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		like.addView(header_count);
		// Exposed as one view so that the icon and the count can be handled together.
		lay_article_like = like;
		addToBar(like, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		commentCount = new TextView(context);
		commentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
				.getDisplayMetrics());
		commentCount.setPadding(pad, 0, pad, 0);
		addToBar(commentCount, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Does nothing when root is not a ViewGroup; the created views then exist but are not on
	 * screen.
	 */
	private void addToBar(View view, ViewGroup.LayoutParams params) {
		if (root instanceof ViewGroup) {
			((ViewGroup) root).addView(view, params);
		}
	}

	public View getRoot() {
		return root;
	}

	/**
	 * A null issue leaves the previous title in place, while the comment count is always written.
	 */
	public void setData(ArticleBvo issue, int commentCount) {
		if (issue != null) {
			title.setText(issue.getTitle());
		}
		setCommentCount(commentCount);
	}

	public void setCommentCount(int count) {
		commentCount.setText("评论 " + count);
	}
}
