/*
 * Builds and launches the screen that shows a card atom's article, choosing the target activity
 * from the article's own fields and then from the caller's show type and action. The clip-id
 * overloads turn a clip's template into a show type and hand off to the ShowType overloads, and
 * every launch path goes through buildIntent. buildIntent either returns another screen's intent
 * unchanged or packs the flags into extras and parks the atom in the ZhiyueBundle singleton,
 * sending only its id. The static getters read those same extras back on the receiving side, so
 * keys and defaults must stay in step with buildIntent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleIssueActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleSecondHandActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerDetailCheckActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;

import java.util.List;

public class ArticleActivityFactory {

	public static enum ShowType {
		NORMAL, FORUM, TRADE_FORUM, MAX;

		/**
		 * FORUM and TRADE_FORUM map to the values of the same name, and any other value, null
		 * included, becomes NORMAL.
		 */
		public static ShowType getArticleShowType(CardLink.ShowType showType) {
			return showType == CardLink.ShowType.FORUM ? FORUM : (showType == CardLink.ShowType.TRADE_FORUM ? TRADE_FORUM
					: NORMAL);
		}
	}

	/**
	 * The same keys are written by buildIntent and read by the getters below, so renaming one side
	 * alone silently loses the value.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_SHOW_LINK = "showLink";
	private static final String KEY_NEED_LIKE = "needLike";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_NEED_COMMENT = "needComment";
	private static final String KEY_NEED_AD = "needAd";
	private static final String KEY_NEED_MORE = "needMore";
	private static final String KEY_IS_TRADE = "isTrade";
	private static final String KEY_FLOOR_NUM = "floor_num";
	/**
	 * This extra carries the long id returned by ZhiyueBundle.put, not the atom itself.
	 */
	public static final String KEY_ATOM = "atom";
	private static final String KEY_COMMENT_FIRST = "commentFirst";

	/**
	 * The show type stays NORMAL unless clipId names a clip in the app's clip list, whose
	 * template, with the app default as fallback, then decides. This overload always sends
	 * commentFirst as false, through the ShowType overload.
	 */
	public static boolean start(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			String clipId, int action) {
		ShowType articleShowType = ShowType.NORMAL;
		if (StringUtils.isNotBlank(clipId)) {
			// The cast requires the application object to be a ZhiyueApplication.
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplication();
			ClipMetaList appClips = application.getZhiyueModel().getAppClips();
			// A clip list that is not loaded yet, or an unknown id, leaves the show type at
			// NORMAL.
			ClipMeta clipMeta = appClips == null ? null
					: appClips.getClip(clipId);
			if (clipMeta != null) {
				CardLink.ShowType showType = CardLink.ShowType.getType(
						clipMeta.getTemplate(),
						application.getDefaultShowType());
				articleShowType = ShowType.getArticleShowType(showType);
			}
		}

		return start(context, title, atom, needLike, needShare, showLink,
				needComment, needAd, articleShowType, action);
	}
	
	/**
	 * This resolves the show type the same way as the overload above, but forwards commentFirst so
	 * that getCommentFirst can read it.
	 */
	public static boolean start(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			String clipId, int action,boolean commentFirst) {
		ShowType articleShowType = ShowType.NORMAL;
		if (StringUtils.isNotBlank(clipId)) {
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplication();
			ClipMetaList appClips = application.getZhiyueModel().getAppClips();
			ClipMeta clipMeta = appClips == null ? null
					: appClips.getClip(clipId);
			if (clipMeta != null) {
				CardLink.ShowType showType = CardLink.ShowType.getType(
						clipMeta.getTemplate(),
						application.getDefaultShowType());
				articleShowType = ShowType.getArticleShowType(showType);
			}
		}

		return start(context, title, atom, needLike, needShare, showLink,
				needComment, needAd, articleShowType, action,commentFirst);
	}

	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			ShowType articleShowType, int action) {
		return start(activity, title, atom, needLike, needShare, showLink,
				needComment, needAd, articleShowType, action,false);
	}
	
	/**
	 * Returns false, and starts nothing, when buildIntent yields null; the slide transition is
	 * applied only after a successful start.
	 */
	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			ShowType articleShowType, int action,boolean commentFirst) {
		// needMore is always true on this path, unlike the startForResult variants, where the
		// caller chooses it.
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, true, articleShowType, action,commentFirst);
		if (intent == null)
			return false;
		else {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.fade_out);
			return true;
		}
	}

	/**
	 * The show type is fixed to NORMAL. The builder used here adds no commentFirst extra, so
	 * getCommentFirst reads its default of false.
	 */
	public static boolean startForResult(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int action, int requestCode) {
		Intent intent = buildIntent(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, ShowType.NORMAL,
				action);
		if (intent == null)
			return false;
		else {
			context.startActivityForResult(intent, requestCode);
			context.overridePendingTransition(R.anim.push_right_in,
					R.anim.fade_out);
			return true;
		}
	}

	public static boolean startForResult(Activity context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int action, ShowType articleShowType,
			int requestCode) {
		Intent intent = buildIntent(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, articleShowType,
				action);
		if (intent == null)
			return false;
		else {
			context.startActivityForResult(intent, requestCode);
			context.overridePendingTransition(R.anim.push_right_in,
					R.anim.fade_out);
			return true;
		}
	}

	/**
	 * The fragment receives the result, but its host activity serves both as the intent context
	 * and for the transition, so the fragment must be attached when this is called.
	 */
	public static boolean startForResult(Fragment fragment, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, int action, ShowType articleShowType,
			int requestCode) {
		Intent intent = buildIntent(fragment.getActivity(), title, atom,
				needLike, needShare, showLink, needComment, needAd, needMore,
				articleShowType, action);
		if (intent == null)
			return false;
		else {
			fragment.startActivityForResult(intent, requestCode);
			fragment.getActivity().overridePendingTransition(
					R.anim.push_right_in, R.anim.fade_out);
			return true;
		}
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedLike(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}

	public static boolean getInputNeedAd(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_AD, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		// Unlike the other flags, this defaults to true, so an intent built without it still shows
		// comments.
		return intent.getBooleanExtra(KEY_NEED_COMMENT, true);
	}

	public static boolean getInputNeedMore(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_MORE, false);
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		// The id is -1 when the extra is absent, and the atom is looked up in ZhiyueBundle under
		// the id that buildIntent stored.
		long id = intent.getLongExtra(KEY_ATOM, -1);
		return (CardMetaAtom) ZhiyueBundle.getInstance().peek(id);
	}

	public static boolean getInputIsTrade(Intent intent) {
		return intent.getBooleanExtra(KEY_IS_TRADE, false);
	}
	
	public static boolean getCommentFirst(Intent intent) {
		return intent.getBooleanExtra(KEY_COMMENT_FIRST, false);
	}
	/**
	 * Reads the extra that buildIntent fills from atom.floor.
	 */
	public static String getFloorNum(Intent intent){
		return intent.getStringExtra(KEY_FLOOR_NUM);
	}

	/**
	 * commentFirst is added to whatever intent comes back, including those from other screens'
	 * builders and the internal browser, not only to this factory's own intents.
	 */
	private static Intent buildIntent(Context context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, ShowType articleShowType, int action,boolean commentfirst) {
		Intent intent = buildIntent(context, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, articleShowType,
				action);
		if(intent != null){
			intent.putExtra(KEY_COMMENT_FIRST,commentfirst);
		}
		return intent;
	}
	
	/**
	 * Picks the target in two stages: the article's direct flag and category come first, then the
	 * action code. Returns null when the gallery's image checks fail.
	 */
	private static Intent buildIntent(Context context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean needComment, boolean needAd,
			boolean needMore, ShowType articleShowType, int action) {
		Class<?> cls = null;
		boolean isTrade = false;

		if (null != atom.getArticle()) {
			Boolean bIsDirect = false;

			int direct = atom.getArticle().getDirect();
			// Only a direct value of exactly 1 counts as direct.
			if (1 == direct) {
				bIsDirect = true;
			}

			String orgUrl = atom.getArticle().getOrgUrl();
			// A direct article with a non-blank original URL opens in the internal browser with
			// the article's own title: no scaling, navigation footer on, cookies on, nothing
			// appended to the link. A direct article with a blank URL falls through to the
			// category switch.
			if (bIsDirect && StringUtils.isNotBlank(orgUrl)) {
				return InternalBrowserFactory.buildIntent(context, atom
						.getArticle().getTitle(), orgUrl, false, true, null,
						null, true, false);
			}

			// Categories 1, 5 and 6 all open the order product detail, 2 and 3 open the coupon
			// screens, 4 the issue screen, and 7 the new forum screen. These return the other
			// screen's intent without this factory's extras or bundle entry. Category 9 only
			// selects a class and keeps the standard extras, while 0 and unlisted values fall
			// through to the action switch.
			switch (atom.getArticle().getCat()) {
			case 0:
				break;
			case 1:
				return OrderProductDetailInfoActivity.buildIntent(context,
						atom.getArticle().getEntity(), false, false, false);
			case 2:
				return CouponCustomerDetailCheckActivity.buildIntent(context,
						atom.getArticle().getEntity());
			case 3:
				return CouponCustomerDetailInfoActivity.buildIntent(context,
						atom.getArticle().getEntity(), true);
			case 4:
				return ArticleIssueActivity.buildIntent(context, atom
						.getArticle().getEntity(), atom);
			case 5:
				return OrderProductDetailInfoActivity.buildIntent(context,
						atom.getArticle().getEntity(), false, false, false);
			case 6:
				return OrderProductDetailInfoActivity.buildIntent(context,
						atom.getArticle().getEntity(), false, false, false);
			case 7:
				return ArticleForumNewActivity.buildIntent(context, atom
						.getArticle().getEntity(), atom);
			case 9:
				cls = ArticleSecondHandActivity.class;
				break;
			}
		}

		// The action decides only when the category picked no class.
		if (cls == null) {
			switch (action) {
			case 0:
				// Both forum show types force needAd to true, whatever the caller passed, and
				// TRADE_FORUM also marks the intent as trade. Both branches open
				// ArticleForumActivity, so here the show type changes only the extras.
				if (articleShowType == ShowType.FORUM
						|| articleShowType == ShowType.TRADE_FORUM) {
					cls = ArticleForumActivity.class;
					needAd = true;
					if (articleShowType == ShowType.TRADE_FORUM)
						isTrade = true;
				} else {
					cls = ArticleForumActivity.class;
				}
				// An article with a sell item skips the forum screen and opens the order preview
				// for the item's id, with an empty title.
				if (atom.getArticle().getSellItem() != null) {
					String postId = atom.getArticle().getSellItem().getItemId();
					atom.getArticle().getSellItem().getType();
					return OrderPreviewActivityFactory.buildIntent(context, "",
							postId);
				}
				break;
			case 1:
				// A missing or empty image list yields null, so the start methods return false
				// without launching anything.
				List<ImageInfo> infos = atom.getArticle().getContent()
						.getImageInfos();
				if (infos == null || infos.size() == 0)
					return null;
				// every image needs an id for the gallery
				boolean invalid = false;
				// The loop does not stop at the first blank id, and any single blank id rejects
				// the whole list.
				for (ImageInfo imageinfo : infos) {
					if (StringUtils.isBlank(imageinfo.getImageId())) {
						invalid = true;
					}
				}
				if (invalid)
					return null;

				cls = ArticleGallaryActivity.class;
				break;
			case 2:
				cls = PhotoGalleryActivity.class;
				break;
			// Any action code other than 0, 1 or 2 falls back to the forum screen.
			default:
				cls = ArticleForumActivity.class;
				break;
			}
		}

		if (cls == null) {
			return null;
		}

		// These standard extras go only on intents for the classes chosen above. The delegated
		// intents returned earlier carry none of them.
		Intent intent = new Intent(context, cls);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_NEED_COMMENT, needComment);
		intent.putExtra(KEY_NEED_AD, needAd);
		intent.putExtra(KEY_NEED_MORE, needMore);
		intent.putExtra(KEY_IS_TRADE, isTrade);
		intent.putExtra(KEY_FLOOR_NUM, atom.floor);
		// Only the id from ZhiyueBundle.put travels in the intent; getInputAtom uses it to fetch
		// the same atom back from the ZhiyueBundle instance.
		long id = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra(KEY_ATOM, id);
		return intent;
	}
}
