/*
 * Holds one push message: a type, the ids and channel it belongs to, a task id, the message text
 * and article content. It is made only of plain getters and setters.
 */
package com.dormevio.zhiyue.android.model.meta.push;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushVO implements Serializable {

	/**
	 * No mapping from type values to the kind of id held in aid is defined here.
	 */
	int type;
	long pid; // 应用id
	String ct; // 推送渠道
	long aid; // 文章、订单或商品id
	long qmid;
	/**
	 * Kept as a String, unlike the numeric ids above.
	 */
	String taskid;
	String msg;
	String articleContent;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getQmid() {
		return qmid;
	}

	public void setQmid(long qmid) {
		this.qmid = qmid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}
}
