/*
 * Holds one message tied to a contribution: an id, an int type, a long time, the user involved,
 * and the related post and comment, each read and replaced through plain getters and setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ContribMessageBvo implements Serializable {

	String id;
	/**
	 * type is an int code that this class does not check; setType accepts any int.
	 */
	int type;
	long time;
	VoUserMe user;
	/**
	 * post and comment can both be set, and nothing here requires either one to be non-null.
	 */
	ContribBvo post;
	CommentBvo comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public ContribBvo getPost() {
		return post;
	}

	public void setPost(ContribBvo post) {
		this.post = post;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public void setComment(CommentBvo comment) {
		this.comment = comment;
	}
}
