// Stand-in for the RongCloud chat UI kit's chat screen (io.rong.imkit.fragment.ConversationFragment): setUri names
// the conversation (rong://<package>/conversation/<type>?targetId=..); it lists the conversation's messages, marks
// them read, sends what is typed, and refreshes when a message arrives.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {

	private static final int HISTORY = 100;

	private Conversation.ConversationType type;
	private String targetId;
	private ArrayAdapter<String> adapter;
	private EditText input;

	private final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
		@Override
		public boolean onReceived(Message message, int left) {
			if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
				// read at once: the conversation is on screen
				RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
				load();
			}
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(inflater.getContext());
		input = new EditText(inflater.getContext());
		input.setHint("输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(inflater.getContext());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		load();
		return root;
	}

	public void setUri(Uri uri) {
		type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		targetId = uri.getQueryParameter("targetId");
		RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
		load();
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.addOnReceiveMessageListener(receiver);
		if (type != null) {
			RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
		}
		load();
	}

	@Override
	public void onPause() {
		RongIMClient.removeOnReceiveMessageListener(receiver);
		super.onPause();
	}

	private void load() {
		if (type == null || adapter == null) {
			return;
		}
		RongIMClient.getInstance().getHistoryMessages(type, targetId, HISTORY,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						String me = RongIMClient.getInstance().getCurrentUserId();
						adapter.clear();
						for (Message m : messages) {
							String who = m.getSenderUserId() != null && m.getSenderUserId().equals(me) ? "我"
									: m.getSenderUserId();
							adapter.add(who + ": " + m.getContent());
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						adapter.clear();
						adapter.add(errorCode.getMessage());
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void send() {
		if (type == null) {
			return;
		}
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		RongIMClient.getInstance().sendMessage(type, targetId, text, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				input.setText("");
				load();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				adapter.add(errorCode.getMessage());
				adapter.notifyDataSetChanged();
			}
		});
	}
}
