/*
 * Shows the service items of one category. start serializes the SpCatItem to JSON in an intent
 * extra. onCreate parses it back and finishes with an error notice when that fails; otherwise it
 * wires an SpItemListAdapter (with a map header when the category is lbs) to the list. An
 * SpItemListLoader fetches pages, and each result replaces the adapter's whole list. The header
 * refresh button triggers a reload.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class SpItemsActivity extends ZhiyueActivity {

	private static final String META = "META";

	public static void start(Context context, SpCatItem meta) {
		Intent intent = new Intent(context, SpItemsActivity.class);
		// If serialization throws, an empty string is stored, so the extra is still present.
		String jsonString = "";
		try {
			jsonString = JsonWriter.writeValue(meta);
		} catch (Exception e) {
		}
		intent.putExtra(META, jsonString);
		context.startActivity(intent);
	}

	/**
	 * Returns null when the extra is missing or parsing throws.
	 */
	private static SpCatItem getMeta(Intent intent) {
		SpCatItem meta = null;
		try {
			String jsonString = intent.getStringExtra(META);
			meta = JsonParser.getValueEx(jsonString, SpCatItem.class);
		} catch (Exception e) {
		}
		return meta;
	}

	SpItemListLoader loader;
	SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_item_list);
		MenuSetter menuSetter = new MenuSetter(getActivity());
		// This menu is handed to the adapter, which registers the map header with it as an ignored
		// view.
		SlidingMenu menu = menuSetter.initSlidingMenu(0);
		final SpCatItem meta = getMeta(getIntent());
		if (meta == null) {
			notice(R.string.error_unknown);
			finish();
			return;
		}
		((TextView) findViewById(R.id.header_title)).setText(meta.getName());
		// A null callback and request code 0 are passed, so there is no per-row hook, and rows
		// open detail screens with code 0.
		final SpItemListAdapter adapter = new SpItemListAdapter(
				getActivity(),
				meta.getId(),
				new ArrayList<SpItem>(),
				meta.isLbs(),
				getLayoutInflater(),
				menu, savedInstanceState,null, 0);
		((LoadMoreListView) findViewById(R.id.sp_item_list))
				.setAdapter(adapter);
		ZhiyueApplication app = (ZhiyueApplication) this.getApplication();
		loader = new SpItemListLoader(app.getZhiyueModel(),
				(LoadMoreListView) findViewById(R.id.sp_item_list),
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress), meta,
				new SpItemListLoader.Callback() {
					@Override
					public void onNewData(SpItemList result, boolean more) {
						// Each delivered page replaces the adapter's list as a whole.
						adapter.setList(result.getItems());
					}

					@Override
					public void onFail(String message) {
						notice(getString(R.string.action_fail) + ":" + message);
					}
				});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reloads through the loader, which holds the list, the refresh button and
						// the progress view.
						loader.reload(true);
					}
				});
	}
}
