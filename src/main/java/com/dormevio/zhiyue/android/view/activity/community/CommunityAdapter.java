/*
 * Adapter that keeps its own list of posts taken from a ContribList and binds each post to a
 * CommunityItemView stored as the row view's tag. The callbacks given through the setters are
 * passed to the row on every getView, so a setter called after the list is shown takes effect as
 * rows are redrawn. Delete and block actions from a row come back into onDeleted and
 * onUserBlocked, which edit this list and refresh it.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of community posts, each drawn by a CommunityItemView.
 */
public class CommunityAdapter extends BaseAdapter {

	final CommunityItemView.Context context;
	/**
	 * A separate ArrayList: removals here do not change the ContribList it was filled from.
	 */
	final List<CommunityItem> items = new ArrayList<CommunityItem>();
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedListener;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
	View.OnClickListener contentOnClickListener;
	View.OnClickListener imageOnClickListener;

	public CommunityAdapter(ContribList contribList, CommunityItemView.Context context) {
		this.context = context;
		setItems(contribList);
	}

	private void setItems(ContribList contribList) {
		// A null ContribList leaves the adapter empty.
		items.clear();
		if (contribList != null) {
			for (int i = 0; i < contribList.size(); i++)
				items.add(contribList.get(i));
		}
	}

	public void resetContribList(ContribList contribList) {
		setItems(contribList);
		// Replaces every row, unlike the constructor, which also notifies observers.
		notifyDataSetChanged();
	}

	public void setLikeOnNotBindedCallback(CommunityItemView.LikeOnNotBindedListener likeOnNotBindedListener) {
		this.likeOnNotBindedListener = likeOnNotBindedListener;
	}

	public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback) {
		this.commentOnVenderCheckCallback = commentOnVenderCheckCallback;
	}

	public void setWeiboNotBindOnShareOnShareCallback(ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
	}

	public void setContentOnClickListener(View.OnClickListener contentOnClickListener) {
		this.contentOnClickListener = contentOnClickListener;
	}

	public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
		this.imageOnClickListener = imageOnClickListener;
	}

	public void onDeleted(CommunityItem item) {
		// Refreshes only when the post was actually in the list, as judged by equals.
		if (items.remove(item))
			notifyDataSetChanged();
	}

	/**
	 * Drops every post of the blocked user.
	 */
	public void onUserBlocked(String userId) {
		// Removal goes through the iterator, because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<CommunityItem> it = items.iterator();
		while (it.hasNext()) {
			if (StringUtils.equals(it.next().getCreater(), userId))
				it.remove();
		}
		// Refreshes even when no post matched.
		notifyDataSetChanged();
	}

	public void updateComment(String itemId, List<ArticleComment> comments, int commentCount) {
		for (CommunityItem item : items) {
			// Only the first post with this id is updated. The count is written only when the post
			// has a stat object, and an id with no match causes no refresh.
			if (StringUtils.equals(item.getId(), itemId)) {
				item.setComments(comments);
				if (item.getStat() != null)
					item.getStat().setCommentCount(commentCount);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityItemView itemView;
		// A recycled view is reused only when its tag is a CommunityItemView. Otherwise
		// community_item is inflated with no parent and a new holder is stored as its tag.
		if (convertView == null || !(convertView.getTag() instanceof CommunityItemView)) {
			convertView = LayoutInflater.from(context.context).inflate(R.layout.community_item, null);
			itemView = new CommunityItemView(context, convertView, null);
			convertView.setTag(itemView);
		} else {
			itemView = (CommunityItemView) convertView.getTag();
			// The reused row's image children are passed to recycleImageViewChilds before the new
			// post's images are loaded.
			ImageWorker.recycleImageViewChilds(convertView);
		}
		// The callbacks are set again on every bind because one holder serves many posts over
		// time.
		itemView.setLikeOnNotBindedCallback(likeOnNotBindedListener);
		itemView.setCommentOnVenderCheckCallBack(commentOnVenderCheckCallback);
		itemView.setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);
		// New listeners on each bind route delete and block results back to this adapter's list.
		itemView.setMoreListener(new CommunityItemView.DeleteCallback() {
			@Override
			public void onDeleteSuccess(CommunityItem item) {
				onDeleted(item);
			}
		}, new MoreDialog.BlockUserCallback() {
			@Override
			public void onBlockUser(String userId) {
				onUserBlocked(userId);
			}
		});
		// A null author listener makes the row open the author's page itself.
		itemView.setData(items.get(position), null, contentOnClickListener, imageOnClickListener);
		return convertView;
	}
}
