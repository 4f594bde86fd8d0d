/*
 * Static factories build ViewArticleStamp values, and commit sends them. Every factory puts one of
 * the MODULE_ constants into the stamp's type and fills in source, ids, position and category. The
 * second-hand factories also set template, and some factories add filter, tag or origin text in
 * detail. commit turns the enum fields into their ints and makes one viewArticle call in a new
 * AsyncTask. The getCat helpers map server category ints back to CatType.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Article view statistics. Each place an article can be opened from builds a stamp telling where
 * it was (module and source), what was opened, at which 1-based position and of which kind; commit
 * sends the stamp to the server in the background.
 */
public class ViewArticleCommiter {

	static final String TAG = "ViewArticleCommiter";

	/**
	 * Module names: each is sent as the stamp's type, the first argument of viewArticle.
	 */
	static final String MODULE_CLIP = "clip";
	static final String MODULE_PIN = "pin";
	static final String MODULE_HEADLINE = "headline";
	static final String MODULE_RECOMMEND = "recommend";
	static final String MODULE_SEARCH = "search";
	static final String MODULE_SECOND = "second";
	static final String MODULE_SECOND_PIN = "second_pin";
	static final String MODULE_SERVICE = "service";
	static final String MODULE_OTHER = "other";
	static final String MODULE_COLLECTION = "collection";
	static final String MODULE_ENTITY = "entity";

	/**
	 * The kind of thing opened; the value is the server's article category (7 is a grab).
	 */
	public enum CatType {
		/**
		 * commit sends UNKNOW (-1) for a stamp with no category. No constant has 6, so
		 * getCatByValue turns 6, like any other unmatched value, into NORMAL.
		 */
		UNKNOW(-1), NORMAL(0), SHOP(1), COUPON(2), PRODUCT(3), PRODUCT_GROUPBUY(4), CALL_SERVICE(5), GRAB(7);

		final int value;

		CatType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Sent as the stamp's template. Only the second-hand factories set SECOND_HAND, and commit
	 * sends NORMAL (0) when template is null.
	 */
	public enum TemplateType {
		NORMAL(0), SECOND_HAND(1);

		final int value;

		TemplateType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Screens whose articles are not in a column: the home page feed.
	 */
	public enum ArticleClip {
		HOME_PAGE("home");

		final String value;

