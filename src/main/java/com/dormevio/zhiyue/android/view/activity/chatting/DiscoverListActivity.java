/*
 * Shows the kinds of people and groups to chat with, and then the people or groups of one kind, in
 * a single ListView backed by the shared rows list. onCreate shows one kind directly when the
 * intent carries it, and otherwise shows the list of kinds. Tapping a kind row loads that kind's
 * members into the same list through showDiscover, so the screen changes its content in place
 * instead of opening another activity. Rows hold several classes, and both the click listener and
 * RowAdapter branch on the runtime class to decide what to draw or open.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverGroup;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Find people and groups to chat with: first the kinds on offer, then the people or groups of the
 * chosen kind. A person opens their home page, a group its information page.
 */
public class DiscoverListActivity extends FrameActivity {

	/**
	 * Puts no extras in the intent.
	 */
	public static void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, DiscoverListActivity.class), requestCode);
	}

	ZhiyueModel zhiyueModel;
	TextView title;
	/**
	 * Mixed list of VoDiscoverGroup, VoUserMe and GroupMeta objects. The adapter and the click
	 * listener both read it by position, so every change to it is followed by
	 * adapter.notifyDataSetChanged().
	 */
	final List<Object> rows = new ArrayList<Object>();
	RowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_list);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		title = (TextView) findViewById(R.id.header_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView list = (ListView) findViewById(R.id.discover_list);
		adapter = new RowAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes rows directly, because the list has no header views and
				// getItemId is the position itself.
				Object row = rows.get(position);
				// A kind row reloads this same screen with that kind, a person opens the user
				// page, and a group opens its info page by id. Rows of any other class do nothing.
				if (row instanceof VoDiscoverGroup) {
					showDiscover((VoDiscoverGroup) row);
				} else if (row instanceof VoUserMe) {
					VoUserMe user = (VoUserMe) row;
					UserInfoActivityFactory.start(getActivity(), user.getUserId(), user.getAvatar(), user.getName(), false);
				} else if (row instanceof GroupMeta) {
					GroupInfoActivityFactory.start(getActivity(), ((GroupMeta) row).getId());
				}
			}
		});

		// A kind given in the intent skips the list of kinds and loads its members at once.
		VoDiscoverGroup discover = DiscoverActivityFactory.getDiscover(getIntent());
		if (discover != null)
			showDiscover(discover);
		else
			showDiscovers();
	}

	/**
	 * The kinds of people and groups the chat list offers.
	 */
	private void showDiscovers() {
		title.setText(R.string.find_familiar);
		// Clearing first means the kinds replace whatever was shown before. A null task set or a
		// null list of kinds leaves the screen empty.
		rows.clear();
		ChattingTasksWithDiscover tasks = zhiyueModel.getChattingMessageManagers()
				.getManagers(zhiyueModel.getUserId()).getChattingTasks();
		if (tasks != null && tasks.getDiscovers() != null)
			rows.addAll(tasks.getDiscovers());
		adapter.notifyDataSetChanged();
	}

	private void showDiscover(final VoDiscoverGroup discover) {
		// The title changes before the load starts, so the kind's name is shown while its members
		// are still loading.
		title.setText(discover.getName());
		// query picks the manager from discover.isGroup(): groups come from the discover-group
		// manager and people from the discover-user manager, both queried with the kind's type. A
		// null answer becomes a null result.
		new GenericAsyncTask<List<?>>() {
			@Override
			protected void query(GenericAsyncTask<List<?>>.Result result) throws Exception {
				if (discover.isGroup()) {
					GroupMetas groups = zhiyueModel.getDiscoverGroupManagers().query(discover.getType(), true);
					result.result = groups == null ? null : groups.getItems();
				} else {
					DiscoverUsers users = zhiyueModel.getDiscoverUserManagers().query(discover.getType(), true);
					result.result = users == null ? null : users.getItems();
				}
			}
		}.setCallback(new GenericAsyncTask.Callback<List<?>>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, List<?> result, int count) {
				// The progress indicator is hidden on success and on error alike. On error the
				// rows are left untouched, so the previous list stays visible under the new title.
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					Notice.noticeException(getActivity(), e);
					return;
				}
				// A null result leaves the list empty.
				rows.clear();
				if (result != null)
					rows.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when it is a TextView. Otherwise the platform
			// one-line item is inflated, and its root is the TextView being cast.
			TextView text = convertView instanceof TextView ? (TextView) convertView : null;
			if (text == null) {
				text = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			Object row = rows.get(position);
			if (row instanceof VoDiscoverGroup)
				text.setText(((VoDiscoverGroup) row).getName());
			else if (row instanceof VoUserMe)
				text.setText(((VoUserMe) row).getName());
			else if (row instanceof GroupMeta)
				text.setText(((GroupMeta) row).getName());
			return text;
		}
	}
}
