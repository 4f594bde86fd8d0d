package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "new" marks of the columns (the column badges, BadgeBroadcast): a column whose update time in the
 * app counts differs from the counts before is marked, per user, and the mark outlives a restart until the
 * column is read; when new marks come, a column the counts no longer name loses its mark.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCountsManagerTest {

	static AppCounts counts(String time) throws Exception {
		return JsonParser.getValue("{\"time\":" + time + "}", AppCounts.class);
	}

	@Test
	public void columnMarksFollowTheCountsAndOutliveARestart() throws Exception {
		ZhiyueApplication app = ZhiyueApplication.getApplication();
		// No api is given; the counts are passed in directly.
		AppCountsManager manager = new AppCountsManager(null, app.getUserSettings());
		// The first counts only set the baseline, so nothing is marked yet.
		manager.resetNewAppCounts("10001", counts("{\"1001\":\"1\",\"1002\":\"1\",\"1003\":\"1\"}"));
		manager.resetNewAppCounts("10001", counts("{\"1001\":\"2\",\"1002\":\"2\",\"1003\":\"1\",\"1004\":\"1\"}"));
		// 1001 went from 1 to 2 and 1004 is new, so both are marked; 1003 is unchanged.
		assertTrue(manager.isClipModified("1001"));
		assertTrue(manager.isClipModified("1004"));
		assertFalse(manager.isClipModified("1003"));
		// Reading 1001 clears its mark, including the stored one.
		manager.clearModifiedClip("10001", "1001");

		// a restart reads the marks back; the counts are the api's only use here
		AppCountsManager restarted = new AppCountsManager(null, app.getUserSettings());
		// A new manager reads this user's marks back from the user settings.
		restarted.reset("10001");
		assertFalse(restarted.isClipModified("1001"));
		assertTrue(restarted.isClipModified("1002"));

		// 1003 changed and is marked, 1004 keeps its earlier mark, and 1002 is no longer named, so
		// it loses its mark.
		restarted.resetNewAppCounts("10001", counts("{\"1001\":\"2\",\"1003\":\"2\",\"1004\":\"1\"}"));
		assertTrue(restarted.isClipModified("1003"));
		assertTrue(restarted.isClipModified("1004"));
		assertFalse(restarted.isClipModified("1002"));

		// Marks are per user; 10002 has none.
		restarted.reset("10002");
		assertFalse(restarted.isClipModified("1004"));
	}
}
