package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * The community screen's header: title with the filter arrow, post button and close button.
 */
public class HeaderView {
	final View filter;
	final TextView titleView;
	final View postView;
	final View closeView;

	/**
	 * header must contain the title and post button ids, or the setText or setVisibility call
	 * below throws.
	 */
	public HeaderView(Activity activity, ViewGroup header, String title, boolean needPost) {
		this.filter = header.findViewById(R.id.community_filter);
		this.titleView = (TextView) header.findViewById(R.id.header_title);
		this.postView = header.findViewById(R.id.btn_header_post);
		this.closeView = header.findViewById(R.id.btn_back);
		titleView.setText(title);
		// GONE rather than INVISIBLE, so a hidden post button takes no room in the header.
		postView.setVisibility(needPost ? View.VISIBLE : View.GONE);
	}

	/**
	 * The tappable title that opens the filter list.
	 */
	public View getFilter() {
		return filter;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public View getPostView() {
		return postView;
	}

	public View getCloseView() {
		return closeView;
	}
}
