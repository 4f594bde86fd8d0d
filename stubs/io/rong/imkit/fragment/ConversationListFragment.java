// Stand-in for the RongCloud chat UI kit's conversation list (io.rong.imkit.fragment.ConversationListFragment):
// setUri (rong://<package>/conversationlist?private=false&group=false..) names the conversation types to list; it
// shows the signed-in user's conversations of those types, newest first, with unread counts, opens one when tapped,
// and refreshes when a message arrives.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

	private Conversation.ConversationType[] types;
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private ArrayAdapter<String> adapter;

	private final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
		@Override
		public boolean onReceived(Message message, int left) {
			load();
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(inflater.getContext());
		ListView list = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		TextView empty = new TextView(inflater.getContext());
		empty.setText("暂无会话");
		list.setEmptyView(empty);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = conversations.get(position);
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(),
						c.getConversationTitle());
			}
		});
		root.addView(list);
		root.addView(empty);
		load();
		return root;
	}

	public void setUri(Uri uri) {
		List<Conversation.ConversationType> wanted = new ArrayList<Conversation.ConversationType>();
		for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
			if (uri.getQueryParameter(t.getName()) != null) {
				wanted.add(t);
			}
		}
		types = wanted.toArray(new Conversation.ConversationType[wanted.size()]);
		load();
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.addOnReceiveMessageListener(receiver);
		load();
	}

	@Override
	public void onPause() {
		RongIMClient.removeOnReceiveMessageListener(receiver);
		super.onPause();
	}

	private void load() {
		if (types == null || adapter == null) {
			return;
		}
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> list) {
				conversations.clear();
				conversations.addAll(list);
				adapter.clear();
				for (Conversation c : list) {
					StringBuilder line = new StringBuilder(c.getConversationTitle());
					if (c.getUnreadMessageCount() > 0) {
						line.append(" (").append(c.getUnreadMessageCount()).append(')');
					}
					if (c.getLatestMessage() != null) {
						line.append('\n').append(c.getLatestMessage().getContent());
					}
					adapter.add(line.toString());
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				conversations.clear();
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}, types);
	}
}
