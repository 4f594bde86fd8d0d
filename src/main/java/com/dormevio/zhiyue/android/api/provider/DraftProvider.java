package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

/**
 * The unsent drafts of each draft type, as one JSON list per type. They live with the app's own
 * files, so clearing the cache does not lose them.
 */
public class DraftProvider {

	private final ContentStorage storage;

	public DraftProvider(SystemManagers systemManagers) {
		// Persistent, so clearing the cache keeps the drafts.
		this.storage = new ContentStorage(systemManagers, "drafts", true);
	}

	static String key(DraftType draftType) {
		// The key uses the enum's name, so renaming a DraftType strands its drafts.
		return "draft-" + draftType;
	}

	/**
	 * Returns an empty JSON list when no draft of the type was stored yet.
	 */
	public String getDraftHistory(DraftType draftType) throws IOException {
		String json = storage.read(key(draftType));
		return json == null ? "[]" : json;
	}

	public void storeDraft(String json, DraftType draftType) throws IOException {
		// A null json removes the entry; after that, getDraftHistory gives "[]".
		storage.store(key(draftType), json);
	}
}
