package com.dormevio.zhiyue.android.service.draft;

import android.content.Context;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The draft box: every draft the user saved or whose upload did not go through, newest first.
 * The drafts are read from the model's draft store on first use and written back, one list per
 * draft type, by saveDrafts. A draft whose upload failed carries the reason, which is how it is
 * counted as failed, also after a restart.
 */
public class DraftManager {

	final Context context;
	final SystemManagers systemManagers;
	final ZhiyueModel zhiyueModel;

	List<Draft> drafts;
	/**
	 * Keyed by object, not by same(): a reopened copy of a draft that is uploading is not seen as
	 * uploading.
	 */
	final Map<Draft, UploadStat> uploading = new IdentityHashMap<Draft, UploadStat>();

	public DraftManager(Context context, SystemManagers systemManagers, ZhiyueModel zhiyueModel) {
		this.context = context;
		this.systemManagers = systemManagers;
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Loads once, one draft type after another; callers hold the lock.
	 */
	private List<Draft> grabDrafts() {
		if (drafts == null) {
			drafts = new ArrayList<Draft>();
			for (DraftType type : DraftType.values()) {
				drafts.addAll(zhiyueModel.getDraftHistory(type));
			}
		}
		return drafts;
	}

	/**
	 * A draft reopened from the box comes back from its JSON as a new object; its post_time is its
	 * number.
	 */
	static boolean same(Draft a, Draft b) {
		// Two drafts are the same when they are one object, or share a class and an equal
		// post_time.
		return a == b || (a.getClass() == b.getClass() && a.getPost_time() == b.getPost_time());
	}

	/**
	 * Puts the draft first in the box; a draft already there is moved, not copied.
	 */
	public synchronized void addDraft(Draft draft) {
		if (draft == null) {
			return;
		}
		List<Draft> list = grabDrafts();
		// Walks backwards so removals skip nothing; every matching copy is removed, duplicates
		// included.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (same(list.get(i), draft)) {
				list.remove(i);
			}
		}
		list.add(0, draft);
	}

	/**
	 * Records how the draft's upload ended: an uploaded draft leaves the box, any other stays
	 * (with its reason when it failed). The box is written back either way.
	 */
	public void resolveDraft(Draft draft, UploadStat stat) {
		synchronized (this) {
			// Uploading only marks the draft; nothing is written.
			if (stat == UploadStat.UPLOADING) {
				uploading.put(draft, stat);
				return;
			}
			uploading.remove(draft);
			if (stat == UploadStat.UPLOAD_SUCCESS) {
				List<Draft> list = grabDrafts();
				for (int i = list.size() - 1; i >= 0; i--) {
					if (same(list.get(i), draft)) {
						list.remove(i);
					}
				}
			}
		}
		// Written outside the lock so store writes do not block other callers.
		saveDrafts();
	}

	/**
	 * How many drafts failed to upload and are not being uploaded again right now.
	 */
	public synchronized int getFailed() {
		int failed = 0;
		for (Draft draft : grabDrafts()) {
			// An uploading draft is not counted, even with a reason left from an earlier failure.
			if (StringUtils.isNotBlank(draft.getReason()) && !uploading.containsKey(draft)) {
				failed++;
			}
		}
		return failed;
	}

	/**
	 * Writes the box back, one list per draft type. Draft lists that cannot be written keep the
	 * stored copy of before.
	 */
	public void saveDrafts() {
		// Every type gets a list, even an empty one, so a type whose last draft left is stored
		// empty.
		Map<DraftType, List<Draft>> byType = new IdentityHashMap<DraftType, List<Draft>>();
		synchronized (this) {
			for (DraftType type : DraftType.values()) {
				byType.put(type, new ArrayList<Draft>());
			}
			for (Draft draft : grabDrafts()) {
				DraftType type = DraftTypeFactory.getType(draft);
				// Drafts with no known type are not written back.
				if (type != null) {
					byType.get(type).add(draft);
				}
			}
		}
		// The store is written after the lock is released, from the snapshot taken under it.
		for (Map.Entry<DraftType, List<Draft>> entry : byType.entrySet()) {
			zhiyueModel.storeDraft(entry.getValue(), entry.getKey());
		}
	}

	public void save() {
		saveDrafts();
	}

	public void updateDraftToFile() {
		saveDrafts();
	}

	public void commitNow() {
		saveDrafts();
	}

	/**
	 * Writes the box back and returns its drafts, newest first.
	 */
	public List<Draft> getDraftProxies() {
		saveDrafts();
		synchronized (this) {
			// A copy, so later changes to the box do not show in it and callers cannot change the
			// box through it.
			return Collections.unmodifiableList(new ArrayList<Draft>(grabDrafts()));
		}
	}
}
