package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "My likes": the first page of the user's liked articles, an article unliked from the list
 * leaves it (and the server's list), and loading more after that — the server's next page is now empty —
 * keeps what is shown and then says there is nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLikedManagerTest {

	ApiServer server;
	ZhiyueModel model;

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

	@Test
	public void unlikeThenLoadMoreKeepsTheListAndEnds() throws Exception {
		model.login("13800000003", "123456", "user", false, true);
		int liked = 0;
		// Drops 10003 from every article's likes, then has it like the first 11, so exactly 11 are
		// liked.
		for (ObjectNode a : server.store.all("articles", x -> true)) {
			ArrayNode likes = a.withArray("likes");
			for (int i = likes.size() - 1; i >= 0; i--)
				if ("10003".equals(likes.get(i).asText()))
					likes.remove(i);
			if (liked++ < 11)
				likes.add("10003");
		}
		MyLikedManager likes = model.getMyLikedManager();
		CardLink page = likes.getNew(ExcuteType.REMOTE);
		// The first page holds 10 of the 11.
		assertEquals(10, page.atomSize());

		// resetArticle on a liked article unlikes it (0 means accepted), and it leaves the shown
		// list.
		assertEquals(0, model.resetArticle(page.getAtom(0).getArticle()));
		assertEquals(9, likes.getData().atomSize());

		// With 10 left, the server's next page is empty; getMore still returns 0 and the 9 shown
		// stay.
		assertEquals(0, likes.getMore());
		assertEquals(9, likes.getData().atomSize());
		// -1 means there is nothing more.
		assertEquals(-1, likes.getMore());
	}
}
