package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The draft box: a draft saved is there after a restart with what was written and why its upload
 * failed; a draft reopened from the box (the editor gets it as JSON, so as a new object with the same
 * post_time) and saved or sent again is the same draft: it is not doubled, and once sent it leaves the box.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {

	ZhiyueApplication app = ZhiyueApplication.getApplication();

	/**
	 * A fresh manager reads only what was saved, as after a restart.
	 */
	DraftManager restart() {
		return new DraftManager(app, app.getSystemManager(), app.getZhiyueModel());
	}

	/**
	 * Goes through JSON as the editor does, so the copy is a new object with the same post_time.
	 * The box must match drafts by post_time, not by reference.
	 */
	static TougaoDraft reopen(Draft draft) throws Exception {
		return new MetaParser(new JsonParser()).toTougaoDraft(JsonWriter.writeValue(draft));
	}

	@Test
	public void draftSurvivesRestartAndIsOneDraftUntilSent() throws Exception {
		DraftManager box = app.getDraftManager();
		TougaoDraft written = new TougaoDraft(1700000000000L, "周末去哪儿", UploadStat.UN_PROCESS, "1002", "", null);
		box.addDraft(written);
		box.save();

		TougaoDraft sending = reopen(written);
		// Adding the reopened copy must replace the saved draft: the size stays 1.
		box.addDraft(sending);
		sending.setReason("网络错误");
		box.resolveDraft(sending, UploadStat.UPLOAD_FAILED);
		assertEquals(1, box.getDraftProxies().size());
		assertEquals(1, box.getFailed());

		box = restart();
		List<Draft> kept = box.getDraftProxies();
		assertEquals(1, kept.size());
		TougaoDraft back = (TougaoDraft) kept.get(0);
		assertEquals("周末去哪儿", back.getPostText());
		assertEquals("1002", back.getTarget());
		assertEquals("网络错误", back.getReason());
		assertEquals(1, box.getFailed());

		// Reopened again after the restart, it must still match the saved draft.
		TougaoDraft resent = reopen(back);
		box.addDraft(resent);
		box.resolveDraft(resent, UploadStat.UPLOAD_SUCCESS);
		assertTrue(box.getDraftProxies().isEmpty());
		// The success also reaches what is saved, not only the box in memory.
		assertTrue(restart().getDraftProxies().isEmpty());
	}
}
