package com.dormevio.zhiyue.android.view.navigation;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one row of the older portal list item (nav_district_menu_portal_item), filled by the
 * list's adapter.
 */
public class OldPortalItemHolderView {
	/**
	 * Nothing here sets the fields; the list's adapter fills them after inflating the row.
	 */
	public LinearLayout lay_images;
	public FrameLayout frame;
	public ImageView img;
	public TextView text_images_count;
	public FrameLayout lay_user_avatar;
	public TextView text_user_name;
	public TextView text_clip_name;
	public ImageView image_user_avatar;
	public TextView text_date;
	public TextView text_comments_count;
	public TextView text_title;
	public TextView text_pin;
	public TextView text_share;
}
