/*
 * Shows a ContribMessageList as two kinds of rows that share one layout. A comment message shows
 * the commenter, the comment text and the post. A ContribLikeMessage shows up to three liker names
 * and the post. getItemViewType keeps the two kinds apart, so a reused row always carries a holder
 * of its own kind. Every row gets the one listener set through setItemClickListener, and
 * resetContribList swaps the whole list and redraws.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

/**
 * Rows of the contribution messages: comments on the user's posts, and the likes of each post.
 * Each row's tag is its view holder, which the item click listener reads.
 */
public class ContribMessageAdapter extends BaseAdapter {
	private static final int TYPE_COMMENT = 0;
	private static final int TYPE_LIKE = 1;

	final Activity activity;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Null until resetContribList is first called; getCount then returns zero, so get() and
	 * getView are not reached.
	 */
	ContribMessageList list;
	View.OnClickListener itemClickListener;

	public ContribMessageAdapter(Activity activity, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher) {
		this.activity = activity;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void resetContribList(ContribMessageList list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the holder created in getView. ListView only hands back a convertView of
		// the same view type, which keeps the cast of its tag valid.
		return list.get(position) instanceof ContribLikeMessage ? TYPE_LIKE : TYPE_COMMENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contrib_message_item, null);
			convertView.setTag(item instanceof ContribLikeMessage ? new ContribLikeMessageViewHolder(convertView)
					: new ContribCommentMessageViewHolder(convertView));
		} else {
			// A reused row still holds the previous item's images, so its image views are recycled
			// before new ones load.
			ImageWorker.recycleImageViewChilds(convertView);
		}
		if (item instanceof ContribLikeMessage) {
			ContribLikeMessageViewHolder holder = (ContribLikeMessageViewHolder) convertView.getTag();
			ContribLikeMessage like = (ContribLikeMessage) item;
			holder.setMsgLike(like);
			List<VoUserMe> users = like.getUsers();
			StringBuilder names = new StringBuilder();
			// Joins at most three names with 、. With five likers A to E this gives A、B、C, and the
			// check below appends 等5人. With exactly three likers there is no suffix.
			for (int i = 0; i < users.size() && i < 3; i++) {
				if (i > 0)
					names.append("、");
				names.append(users.get(i).getName());
			}
			if (users.size() > 3)
				names.append("等").append(users.size()).append("人");
			holder.name.setText(names.toString());
			// The first user's avatar stands for the whole group; with no users, no image is
			// loaded.
			if (!users.isEmpty())
				imageFetcher.loadImage(users.get(0).getAvatar(), holder.avatar);
			// The stored time is scaled by 1000, treating it as seconds, before friendDate formats
			// it.
			holder.time.setText(DateUtils.friendDate(like.getTime() * 1000L));
			holder.text.setText(R.string.contrib_message_liked);
			holder.post.setText(postText(like.getPost()));
		} else {
			ContribCommentMessageViewHolder holder = (ContribCommentMessageViewHolder) convertView.getTag();
			ContribMessageBvo message = (ContribMessageBvo) item;
			holder.setContribMessageBvo(message);
			CommentBvo comment = message.getComment();
			VoUserMe user = message.getUser();
			// The user object wins. Otherwise the name and image stored on the comment are used.
			// With neither, the name is empty and the avatar URL is null.
			String name = user != null ? user.getName() : (comment != null ? comment.getName() : "");
			String avatar = user != null ? user.getAvatar() : (comment != null ? comment.getImage() : null);
			holder.name.setText(name);
			imageFetcher.loadImage(avatar, holder.avatar);
			holder.time.setText(DateUtils.friendDate(message.getTime() * 1000L));
			if (comment == null) {
				holder.text.setText("");
			} else if (CommentBvoType.VOICE == CommentBvoType.getByCode(comment.getType())) {
				holder.text.setText(R.string.contrib_message_voice);
			} else {
				holder.text.setText(comment.getText() == null ? "" : comment.getText());
			}
			holder.post.setText(postText(message.getPost()));
		}
		convertView.setOnClickListener(itemClickListener);
		return convertView;
	}

	/**
	 * Prefers a non-blank title, then the body text. It returns an empty string for a null post or
	 * null text, so setText never receives null.
	 */
	private static String postText(ContribBvo post) {
		if (post == null)
			return "";
		return StringUtils.isNotBlank(post.getTitle()) ? post.getTitle() : (post.getText() == null ? "" : post.getText());
	}
}
