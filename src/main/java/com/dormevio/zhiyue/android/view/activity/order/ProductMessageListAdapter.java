/*
 * Feeds a list view with product messages split in two: position 0 is a header holding every
 * message whose hot flag is 1, and the rows after it show the remaining messages in list order.
 * getCount rebuilds the filtered newMessages list on each call, and getView indexes into that
 * copy, so rows rely on getCount having run first, as the list view does. The header is a
 * ProductMessageListUsefulView holding the same list object, and clicks from both the header and
 * the rows go to the one ItemClickListener, which must be set before any tap.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ProductMessageListAdapter extends BaseAdapter {
	ZhiyueModel zhiyueModel;
	List<ArticleComment> messageList;
	List<ArticleComment> newMessages;
	LayoutInflater inflater;
	Context context;
	ItemClickListener itemClickListener;
	ZhiyueScopedImageFetcher imageFetcher;
	ProductMessageListUsefulView productMessageListUsefulView;

	ProductMessageListAdapter(Context context, List<ArticleComment> data,
			ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.messageList = data;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		newMessages = removeUsefulMessages();
		// An empty message list gives no rows at all, not even the header; otherwise one extra row
		// is added for the header. Example: 5 messages, 2 of them hot, gives 3 + 1 = 4 rows.
		return messageList.size() > 0 ? newMessages.size() + 1 : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageWorker.recycleImageViewChilds(convertView);
		if (position == 0) {
			View view;
			// The header view is built once per list given to the adapter and reused; later calls
			// only rebuild its contents from messageList.
			if (productMessageListUsefulView == null) {
				productMessageListUsefulView = new ProductMessageListUsefulView(
						context, messageList, zhiyueModel, imageFetcher);
			}
			productMessageListUsefulView.setUsefulMessage();
			productMessageListUsefulView
					.setClickListener(new ProductMessageListUsefulView.OnClickListener() {

						@Override
						public void clickListener(View view,
								ArticleComment comment) {
							// Header clicks report position 0, the header's own position, not
							// where the comment sits in the list.
							itemClickListener.onClick(view, comment, position);
						}
					});
			view = productMessageListUsefulView.getView();
			return view;
		} else {

			// A recycled view whose tag is not a holder, such as the header view, is not reused as
			// a row; a fresh item view is inflated instead.
			if (convertView == null
					|| convertView.getTag() == null
					|| !(convertView.getTag() instanceof ProductMessageListItemViewHolder)) {
				convertView = createView();
			}

			ProductMessageListItemViewHolder holder = (ProductMessageListItemViewHolder) convertView
					.getTag();
			// Row positions start at 1, so position 1 maps to the first non-hot message.
			final ArticleComment comment = newMessages.get(position - 1);
			holder.setItem(comment);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					itemClickListener.onClick(v, newMessages.get(position - 1),
							position);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			// Returning false leaves the touch unconsumed, so the click listener above still fires
			// after the keyboard is hidden.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ViewUtils.hideSoftInputMode(v,
								context.getApplicationContext(), true);
					}
					return false;
				}
			});
			return convertView;
		}
	}

	private View createView() {
		View view = inflater.inflate(R.layout.product_message_list_item, null);
		ProductMessageListItemViewHolder holder = new ProductMessageListItemViewHolder(
				context, view, zhiyueModel);
		view.setTag(holder);
		return view;
	}

	public void setData(List<ArticleComment> list) {
		this.messageList = list;
		// Dropping the header makes getView build a new one bound to the new list; the old one
		// would keep reading the previous list.
		productMessageListUsefulView = null;
		notifyDataSetChanged();
	}

	public void appendData(List<ArticleComment> list) {
		// Appending is ignored unless a non-empty list is already present. The items go into the
		// same list object the header holds, so new hot messages show there on its next rebuild.
		if (this.messageList != null && this.messageList.size() > 0) {
			this.messageList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public interface ItemClickListener {
		public void onClick(View view, ArticleComment itemMeta, int position);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Keeps, in order, every message whose hot flag is anything other than 1.
	 */
	private List<ArticleComment> removeUsefulMessages() {
		List<ArticleComment> newmessages = new ArrayList<ArticleComment>();
		for (ArticleComment message : messageList) {
			if (message.getHot() != 1) {
				newmessages.add(message);
			}
		}
		return newmessages;
	}

	public List<ArticleComment> getMessages() {
		return messageList;
	}
}
