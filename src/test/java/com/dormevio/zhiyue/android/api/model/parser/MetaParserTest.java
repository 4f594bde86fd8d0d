/*
 * Every test writes the server's answer as inline JSON text, hands it to one MetaParser built on a
 * JsonParser, and checks either the typed models it returns or the DataParserException it throws.
 * No server, Android runtime or network is involved, so the tests run as plain JUnit.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.Arrays;

import org.junit.Test;

/**
 * The server's answers as the screens read them: the startup answer lands on the models under the
 * JSON keys, whatever else the server adds; broken answers reach the callers as DataParserException and
 * empty ones as "nothing"; the result/liked flags read both the text and the number/boolean forms; the
 * street's products get their countdowns from the seconds the server sends.
 */
public class MetaParserTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own parser.
	 */
	final MetaParser parser = new MetaParser(new JsonParser());

	@Test
	public void startupAnswerLandsOnTheModels() throws Exception {
		// Single quotes keep the JSON readable in Java source and are turned into double quotes
		// before parsing, so no value here may hold an apostrophe. The extra "newBlock" key and
		// the column's "addedLater" must be ignored rather than fail the parse.
		AppStartup as = parser.toAppStartup(("{'auth':0,'token':'t-1','buildParam':{'navType':2,'fixNavType':1},"
				+ "'columns':[{'itemId':'1001','name':'头条','type':0,'hpos':0,'template':2,'addedLater':true}],"
				+ "'user':{'userId':'10001','name':'张小明','anonymous':0,'score':{'score':320}},'newBlock':{'x':[1]}}")
				.replace('\'', '"'));
		assertEquals("t-1", as.getToken());
		assertEquals(2, as.getBuildParam().getNavType());
		assertEquals(1, as.getBuildParam().getFixNavType());
		// The column's JSON key is itemId, but the model gives it back through getId.
		assertEquals("1001", as.getColumns().get(0).getId());
		assertEquals("头条", as.getColumns().get(0).getName());
		assertEquals(2, as.getColumns().get(0).getTemplate());
		assertEquals("10001", as.getUser().getUserId());
		assertEquals("张小明", as.getUser().getName());
		assertEquals(320, as.getUser().getScore().getScore());
	}

	@Test
	public void brokenAnswersThrowAndEmptyOnesAreNothing() throws Exception {
		// Three kinds of breakage: a truncated object, an error page that is not JSON at all, and
		// a number field ("auth") that holds text.
		for (String bad : new String[] { "{\"user\":", "<html>502</html>", "{\"auth\":\"abc\"}" }) {
			try {
				parser.toAppStartup(bad);
				// Passing the input to fail names the answer that slipped through without an
				// exception.
				fail(bad);
			} catch (DataParserException expected) {
			}
		}
		try {
			parser.toAppColumns("[{\"itemId\":");
			fail();
		} catch (DataParserException expected) {
		}
		// Blank or empty text gives null rather than an exception, and null text to toStringArray
		// gives an empty list; mixed numbers and strings all come back as strings.
		assertNull(parser.toAppStartup(" "));
		assertNull(parser.toResultMessage(""));
		assertTrue(parser.toStringArray(null).isEmpty());
		assertEquals(Arrays.asList("1", "a"), parser.toStringArray("[1,\"a\"]"));
	}

	@Test
	public void flagsReadTextAndValueForms() throws Exception {
		assertEquals(3, parser.toIntStatus("{\"result\":\"3\"}"));
		assertEquals(3, parser.toIntStatus("{\"result\":3}"));
		try {
			// A missing result key is an error, not a default of zero.
			parser.toIntStatus("{\"message\":\"x\"}");
			fail();
		} catch (DataParserException expected) {
		}
		assertTrue(parser.liked("{\"liked\":true}"));
		assertTrue(parser.liked("{\"liked\":\"true\"}"));
		assertFalse(parser.liked("{\"liked\":false}"));
	}

	@Test
	public void streetProductsCountDownFromNow() throws Exception {
		// The clock is read before and after the parse, because the parser turns the seconds into
		// client clock times itself.
		long before = System.currentTimeMillis();
		OrderProductMeta p = parser.toStreetMeta("{\"products\":[{\"id\":\"p1\",\"remainSeconds\":30,\"endSeconds\":90}]}")
				.getProducts().get(0);
		long after = System.currentTimeMillis();
		// The start must be now plus 30000 ms and the end now plus 90000 ms; with before at 1000
		// and after at 1005, the start must lie in 31000 to 31005.
		assertTrue(p.getClientStartTime() >= before + 30000 && p.getClientStartTime() <= after + 30000);
		assertTrue(p.getClientEndTime() >= before + 90000 && p.getClientEndTime() <= after + 90000);
	}
}
