/*
 * Lists the DraftManager's drafts with a title, a friendly date and either the post text or a red
 * failure reason. The list is rebuilt on every resume and whenever a draft-update or upload-stat
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy. Tapping
 * a draft hands it to the PublishActivityFactory starter for its type.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;

import java.util.List;

/**
 * 草稿箱: the drafts kept by the DraftManager, newest first, with the reason of a failed upload. A
 * post draft opens again in its editor; the list follows changes to the drafts.
 */
public class DraftActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	/**
	 * Request code passed when the second-hand editor is started for result.
	 */
	private static final int REQUEST_EDIT_SECOND_HAND = 1;

	private ListView listView;
	private View emptyView;

	/**
	 * Any broadcast for the registered actions rebuilds the whole list.
	 */
	private final BroadcastReceiver draftReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_list);
		initSlidingMenu();
		listView = (ListView) findViewById(R.id.draft_list);
		emptyView = findViewById(R.id.draft_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((Draft) parent.getItemAtPosition(position));
			}
		});
		// Both draft changes and upload status updates refresh the list.
		IntentFilter filter = new IntentFilter(DraftActivityFactory.ACTION_DRAFT_UPDATE);
		filter.addAction(DraftActivityFactory.ACTION_UPLOAD_STAT);
		registerReceiver(draftReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drafts can change while this screen is hidden, so the list is reloaded each time it
		// comes back.
		reload();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver must be unregistered before the
		// activity is destroyed.
		unregisterReceiver(draftReceiver);
		super.onDestroy();
	}

	private void reload() {
		// A fresh adapter is built from the current drafts on each reload rather than updating the
		// old one.
		List<Draft> drafts = ((ZhiyueApplication) getApplication()).getDraftManager().getDraftProxies();
		// The two-line system row is used; ArrayAdapter fills text1 first, and getView then
		// overwrites both lines.
		listView.setAdapter(new ArrayAdapter<Draft>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				drafts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Draft draft = getItem(position);
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				TextView text = (TextView) view.findViewById(android.R.id.text2);
				// A blank draft name is shown as "草稿", followed by the friendly post time.
				String name = StringUtils.isNotBlank(draft.name()) ? draft.name() : "草稿";
				title.setText(name + "  " + DateUtils.friendDate(draft.getPost_time()));
				// A stored reason marks a failed upload and is shown in red in place of the post
				// text.
				if (StringUtils.isNotBlank(draft.getReason())) {
					text.setText("上传失败：" + draft.getReason());
					text.setTextColor(Color.RED);
				} else {
					text.setText(draft.viewPostText());
					text.setTextColor(Color.GRAY);
				}
				return view;
			}
		});
		// Exactly one of the list and the empty view is visible.
		boolean empty = drafts.isEmpty();
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens a post draft in the editor it was written in; other drafts (comments) are sent again
	 * from where they were written.
	 */
	private void open(Draft draft) {
		try {
			// Second-hand drafts are tested before TougaoDraft, so a draft that matches both goes
			// to the second-hand editor with a request code.
			if (draft instanceof SecondHandTougaoDraft) {
				PublishActivityFactory.startSecondHandDraft(this, (SecondHandTougaoDraft) draft,
						REQUEST_EDIT_SECOND_HAND);
			} else if (draft instanceof TougaoDraft) {
				PublishActivityFactory.startTougaoAutoDraft(this, (TougaoDraft) draft);
			} else if (draft instanceof ArticleDraft) {
				PublishActivityFactory.startArticleDraft(this, (ArticleDraft) draft);
			} else {
				// Any other draft type only shows this notice; nothing is opened.
				notice("该草稿不能在这里编辑");
			}
		} catch (JsonFormaterException e) {
			notice(R.string.error_unknown);
		}
	}
}
