package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the contribution message screen: each comment message on its own, and the likes of
 * one post gathered into one ContribLikeMessage, in the order the first of them came.
 */
public class ContribMessageList {
	private final List<Object> items;

	private ContribMessageList(List<Object> items) {
		this.items = items;
	}

	/**
	 * A message carrying a comment is a comment message; one without is a like.
	 */
	public static ContribMessageList make(List<ContribMessageBvo> messages) {
		List<Object> items = new ArrayList<Object>();
		Map<String, ContribLikeMessage> likes = new LinkedHashMap<String, ContribLikeMessage>();
		if (messages != null) {
			for (ContribMessageBvo message : messages) {
				// A message with no post cannot be grouped, so it stays a row of its own even
				// without a comment.
				if (message.getComment() != null || message.getPost() == null) {
					items.add(message);
					continue;
				}
				String postId = message.getPost().getId();
				// Blank post ids are never merged: each such like gets its own row.
				ContribLikeMessage like = StringUtils.isBlank(postId) ? null : likes.get(postId);
				if (like == null) {
					like = new ContribLikeMessage(message.getPost(), message.getTime());
					if (StringUtils.isNotBlank(postId))
						likes.put(postId, like);
					// The row sits where the post's first like appears. Later likes only add users
					// to it.
					items.add(like);
				}
				like.addUser(message.getUser());
			}
		}
		return new ContribMessageList(items);
	}

	public int size() {
		return items.size();
	}

	/**
	 * A ContribMessageBvo (comment message) or a ContribLikeMessage.
	 */
	public Object get(int index) {
		return items.get(index);
	}
}
