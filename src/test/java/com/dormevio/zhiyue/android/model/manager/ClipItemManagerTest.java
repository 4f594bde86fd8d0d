package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import apiserver.ApiServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4's column feed as the model loads it: the first page lists all of the column's articles (pinned
 * first, then newest), is kept and shown from the store while the server says nothing changed, and is asked
 * of the server again once the app counts mark the column changed (which then clears the mark).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipItemManagerTest {

	ApiServer server;
	ZhiyueModel model;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		server.pointJvmAtIt();
		model = ZhiyueApplication.getApplication().getZhiyueModel();
		model.login("13800000001", "123456", "user", false, true);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void storedPageIsShownUntilTheColumnIsMarkedChanged() throws Exception {
		ClipManager clips = model.getClipManager();
		ExcuteTrace trace = new ExcuteTrace();
		CardLink page = clips.getNew("1001", null, ExcuteType.LOCAL_FIRST, trace);
		assertTrue(trace.isFromRemote());
		assertEquals(Arrays.asList("5001", "5002", "5003", "5004"), page.articleIds());

		assertEquals(0, model.postArticle("今晚夜市开张", null, "1001", "新帖子", null, null, null, 0, null, null)
				.getCode());
		trace = new ExcuteTrace();
		page = clips.getNew("1001", null, ExcuteType.LOCAL_FIRST, trace);
		assertTrue(trace.isFromLocal());
		assertEquals(4, page.atomSize());

		AppCountsManager counts = model.getAppCountsManager();
		counts.resetNewAppCounts(model.getUserId(), JsonParser.getValue("{\"time\":{\"1001\":\"100\"}}", AppCounts.class));
		assertFalse(counts.isClipModified("1001"));
		counts.resetNewAppCounts(model.getUserId(), JsonParser.getValue("{\"time\":{\"1001\":\"200\"}}", AppCounts.class));
		assertTrue(counts.isClipModified("1001"));

		trace = new ExcuteTrace();
		page = clips.getNew("1001", null, ExcuteType.LOCAL_FIRST, trace);
		assertTrue(trace.isFromRemote());
		assertEquals(5, page.atomSize());
		assertEquals("新帖子", page.getAtom(1).getArticle().getTitle());
		assertFalse(counts.isClipModified("1001"));
	}
}
