/*
 * Accumulates contribution pages into one list of ContribItem: each append merges one server page,
 * resolving every record's creator details from the page's users, and records the newest paging
 * cursor and counts. noMore then reads that cursor to tell whether another page exists. The parser
 * field is transient and is not kept when the list is serialized.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 已取到的投稿列表
 */
public class ContribList extends ArrayList<ContribItem> {

	MyFeedback counts;
	String next;
	transient HtmlParserImpl htmlParser;

	public ContribList() {
	}

	public ContribList(ContribWithUserBvo contribs, HtmlParserImpl htmlParser, int maxImageWidth) {
		this.htmlParser = htmlParser;
		append(contribs);
	}

	/**
	 * 加上下一页，返回加上的条数
	 */
	public int append(ContribWithUserBvo contribs) {
		// A null page adds nothing, leaves next and counts untouched and returns 0.
		if (contribs == null)
			return 0;
		int oldSize = size();
		// counts is replaced only when the page carries them, but next is overwritten every time,
		// even with null, which makes noMore true.
		if (contribs.getCounts() != null)
			this.counts = contribs.getCounts();
		this.next = contribs.getNext();
		// Indexes the page's users by id so each record's creator is found in one lookup; a
		// repeated id keeps the later user.
		Map<String, VoUserMe> users = new HashMap<String, VoUserMe>();
		if (contribs.getUsers() != null) {
			for (VoUserMe user : contribs.getUsers()) {
				users.put(user.getUserId(), user);
			}
		}
		if (contribs.getItems() != null) {
			for (ContribBvo contrib : contribs.getItems()) {
				// A user embedded in the record wins over the page's list; with neither, the name
				// comes from the record's own createrName, level is 0 and avatar null.
				VoUserMe user = contrib.getUser() != null ? contrib.getUser() : users.get(contrib.getCreater());
				String name = user != null ? user.getName() : contrib.getCreaterName();
				int level = user != null ? user.getLevel() : 0;
				String avatar = user != null ? user.getAvatar() : null;
				// blocked and pin are passed as 0, so both come from the server record.
				add(ContribItem.build(contrib, htmlParser, name, level, avatar, 0, 0));
			}
		}
		// Returns only the newly added count; a list of 20 appending a page of 10 returns 10.
		return size() - oldSize;
	}

	/**
	 * next 为空或 -1 时没有更多
	 */
	public boolean noMore() {
		return StringUtils.isBlank(next) || "-1".equals(next);
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
