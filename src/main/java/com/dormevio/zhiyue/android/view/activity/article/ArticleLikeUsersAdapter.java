/*
 * setList replaces the avatar ids and the like total together and refreshes the grid. Each cell is
 * a bare square ImageView whose side is 32dp converted to pixels, reused across cells when
 * possible, with the avatar loaded at that same size.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatars of the users who liked an article, shown in a grid under it.
 */
public class ArticleLikeUsersAdapter extends BaseAdapter {
	// 头像边长
	private static final int AVATAR_SIZE_DP = 32;

	final Activity activity;
	final int avatarSize;
	List<String> avatars = new ArrayList<String>();
	int likes;

	public ArticleLikeUsersAdapter(Activity activity) {
		this.activity = activity;
		// dp to pixels, truncated: density 2.0 gives 64, density 1.5 gives 48.
		this.avatarSize = (int) (AVATAR_SIZE_DP * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * avatars: image ids of the users shown; likes: how many liked in all.
	 */
	public void setList(List<String> avatars, int likes) {
		// A null list becomes an empty one, so getCount returns 0 and the grid shows nothing.
		this.avatars = avatars == null ? new ArrayList<String>() : avatars;
		this.likes = likes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return avatars.size();
	}

	@Override
	public Object getItem(int position) {
		return avatars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is used only when it is an ImageView; otherwise a new one gets the fixed
		// square size and center crop. The image is loaded on every call, so a reused cell always
		// shows the avatar for its own position.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : null;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(avatarSize, avatarSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoaderZhiyue.getInstance().displayImageSize(imageView, avatars.get(position), avatarSize, avatarSize,
				null, ImageLoaderZhiyue.getUserAvatarImageOptions());
		return imageView;
	}
}
