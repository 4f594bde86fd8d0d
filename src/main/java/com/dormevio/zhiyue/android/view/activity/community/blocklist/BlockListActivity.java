/*
 * A screen that lists the blocked users. After inflating its layout it wires the back button to
 * finish. It then builds a BlockListController over the activity, a RefreshView from the header's
 * refresh button and progress view, and the list view.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * The users the current user has blocked, each with a button to unblock.
 */
public class BlockListActivity extends FrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_list);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The controller is not stored, so it lives on through the listeners it sets on these
		// views.
		new BlockListController(getActivity(),
				new RefreshView(findViewById(R.id.btn_header_refresh), findViewById(R.id.header_progress)),
				(LoadMoreListView) findViewById(R.id.block_list));
	}

	@Override
	protected void onDestroy() {
		// Images in the list rows are recycled before super.onDestroy, while the view tree can
		// still be found.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.block_list));
		super.onDestroy();
	}
}
