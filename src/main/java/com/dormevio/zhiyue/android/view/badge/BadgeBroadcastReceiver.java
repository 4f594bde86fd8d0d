package com.dormevio.zhiyue.android.view.badge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's badge counts and the views that show them. Counts arrive as broadcasts from
 * BadgeBroadcast; views are registered by BadgeRegister. A badge without an id also shows the
 * counts of its children in the BadgeTypeTree that were sent with propagate set.
 */
public class BadgeBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_BADGE = "com.dormevio.zhiyue.android.action.BADGE";
	public static final String ACTION_BADGE_RESET = "com.dormevio.zhiyue.android.action.BADGE_RESET";

	static final String EXTRA_TYPE = "badge_type";
	static final String EXTRA_ID = "badge_id";
	static final String EXTRA_ACTION = "badge_action";
	static final String EXTRA_COUNT = "badge_count";
	static final String EXTRA_PROPAGATE = "badge_propagate";

	/**
	 * Something that shows a count.
	 */
	public interface Badge {
		void setCount(int count);
	}

	private static class Entry {
		final BadgeType type;
		final String id;
		int count;
		boolean propagate;

		Entry(BadgeType type, String id) {
			this.type = type;
			this.id = id;
		}
	}

	private static class Registration {
		final BadgeType type;
		final String id;
		final WeakReference<View> anchor;
		final int position;
		final Badge badge;

		Registration(BadgeType type, String id, View anchor, int position, Badge badge) {
			this.type = type;
			this.id = id;
			this.anchor = new WeakReference<View>(anchor);
			this.position = position;
			this.badge = badge;
		}
	}

	private final Map<String, Entry> counts = new HashMap<String, Entry>();
	private final List<Registration> registrations = new ArrayList<Registration>();
	private Context context;

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(ACTION_BADGE);
		filter.addAction(ACTION_BADGE_RESET);
		return filter;
	}

	private static String key(BadgeType type, String id) {
		return type.name() + "|" + (id == null ? "" : id);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		if (ACTION_BADGE_RESET.equals(intent.getAction())) {
			counts.clear();
		} else if (ACTION_BADGE.equals(intent.getAction())) {
			String typeName = intent.getStringExtra(EXTRA_TYPE);
			String actionName = intent.getStringExtra(EXTRA_ACTION);
			if (typeName == null || actionName == null) {
				return;
			}
			BadgeType type = BadgeType.valueOf(typeName);
			String id = intent.getStringExtra(EXTRA_ID);
			String key = key(type, id);
			Entry entry = counts.get(key);
			if (entry == null) {
				entry = new Entry(type, id == null ? "" : id);
				counts.put(key, entry);
			}
			int count = intent.getIntExtra(EXTRA_COUNT, 0);
			if (BadgeAction.valueOf(actionName) == BadgeAction.INCREASE) {
				entry.count += count;
			} else {
				entry.count = count;
			}
			entry.propagate = intent.getBooleanExtra(EXTRA_PROPAGATE, false);
		} else {
			return;
		}
		refreshAll();
	}

	/**
	 * Shows the current count at once, and every later change. A view (or a grid cell: a view and
	 * a position) holds one badge; registering it again replaces the old one.
	 */
	public void register(Context context, BadgeType type, String id, View anchor, int position, Badge badge) {
		this.context = context.getApplicationContext();
		Iterator<Registration> it = registrations.iterator();
		while (it.hasNext()) {
			Registration r = it.next();
			View v = r.anchor.get();
			if (v == null || isClosed(v) || (v == anchor && r.position == position)) {
				it.remove();
			}
		}
		Registration registration = new Registration(type, id == null ? "" : id, anchor, position, badge);
		registrations.add(registration);
		badge.setCount(getCount(type, registration.id));
	}

	/**
	 * The type's own count under this id; without an id, plus its children's propagated counts.
	 */
	public int getCount(BadgeType type, String id) {
		Entry entry = counts.get(key(type, id));
		int count = entry == null ? 0 : entry.count;
		if (id == null || id.length() == 0) {
			BadgeTypeTree tree = getTree();
			if (tree != null) {
				for (Entry child : counts.values()) {
					if (child.propagate && child.type != type && tree.getParent(child.type) == type) {
						count += child.id.length() == 0 ? getCount(child.type, "") : child.count;
					}
				}
			}
		}
		return count;
	}

	private BadgeTypeTree getTree() {
		if (context instanceof ZhiyueApplication) {
			return ((ZhiyueApplication) context).getBadgeTypeTree();
		}
		return null;
	}

	/**
	 * The badge holds its view, so the weak anchor clears only once the registration is dropped:
	 * a view on a screen that is closing is dropped here.
	 */
	private static boolean isClosed(View view) {
		return view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing();
	}

	private void refreshAll() {
		Iterator<Registration> it = registrations.iterator();
		List<Registration> alive = new ArrayList<Registration>();
		while (it.hasNext()) {
			Registration r = it.next();
			View v = r.anchor.get();
			if (v == null || isClosed(v)) {
				it.remove();
			} else {
				alive.add(r);
			}
		}
		for (Registration r : alive) {
			r.badge.setCount(getCount(r.type, r.id));
		}
	}
}
