/*
 * Tests the three search-history managers: column search, second-hand search and service search.
 * Each test first calls clear() on the managers it uses, so orders and sizes reflect only the rows
 * it puts. The words helper turns the returned rows into their words in list order, so order can
 * be compared as a plain list.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchSecondHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The column, second-hand and service searches: the search history keeps one row per word,
 * a word searched again moves to the top, the list shows the newest 20, a word or all can be removed, and
 * the three screens keep their histories apart.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagersTest {

	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Keeps getAll's order, newest first, so assertions compare order as well as content.
	 */
	static List<String> words(List<DBSearchHistory> rows) {
		List<String> w = new ArrayList<String>();
		for (DBSearchHistory r : rows)
			w.add(r.getWord());
		return w;
	}

	@Test
	public void oneRowPerWordNewestFirstTwentyShown() {
		DBSearchHistoryManager history = new DBSearchHistoryManager(context);
		history.clear();
		history.put(new DBSearchHistory("火锅", "1700000000001"));
		history.put(new DBSearchHistory("夜跑", "1700000000002"));
		// 火锅 put again with a later time is not added twice; it moves ahead of 夜跑, giving [火锅,
		// 夜跑].
		history.put(new DBSearchHistory("火锅", "1700000000003"));
		assertEquals(Arrays.asList("火锅", "夜跑"), words(history.getAll()));

		// 25 more distinct words make 27 in all; getAll shows only 20, headed by the newest, 词24.
		for (int i = 0; i < 25; i++)
			history.put(new DBSearchHistory("词" + i, String.valueOf(1700000001000L + i)));
		List<String> shown = words(history.getAll());
		assertEquals(20, shown.size());
		assertEquals("词24", shown.get(0));

		// Deletes by word alone. has then returns -1 for the word, and 词23 moves to the top.
		history.delete(new DBSearchHistory("词24"));
		assertEquals(-1, history.has("词24"));
		assertEquals("词23", history.getAll().get(0).getWord());
		history.clear();
		assertTrue(history.getAll().isEmpty());
	}

	@Test
	public void secondHandAndServiceHistoriesStayApart() {
		// The second-hand and service managers both store DBSearchSecondHistory rows, yet each
		// must list only its own words; all three managers are cleared first.
		DBSearchSecondHistoryManager second = new DBSearchSecondHistoryManager(context);
		DBSearchServiceHistoryManager service = new DBSearchServiceHistoryManager(context);
		DBSearchHistoryManager articles = new DBSearchHistoryManager(context);
		second.clear();
		service.clear();
		articles.clear();

		second.put(new DBSearchSecondHistory("自行车", "1700000000001"));
		// The same word put twice stays a single row.
		second.put(new DBSearchSecondHistory("自行车", "1700000000002"));
		service.put(new DBSearchSecondHistory("保洁", "1700000000003"));

		assertEquals(1, second.getAll().size());
		assertEquals("自行车", second.getAll().get(0).getWord());
		assertEquals(1, service.getAll().size());
		assertEquals("保洁", service.getAll().get(0).getWord());
		assertTrue(articles.getAll().isEmpty());
		// Deleting from the service history leaves the second-hand row untouched.
		service.delete(new DBSearchSecondHistory("保洁"));
		assertTrue(service.getAll().isEmpty());
		assertEquals(1, second.getAll().size());
	}
}
