/*
 * Maps a page's spDetail call to the shop item screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.sp.SpDetailActivity;

/**
 * spDetail/&lt;catId&gt;/&lt;spItemId&gt;: opens a recommended shop item.
 */
public class SpDetailJsApi extends JsApi {

	public SpDetailJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "spDetail";
	}

	@Override
	public void doJsApi() {
		// Only the item id, the second argument, is required, and the category id may be null;
		// e.g. spDetail/3 has no second argument and opens nothing.
		String spItemId = getParam(1);
		if (StringUtils.isNotBlank(spItemId)) {
			SpDetailActivity.start(context, getParam(0), spItemId);
		}
	}
}
