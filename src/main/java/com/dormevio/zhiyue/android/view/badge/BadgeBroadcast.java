/*
 * Turns badge changes into broadcasts for BadgeBroadcastReceiver: each ACTION_BADGE intent carries
 * the type name, an optional id, the action name, the count and the propagate flag, and the
 * receiver keeps one count per type and id. The column helpers send 1 or 0 from
 * AppCountsManager.isClipModified, so a column shows a mark rather than a number. The clear and
 * set helpers first write the change to AppCountsManager under the current user id, then broadcast
 * SET with propagate on. resetAll sends ACTION_BADGE_RESET, which empties every count in the
 * receiver.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;

import java.util.List;

/**
 * Sends badge counts to the BadgeBroadcastReceiver. propagate: the count also shows on the
 * badge's parents in the BadgeTypeTree. The clear* and set* helpers also store the change in the
 * user's app counts.
 */
public class BadgeBroadcast {

	public static void broadcast(Context context, BadgeAction action, int count, BadgeType type, boolean propagate) {
		broadcast(context, action, count, type, null, propagate);
	}

	/**
	 * Type and action travel as enum names and the receiver reads them back with valueOf, so both
	 * must be non-null here and the names must match on both sides.
	 */
	public static void broadcast(Context context, BadgeAction action, int count, BadgeType type, String id,
			boolean propagate) {
		Intent intent = new Intent(BadgeBroadcastReceiver.ACTION_BADGE);
		intent.putExtra(BadgeBroadcastReceiver.EXTRA_TYPE, type.name());
		// A null id is stored by the receiver under the empty id, which is the type-wide badge;
		// with propagate on, a child's entry is added to its parent type's id-less badge.
		intent.putExtra(BadgeBroadcastReceiver.EXTRA_ID, id);
		intent.putExtra(BadgeBroadcastReceiver.EXTRA_ACTION, action.name());
		intent.putExtra(BadgeBroadcastReceiver.EXTRA_COUNT, count);
		intent.putExtra(BadgeBroadcastReceiver.EXTRA_PROPAGATE, propagate);
		context.sendBroadcast(intent);
	}

	/**
	 * All counts to zero; the new-message checker then sends the current ones.
	 */
	public static void resetAll(Context context) {
		context.sendBroadcast(new Intent(BadgeBroadcastReceiver.ACTION_BADGE_RESET));
	}

	private static ZhiyueModel getModel(Context context) {
		return ((ZhiyueApplication) context.getApplicationContext()).getZhiyueModel();
	}

	/* user centre */

	public static void broadcastUserCenterMessage(Context context, UserMessageCount user, boolean propagate) {
		if (user == null) {
			return;
		}
		// One badge shows messages and comments together: 3 messages and 2 comments give 5; getMsg
		// goes to a separate badge.
		broadcast(context, BadgeAction.SET, user.getMessages() + user.getComments(), BadgeType.user_center_message,
				propagate);
		broadcast(context, BadgeAction.SET, user.getMsg(), BadgeType.user_center_msg, propagate);
	}

	public static void broadcastVipCenterMessage(Context context, int count, BadgeType type, boolean propagate,
			BadgeAction action) {
		broadcast(context, action, count, type, propagate);
	}

	public static void broadcastUserCenterOrders(Context context, int count, boolean propagate) {
		broadcast(context, BadgeAction.SET, count, BadgeType.user_center_orders, propagate);
	}

	public static void broadcastUserCenterServices(Context context, int count, boolean propagate) {
		broadcast(context, BadgeAction.SET, count, BadgeType.vip_center_services, propagate);
	}

	public static void broadcastUserCenterMore(Context context, int count, boolean propagate) {
		broadcast(context, BadgeAction.SET, count, BadgeType.vip_center_more, propagate);
	}

	public static void broadcastUserCenterShops(Context context, int count, boolean propagate) {
		broadcast(context, BadgeAction.SET, count, BadgeType.user_center_shops, propagate);
	}

	/**
	 * A user-centre function column (e.g. grabs, "1033"): a mark while it has new content.
	 */
	public static void broadcastVipCenterClip(Context context, String clipId, boolean propagate) {
		// A mark, not a count: a modified column sends 1 and an unchanged one sends 0.
		boolean modified = getModel(context).getAppCountsManager().isClipModified(clipId);
		broadcast(context, BadgeAction.SET, modified ? 1 : 0, BadgeType.vip_center_grabs, propagate);
	}