		ArticleClip(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Fixed sources for headline stamps; getValue, e.g. "street", becomes the stamp's source.
	 */
	public enum HeadLineClip {
		HOME_PAGE("home"), GROUP("group"), STREET("street"), SERVICE("service");

		final String value;

		HeadLineClip(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Its value becomes the source of service stamps built from a ServiceClip.
	 */
	public enum ServiceClip {
		HOME_PAGE("service_home");

		final String value;

		ServiceClip(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Its value becomes the source of MODULE_OTHER stamps.
	 */
	public enum OtherEntry {
		MY_CONTRIB("my_contrib"), USER_CONTRIB("user_contrib"), OLD_CONTRIB("old_contrib"), MESSAGE_NOTICE(
				"message_notice"), MY_COMMENT("my_comment"), USER_COMMENT("user_comment"), USER_POST("user_post"), VIPCENTER_OTHER(
				"vipcenter_other"), SQUARE_ADVERT("square_advert");

		final String value;

		OtherEntry(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Where inside an article another one was opened from.
	 */
	public enum EntryJumpPosition {
		/**
		 * Its value becomes the source of entity-jump stamps built from an article.
		 */
		ARTICLE_LINK("article_link"), ARTICLE_RECOMMEND("article_recommend"), ARTICLE_OTHERS("article_others");

		final String value;

		EntryJumpPosition(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The fields are public and mutable: factories set template and detail after construction. The
	 * constructor is package-private, so outside code gets stamps only through the static
	 * factories.
	 */
	public static class ViewArticleStamp implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * type holds the module name. source says where within the module: a clip id, a fixed clip
		 * value, an entry, categories or a jump position.
		 */
		public String type;
		public String source;
		public String articleId;
		public String productId;
		/**
		 * 0 where the factory is given no index.
		 */
		public int position;
		public CatType cat;
		public TemplateType template;
		/**
		 * Extra text such as "tag=...", "from=..." or a second-hand filter; null when the factory
		 * sets none.
		 */
		public String detail;

		ViewArticleStamp(String type, String source, String articleId, String productId, int position, CatType cat) {
			this.type = type;
			this.source = source;
			this.articleId = articleId;
			this.productId = productId;
			this.position = position;
			this.cat = cat;
		}

		@Override
		public String toString() {
			// Example: clip c1, article a9, position 3 gives "clip_c1_a9_3". productId, cat,
			// template and detail are left out.
			return type + "_" + source + "_" + articleId + "_" + position;
		}
	}

	final ZhiyueModel zhiyueModel;

	public ViewArticleCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Sends the stamp in the background; a failure is only logged. A null stamp sends nothing.
	 */
	public void commit(final ViewArticleStamp stamp) {
		// Returning here means the background code can read the stamp's fields without a null
		// check.
		if (stamp == null) {
			return;
		}
		// Each commit starts its own task. The task takes no callback and its result is ignored.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Null enums get defaults: a stamp with cat null and template SECOND_HAND
					// sends -1 and 1.
					zhiyueModel.viewArticle(stamp.type, stamp.source, stamp.articleId, stamp.productId, stamp.position,
							stamp.cat == null ? CatType.UNKNOW.value : stamp.cat.value,
							stamp.template == null ? TemplateType.NORMAL.value : stamp.template.value, stamp.detail);
				} catch (Exception e) {
					// Failures end here, so the caller never learns whether the view was recorded.
					Log.d(TAG, "commit " + stamp + " failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Linear search over the constants. -1 matches UNKNOW itself, while unmatched values such as 6
	 * or 99 give NORMAL.
	 */
	public static CatType getCatByValue(int value) {
		for (CatType type : CatType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return CatType.NORMAL;
	}

	/**
	 * A null article gives UNKNOW; otherwise the article's cat int is looked up.
	 */
	public static CatType getCatByArticle(Article article) {
		return article == null ? CatType.UNKNOW : getCatByValue(article.getCat());
	}

	public static CatType getCatByArticleBvo(ArticleBvo articleBvo) {
		return articleBvo == null ? CatType.UNKNOW : getCatByValue(articleBvo.getCat());
	}

	/**
	 * Product type 2 is a group buy.
	 */
	public static CatType getCatByProductType(int productType) {
		// Every other value, 0 and negatives included, counts as PRODUCT.
		return productType == 2 ? CatType.PRODUCT_GROUPBUY : CatType.PRODUCT;
	}

	public static ViewArticleStamp buildClipArticleStamp(String clipId, String articleId, CatType cat) {
		// No index is given, so position is sent as 0.
		return new ViewArticleStamp(MODULE_CLIP, clipId, articleId, null, 0, cat);
	}

	public static ViewArticleStamp buildClipArticleStamp(String clipId, String articleId, int index, CatType cat) {
		return new ViewArticleStamp(MODULE_CLIP, clipId, articleId, null, index, cat);
	}

	/**
	 * A column-feed item: a pinned one counts among the pins, the others by their position; the
	 * tag, when one is chosen, goes with the stamp.
	 */
	public static ViewArticleStamp buildClipArticleStamp(String clipId, String tagId, String articleId,
			boolean isPin, int pinCount, int index, CatType cat) {
		// isPin picks the module. A null or blank tag id leaves detail null; tag t5 gives
		// "tag=t5".
		ViewArticleStamp stamp = new ViewArticleStamp(isPin ? MODULE_PIN : MODULE_CLIP, clipId, articleId, null,
				index, cat);
		if (StringUtils.isNotBlank(tagId)) {
			stamp.detail = "tag=" + tagId;
		}
		return stamp;
	}

	public static ViewArticleStamp buildPinArticleStamp(String clipId, String articleId, int index, CatType cat) {
		return new ViewArticleStamp(MODULE_PIN, clipId, articleId, null, index, cat);
	}

	public static ViewArticleStamp buildHeadLineArticleStamp(HeadLineClip clip, String articleId, int index,
			CatType cat) {
		// The fixed clip's value, not an id, becomes the source.
		return new ViewArticleStamp(MODULE_HEADLINE, clip.getValue(), articleId, null, index, cat);
	}

	public static ViewArticleStamp buildHeadLineArticleStamp(String clipId, String articleId, int index, CatType cat) {
		return new ViewArticleStamp(MODULE_HEADLINE, clipId, articleId, null, index, cat);
	}

	public static ViewArticleStamp buildRecommendArticleStamp(String clipId, String articleId, int index,
			CatType cat) {
		return new ViewArticleStamp(MODULE_RECOMMEND, clipId, articleId, null, index, cat);
	}

	public static ViewArticleStamp buildSearchArticleStamp(String clipId, String articleId, CatType cat) {
		// Search stamps carry position 0.
		return new ViewArticleStamp(MODULE_SEARCH, clipId, articleId, null, 0, cat);
	}

	/**
	 * detail is the second-hand list's filter, as buildSecondDetail writes it.
	 */
	public static ViewArticleStamp buildSecondClipArticleStamp(String clipId, String articleId, int index,
			CatType cat, String detail) {
		// Along with the second-pin factory, these are the only stamps built with SECOND_HAND;
		// detail is stored as given, null included.
		ViewArticleStamp stamp = new ViewArticleStamp(MODULE_SECOND, clipId, articleId, null, index, cat);
		stamp.template = TemplateType.SECOND_HAND;
		stamp.detail = detail;
		return stamp;
	}

	public static ViewArticleStamp buildSecondPinArticleStamp(String clipId, String articleId, int index,
			CatType cat, String detail) {
		ViewArticleStamp stamp = new ViewArticleStamp(MODULE_SECOND_PIN, clipId, articleId, null, index, cat);
		stamp.template = TemplateType.SECOND_HAND;
		stamp.detail = detail;
		return stamp;
	}

	/**
	 * The filter as "name=value" pairs joined by '&'; "" for none.
	 */
	public static String buildSecondDetail(List<NameValuePair> params) {
		// Pairs (area, 3) and (price, null) give "area=3&price=". Names and values are not
		// escaped.
		StringBuilder detail = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (detail.length() > 0) {
					detail.append('&');
				}
				detail.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
			}
		}
		return detail.toString();
	}

	public static ViewArticleStamp buildServiceArticleStamp(ServiceClip clip, String productId, int index,
			CatType cat) {
		// The product id fills both articleId and productId.
		return new ViewArticleStamp(MODULE_SERVICE, clip.getValue(), productId, productId, index, cat);
	}

	public static ViewArticleStamp buildServiceArticleStamp(String clipId, String productId, int index, CatType cat) {
		return new ViewArticleStamp(MODULE_SERVICE, clipId, productId, productId, index, cat);
	}

	/**
	 * A service found through a category filter; the categories make up the source.
	 */
	public static ViewArticleStamp buildServiceArticleStamp(List<String> catIds, String productId, int index,
			CatType cat) {
		// Ids are joined by ',' without escaping: [c1, c2] gives "c1,c2". A null or empty list
		// gives an empty source, and a null id is written as "null".
		StringBuilder source = new StringBuilder();
		if (catIds != null) {
			for (String catId : catIds) {
				if (source.length() > 0) {
					source.append(',');
				}
				source.append(catId);
			}
		}
		return new ViewArticleStamp(MODULE_SERVICE, source.toString(), productId, productId, index, cat);
	}

	public static ViewArticleStamp buildOtherArticleStamp(OtherEntry entry, String articleId, CatType cat) {
		// The entry's value is the source, and position is 0.
		return new ViewArticleStamp(MODULE_OTHER, entry.getValue(), articleId, null, 0, cat);
	}

	public static ViewArticleStamp buildOtherArticleStamp(OtherEntry entry, String articleId, int index, CatType cat) {
		return new ViewArticleStamp(MODULE_OTHER, entry.getValue(), articleId, null, index, cat);
	}

	/**
	 * An article opened from a collection (topic) article.
	 */
	public static ViewArticleStamp buildCollectionArticleStamp(String collectionId, String articleId, CatType cat) {
		// The collection id is the source, and position is 0.
		return new ViewArticleStamp(MODULE_COLLECTION, collectionId, articleId, null, 0, cat);
	}

	/**
	 * Something opened from inside an order, product, shop or coupon: entityId is where it was
	 * opened, targetId what was opened.
	 */
	public static ViewArticleStamp buildEntityJump(String entityId, String targetId, int index, CatType cat) {
		// entityId becomes the source and targetId the articleId; productId stays null.
		return new ViewArticleStamp(MODULE_ENTITY, entityId, targetId, null, index, cat);
	}

	/**
	 * An article opened from inside another article.
	 */
	public static ViewArticleStamp buildEntityJump(String articleItemId, String targetId, EntryJumpPosition position) {
		// Here the jump position, not an id, is the source, and the target goes in articleId. The
		// origin item rides in detail, so i7 gives "from=i7", and this factory always sends
		// UNKNOW.
		ViewArticleStamp stamp = new ViewArticleStamp(MODULE_ENTITY, position.getValue(), targetId, null, 0,
				CatType.UNKNOW);
		stamp.detail = "from=" + articleItemId;
		return stamp;
	}

	/**
	 * A product opened from inside an article.
	 */
	public static ViewArticleStamp buildEntityJump(String articleId, String productId, EntryJumpPosition position,
			CatType cat) {
		// Unlike the overload above, articleId here is the article the product was opened from;
		// the product id goes in productId.
		return new ViewArticleStamp(MODULE_ENTITY, position.getValue(), articleId, productId, 0, cat);
	}
}
