package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 1: the app starts as the launcher starts it (same screen) and reaches the main screen its settings pick, showing
 * the first columns and the first column's newest (pinned first) article that the API stand-in's data holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	AppHost host;

	@After
	public void tearDown() throws Exception {
		if (host != null)
			host.stop();
	}

	@Test
	public void startReachesMainScreenWithColumnsAndArticles() throws Exception {
		host = AppHost.launch();
		Class<?> main = ((ZhiyueApplication) AppHost.app()).getCurMainActivity();
		assertEquals(main, host.top().getClass());

		List<String> texts = host.texts();
		String firstColumn = null;
		int shown = 0;
		for (JsonNode clip : host.server.store.list("clips"))
			if (clip.path("hpos").asInt() == 0 && shown < 3) {
				assertTrue("column " + clip.path("name").asText() + " in " + texts, texts.contains(clip.path("name").asText()));
				shown++;
				if (firstColumn == null)
					firstColumn = clip.path("itemId").asText();
			}
		ObjectNode first = null;
		for (ObjectNode a : host.server.store.all("articles", null))
			if (firstColumn.equals(a.path("clipId").asText()) && (first == null
					|| a.path("pin").asInt() > first.path("pin").asInt() || (a.path("pin").asInt() == first.path("pin").asInt()
							&& a.path("articleTime").asLong() > first.path("articleTime").asLong())))
				first = a;
		assertTrue("article " + first.path("title").asText() + " in " + texts, texts.contains(first.path("title").asText()));
	}
}
