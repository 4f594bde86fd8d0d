package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Whether the user likes (follows) each shop, as last asked or changed; the server is asked only
 * for shops not known yet.
 */
public class OrderStatusManager {

	/**
	 * The server's status value of a liked shop.
	 */
	static final String LIKED = "1";

	public static class Status {
		final boolean liked;

		public Status(boolean liked) {
			this.liked = liked;
		}

		public boolean isLiked() {
			return liked;
		}
	}

	final ZhiyueApi api;
	final Map<String, Status> statuses = new HashMap<String, Status>();

	public OrderStatusManager(ZhiyueApi api) {
		this.api = api;
	}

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
		Map<String, String> result = api.orderStatus(ids);
		if (result != null) {
			synchronized (this) {
				for (String id : ids) {
					statuses.put(id, new Status(LIKED.equals(result.get(id))));
				}
			}
		}
		return result;
	}

	public synchronized void set(String id, boolean liked) {
		statuses.put(id, new Status(liked));
	}

	public synchronized void clear() {
		statuses.clear();
	}
}
