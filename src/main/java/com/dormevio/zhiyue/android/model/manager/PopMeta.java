package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.service.NoticeType;

import io.rong.imlib.model.Conversation;

/**
 * What an in-app pop banner shows and opens: a chat message (from the chat service) or a push
 * such as a comment reply.
 */
public class PopMeta {

	/**
	 * The empty constructor leaves every field null and isFromRongyun false. The sender fills in
	 * the group of fields below that fits the pop.
	 */
	public boolean isFromRongyun;
	public NoticeType noticeType;
	public String msgType;
	public String content;

	// 聊天消息
	public Conversation.ConversationType chattingType;
	public String name;
	public String taskId;

	// 评论回复
	public String articleId;
	public String floor;

	public PopMeta() {
	}
}
