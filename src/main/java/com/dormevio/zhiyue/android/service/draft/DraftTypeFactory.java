package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;

/**
 * Which draft class each draft type is stored as, and the other way round. The drafts of one type
 * are stored together as a JSON list of that class.
 */
public class DraftTypeFactory {

	private DraftTypeFactory() {
	}

	/**
	 * Returns null for a type with no draft class.
	 */
	public static Class<? extends Draft> getClazz(DraftType draftType) {
		// A null type returns here, so the switch below, which would throw on null, is never
		// reached with one.
		if (draftType == null) {
			return null;
		}
		switch (draftType) {
		case TOUGAO:
			return TougaoDraft.class;
		case SECOND_HAND:
			return SecondHandTougaoDraft.class;
		case ARTICLE:
			return ArticleDraft.class;
		case TEXT_COMMENT:
			return TextCommentDraft.class;
		case TEXT_IMAGE_COMMENT:
			return TextImageCommentDraft.class;
		case AUDIO_COMMENT:
			return AudioCommentDraft.class;
		default:
			return null;
		}
	}

	/**
	 * The type a draft is stored under: that of its own class, so a subclass is never stored as
	 * its parent. Returns null for a draft of no known class.
	 */
	public static DraftType getType(Draft draft) {
		if (draft == null) {
			return null;
		}
		// Classes are compared exactly, not by instanceof, so a subclass draft matches no type
		// unless it is listed itself. A type with no class gives null here, which never equals a
		// real draft's class.
		for (DraftType type : DraftType.values()) {
			if (draft.getClass() == getClazz(type)) {
				return type;
			}
		}
		return null;
	}
}
