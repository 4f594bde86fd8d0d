/*
 * Builds a title, a column of up to three comment rows and a link line in code, and adds them to
 * root when root is a ViewGroup. setComments redraws all of it from the comment count and list,
 * using the item factory for each row. The inflated rows are kept in order so
 * ressetCommentsAudioState can match them to the same comments. A tap on root, or on the link once
 * setViewMoreOnClickListener has been called, goes to the given listeners.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The first three comments below an article, with the comment count above them and a link to
 * all comments below. A tap anywhere opens the comments.
 */
public class TribleCommentsView {
	private static final int MAX_COMMENTS = 3;

	private final CommentItemViewFactoryBase itemViewFactory;
	private final View root;
	private final TextView title;
	private final LinearLayout rows;
	private final TextView viewMore;
	private final List<View> rowViews = new ArrayList<View>();

	public TribleCommentsView(CommentItemViewFactoryBase itemViewFactory, View root, View.OnClickListener onClickListener) {
		this.itemViewFactory = itemViewFactory;
		this.root = root;
		Context context = root.getContext();
		// 10dp in pixels, used for every padding below.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
				.getDisplayMetrics());

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		title.setPadding(pad, pad, pad, pad / 2);
		box.addView(title);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		box.addView(rows);
		viewMore = new TextView(context);
		viewMore.setGravity(Gravity.CENTER);
		viewMore.setTextColor(Color.GRAY);
		viewMore.setPadding(pad, pad, pad, pad);
		box.addView(viewMore);
		// When root is not a ViewGroup, the views are built but nothing is added to it.
		if (root instanceof ViewGroup) {
			((ViewGroup) root).addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		root.setOnClickListener(onClickListener);
	}

	public void setViewMoreOnClickListener(View.OnClickListener listener) {
		viewMore.setOnClickListener(listener);
	}

	/**
	 * No comments shows "暂无评论"; more than three adds the link to all of them.
	 */
	public void setComments(int commentCount, List<ArticleComment> comments) {
		root.setVisibility(View.VISIBLE);
		title.setText("评论（" + commentCount + "）");
		// Every call rebuilds the rows from scratch, and rowViews is refilled in the same order as
		// the comments.
		rows.removeAllViews();
		rowViews.clear();
		LayoutInflater inflater = LayoutInflater.from(root.getContext());
		// Five comments give three rows; a null list gives none.
		int shown = comments == null ? 0 : Math.min(MAX_COMMENTS, comments.size());
		for (int i = 0; i < shown; i++) {
			View row = inflater.inflate(R.layout.forum_post, rows, false);
			// MAX_COMMENTS is also passed as the line limit, so each comment's text shows at most
			// three lines.
			rows.addView(itemViewFactory.rebuild(row, comments.get(i), MAX_COMMENTS));
			rowViews.add(row);
		}
		// Count 10 with 3 shown gives "查看全部10条评论"; count 2 with 2 shown gives "发表评论".
		if (shown == 0) {
			viewMore.setText("暂无评论，点击发表评论");
		} else if (commentCount > shown) {
			viewMore.setText("查看全部" + commentCount + "条评论");
		} else {
			viewMore.setText("发表评论");
		}
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}

	/**
	 * The voice buttons of the shown comments go back to their players' states (e.g. when the
	 * screen pauses).
	 */
	public void ressetCommentsAudioState(List<ArticleComment> comments) {
		if (comments == null) {
			return;
		}
		// Row i is matched with comment i and the loop stops at the shorter list, so the comments
		// must be in the same order as the ones given to setComments.
		for (int i = 0; i < rowViews.size() && i < comments.size(); i++) {
			itemViewFactory.resetAudioState(rowViews.get(i), comments.get(i));
		}
	}
}
