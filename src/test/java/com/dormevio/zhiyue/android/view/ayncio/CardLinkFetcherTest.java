/*
 * Tests CardLinkFetcher's paging of the column 1001 feed against a fresh API server per test. One
 * load with loadNew is followed by loadMore calls, each with its own Got callback, which await
 * pumps until done. The pages loaded must add up to every article the server holds for the column.
 * When no page is left, the fetcher reports a count of -1 and the accumulated result marks noMore.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The refresh and load-more of a column feed: the fetcher hands each load to its callback on the main
 * thread; a new load gives the first page, load-more appends the next one, and at the end load-more says
 * there is no further page (-1).
 */
@RunWith(RobolectricTestRunner.class)
public class CardLinkFetcherTest {

	ApiServer server;
	ZhiyueModel model;

	/** The last load the fetcher handed over. */
	static class Got implements CardLinkFetcher.Callback {
		/**
		 * Filled by handle. A new Got is made for each load so that done starts false each time.
		 */
		boolean done, onMain;
		CardLink result;
		int count;
		Exception ex;

		public void beforeLoad(CardLinkFetcher.Query currentQuery) {
		}

		public void onCancelled() {
		}

		public void handle(CardLink result, int count, ExcuteTrace trace, Exception ex) {
			this.result = result;
			this.count = count;
			this.ex = ex;
			// Records whether handle ran on the main looper's thread.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		server.pointJvmAtIt();
		model = ZhiyueApplication.getApplication().getZhiyueModel();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Same polling as a load: up to 20 s, idling the main looper each turn. It also fails if the
	 * load reported an exception.
	 */
	static Got await(Got got) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!got.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(got.done && got.onMain);
		assertNull(got.ex);
		return got;
	}

	@Test
	public void refreshThenLoadMoreUntilNoFurtherPage() throws Exception {
		// Seven posts are added to column 1001 on top of the seeded ones, so the feed spans more
		// than one page.
		model.login("13800000002", "123456", "user", false, true);
		for (int i = 0; i < 7; i++)
			model.postArticle("第" + i + "条", null, "1001", "帖子" + i, null, null, null, 0, null, null);

		// Counts every article in the column after posting, seeded ones included; this is the
		// number the pages must add up to.
		int total = server.store.all("articles", a -> "1001".equals(a.path("clipId").asText())).size();
		CardLinkFetcher fetcher = new CardLinkFetcher(model);
		Got got = new Got();
		fetcher.loadNew(false, false, CardLink.ShowType.CARD, DataType.CLIP_FEED, "1001", null, got, null);
		// The first load returns 10 items.
		assertEquals(10, await(got).count);

		int loaded = 10;
		// At most five further loads, stopping as soon as one reports -1.
		for (int page = 0; page < 5 && got.count != -1; page++) {
			got = new Got();
			fetcher.loadMore(false, CardLink.ShowType.CARD, DataType.CLIP_FEED, "1001", null, got, null);
			// -1 means no further page, so it is not added to the loaded count.
			if (await(got).count != -1)
				loaded += got.count;
		}
		assertEquals(-1, got.count);
		// Example: with 23 articles, the first load gives 10 and the later loads give 13, and the
		// following load gives -1. The final result then holds all 23 as atoms.
		assertEquals(total, loaded);
		assertEquals(total, got.result.atomSize());
		assertTrue(got.result.noMore());
	}
}
