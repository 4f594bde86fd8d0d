/*
 * Sends usage statistics through the application's ZhiyueModel. Most collect and trace methods
 * build their payload string on the calling thread, then pass a Sender to sendInBackground, which
 * runs it on an AsyncTask and only logs failures. Article and clip views go straight through their
 * committer classes instead. The registration trace keeps one shared entry stamp: entry stamps
 * replace it, and every later action is sent with it attached.
 */
package com.dormevio.zhiyue.android.utils;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据的提交：文章/栏目浏览、商品入口、支付、推送、注册流程、二级功能使用。都在后台发送，失败只记日志
 */
public class StatisticalUtil {

	private static final String TAG = "StatisticalUtil";

	/**
	 * 二级功能所在的模块
	 */
	public enum TraceOpL2Group {
		GRAB
	}

	/**
	 * 二级功能
	 */
	public enum TraceOpL2GroupFunc {
		NEW, CONTACT, WITHDRAW
	}

	static final String OP_GOODS = "goods";
	static final String OP_L2 = "l2";

	/**
	 * 注册流程当前的入口，提交动作时一并发送
	 */
	private static DataStatistics.TraceActionStamp currentEntry;

	/**
	 * Returns null when the application instance or its model is not available; each of the three
	 * callers checks for this and skips the submission.
	 */
	private static ZhiyueModel model() {
		ZhiyueApplication application = ZhiyueApplication.getApplication();
		return application != null ? application.getZhiyueModel() : null;
	}

	/**
	 * One deferred submission; the model is handed in so the payload code does not look it up
	 * again on the worker thread.
	 */
	private interface Sender {
		void send(ZhiyueModel model) throws Exception;
	}

	/**
	 * The model is fetched on the calling thread before the task is created; when it is null the
	 * event is only logged and nothing is queued. Any exception from send is caught inside
	 * doInBackground, so a failed statistic never reaches the caller; what only labels the log
	 * lines.
	 */
	private static void sendInBackground(final String what, final Sender sender) {
		final ZhiyueModel model = model();
		if (model == null) {
			Log.d(TAG, "no model, dropped " + what);
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					sender.send(model);
				} catch (Exception e) {
					Log.d(TAG, what + " failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Runs the committer on the caller's thread rather than through sendInBackground, and does
	 * nothing when no model is available.
	 */
	public static void articleViewCommit(ViewArticleCommiter.ViewArticleStamp stamp) {
		ZhiyueModel model = model();
		if (model != null) {
			new ViewArticleCommiter(model).commit(stamp);
		}
	}

	public static void clipViewCommit(ViewClipCommiter.ViewClipStamp stamp) {
		ZhiyueModel model = model();
		if (model != null) {
			new ViewClipCommiter(model).commit(stamp);
		}
	}

	/**
	 * 进入商品详情的入口
	 */
	public static void collectGoodsEntrance(String type, String serialNum, String entranceId, String goodId,
			String actionId) {
		collectGoodsEntrance(type, serialNum, entranceId, goodId, actionId, null);
	}

	public static void collectGoodsEntrance(final String type, String serialNum, String entranceId, String goodId,
			String actionId, String extra) {
		// The operation name becomes OP_GOODS, "_" and the type, e.g. type "detail" gives
		// "goods_detail"; null fields such as the default extra are left out of the data by
		// json().
		final String data = json("serial", serialNum, "entrance", entranceId, "goods", goodId, "action", actionId,
				"extra", extra);
		sendInBackground("goods entrance", new Sender() {
			@Override
			public void send(ZhiyueModel model) throws Exception {
				model.traceOp(OP_GOODS + "_" + type, data);
			}
		});
	}

	/**
	 * 支付结果
	 */
	public static void collectPayLog(final String type, String code, String message, String goodId) {
		final String data = json("code", code, "msg", message, "goods", goodId);
		sendInBackground("pay log", new Sender() {
			@Override
			public void send(ZhiyueModel model) throws Exception {
				model.collectPayLog(type, data);
			}
		});
	}

	/**
	 * 推送文章的到达和点开
	 */
	public static void collectPushArticle(String cat, final String type, String articleId) {
		final String data = json("cat", cat, "id", articleId);
		sendInBackground("push log", new Sender() {
			@Override
			public void send(ZhiyueModel model) throws Exception {
				model.collectPushLog(type, data);
			}
		});
	}

	public static void traceOpL2(final TraceOpL2Group group, final TraceOpL2GroupFunc func) {
		sendInBackground("op l2", new Sender() {
			@Override
			public void send(ZhiyueModel model) throws Exception {
				// Both enum names are lower-cased and joined with "_", so GRAB with WITHDRAW sends
				// "grab_withdraw" under the l2 operation.
				model.traceOp(OP_L2, group.name().toLowerCase() + "_" + func.name().toLowerCase());
			}
		});
	}

	/**
	 * 记下注册流程的入口（或方式），之后的动作都带上它
	 */
	public static synchronized void traceActionUpdata(DataStatistics.TraceActionStamp stamp) {
		// A null stamp is ignored, so the previous entry stays in place.
		if (stamp != null) {
			currentEntry = stamp;
		}
	}

	/**
	 * 提交注册流程中的一个动作（入口类的stamp只更新入口）
	 */
	public static void traceActionCommit(DataStatistics.TraceActionStamp stamp) {
		if (stamp == null) {
			return;
		}
		// Entry stamps are never sent themselves; they only replace currentEntry so that later
		// actions carry them.
		if (stamp.isEntry()) {
			traceActionUpdata(stamp);
			return;
		}
		final String data;
		try {
			JSONObject json = new JSONObject();
			DataStatistics.TraceActionStamp entry;
			// Reads the entry under the same class lock that traceActionUpdata takes, then builds
			// the JSON outside the lock.
			synchronized (StatisticalUtil.class) {
				entry = currentEntry;
			}
			// Before any entry has been recorded, the action is sent without an "entry" field.
			if (entry != null) {
				json.put("entry", entry.toJson());
			}
			json.put("action", stamp.toJson());
			// Whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
			json.put("time", System.currentTimeMillis() / 1000);
			data = json.toString();
		} catch (JSONException e) {
			Log.e(TAG, e);
			return;
		}
		sendInBackground("trace action", new Sender() {
			@Override
			public void send(ZhiyueModel model) throws Exception {
				model.traceAction(data);
			}
		});
	}

	/**
	 * Takes alternating keys and values. A pair whose value is null is skipped, and a trailing key
	 * with no value is ignored because the loop needs i + 1 in range, so ("a","1","b",null,"c")
	 * yields {"a":"1"}. On a JSONException the pairs put so far are still returned.
	 */
	private static String json(String... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (keyValues[i + 1] != null) {
					json.put(keyValues[i], keyValues[i + 1]);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e);
		}
		return json.toString();
	}
}
