/*
 * Binds AppInfo items to square_app_item rows, reusing a row when its tag is a ViewHolder. Each
 * bind refreshes the holder's appInfo, loads the icon through the image fetcher, and picks the
 * active or plain star by isMarked. It then attaches the item and star click listeners set
 * beforehand, which find the app through the row's ViewHolder or the star's AppInfo tag. reset
 * swaps the list and redraws.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of portal apps: icon, name, description and a bookmark star. The row's tag is its
 * ViewHolder and the star's tag its AppInfo, which the click listeners read.
 */
public class AppListAdapter extends BaseAdapter {

	public static class ViewHolder {
		/**
		 * Not final: it is replaced on every bind, so a click reads the row's current app.
		 */
		AppInfo appInfo;
		final ImageView appAvatar;
		final TextView appName;
		final TextView appDesc;
		final ImageButton appStar;

		public ViewHolder(View view) {
			appAvatar = (ImageView) view.findViewById(R.id.app_avatar);
			appName = (TextView) view.findViewById(R.id.app_name);
			appDesc = (TextView) view.findViewById(R.id.app_desc);
			appStar = (ImageButton) view.findViewById(R.id.app_star);
		}

		public AppInfo getAppInfo() {
			return appInfo;
		}
	}

	final Activity activity;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final PortalAppsManager portalAppsManager;
	List<AppInfo> items;
	/**
	 * A listener set later reaches only rows bound after it was set.
	 */
	View.OnClickListener itemOnClickListener;
	View.OnClickListener starOnClickListener;

	public AppListAdapter(Activity activity, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher,
			List<AppInfo> items, PortalAppsManager portalAppsManager) {
		this.activity = activity;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		this.portalAppsManager = portalAppsManager;
		// A null list becomes an empty one, so getCount never fails.
		this.items = items == null ? new ArrayList<AppInfo>() : items;
	}

	public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	public void setStarOnClickListener(View.OnClickListener starOnClickListener) {
		this.starOnClickListener = starOnClickListener;
	}

	/**
	 * Shows the given apps instead of the current ones.
	 */
	public void reset(List<AppInfo> items) {
		this.items = items == null ? new ArrayList<AppInfo>() : items;
		notifyDataSetChanged();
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
		ViewHolder holder;
		// Any other view is replaced by a fresh row.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(R.layout.square_app_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The reused row's image views go through ImageWorker.recycleImageViewChilds before
			// the new icon is loaded into them.
			ImageWorker.recycleImageViewChilds(convertView);
		}

		AppInfo appInfo = items.get(position);
		holder.appInfo = appInfo;
		imageFetcher.loadImage(appInfo.getIcon(), 0, 0, holder.appAvatar);
		holder.appName.setText(appInfo.getName());
		holder.appDesc.setText(appInfo.getDesc());
		holder.appStar.setImageDrawable(appInfo.isMarked() ? StarDrawable.getActiveStarDrawble(activity)
				: StarDrawable.getStarDrawble(activity));
		// The star's tag is the AppInfo, so starOnClickListener can tell which app was tapped.
		holder.appStar.setTag(appInfo);
		holder.appStar.setOnClickListener(starOnClickListener);
		// Listeners are set on every bind so a reused row never keeps a stale one; the value is
		// null if none was set.
		convertView.setOnClickListener(itemOnClickListener);
		return convertView;
	}
}
