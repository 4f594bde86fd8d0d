package com.dormevio.zhiyue.android.model.meta.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's columns (startup "columns", read as ClipMeta) become the main screen's lists. With
 * a fixed bottom bar, columns at hpos 0 are the feed's tabs, hpos 1-9 of a type the bar can show are its
 * buttons, the rest go to "more"; a menu app hides the page-only types. Columns of an unknown type or sub
 * type are dropped everywhere; the contrib column names the community.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipMetaListTest {

	/**
	 * 9001 has an unknown type (99), 9002 an unknown sub (9), and 9000 (type 7) has no name.
	 */
	static final String COLUMNS = "[{'itemId':'1001','name':'头条','type':0,'hpos':0},"
			+ "{'itemId':'1005','name':'商家','type':0,'hpos':0,'sub':1},{'itemId':'9000','type':7,'hpos':0},"
			+ "{'itemId':'2001','name':'首页','type':12,'hpos':1},{'itemId':'2002','name':'社区','type':4,'hpos':2},"
			+ "{'itemId':'2004','name':'服务','type':27,'hpos':4},{'itemId':'2006','name':'精选','type':2,'hpos':6},"
			+ "{'itemId':'2007','name':'更多栏目','type':0,'hpos':12},{'itemId':'9001','type':99,'hpos':0},"
			+ "{'itemId':'9002','type':0,'hpos':0,'sub':9}]";

	static List<String> ids(List<ClipMeta> clips) {
		List<String> ids = new ArrayList<String>();
		for (ClipMeta c : clips)
			ids.add(c.getId());
		return ids;
	}

	@Test
	public void columnsSplitIntoTabsBarAndMore() throws Exception {
		List<ClipMeta> columns = new MetaParser(new JsonParser()).toAppColumns(COLUMNS.replace('\'', '"'));

		// Last argument true means a fixed bottom bar; false means a menu app.
		ClipMetaList fix = new ClipMetaList(columns, false, true);
		// Only hpos 0 columns are tabs; 9000 is neither a tab nor a bar button here.
		assertEquals(Arrays.asList("1001", "1005"), ids(fix));
		// 2006 sits at hpos 6 but, being type 2, is not a bar type, so it goes to "more".
		assertEquals(Arrays.asList("2001", "2002", "2004"), ids(fix.getFixClip()));
		// 2007 has hpos 12, beyond 1-9.
		assertEquals(Arrays.asList("2006", "2007"), ids(fix.getMoreClip()));
		assertEquals("社区", fix.getContribTitle());
		assertFalse(fix.isForbidContrib());
		assertTrue(fix.isEnableServiceProvider());
		// Unknown type or sub drops the column entirely, not just from the lists.
		assertNull(fix.getClip("9001"));
		assertNull(fix.getClip("9002"));

		ClipMetaList menu = new ClipMetaList(columns, false, false);
		// The type 12 column 2001 is hidden in a menu app, yet its name is still found.
		assertEquals(Arrays.asList("1001", "1005", "9000", "2002", "2004", "2006", "2007"), ids(menu));
		assertEquals("首页", menu.getClipName("2001"));
	}
}
