/*
 * Each test starts the local ApiServer, points the JVM at it and signs a user in through the
 * application's shared ZhiyueModel. It then calls ClipManager.getNew with LOCAL_FIRST and reads a
 * fresh ExcuteTrace to learn whether each page came from the store or the server. The expected
 * column is computed from server.store itself, so the test holds for whatever articles the store
 * is seeded with. The AppCountsManager from the same model decides when the stored page is
 * replaced.
 */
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
import com.fasterxml.jackson.databind.node.ObjectNode;

import apiserver.ApiServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The column feed as the model loads it: the first page lists all of the column's articles (pinned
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
		// Signing in gives model.getUserId() the value the counts calls below are made for.
		model.login("13800000001", "123456", "user", false, true);
	}

	@After
	public void tearDown() throws Exception {
		// Stopping the server after each test lets the next setUp start a fresh one.
		server.stop();
	}

	@Test
	public void storedPageIsShownUntilTheColumnIsMarkedChanged() throws Exception {
		ClipManager clips = model.getClipManager();
		ExcuteTrace trace = new ExcuteTrace();
		// Nothing is stored yet, so this first LOCAL_FIRST call has to go to the server.
		CardLink page = clips.getNew("1001", null, ExcuteType.LOCAL_FIRST, trace);
		assertTrue(trace.isFromRemote());
		Set<String> column = new HashSet<String>();
		// The expected set is every store article whose clipId is 1001, so the first page must
		// hold the whole column, not a slice of it.
		for (ObjectNode a : server.store.all("articles", a -> "1001".equals(a.path("clipId").asText())))
			column.add(a.path("id").asText());
		assertTrue("text-only 5003 too", column.contains("5003"));
		assertEquals(column, new HashSet<String>(page.articleIds()));
		assertEquals("5001", page.articleIds().get(0));
		// The size of the kept page is the yardstick for the next two loads.
		int stored = page.atomSize();

		// Posting changes the server's column but not the stored page, so the next local read must
		// still show the old count.
		assertEquals(0, model.postArticle("今晚夜市开张", null, "1001", "新帖子", null, null, null, 0, null, null)
				.getCode());
		trace = new ExcuteTrace();
		page = clips.getNew("1001", null, ExcuteType.LOCAL_FIRST, trace);
		assertTrue(trace.isFromLocal());
		assertEquals(stored, page.atomSize());

		AppCountsManager counts = model.getAppCountsManager();
		// A first time value for the column leaves it unmarked; only a changed value (100, then
		// 200) marks it.
		counts.resetNewAppCounts(model.getUserId(), JsonParser.getValue("{\"time\":{\"1001\":\"100\"}}", AppCounts.class));
		assertFalse(counts.isClipModified("1001"));
		counts.resetNewAppCounts(model.getUserId(), JsonParser.getValue("{\"time\":{\"1001\":\"200\"}}", AppCounts.class));
		assertTrue(counts.isClipModified("1001"));

		trace = new ExcuteTrace();
		// The mark makes LOCAL_FIRST go to the server despite the stored page, and that fetch
		// clears the mark.
		page = clips.getNew("1001", null, ExcuteType.LOCAL_FIRST, trace);
		assertTrue(trace.isFromRemote());
		// Exactly one atom more: the posted article, next to every article the column had before.
		assertEquals(stored + 1, page.atomSize());
		assertTrue(page.articleIds().containsAll(column));
		boolean shown = false;
		for (int i = 0; i < page.atomSize(); i++)
			shown |= "新帖子".equals(page.getAtom(i).getArticle().getTitle());
		assertTrue(shown);
		assertFalse(counts.isClipModified("1001"));
	}
}
