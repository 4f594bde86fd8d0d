/*
 * Runs one start-up check for each of the eight variants below. Each row gives the launch its
 * settings type and navBlock, changes the seeded buildParam navType, and names the activity that
 * must end up on top. The expected column names come from the fake server's store: the first three
 * hpos-0 clips for VIP, and the default portal apps for the other types. Every one of those names
 * must be on screen. For VIP variants, tapping the second column must then show that clip's newest
 * article. The host field is shared with tearDown, which hands it to restore.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each main screen that the app's settings (app type, grid arrangement) or the server's startup data
 * (the build parameters' nav type) select opens after the start and shows the app's columns (a portal: its apps);
 * a column tapped there shows that column's newest article.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartAndFeedMainScreensTest {

	/**
	 * The {0} name makes each row's label the test's display name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> variants() {
		// The row order matches the constructor: label, type, navType, block, expected activity.
		return Arrays.asList(new Object[][] { { "MENU", "VIP", 0, "NORMAL", MainFrameActivity.class },
				{ "CUBE grid", "VIP", 1, "NORMAL", GridMenuActivity.class },
				{ "CUBE vertical", "VIP", 1, "VERTICAL", VerticalMenuActivity.class },
				{ "CUBE horizontal", "VIP", 1, "HORIZONTAL", SplitMenuWithHeadLineActivity.class },
				{ "FIX", "VIP", 2, "NORMAL", FixNavActivity.class },
				{ "PORTAL", "PORTAL", 2, "NORMAL", AppSquareActivity.class },
				{ "MOMMY", "MOMMY", 2, "NORMAL", MommyActivity.class },
				// nothing in the code picks the split grid: it is started as an intent would start it
				{ "split grid", "VIP", 1, "NORMAL", SplitMenuActivity.class } });
	}

	final String type;
	final int navType;
	final String block;
	final Class<?> screen;
	AppHost host;

	/**
	 * The label is only used in the test name, so it is not stored.
	 */
	public StartAndFeedMainScreensTest(String label, String type, int navType, String block, Class<?> screen) {
		this.type = type;
		this.navType = navType;
		this.block = block;
		this.screen = screen;
	}

	@After
	public void tearDown() throws Exception {
		StartAndFeedJobsTest.restore(host);
	}

	@Test
	public void mainScreenOpensWithItsColumns() throws Exception {
		// The lambda writes navType into the seeded app.buildParam before start. The trailing
		// arguments pass type and navBlock as key/value pairs.
		host = StartAndFeedJobsTest.launch(st -> ((ObjectNode) st.obj("app").get("buildParam")).put("navType", navType),
				"type", type, "navBlock", block);
		// Start-up never selects the split grid, so it is opened by an explicit intent from
		// whatever screen is on top, then the host is allowed to settle.
		if (screen == SplitMenuActivity.class) {
			host.top().startActivity(new Intent(host.top(), screen));
			host.settle(30000);
		} else {
			// For the other variants, the application's recorded main activity must already be the
			// expected class.
			assertEquals(screen, ((ZhiyueApplication) AppHost.app()).getCurMainActivity());
		}
		assertEquals(screen, host.top().getClass());

		List<String> texts = host.texts();
		List<String> columns = new ArrayList<String>();
		if (type.equals("VIP")) {
			// Clips are taken in store order. If four clips have hpos 0, only the first three are
			// checked.
			for (JsonNode clip : host.server.store.list("clips"))
				if (clip.path("hpos").asInt() == 0 && columns.size() < 3)
					columns.add(clip.path("name").asText());
		} else {
			for (JsonNode app : host.server.store.list("portalApps"))
				if (app.path("default").asBoolean())
					columns.add(app.path("name").asText());
		}
		// Stops the check from passing vacuously when the seed yields no columns.
		assertTrue(columns.toString(), columns.size() > 0);
		for (String c : columns)
			assertTrue(screen.getSimpleName() + " shows " + c + ": " + texts, texts.contains(c));

		if (type.equals("VIP")) {
			// Needs at least two VIP columns. The clip's itemId is what newest uses to find that
			// column's newest article.
			JsonNode second = host.server.store.find("clips", "name", columns.get(1));
			new Ui(host).tap(columns.get(1));
			String title = StartAndFeedJobsTest.newest(host, second.path("itemId").asText()).path("title").asText();
			assertTrue("column " + columns.get(1) + " shows " + title + ": " + host.texts(), host.texts().contains(title));
		}
	}
}
