package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverGroup;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Opens one discover entry (the people or groups of one kind to find) in DiscoverListActivity.
 */
public class DiscoverActivityFactory {
	static final String DISCOVER = "discover";

	/**
	 * If the entry cannot be written into the intent, the list of all entries opens instead.
	 */
	public static void startForResult(Activity activity, VoDiscoverGroup discover, int requestCode) {
		Intent intent = new Intent(activity, DiscoverListActivity.class);
		try {
			intent.putExtra(DISCOVER, JsonWriter.writeValue(discover));
		} catch (Exception e) {
			// The extra is dropped so that getDiscover returns null and DiscoverListActivity shows
			// every kind instead.
			intent.removeExtra(DISCOVER);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns null when the extra is missing or cannot be parsed. The list screen then shows all
	 * kinds.
	 */
	static VoDiscoverGroup getDiscover(Intent intent) {
		String json = intent.getStringExtra(DISCOVER);
		if (json == null)
			return null;
		try {
			return JsonParser.getValueEx(json, VoDiscoverGroup.class);
		} catch (Exception e) {
			return null;
		}
	}
}
