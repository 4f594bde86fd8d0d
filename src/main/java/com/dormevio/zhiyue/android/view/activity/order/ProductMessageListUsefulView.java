/*
 * Builds the header block that lists the messages whose hot flag is 1, each drawn with the same
 * item layout and holder as ordinary rows. The layout is inflated once in the constructor, and
 * setUsefulMessage rebuilds its children from the list held by reference, so changes the caller
 * makes to that list show up on the next call. Taps on any hot item go to one OnClickListener,
 * which has to be set before the user can tap.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ProductMessageListUsefulView {
	Context context;
	List<ArticleComment> comments;
	LayoutInflater inflater;
	ViewGroup productMessageListUsefulView;
	TextView tv_product_useful_message;
	LinearLayout root_product_useful_message;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;
	OnClickListener clickListener;

	public ProductMessageListUsefulView(Context context,
			List<ArticleComment> comments, ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.context = context;
		this.comments = comments;
		this.zhiyueModel = zhiyueModel;
		this.imageFetcher = imageFetcher;
		inflater = LayoutInflater.from(context);
		productMessageListUsefulView = (ViewGroup) inflater.inflate(
				R.layout.product_message_headerview, null);
		tv_product_useful_message = (TextView) productMessageListUsefulView
				.findViewById(R.id.tv_product_useful_message);
		root_product_useful_message = (LinearLayout) productMessageListUsefulView
				.findViewById(R.id.root_product_useful_message);
	}

	public void setNoUsefulMessage() {
		tv_product_useful_message.setVisibility(View.GONE);
		root_product_useful_message.setVisibility(View.GONE);
	}

	public void showUsefulMessage() {
		tv_product_useful_message.setVisibility(View.VISIBLE);
		root_product_useful_message.setVisibility(View.VISIBLE);
	}

	public void setUsefulMessage() {
		// A null or empty list returns early, leaving the previous visibility and children in
		// place.
		if (null != comments && comments.size() > 0) {
			showUsefulMessage();
			// Old children are cleared before rebuilding so repeated calls do not stack duplicate
			// items.
			ImageWorker.recycleImageViewChilds(root_product_useful_message);
			root_product_useful_message.removeAllViews();
			for (final ArticleComment comment : comments) {
				// Each hot comment gets a freshly inflated view and holder, with its divider line
				// shown.
				if (comment.getHot() == 1) {
					View productMessageListUsefuiViewItem = inflater.inflate(
							R.layout.product_message_list_item, null);
					ProductMessageListItemViewHolder holder = new ProductMessageListItemViewHolder(
							context, productMessageListUsefuiViewItem, zhiyueModel);
					holder.setItem(comment);
					holder.showItemLine(true);
					productMessageListUsefuiViewItem
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									clickListener.clickListener(v, comment);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
					root_product_useful_message
							.addView(productMessageListUsefuiViewItem);
				}
			}
			// A non-empty list with no hot messages hides both the title and the container.
			if (root_product_useful_message.getChildCount() == 0) {
				setNoUsefulMessage();
			}
		}
	}

	public interface OnClickListener {
		public void clickListener(View view, ArticleComment comment);
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public ViewGroup getView() {
		return productMessageListUsefulView;
	}
}
