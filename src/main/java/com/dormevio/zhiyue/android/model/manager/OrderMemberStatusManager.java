package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Whether the user is a member of each shop, as last asked or changed; the server is asked only
 * for shops not known yet.
 */
public class OrderMemberStatusManager {

	/**
	 * The server's status value of a joined shop.
	 */
	static final String JOINED = "1";

	public static class Status {
		final boolean joined;

		public Status(boolean joined) {
			this.joined = joined;
		}

		public boolean isJoined() {
			return joined;
		}
	}

	final ZhiyueApi api;
	final Map<String, Status> statuses = new HashMap<String, Status>();

	public OrderMemberStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * A known status is returned without a server call. Otherwise the server is asked for this id
	 * alone. When it answers null, nothing is kept and null is returned.
	 */
	public Status get(String id) throws HttpException, DataParserException {
		synchronized (this) {
			Status status = statuses.get(id);
			if (status != null) {
				return status;
			}
		}
		List<String> ids = new ArrayList<String>(1);
		ids.add(id);
		query(ids);
		synchronized (this) {
			return statuses.get(id);
		}
	}

	/**
	 * Asks the server for the shops' status and keeps it; returns the server's answer.
	 */
	public Map<String, String> query(List<String> ids) throws HttpException, DataParserException {
		Map<String, String> result = api.orderMemberStatus(ids);
		if (result != null) {
			synchronized (this) {
				for (String id : ids) {
					// An id absent from the answer, or with any value but JOINED, is kept as not
					// joined and not asked again until clear.
					statuses.put(id, new Status(JOINED.equals(result.get(id))));
				}
			}
		}
		return result;
	}

	/**
	 * For a change the user made; the server is not asked.
	 */
	public synchronized void set(String id, boolean joined) {
		statuses.put(id, new Status(joined));
	}

	public synchronized void clear() {
		statuses.clear();
	}
}