	public static void clearVipCenterGrab(Context context, String clipId) {
		ZhiyueModel model = getModel(context);
		// The stored state is cleared before the broadcast, so later calls to
		// broadcastVipCenterClip also send 0 for this column.
		model.getAppCountsManager().clearModifiedClip(model.getUserId(), clipId);
		broadcast(context, BadgeAction.SET, 0, BadgeType.vip_center_grabs, true);
	}

	/**
	 * The count of one order status in the user's order list.
	 */
	public static void setVipCenterOrders(Context context, int count, BadgeType type, String status) {
		broadcast(context, BadgeAction.SET, count, type, true);
	}

	public static void setUserCenterShops(Context context, int count) {
		ZhiyueModel model = getModel(context);
		// The count is stored for the current user before it is shown, so it is still there when
		// the counts are read again.
		model.getAppCountsManager().setUserCenterShops(count, model.getUserId());
		broadcast(context, BadgeAction.SET, count, BadgeType.user_center_shops, true);
	}

	public static void setUserCenterOrders(Context context, int count) {
		ZhiyueModel model = getModel(context);
		model.getAppCountsManager().setUserCenterOrders(count, model.getUserId());
		broadcast(context, BadgeAction.SET, count, BadgeType.user_center_orders, true);
	}

	/* contributions */

	public static void broadcastUserContribMessage(Context context, int count, boolean propagate) {
		broadcast(context, BadgeAction.SET, count, BadgeType.contrib, propagate);
	}

	public static void clearContribLabel(Context context) {
		ZhiyueModel model = getModel(context);
		model.getAppCountsManager().removeContriLabel(model.getUserId());
		broadcast(context, BadgeAction.SET, 0, BadgeType.contrib_lable, true);
	}

	/* columns: a mark on each column with new content */

	public static void broadcastAppClips(Context context, ClipMetaList clips, boolean propagate) {
		if (clips == null) {
			return;
		}
		AppCountsManager manager = getModel(context).getAppCountsManager();
		for (ClipMeta clip : clips) {
			// Only columns whose column type maps to clip_item, privated_clip_item or article get
			// a mark; every other column is skipped.
			BadgeType type = BadgeType.getType(clip.getColumnType());
			if (type == BadgeType.clip_item || type == BadgeType.privated_clip_item || type == BadgeType.article) {
				// Each column is sent with its own id, so the receiver keeps a separate entry per
				// column under its type.
				broadcast(context, BadgeAction.SET, manager.isClipModified(clip.getId()) ? 1 : 0, type, clip.getId(),
						propagate);
			}
		}
	}

	public static void broadcastStreetClips(Context context, ZhiyueModel model, boolean propagate) {
		ClipMetaList clips = model.getAppClips();
		if (clips == null) {
			return;
		}
		// Shop columns are always sent as clip_item, whatever their own column type is.
		broadcastClips(context, model.getAppCountsManager(), clips.getShopClips(), BadgeType.clip_item, propagate);
	}

	public static void broadcastMoreClips(Context context, ZhiyueModel model, boolean propagate) {
		AppCountsManager manager = model.getAppCountsManager();
		// The two lists go to different badge types, so select and group columns keep separate
		// marks.
		broadcastClips(context, manager, model.getSelectMoreClips(), BadgeType.select_more_item, propagate);
		broadcastClips(context, manager, model.getGroupMoreClips(), BadgeType.group_more_item, propagate);
	}

	private static void broadcastClips(Context context, AppCountsManager manager, List<ClipMeta> clips,
			BadgeType type, boolean propagate) {
		// A null list sends nothing; an empty one also sends nothing, because the loop has no
		// columns to visit.
		if (clips == null) {
			return;
		}
		for (ClipMeta clip : clips) {
			broadcast(context, BadgeAction.SET, manager.isClipModified(clip.getId()) ? 1 : 0, type, clip.getId(),
					propagate);
		}
	}

	/**
	 * The column has been read.
	 */
	public static void clearAppClip(Context context, String clipId) {
		ZhiyueModel model = getModel(context);
		// The stored modified state is cleared first, so a later broadcastAppClips sends 0 for
		// this column too.
		model.getAppCountsManager().clearModifiedClip(model.getUserId(), clipId);
		// Zeroes only the clip_item entry under this id, with propagate on so the parent's total
		// is refreshed.
		broadcast(context, BadgeAction.SET, 0, BadgeType.clip_item, clipId, true);
	}
}
