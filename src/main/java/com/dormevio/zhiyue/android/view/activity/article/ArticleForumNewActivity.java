/*
 * Shows one forum article with its comment list, a comment input footer, a like button and an
 * agree-avatar row, plus a full-screen "more" dialog for owner, star, share, block, report,
 * delete, trade and admin actions. For grab-category articles it also shows a countdown, a grid of
 * floor prizes, a winners list and a dedicated grab post button. onCreate builds everything from
 * curAtom's article and wires CommentInputViewV2Controller and ForumPostController. reFreshArticle
 * then reloads from the network and overwrites the shared fields article, userInfo, userStat,
 * remainTimes and likeView. The flags deleted, sellStateChanged and commented decide the result
 * that finish() returns, and the typed comment is stored as a draft when the screen finishes or
 * saves state.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserMeAdminUrls;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleGrabDialog;
import com.dormevio.zhiyue.android.model.meta.article.ArticleGrabRule;
import com.dormevio.zhiyue.android.model.meta.article.ArticleGrabRuleItem;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareSNSManager;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.Share.ShareWX;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UpMarqueeTextView;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.InformActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.article.likeview.AgreeController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.ArticleAgreeUsersActivity;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.StarController;
import com.dormevio.zhiyue.android.view.activity.community.GrabShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.grab.GrabResultActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ForumHeaderView;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.TradeForum;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.AgreeImagesLayout;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the emoticon and sticker listener interfaces only to forward them to
 * commentInputViewController. ForumPostAdapter.IForumEventHandle arrives through
 * onViewItemTouched.
 */
public class ArticleForumNewActivity extends ArticleActivityView implements EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener, ForumPostAdapter.IForumEventHandle {

	/**
	 * Rebuilt on every grab refresh and handed both to forumPostController and to the winners grid
	 * in setWinners. It is null until the first grab refresh runs, so setWinners attaches whatever
	 * this holds at that moment.
	 */
	ArticleGrabAdapter articleGrabAdapter;
	/**
	 * Built once, on the first setGrabRules call that finds rule details. Later refreshes reuse
	 * it, so it keeps the rule object it was first given.
	 */
	private BaseAdapter resultAdapter;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate. They carry the comment
	 * images as JSON, the reply target, its hint text, the commented flag and the raw input text.
	 */
	private static final String BUNDLE_COMMENT_IMAGES = "bundle_comment_images";
	private static final String BUNDLE_COMMENT_ID = "bundle_comment_id";
	private static final String BUNDLE_COMMENT_RESEVED_TEXT = "bundle_comment_reseved_text";
	private static final String BUNDLE_COMMENTED = "bundle_commented";
	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
	/**
	 * Upper bound passed to likeView.setLikeCount every time the agree count is shown.
	 */
	private static final int MAX_COUNT_COMMENT = 999999;
	/**
	 * Seconds per hour and per minute; initGrabStatus uses them to split the remaining seconds
	 * into hh:mm:ss.
	 */
	static final long HourToSecond = 60 * 60;
	static final long MiniteToSecond = 60;
	static final long DayToSecond = 24 * 60 * 60;
	/**
	 * Set after a successful delete; finish() then returns result code 2, as it also does when
	 * sellStateChanged is set.
	 */
	private boolean deleted = false;
	/**
	 * Set whenever a comment is posted or deleted, and restored from the bundle. Unless deleted or
	 * sellStateChanged takes precedence, finish() then returns COMMENTED with the article id.
	 */
	private boolean commented = false;
	private boolean blockUser = false;
	private boolean sellStateChanged = false;
	/**
	 * Read only in onDestroy, where true makes the reverse-order choice get saved on a background
	 * task.
	 */
	private boolean isReverseChanged = false;
	/**
	 * Built in onCreate once the permissions are known. Besides driving the header "more" dialog,
	 * it holds the owner-filter and reverse-order state used to reload comments.
	 */
	MoreActions moreActions = null;
	/**
	 * Assigned only inside onCreate's branch that needs both stat and userStat; finish,
	 * onSaveInstanceState and the click handlers all dereference it.
	 */
	public CommentInputViewV2Controller commentInputViewController;
	/**
	 * The article on screen. It starts as curAtom's article, and each successful refresh replaces
	 * it and also writes the new one back into curAtom.
	 */
	Article article;
	ArticleLoadFailedView articleLoadFailedView;
	View articleViewItem;
	ForumPostController forumPostController;
	UserInfo userInfo;
	UserStat userStat;
	LikeView likeView = null;
	boolean isOwner = false;
	/**
	 * Chooses the comment order passed on as 0 when true and 1 when false. It comes from the
	 * per-article reverse setting and is forced to true for grab articles.
	 */
	boolean isReverse = false;
	AudioPlayMap audioPlayMap;
	MediaPlayer mMediaPlayer;
	LinearLayout layout_owner_group_product;
	/**
	 * True while no countdown is running; startTimeChange only starts a new one when this is true,
	 * and initGrabStatus sets it back to true once the deadline has passed.
	 */
	boolean cancel = true;
	Handler handler;
	Runnable runnable;
	/**
	 * Grab chances left. It is updated from each post response and from each refresh; a value of 0
	 * or less turns the grab button grey.
	 */
	int remainTimes;
	boolean  isReply = false;
	static final String ITEM_ID = "ITEM_ID";
	ForumHeaderView forumHeaderView;
	/**
	 * Comment id the input currently replies to, where "0" means a top-level comment. finish() and
	 * onSaveInstanceState store the draft text under this id, and the back handler copies the
	 * draft to the fake input only while this is "0".
	 */
	String dbCommentId = "0";
	/**
	 * Target time for the countdown, in milliseconds. A grab refresh copies it from the end time
	 * of the article held before that refresh replaces the article.
	 */
	long grabStartTime;
	LinearLayout layNoticeShare;
	ArticleGrabDialog dialog;
	ViewGroup agreeLayout;
	AgreeImagesLayout agreeImagesLayout;
	ImageView btnLike;
	int themeRes;
	int grabWinnerCount = 0;
	/**
	 * orgGrabWinnerList is the last winner list received, compared against each new post response.
	 * moreGrabWinnerList holds the winners not yet announced and is emptied by setShowWinners.
	 */
	List<GrabWinnerMeta> orgGrabWinnerList =new  ArrayList<>();
	List<GrabWinnerMeta> moreGrabWinnerList =new  ArrayList<>();

	/**
	 * 分享到微信返回时，需要刷新分享的article
	 * **/
	boolean toShare = false;
	ImageView imgShareBtn;
	/**
	 * How many times the win dialog was closed. It is read per article and user in onCreate,
	 * incremented by the dialog's close callback and written back to user settings.
	 */
	int closeTimes = 0;

	/**
	 * Returns null for a blank id, so callers must check before starting it. The atom is not put
	 * into the Intent itself; ZhiyueBundle stores it and only the long handle travels as the
	 * "atom" extra.
	 */
	public static Intent buildIntent(Context context, String articleId,
			CardMetaAtom atom) {
		if (StringUtils.isBlank(articleId))
			return null;

		Intent intent = new Intent(context, ArticleForumNewActivity.class);
		intent.putExtra(ITEM_ID, articleId);
		long handle = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra("atom", handle);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// curAtom is read after super.onCreate. When it is null the activity only shows an error
		// and returns without a content view, which is why finish() checks curAtom before touching
		// any views.
		if (curAtom == null) {
			notice(R.string.error_article_data);
			return;
		}

		setContentView(R.layout.article_forum_new);
		super.initSlidingMenu(false);
		setTitleView("");

		// Inflated without a parent because it is handed as a view to super.init and to
		// ForumPostController rather than placed in this layout.
		articleViewItem = getLayoutInflater().inflate(
				R.layout.forum_article_item, null);

		// The retry handler starts a refresh and marks the failed view visible with its flag set
		// to true. A successful grab refresh later hides it again with GONE.
		articleLoadFailedView = new ArticleLoadFailedView(
				(ViewGroup) findViewById(R.id.ll_article_load_failed),
				new ArticleLoadFailedView.ILoadTryHandle() {

					@Override
					public void handle() {
						reFreshArticle();
						articleLoadFailedView.setVisibility(View.VISIBLE, true);
					}
				});
		articleLoadFailedView.setVisibility(View.GONE, false);

		articleJumper = new ArticleJumper(this, ArticleActivityFactory
				.getInputNeedAd(getIntent()));

		// Looked up only for non-grab articles; for grab articles it stays null and is passed as
		// null to every setDataOwner call.
		if (curAtom.getArticle().getCat() != ArticleMeta.ARTILCE_CAT_GRAB)
			layout_owner_group_product = (LinearLayout) articleViewItem
					.findViewById(R.id.layout__group_product);

		agreeLayout = (ViewGroup) articleViewItem
				.findViewById(R.id.agree_layout);
		agreeImagesLayout = (AgreeImagesLayout) articleViewItem.findViewById(R.id.agree_images_layout);
		forumHeaderView = new ForumHeaderView(
				articleViewItem.findViewById(R.id.creator_field), curAtom);

		themeRes = ((ZhiyueApplication) getApplication()).getThemeRes();

		btnLike = (ImageView) findViewById(R.id.btn__to_like);
		// The theme picks which like button and which icon pair LikeView uses. District uses the
		// grab-style button with the zan icons, Grey uses the standard icons, and Blue, Pink and
		// Red_ckxx01 use their own coloured pairs. Only these five themes build a LikeView in this
		// block.
		if (themeRes == R.style.cuttThemeStyle_District
				|| themeRes == R.style.cuttThemeStyle_Grey) {
			if (themeRes == R.style.cuttThemeStyle_District) {
				btnLike = (ImageView) findViewById(R.id.btn__to_like_grab);
				((ImageView) findViewById(R.id.btn__to_like_grab))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.btn__to_like))
						.setVisibility(View.GONE);
				likeView = new LikeView(findViewById(R.id.lay_like_view),
						btnLike, (TextView) findViewById(R.id.count_article_like),
						R.drawable.ico_zan_article_up,
						R.drawable.ico_zan_article_down, false);
			} else {
				btnLike = (ImageView) findViewById(R.id.btn__to_like);
				((ImageView) findViewById(R.id.btn__to_like_grab))
						.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btn__to_like))
						.setVisibility(View.VISIBLE);
				likeView = new LikeView(findViewById(R.id.lay_like_view),
						btnLike, (TextView) findViewById(R.id.count_article_like),
						R.drawable.icon_like_article,
						R.drawable.icon_liked_article, false);
			}
		} else {
			if (themeRes == R.style.cuttThemeStyle_Blue) {
				btnLike = (ImageView) findViewById(R.id.btn__to_like);
				((ImageView) findViewById(R.id.btn__to_like_grab))
						.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btn__to_like))
						.setVisibility(View.VISIBLE);
				likeView = new LikeView(findViewById(R.id.lay_like_view),
						btnLike, (TextView) findViewById(R.id.count_article_like),
						R.drawable.icon_like_article_blue,
						R.drawable.icon_liked_article_blue, false);
			} else if (themeRes == R.style.cuttThemeStyle_Pink) {
				btnLike = (ImageView) findViewById(R.id.btn__to_like);
				((ImageView) findViewById(R.id.btn__to_like_grab))
						.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btn__to_like))
						.setVisibility(View.VISIBLE);
				likeView = new LikeView(findViewById(R.id.lay_like_view),
						btnLike, (TextView) findViewById(R.id.count_article_like),
						R.drawable.icon_like_article_pink,
						R.drawable.icon_liked_article_pink, false);
			} else if (themeRes == R.style.cuttThemeStyle_Red_ckxx01) {
				btnLike = (ImageView) findViewById(R.id.btn__to_like);
				((ImageView) findViewById(R.id.btn__to_like_grab))
						.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btn__to_like))
						.setVisibility(View.VISIBLE);
				likeView = new LikeView(findViewById(R.id.lay_like_view),
						btnLike, (TextView) findViewById(R.id.count_article_like),
						R.drawable.icon_like_article_ckxx,
						R.drawable.icon_liked_article_ckxx, false);
			}
		}
		super.init(articleViewItem);

		article = curAtom.getArticle();
		final ArticleStat stat = article.getStat();

		((TextView) articleViewItem.findViewById(R.id.article_title_field))
				.setText(article.getTitle());

		articleView.setData(article, article.getContent());

		// The stored per-article reverse preference. The grab branch just below overrides it.
		isReverse = zhiyueModel.getMyArticleReverseManager()
				.isArticleReverse(
						article.getId());

		if(curAtom.getArticle().getCat() == ArticleMeta.ARTILCE_CAT_GRAB){
			// grab articles are always shown reversed
			isReverse =true;

			// Restores how often the win dialog was already closed for this article and user, so
			// the count keeps growing across visits.
			closeTimes = zhiyueApplication.getUserSettings().getSharedGrab(article.getId(),zhiyueApplication.getZhiyueModel().getUserId());
		}

		userInfo = article.getCreator();
		userStat = article.getUserStat();

		// canDelete becomes true only for a logged-in admin or for the user whose id matches the
		// creator's. For example, a non-admin viewing someone else's post gets false.
		boolean canDelete = false;
		boolean canBlockOrInform = true;
		User user = zhiyueModel.getUser();
		if (article == null
				|| user == null
				|| !(user.isAdmin() || ((userInfo != null) && StringUtils
						.equals(user.getId(), userInfo.getUserId())))) {
			canDelete = false;
		} else {
			canDelete = true;
		}

		layNoticeShare = (LinearLayout) findViewById(R.id.img_notice_share);

		imgShareBtn = (ImageView)findViewById(R.id.img_more_share_btn);
		imgShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layNoticeShare.setVisibility(View.GONE);
				shareGrab();
			}
		});

		layNoticeShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layNoticeShare.setVisibility(View.GONE);
			}
		});

		// Only the creator can open or close a trade, and only when the Intent marks the article
		// as a trade: OPENED normally, CLOSED when the trade is already closed. Every other viewer
		// gets CAN_NOT_OPERATE. The creator also loses block and report.
		SellStateType sellStateType = SellStateType.CAN_NOT_OPERATE;
		if (user != null && userInfo != null
				&& StringUtils.equals(user.getId(), userInfo.getUserId())) {
			canBlockOrInform = false;
			if (ArticleActivityFactory.getInputIsTrade(getIntent())) {
				sellStateType = SellStateType.OPENED;
				if (article.isTradeClosed()) {
					sellStateType = SellStateType.CLOSED;
				}
			}
		}

		// Shows at most 6 agree avatars next to the total agree count; tapping the row opens the
		// full list of agree users.
		setAgreeLayout(article.getAgreeUsers(), stat.getAgrees(), 6);
		agreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticleAgreeUsersActivity.start(getActivity(),article.getId());
			}
		});

		// The creator's user id is passed in the slot MoreActions stores as ownerName; blocking
		// and the owner filter both use that id.
		moreActions = new MoreActions(userInfo != null ? userInfo.getUserId()
				: null, userStat != null ? userStat.getLiked() > 0 : false,
				isReverse, canDelete, canBlockOrInform, sellStateType, article,
				user);

		// Almost all of the view wiring, including the comment controller and the post list,
		// happens only when both stat and userStat are present.
		if (stat != null && userStat != null) {

			if (userInfo != null) {
				forumHeaderView.setDataOwner(getActivity(), zhiyueModel,
						userInfo.getName(), userInfo.getAvatar(), false,
						DateUtils.friendDate(article.getArticleTime()),
						userInfo.getRegion(), userInfo.getAddr(),
						userInfo.getLevel(), userInfo.getProduct(),
						userInfo.getGender(), article.getContact(),
						layout_owner_group_product);

				articleViewItem.findViewById(R.id.lay_user_info)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								

								// Tapping your own header opens the VIP center with request code
								// 99; any other creator opens that user's profile.
								if (StringUtils.equals(userInfo.getUserId(),
										zhiyueModel.getUserId())) {
									VipCenterActivity.start(getActivity(),
											new VipCenterActivity.Meta(),99);

								} else {
									UserInfoActivityFactory.start(
											getActivity(), userInfo.getUserId(),
											userInfo.getAvatar(),
											userInfo.getName(), false);

								}
							}
						});
			} else {

				// An article without a creator is shown under the admin name with a fixed drawable
				// avatar, and the flag is set to true.
				forumHeaderView.setDataOwner(getActivity(), zhiyueModel,
						getString(R.string.admin_name),
						"drawable://2130838083", true,
						DateUtils.friendDate(article.getArticleTime()), null,
						null, 0, null, null, null, layout_owner_group_product);
			}

			// The like count and the liked state come from the article loaded with the atom; a
			// refresh rewrites both.
			likeView.setLikeCount(stat.getAgrees(), MAX_COUNT_COMMENT);

			if (userStat.isAgreed()) {
				likeView.setLiked();
			}
			// The "sold out" label is shown only for a trade article whose trade is closed.
			if (ArticleActivityFactory.getInputIsTrade(getIntent())
					&& getArticle().isTradeClosed()) {
				articleViewItem.findViewById(R.id.text_sell_out).setVisibility(
						View.VISIBLE);
			}

			final View footer = findViewById(R.id.footer);
			// Restored input text. It is passed to the input view; an empty string is used when
			// there is no saved state.
			String commentState = "";
			if (savedInstanceState != null) {
				commentState = savedInstanceState
						.getString(BUNDLE_COMMENT_STATE);
			}

			RelativeLayout startRecord = (RelativeLayout) footer
					.findViewById(R.id.lay_start_record);
			final RelativeLayout canceRecord = (RelativeLayout) footer
					.findViewById(R.id.lay_cancel_record);
			View recordBg = findViewById(R.id.voice_post_bg);

			// Back from the real input hides the keyboard, cancels any reply and shows the fake
			// input again. For a top-level draft it copies the typed text into the fake field,
			// except on grab articles; blank text resets the fake field to the "reply to owner"
			// hint.
			final CommentInputViewV2 commentInputView = new CommentInputViewV2(
					footer, commentState, startRecord, canceRecord, recordBg,
					new EmoticonTextEdit.ArticleKeyDownBack() {

						@Override
						public void onBack() {
							ViewUtils.hideSoftInputMode(
									findViewById(R.id.text),
									getActivity(), true);
							commentInputViewController.onCancelReplyComment();
							commentInputViewController.setTextVisible(false);
							findViewById(R.id.false_comment_keyboard)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.text).setFocusable(false);

							if (StringUtils.equals(dbCommentId, "0")) {
								String text = ((EmoticonTextEdit) findViewById(R.id.text))
										.getText().toString().trim();

								if (StringUtils.isNotBlank(text)) {
									if (article.getCat() != ArticleMeta.ARTILCE_CAT_GRAB) {
										((EmoticonTextEdit) findViewById(R.id.false_text))
												.setText(text);
									}
								} else {
									((EmoticonTextEdit) findViewById(R.id.false_text))
											.setText("");
									((EmoticonTextEdit) findViewById(R.id.false_text))
											.setHint(getString(R.string.hint_reply_owner));
								}
							}

						}
					}, zhiyueModel.getUserId(), article.getId(), "0",
					"article");

			// These are the request codes for this controller; onActivityResult
			// routes those same codes back to it.
			commentInputViewController = new CommentInputViewV2Controller(this,
					commentInputView, LOGIN_FOR_COMMENT_FLAG, false,
					new CommentInputViewController.ReplyMeta("", article.getId(), null), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, null);
			// Shows the input controller right away; the fake keyboard row set up by
			// setFootCommentView covers it until tapped.
			commentInputViewController.setVisible(true);

			audioPlayMap = new AudioPlayMap();
			boolean loadRemainPost = true;

			if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB)
				loadRemainPost = true;
			// The list gets order 0 when reversed and 1 otherwise, the comments already in the
			// article, the creator's id, and a flag that is true unless the article is a client
			// contribution. Pull to refresh reloads through reFreshArticle.
			forumPostController = new ForumPostController(
					getActivity(),
					(LoadMoreListView) findViewById(R.id.list),
					articleViewItem,
					commentInputViewController,
					article.getId(),
					article.getCreator(),
					new ForumPostItemMoreDialog.OnReplyClickListener() {

						@Override
						public void onReply(String commentId, String userName) {
							// Long names are cut for the hint: a 12-character name becomes its
							// first 10 characters plus "..", giving "回复 " + that + "：".
							String nameInHint = userName;
							if (nameInHint.length() > 10) {
								nameInHint = nameInHint.substring(0, 10) + "..";
							}
							String replyTextHint = "回复 " + nameInHint + "：";
							findViewById(R.id.false_comment_keyboard)
									.setVisibility(View.GONE);
							// The reply target is stored both in the input view and in
							// dbCommentId, so a draft saved later is filed under this comment.
							commentInputView.setDBCommentId(commentId);
							dbCommentId = commentId;

							// On a grab with a password that is running or about to go online, a
							// reply also switches the footer to the grab button and fills in the
							// password.
							if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB) {
								if (StringUtils.isNotBlank(article
										.getCmtWords())
										&& (article.getStatus() == ArticleMeta.GRAB_STATUS_DOING || article
												.getStatus() == ArticleMeta.GRAB_STATUS_TO_ONLINE)) {
									isReply = true;
									setGrabCommend();

								}
							}

							// The same reply meta is first stored and then started, so the
							// controller both remembers and opens the reply.
							commentInputViewController
									.setReplyMeta(new CommentInputViewController.ReplyMeta(replyTextHint,
											article.getId(), commentId));

							commentInputViewController
									.beginReplyMeta(new CommentInputViewController.ReplyMeta(replyTextHint,
											article.getId(), commentId));
						}
					}, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {

						@Override
						public void onDeletedComment() {
							// The stored count is clamped at 0, while the raw value goes to
							// setCommentCount. For example, 0 - 1 = -1 is stored as 0, and
							// setCommentCount hides the label for any value of 0 or less, so the
							// two agree.
							commented = true;
							if (curAtom.getArticle().getStat() != null) {
								int count = curAtom.getArticle().getStat()
										.getCommentCount() - 1;
								curAtom.getArticle().getStat()
										.setCommentCount(count >= 0 ? count : 0);

                                setCommentCount(count);
							}
						}
					}, audioPlayMap,
					isReverse ? 0 : 1, 1, "",
					getString(R.string.forum_no_more_comment),
					article.getCmts(), loadRemainPost, true,
					(userInfo != null ? userInfo.getUserId() : null),
					!article.isClientContribItem(),
					new ForumPostController.HandleRefresh() {

						@Override
						public void onRefresh() {
							reFreshArticle();
						}
					}, this);

			// Grab articles always reload, to get live status, winners and remaining chances;
			// other articles reload only when the atom arrived without content.
			if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB || article.isContentEmpty()) {
				reFreshArticle();
			}
			setFootCommentView();

            setCommentCount(article.getStat().getCommentCount());

			// Restores the commented flag, attached images (parsed from JSON into ImageDraftImpl,
			// which also opens the image panel), a pending reply, and the MoreActions state. Any
			// exception silently ends the restore, so the steps after a failing one are skipped.
			if (savedInstanceState != null) {
				try {
					commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED,
							false);

					String imagesJson = savedInstanceState
							.getString(BUNDLE_COMMENT_IMAGES);

					if (StringUtils.isNotBlank(imagesJson)) {
						List<ImageDraftImpl> imageInfos = JsonParser
								.getArrayEx(imagesJson, ImageDraftImpl.class);
						if (imageInfos != null) {
							commentInputViewController.setImageList(imageInfos);
							commentInputViewController
									.setMoreViewPanelVisible(true);
						}
					}

					String replyCommentId = savedInstanceState
							.getString(BUNDLE_COMMENT_ID);
					if (StringUtils.isNotBlank(replyCommentId)) {
						String resevedText = savedInstanceState
								.getString(BUNDLE_COMMENT_RESEVED_TEXT);

						commentInputViewController
								.beginReplyMeta(new CommentInputViewController.ReplyMeta(resevedText,
										article.getId(), replyCommentId));
					}

					moreActions.onRestoreInstanceState(savedInstanceState);
				} catch (Exception ex) {
				}
			}

			// After a post, normal order reloads the whole list. In reverse order a running grab
			// replaces the list with the response's comments and scrolls to position 2; otherwise
			// the comment parsed from the response extra gets the current user attached and is
			// added locally.
			commentInputViewController.setCallback(new CommentInputViewController.Callback() {

				@Override
				public void onNewComment(ActionMessage forumPost,
						boolean successUpload) {

					if (!moreActions.isReverse)
						forumPostController.refresh();

					else {
						if (StringUtils.isNotBlank(forumPost.getExtra())) {
							if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB
									&& article.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {
								forumPostController.reSetData(forumPost
										.getCmts());
								forumPostController.resetListViewSelection(2);
							} else {
								try {
									ArticleComment comment = JsonParser
											.getValueEx(forumPost.getExtra(),
													ArticleComment.class);
									if (comment != null)
										comment.setUser(new UserInfo(zhiyueModel.getUser()));
									forumPostController.addNewComment(comment);
								} catch (Exception ex) {
								}
							}
						}
					}

					// commented is set even when the upload failed; only a successful upload
					// raises the count by one.
					commented = true;
					if (successUpload) {
						if (curAtom.getArticle().getStat() != null) {
							int count = curAtom.getArticle().getStat()
									.getCommentCount() + 1;

							curAtom.getArticle().getStat()
									.setCommentCount(count);

                            setCommentCount(count);
						}

					}

					// Attached images are cleared after every post, both in the upload controller
					// and in the input view.
					commentInputViewController.imageUploadController.clearImages(false);
					commentInputView.clearImage();

					// For a running grab the message is toasted unless it is blank, equals "评论成功",
					// or comes with code -4000. Code -4000 shows the share notice instead. Other
					// codes update remainTimes, and no chances left together with code -3000 greys
					// out the grab button and reloads.
					if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB && article.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {
						if (!StringUtils.equals("评论成功",
								forumPost.getMessage())
								&& StringUtils.isNotBlank(forumPost
										.getMessage())
								&& forumPost.getCode() != -4000)
							grabCustomToast(forumPost.getMessage());

						if(forumPost.getCode() == -4000){
							layNoticeShare.setVisibility(View.VISIBLE);
						}else {
							remainTimes = forumPost.getRemainTimes();

							if (remainTimes <= 0
									&& forumPost.getCode() == -3000) {
								((Button) findViewById(R.id.post_comment_grab))
										.setBackgroundResource(R.drawable.bg_btn_grab_grey);
								((TextView) findViewById(R.id.post_comment_grab))
										.setText("中奖机会已用完,去看看别的抢楼");
								((Button) findViewById(R.id.post_comment_grab))
										.setClickable(false);
								((TextView) findViewById(R.id.post_comment_grab))
										.setTextSize(
												0,
												DensityUtil
														.sp2px(getActivity(),
																14));

								setFootCommentView();
								reFreshArticle();
							}
						}

						// Code -1000 disables the grab button and reloads the article.
						if (forumPost.getCode() == -1000) {
							((Button) findViewById(R.id.post_comment_grab))
									.setEnabled(false);
							reFreshArticle();
						}

					} else {
						Notice.notice(getActivity(), forumPost.getMessage());
					}

					// A win result of 1 with at least one winner opens the win dialog. Its share
					// callback sets toShare so onResume checks the share outcome, and its close
					// callback counts and saves each close.
					if (forumPost.getWin() != null
							&& forumPost.getWin().getResult() == 1) {
						if (forumPost.getWinners() != null
								&& forumPost.getWinners().size() > 0) {

							dialog = new ArticleGrabDialog(
									getActivity(),new ArticleGrabDialog.ShareActionActivityCallback() {
										@Override
										public void onBackActivityDo() {
											toShare = true;
											reFreshArticle();
										}
									});
							dialog.show(forumPost.getWin(), article,
									forumPost.getWin(), remainTimes,
									article.getExtraTimes(),new ArticleGrabDialog.CloseActivityCallback() {
												@Override
												public void onCloseActivityDo() {
													closeTimes++;
													zhiyueApplication.getUserSettings().setSharedGrab(
															article.getId(),
															zhiyueApplication.getZhiyueModel().getUserId(),
															closeTimes);
												}
											});
						}

					}

					// New winners are taken from the front of the new list. Old size 3 and new
					// size 5 give r = 2, so entries 0 and 1 are queued for announcement; when the
					// new list is shorter, r is negative and the loop adds nothing.
					if (forumPost.getWinners() != null
							&& forumPost.getWinners().size() > 0) {
						setWinners(forumPost.getWinners());

						if(orgGrabWinnerList != null && forumPost.getWinners().size() != orgGrabWinnerList.size() ){

							int r = forumPost.getWinners().size()- orgGrabWinnerList.size();

							if( r != 0 ){
								for(int i=0; i < r; i++){
									GrabWinnerMeta win = forumPost.getWinners().get(i);
									moreGrabWinnerList.add(win);
								}
							}


						}
						// The new list becomes the baseline for the next comparison before the
						// queued winners are announced.
						orgGrabWinnerList = forumPost.getWinners();

						setShowWinners();
					}

				}

			});

			findViewById(R.id.header_more).setVisibility(View.VISIBLE);
			findViewById(R.id.header_more).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							moreActions.show();
						}
					});

			// Grab articles use the grab share flow, which marks toShare; all other articles use
			// the base share handler.
			findViewById(R.id.header_share).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB) {
								shareGrab();
							} else {
								onShareClick(v);
							}
						}
					});

			// After an agree request completes, the avatar row is rebuilt from the article passed
			// to the callback.
			btnLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLikeClick(getActivity(), new AgreeController.AgreeCallback() {
						@Override
						public void onBegin() {

						}

						@Override
						public void handler(boolean successful, LikeResult result,Article article) {
							List<AgreeUser> list = article.getAgreeUsers();
							setAgreeLayout(list, article.getStat().getAgrees(), 6);
						}
					});
				}
			});


			// A tap on the article header or on the web view shows the fake input, hides the
			// keyboard and cancels any reply. Returning false lets the view still handle the
			// touch.
			articleViewItem.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						findViewById(R.id.false_comment_keyboard).setVisibility(
								View.VISIBLE);
						ViewUtils.hideSoftInputMode(v, getActivity(), true);
						commentInputViewController.onCancelReplyComment();
					}
					return false;
				}
			});

			articleView.webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						findViewById(R.id.false_comment_keyboard).setVisibility(View.VISIBLE);
						ViewUtils.hideSoftInputMode(v, getActivity(), true);
						commentInputViewController.onCancelReplyComment();
					}
					return false;
				}
			});

			// While the web view has focus the window pans instead of resizing, so the keyboard
			// does not shrink the page; on focus loss it goes back to resize.
			articleView.webView
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus)
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
												| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							else
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
														| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						}
					});

			// Regenerates the local CSS file; an IOException is only printed, and the screen
			// continues.
			try {
				zhiyueApplication.getZhiyueModel().genLocalCssFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When the Intent asks to show comments first, the list scrolls to position 2 after a
		// fixed 2000 ms, giving the content time to load.
		if(ArticleActivityFactory.getCommentFirst(getIntent())){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					forumPostController.resetListViewSelection(2);
				}
			}, 2000);

		}

	}

	/**
	 * Every queued winner writes to the same marquee view one after another without waiting, so
	 * only the last winner's text stays visible. Each pass posts its own 2000 ms reset back to the
	 * default notice text and removes the speaker icon.
	 */
	private void setShowWinners(){

		if(moreGrabWinnerList != null && moreGrabWinnerList.size() >0){


			for(GrabWinnerMeta meta : moreGrabWinnerList){
				((UpMarqueeTextView) findViewById(R.id.text_grab_noice_winner)).setText("恭喜“"+meta.getName()+"”抢到"+meta.getAmount()+"元红包");

				((UpMarqueeTextView) findViewById(R.id.text_grab_noice_winner)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_speaker_grab, 0, 0, 0);

				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						((UpMarqueeTextView) findViewById(R.id.text_grab_noice_winner)).setText(getString(R.string.text_notice_grab_article));
						((UpMarqueeTextView) findViewById(R.id.text_grab_noice_winner)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}, 2000);
			}

		}

		// A fresh list replaces the queue, so each winner is announced once.
		moreGrabWinnerList = new ArrayList<>();
	}

	/**
	 * Reloads the article from the network. Grab articles use a dedicated loader and rebuild all
	 * grab state. Other articles reload content and comments in the current order: 0 when
	 * reversed, 1 otherwise.
	 */
	private void reFreshArticle() {
		if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB) {
			// A new winners adapter is built before loading, and setWinners later fills it with
			// winner data.
			articleGrabAdapter = new ArticleGrabAdapter(getActivity());
			forumPostController.setGrabWinnerAdapter(articleGrabAdapter);

			final ArticleJumper sjf = new ArticleJumper(getActivity());
			GenericAsyncTask.Callback<Article> callback = new GenericAsyncTask.Callback<Article>() {
				// The header view is hidden during a grab load, and handle shows it again whatever
				// the result.
				@Override
				public void onBegin() {
					articleView.setLoading(true);
					forumPostController.setLoading(true);
					articleViewItem.setVisibility(View.GONE);
				}

				@Override
				public void handle(Exception ex, Article article, int status) {
					// The header view is made visible before the isFinishing check, so it happens
					// even when the activity is closing.
					articleViewItem.setVisibility(View.VISIBLE);
					if (!getActivity().isFinishing()) {
						articleView.setLoading(false);
						forumPostController.destoryLoading();
						if (ex != null) {
							notice(ex.getMessage());
							// An error only shows the load-failed view when the existing article
							// has no content; otherwise the old content stays on screen.
							if (ArticleForumNewActivity.this.article.isContentEmpty()) {
								articleLoadFailedView.setVisibility(
										View.VISIBLE, false);
							}
						} else if (article == null) {
							notice(R.string.load_data_failed);
							if (ArticleForumNewActivity.this.article.isContentEmpty()) {
								articleLoadFailedView.setVisibility(
										View.VISIBLE, false);
							}
						} else {
							// Taken from the previous article before it is replaced; the countdown
							// runs toward this time.
							grabStartTime = ArticleForumNewActivity.this.article
									.getEndTime();
							setGrabArticle(article);
							curAtom.setArticle(article);
							ArticleForumNewActivity.this.article = article;

							userInfo = article.getCreator();

							userStat = article.getUserStat();

							// canDel is only ever pushed to MoreActions as true. A refresh that
							// finds no permission leaves the earlier value in place.
							User user = zhiyueModel.getUser();
							boolean canDel = false;
							if (ArticleForumNewActivity.this.article != null
									&& user != null
									&& (user
											.isAdmin()
											|| (userInfo != null && StringUtils
													.equals(user.getId(),
															userInfo
																	.getUserId())))) {
								canDel = true;
								moreActions.resetCanDel(canDel);
							}

							articleView.setData(article, article.getContent());
							if(article.getCreator() == null){
								forumHeaderView.setRegion(null,null);
							}else
								forumHeaderView.setRegion(article.getCreator().getRegion(),article.getCreator().getAddr());
							forumHeaderView.setContact(getActivity(),
									article.getContact());
							if (userInfo != null) {
								forumHeaderView.setDataOwner(getActivity(),
										zhiyueModel, userInfo.getName(),
										userInfo.getAvatar(), false,
										DateUtils.friendDate(ArticleForumNewActivity.this.article
												.getArticleTime()),
										userInfo.getRegion(),
										userInfo.getAddr(),
										userInfo.getLevel(),
										userInfo.getProduct(),
										userInfo.getGender(), ArticleForumNewActivity.this.article
												.getContact(),
										layout_owner_group_product);

								articleViewItem.findViewById(R.id.lay_user_info)
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												
												if (StringUtils.equals(userInfo.getUserId(),
														zhiyueModel.getUserId())) {
													VipCenterActivity.start(getActivity(),
															new VipCenterActivity.Meta(), 99);

												} else {
													UserInfoActivityFactory.start(
															getActivity(), userInfo.getUserId(),
															userInfo.getAvatar(),
															userInfo.getName(), false);

												}
											}
										});

							} else {
								forumHeaderView.setDataOwner(getActivity(),
										zhiyueModel,
										getString(R.string.admin_name),
										"drawable://2130838083", true,
										DateUtils.friendDate(ArticleForumNewActivity.this.article
												.getArticleTime()),
										null, null, 0, null, null, null,
										layout_owner_group_product);
							}

							moreActions.resetInfo(
									userInfo != null ? userInfo.getUserId()
											: null, article);

							// A prefix is wrapped in brackets unless it already starts with "["
							// and ends with "]", then coloured. Prefix "hot" becomes "[hot] Title"
							// with characters 0 to 5 coloured. With no prefix the title field is
							// set to the empty temp string.
							String temp = "";
							if(StringUtils.isNotBlank(article.getPrefix())){
								temp = article.getPrefix();
								if(!temp.startsWith("[") || !temp.endsWith("]"))
									temp = "["+temp+"]";
								int endIdx = temp.length();

								temp = temp+" "+article.getTitle();
								SpannableStringBuilder style = new SpannableStringBuilder(temp);
								style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_f0__district)), 0, endIdx, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								((TextView) articleViewItem
										.findViewById(R.id.article_title_field)).setText(style);
							}else
								((TextView) articleViewItem
										.findViewById(R.id.article_title_field)).setText(temp);

							setAgreeLayout(article.getAgreeUsers(), article.getStat().getAgrees(),6);
							ArticleForumNewActivity.this.article.setUserStat(article.getUserStat());


							// remainTimes must be set before setFootCommentView, because
							// setGrabBtn reads it to choose a red or grey button.
							remainTimes = ArticleForumNewActivity.this.article
									.getRemainTimes();

                            setCommentCount(ArticleForumNewActivity.this.article.getStat().getCommentCount());

							likeView.setLikeCount(article.getStat()
									.getAgrees(), MAX_COUNT_COMMENT);

							if (article.getUserStat().isAgreed()) {
								likeView.setLiked();
							}
							// Only a running grab starts the per-second countdown; any other
							// status hides the countdown row.
							if (article.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {
								startTimeChange(article.getRemainSeconds());
							}else {
								findViewById(R.id.lay_grab_waiting_time).setVisibility(View.GONE);
							}

							// Winners are fetched for running and ended grabs. On success the list
							// becomes the baseline for the diff after a post; a failed request or
							// a non-zero code shows a failure notice.
							if (article.getStatus() == ArticleMeta.GRAB_STATUS_DOING
									|| article.getStatus() == ArticleMeta.GRAB_STATUS_END) {
								OrderAsyncTask get = new OrderAsyncTask(
										zhiyueModel);
								get.getGrabWinners(ArticleForumNewActivity.this.article.getId(), new GenericAsyncTask.Callback<GrabWinnerMetas>() {
									@Override
									public void onBegin() {

									}

									@Override
									public void handle(Exception ex, GrabWinnerMetas result, int status) {
										if (ex != null || result == null
												|| result.getCode() != 0) {

											notice("获取获奖列表失败");
										} else {
											if (result.getData() != null && result.getData().size() > 0) {

												orgGrabWinnerList = result.getData();
												setWinners(result.getData());
											}
										}
									}
								});


							}
							// Footer and rules are rebuilt last, after article, remainTimes and
							// likeView have been updated for the new status.
							setFootCommentView();
							setGrabRules(
									articleViewItem.findViewById(R.id.lay_grab),
									article);
							articleLoadFailedView.setVisibility(View.GONE, false);
						}

					}
				}
			};
			sjf.loadGrabArticle(article.getId(), callback);
		} else {

			// The pin flag is carried over from the article held before, so a reload does not lose
			// it.
			final ArticleJumper sjf = new ArticleJumper(getActivity());
			GenericAsyncTask.Callback<Article> callback = new GenericAsyncTask.Callback<Article>() {
				@Override
				public void onBegin() {
					articleView.setLoading(true);
					forumPostController.setLoading(true);
				}

				@Override
				public void handle(Exception ex, Article article, int status) {
					if (!getActivity().isFinishing()) {
						articleView.setLoading(false);
						forumPostController.destoryLoading();
						if (ex != null) {
							notice(ex.getMessage());
						} else if (article == null) {
							notice(R.string.load_data_failed);
						} else {
							articleView.setData(article, article.getContent());
							setAgreeLayout(article.getAgreeUsers(), article.getStat().getAgrees(),6);
							forumPostController.resetComment(article.getCmts());
							if(article.getCreator() == null){
								forumHeaderView.setRegion(null,null);
							}else
								forumHeaderView.setRegion(article.getCreator().getRegion(),article.getCreator().getAddr());
							forumHeaderView.setContact(getActivity(),
									article.getContact());

                            setCommentCount(article.getStat().getCommentCount());
							likeView.setLikeCount(article.getStat()
									.getAgrees(), MAX_COUNT_COMMENT);
							if (ArticleForumNewActivity.this.article != null)
								article.setPin(ArticleForumNewActivity.this.article.getPin());
							ArticleForumNewActivity.this.article = article;
							curAtom.setArticle(article);
						}
					}
				}
			};
			if (isReverse) {
				sjf.loadArticleContent(article.getItemId(), true,
						0, callback);
			} else {
				sjf.loadArticleContent(article.getItemId(), true,
						1, callback);
			}
		}

	}

	/**
	 * Collects avatar URLs, skipping null users and null avatars, and passes them with the total
	 * agree count and the maximum. The row shows only when the user list is non-empty, whatever
	 * the agree count is.
	 */
	private void setAgreeLayout(List<AgreeUser> list, int agrees,int maxCount){

		List<String> urls =new ArrayList<>();
		if(list != null && list.size() > 0){
			for(AgreeUser agreeUser : list)
				if(agreeUser != null && agreeUser.getAvatar() != null)
					urls.add(agreeUser.getAvatar());
		}

		agreeImagesLayout.addImages(urls,agrees,maxCount);

		if(list != null && list.size() > 0){
			agreeLayout.setVisibility(View.VISIBLE);
		}else {
			agreeLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The password is pre-filled only while the grab is running. The grab button becomes the post
	 * button, and the comment list's reply button is hidden.
	 */
	private void setGrabCommend() {

		if (StringUtils.isNotBlank(article.getCmtWords())
				&& article.getStatus() == ArticleMeta.GRAB_STATUS_DOING)
			commentInputViewController.setCommentContent(article.getCmtWords());

		commentInputViewController.setPostButton((Button) findViewById(R.id.post_comment_grab));
		commentInputViewController
				.setPostButtonCallback(new CommentInputViewV2Controller.PostButtonCallback() {

					@Override
					public void onBack() {
                        // Each press during a running grab creates and starts a MediaPlayer for
                        // the sound, then flashes the password overlay unless a share is required
                        // and not yet done.
                        if(article.getStatus() == ArticleMeta.GRAB_STATUS_DOING){
                            mMediaPlayer = MediaPlayer.create(getActivity(),
                                    R.raw.piu);
                            mMediaPlayer.start();
                            if (article.getRequireShare() != 1
                                    || article.getShared() != 0) {
                                grabCustomView(article.getCmtWords());
                            }
                        }

					}
				});

		forumPostController.setReplyButtonShow(false);

		setGrabBtn();
	}

	/**
	 * Sets the footer for the grab status. About to go online: no grab button, hint "即将开始", share
	 * notice shown only if a share is required and missing. Running: grab button shown, red while
	 * a required share is missing or chances remain, grey otherwise. Ended: hint "已结束" and no
	 * button.
	 */
	private void setGrabBtn() {

		if (article.getStatus() == ArticleMeta.GRAB_STATUS_TO_ONLINE) {
			findViewById(R.id.post_comment_grab).setVisibility(View.GONE);
			((EmoticonTextEdit) findViewById(R.id.false_text)).setHint("即将开始");
			if (article.getRequireShare() == 1
					&& article.getShared() == 0) {
				layNoticeShare.setVisibility(View.VISIBLE);
			} else {
				layNoticeShare.setVisibility(View.GONE);
			}

			((ImageView) findViewById(R.id.btn__to_share))
					.setImageResource(R.drawable.icon_share_article);

			// LikeView is rebuilt with the zan icons for this status, so getLikeView returns the
			// new instance from now on.
			likeView = new LikeView(findViewById(R.id.lay_like_view),
					btnLike, (TextView) findViewById(R.id.count_article_like),
					R.drawable.ico_zan_article_up,
					R.drawable.ico_zan_article_down, false);

			if (article.getUserStat().isAgreed()) {
				likeView.setLiked();
			}

			((TextView) findViewById(R.id.count_article_like))
					.setTextColor(getResources().getColor(
							R.color.iOS7_d__district));
		} else if (article.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {

			findViewById(R.id.post_comment_grab).setVisibility(View.VISIBLE);
			if (article.getRequireShare() == 1
					&& article.getShared() == 0) {
				layNoticeShare.setVisibility(View.VISIBLE);

				setBtnRed();
			} else {
				layNoticeShare.setVisibility(View.GONE);

				if (remainTimes <= 0) {
					setBtnGrey();
				} else {
					setBtnRed();
				}
			}
		} else if (article.getStatus() == ArticleMeta.GRAB_STATUS_END) {
			layNoticeShare.setVisibility(View.GONE);
			findViewById(R.id.post_comment_grab).setVisibility(View.GONE);
			((EmoticonTextEdit) findViewById(R.id.false_text)).setHint("已结束");
			((ImageView) findViewById(R.id.btn__to_share))
					.setImageResource(R.drawable.icon_share_article);


			likeView = new LikeView(findViewById(R.id.lay_like_view),
					btnLike, (TextView) findViewById(R.id.count_article_like),
					R.drawable.ico_zan_article_up,
					R.drawable.ico_zan_article_down, false);

			if (article.getUserStat().isAgreed()) {
				likeView.setLiked();
			}

			((TextView) findViewById(R.id.count_article_like))
					.setTextColor(getResources().getColor(
							R.color.iOS7_d__district));
		}
	}

	/**
	 * The unit argument 0 is TypedValue.COMPLEX_UNIT_PX, so sp2px's result is used as raw pixels
	 * (14sp here). The button is made unclickable, and the like view and share icon switch to the
	 * plain style.
	 */
	private void setBtnGrey() {
		findViewById(R.id.post_comment_grab).setBackgroundResource(
				R.drawable.bg_btn_grab_grey);
		((Button) findViewById(R.id.post_comment_grab)).setClickable(false);
		((TextView) findViewById(R.id.post_comment_grab))
				.setText("中奖机会已用完,去看看别的抢楼");
		((TextView) findViewById(R.id.post_comment_grab)).setTextSize(
				0,
				DensityUtil.sp2px(getActivity(),
						14));

		((ImageView) findViewById(R.id.btn__to_share))
				.setImageResource(R.drawable.icon_share_article);

		likeView = new LikeView(findViewById(R.id.lay_like_view),
				btnLike, (TextView) findViewById(R.id.count_article_like),
				R.drawable.ico_zan_article_up,
				R.drawable.ico_zan_article_down, false);

		likeView.setLikeCount(article.getStat()
				.getAgrees(), MAX_COUNT_COMMENT);

		if (article.getUserStat().isAgreed()) {
			likeView.setLiked();
		}

		((TextView) findViewById(R.id.count_article_like))
				.setTextColor(getResources().getColor(
						R.color.iOS7_d__district));
	}

	/**
	 * The active style: a clickable button with 18sp text, grab share and like icons, and the
	 * highlight colour on the like count. The liked state is read from the userStat field rather
	 * than from the article.
	 */
	private void setBtnRed() {
		findViewById(R.id.post_comment_grab).setBackgroundResource(
				R.drawable.selector_btn_grab);
		((Button) findViewById(R.id.post_comment_grab)).setClickable(true);
		((TextView) findViewById(R.id.post_comment_grab))
				.setText(getString(R.string.action_grab_post));
		((TextView) findViewById(R.id.post_comment_grab)).setTextSize(
				0,
				DensityUtil.sp2px(getActivity(),
						18));

		((ImageView) findViewById(R.id.btn__to_share))
				.setImageResource(R.drawable.img_share_grab);

		likeView = new LikeView(findViewById(R.id.lay_like_view),
				btnLike, (TextView) findViewById(R.id.count_article_like),
				R.drawable.img_like_grab,
				R.drawable.img_likeed_grab, false);

		likeView.setLikeCount(article.getStat()
				.getAgrees(), MAX_COUNT_COMMENT);

		if (userStat.isAgreed()) {
			likeView.setLiked();
		}

		((TextView) findViewById(R.id.count_article_like))
				.setTextColor(getResources().getColor(
						R.color.iOS7_f0__district));
	}

	/**
	 * Shows the grab block. Start and end times are formatted, and the running-only layout is
	 * toggled. The password is bracketed, so "abc" becomes "[abc]" and "[abc" becomes "[[abc]".
	 * When a rule has no details the method returns early, and the winner section after it is
	 * skipped.
	 */
	private void setGrabRules(View layGrab, final Article article) {


		layGrab.setVisibility(View.VISIBLE);

		setGrabTime(article.getStartTime(),
				(TextView) layGrab.findViewById(R.id.date_grab_start));
		setGrabTime(article.getEndTime(),
				(TextView) layGrab.findViewById(R.id.date_grab_end));

		if (article.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {

			articleViewItem.findViewById(R.id.grab_doing_layout).setVisibility(
					View.VISIBLE);
		} else {
			articleViewItem.findViewById(R.id.grab_doing_layout).setVisibility(
					View.GONE);
		}

		// Marks the input controller as being in grab mode only when the article carries a
		// password.
		if (StringUtils.isNotBlank(article.getCmtWords())) {
			commentInputViewController.setIsGrab(true);
			String temp = article.getCmtWords();
			if(!temp.startsWith("[") || !temp.endsWith("]"))
				temp = "["+temp+"]";
			((TextView) layGrab.findViewById(R.id.grab_command_article))
					.setText(temp);
		} else
			layGrab.findViewById(R.id.lay_grab_cmt).setVisibility(View.GONE);
		if (article.getRule() != null) {
			if (article.getRule().getDetail() == null
					|| article.getRule().getDetail().size() == 0)
				return;
			GridViewForEmbed gvMoney = ((GridViewForEmbed) layGrab
					.findViewById(R.id.gvfe_fai));
			gvMoney.setVisibility(View.VISIBLE);
			if (resultAdapter == null)
				resultAdapter = new ResultAdapter(article.getRule());
			gvMoney.setAdapter(resultAdapter);
		}

		if (article.getWinners() != null && article.getWinners().size() > 0) {
			setGrabResult(article.getWinners());
		}

	}

	/**
	 * DateFormat.format accepts a Number as epoch milliseconds, so the long is formatted directly
	 * in the device's time zone.
	 */
	private void setGrabTime(long time, TextView date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		date.setText(dateFormat.format(time));
	}

	/**
	 * Pages the prize items 24 at a time. While items remain hidden, the last visible cell is
	 * replaced by an expand arrow. For 60 items: 24 shown, arrowPos 24, remaing 36. The first
	 * click shows 48 with 12 left, and the next shows all 60. Exactly 24 items leaves remaing 0,
	 * so no arrow appears.
	 */
	class ResultAdapter extends BaseAdapter implements View.OnClickListener {
		private boolean flag;
		private int total = 0;
		private int size = 0;
		private int arrowPos = 0;
		private int remaing = 0;
		private ArticleGrabRule rule;
		private List<ArticleGrabRuleItem> list;

		public void setData(List<ArticleGrabRuleItem> list) {
			this.list = list;
			size = list.size();
		}

		public ResultAdapter(ArticleGrabRule rule) {
			this.rule = rule;
			total = rule.getDetail().size();
			if (total < 24) {
				list = rule.getDetail();
				remaing = 0;
				arrowPos = 0;
			} else {
				list = rule.getDetail().subList(0, 24);
				arrowPos = list.size();
				remaing = total - list.size();
			}
			size = list.size();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The arrow cell takes the place of item arrowPos - 1, which stays hidden until the
			// list expands. It has no ResultHoldView tag, so it is never reused as an item cell.
			if (remaing != 0 && position == arrowPos - 1) {
				convertView = View.inflate(ArticleForumNewActivity.this,
						R.layout.item_gridview_arttcle_result_iv, null);
				convertView.setOnClickListener(this);
			} else {
				ResultHoldView vh = null;
				if (convertView != null
						&& convertView.getTag() instanceof ResultHoldView) {
					vh = (ResultHoldView) convertView.getTag();
				} else {
					vh = new ResultHoldView();
					convertView = View.inflate(ArticleForumNewActivity.this,
							R.layout.item_gridview_arttcle_result, null);
					vh.floor = ((TextView) convertView
							.findViewById(R.id.tv_igar_floor));
					vh.money = ((TextView) convertView
							.findViewById(R.id.tv_igar_money));
					// The background is chosen only when a cell is inflated. Every eighth cell,
					// the last cell, and the cell before the arrow get the closing background, and
					// recycled cells keep the background they were created with.
					if (position % 8 == 7 || position == getCount() - 1
							|| getCount() == arrowPos && position == arrowPos
									- 1) {
						convertView
								.setBackgroundResource(R.drawable.layer_gridview_close);
					} else {
						convertView
								.setBackgroundResource(R.drawable.layer_gridview);
					}
					convertView.setTag(vh);
				}
				ArticleGrabRuleItem item = list.get(position);
				vh.floor.setText(item.getFloor() + "楼");
				// Amounts are parsed from strings and divided by 100: "250" shows "2.5元". A
				// non-numeric amount throws NumberFormatException.
				Double amount = Double.parseDouble(item.getAmount()) / 100.00;
				vh.money.setText(amount + "元");
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			load();
			resultAdapter.notifyDataSetChanged();
		}

		/**
		 * Adds one more page of 24 while at least a full page remains; otherwise it shows every
		 * item and clears the arrow. With 36 remaining, 36/24 = 1 shows 24 more and leaves 12;
		 * 12/24 = 0 then shows the rest.
		 */
		private void load() {
			int loadSize = 24;

			if (remaing / loadSize > 0) {
				remaing = remaing - loadSize;
				arrowPos = arrowPos + loadSize;
				list = rule.getDetail().subList(0, arrowPos);
				return;
			} else {
				remaing = 0;
				arrowPos = 0;
				setData(rule.getDetail());
				return;
			}
		}

	}

	class ResultHoldView {
		public TextView floor;
		public TextView money;
		public ImageView iv_more;
		public TextView tv_more;
	}

	/**
	 * Lists winners with avatar, name and amount, capped at 10 rows. The last row, position 9 or
	 * the list's final entry, is always drawn as a "load more" cell without a price.
	 */
	public class ArticleGrabAdapter extends BaseAdapter {

		Activity activity;
		List<GrabWinnerMeta> list;

		public ArticleGrabAdapter(Activity context) {
			super();
			activity = context;
		}

		public void setList(List<GrabWinnerMeta> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (list == null || list.size() <= 0)
				return 0;
			return list.size() >= 10 ? 10 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = createView();
			GrabWinnerMeta winner = list.get(position);
			TextView grab_reward_name = (TextView) convertView
					.findViewById(R.id.grab_reward_name);
			RoundImageView grab_reward_avatar = (RoundImageView) convertView
					.findViewById(R.id.grab_reward_avatar);
			ImageView grab_reward_more = (ImageView) convertView
					.findViewById(R.id.grab_reward_more);
			TextView grab_reward_price = (TextView) convertView
					.findViewById(R.id.grab_reward_price);

			if (winner != null) {
				if (StringUtils.isNotBlank(winner.getAvatar()))
					ImageLoaderZhiyue.getInstance()
							.displayImagePortrait60to60(winner.getAvatar(),
									grab_reward_avatar,
									ImageLoaderZhiyue.getUserAvatarImageOptions());
				else
					ImageLoaderZhiyue.getInstance()
							.displayImagePortrait60to60(
									"drawable://2130838007",
									grab_reward_avatar,
									ImageLoaderZhiyue.getUserAvatarImageOptions());
				// With 3 winners, position 2 is the load-more cell, so only 2 names and prices
				// appear; with 15 winners, rows 0 to 8 are winners and row 9 is load-more.
				if (position == 9 || position == list.size() - 1) {
					grab_reward_more.setVisibility(View.VISIBLE);
					grab_reward_name.setText(getString(R.string.user_info_load_more));
					grab_reward_price.setVisibility(View.GONE);
				} else {
					grab_reward_more.setVisibility(View.GONE);
					grab_reward_price.setVisibility(View.VISIBLE);
					grab_reward_name.setText(winner.getName());
					// The amount is converted through its string form and divided by 100, so 500
					// shows "5.0元".
					Double amount = Double.valueOf(winner.getAmount() + "");
					grab_reward_price.setText(amount / 100.00 + "元");
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The load-more cell opens the full results screen only after the grab has
					// ended; before that, tapping does nothing.
					if (position == 9 || position == list.size() - 1)
						if (article.getStatus() == ArticleMeta.GRAB_STATUS_END)
							GrabResultActivity.start(
									getActivity(),
									ArticleForumNewActivity.this.article.getItemId(), ArticleForumNewActivity.this.article.getId(),ArticleForumNewActivity.this.article.getStatus());
				}
			});
			return convertView;
		}

		private View createView() {
			View view = View.inflate(activity,
					R.layout.article_grab_result_item, null);
			return view;
		}
	}

	private void setGrabResult(List<UserInfo> winners) {
		articleViewItem.findViewById(R.id.grid_grab_result).setVisibility(
				View.VISIBLE);

	}

	/**
	 * Called from the post adapter when an item is touched; it resets the footer the same way the
	 * article touch listeners do.
	 */
	@Override
	public void onViewItemTouched() {
		findViewById(R.id.false_comment_keyboard).setVisibility(View.VISIBLE);
		ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(),
				true);
		commentInputViewController.onCancelReplyComment();
	}

	/**
	 * Runs after returning from a grab share. Target "5" is looked up when a share is still
	 * required and missing, and "6" otherwise. Code -2 means cancelled and shows a notice. Code 0
	 * closes the win dialog, records the share, reports it through UserScore, and on success
	 * reloads 500 ms later. Other codes leave toShare set, so the next resume checks again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if((article != null) && (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB)  ){
			if(toShare){
				ShareSNSManager shareSNSManager = zhiyueModel.getShareSNSManager();
				if(shareSNSManager.existItem(article.getId())){

					String target = "";
					if(article.getRequireShare() == 1 && article.getShared() == 0)
						target = "5";
					else
						target = "6";
					ShareWX shareWX = shareSNSManager.findErrCode(article.getId(),target);
					if(shareWX != null){
						// Integer.valueOf throws NumberFormatException if the stored error code is
						// not numeric.
						switch (Integer.valueOf(shareWX.getErrCode())){
							case -2:
								toShare = false;
								notice("您取消了分享，无法获得抢楼资格或增加中奖机会");
								break;
							case 0:
								if(dialog != null )
									dialog.dismissDialog();

								zhiyueApplication.getUserSettings().setSharedGrab(zhiyueApplication.getZhiyueModel().getUserId(), true);
								toShare = false;
								final UserScore score = new UserScore(zhiyueModel);
								score.shareArticle(shareWX.getArticleId(), "", shareWX.getTarget(), shareWX.getShareText(),null, Integer.valueOf(shareWX.getType()), new GenericAsyncTask.Callback<ActionMessage>() {
									@Override
									public void onBegin() {

									}

									@Override
									public void handle(Exception ex, ActionMessage data, int status) {
										if(ex == null && (data != null) && data.getCode() == 0){
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    reFreshArticle();
                                                }
                                            }, 500);
										}
									}
								});
								break;
							default:
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a one-second tick only if none is running. Handler and runnable are reused once
	 * created. The value captured here is passed on, but initGrabStatus works from grabStartTime,
	 * so a later refresh still shows the right remaining time.
	 */
	private void startTimeChange(final long remainSeconds) {
		if (cancel) {
			cancel = false;
			if (handler == null)
				handler = new Handler();
			if (runnable == null)
				runnable = new Runnable() {
					public void run() {
						// initGrabStatus may set cancel to true, yet one more tick is still
						// posted; the following tick sees cancel and stops.
						if (!cancel) {
							initGrabStatus(remainSeconds);
							onEachSecond();
						}
					}
				};
			onEachSecond();
		}
	}

	/**
	 * Clearing both references makes the next startTimeChange build a new handler and runnable.
	 */
	private void stopTimeChange() {
		cancel = true;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	private void onEachSecond() {
		if (handler != null && runnable != null)
			handler.postDelayed(runnable, 1000);
	}

	/**
	 * Counts down to grabStartTime using integer seconds. 3725 s shows 01:02:05, and the hour
	 * field grows past two digits for 100 hours or more. The rounding is toward zero, so the last
	 * 999 ms still show 00:00:00. Once the value is negative, status 4 is set, the footer is
	 * rebuilt, the password is cleared and the timer is cancelled.
	 */
	private void initGrabStatus(final long remainSeconds) {
		final RelativeLayout layWaitingTime = (RelativeLayout) findViewById(R.id.lay_grab_waiting_time);
		final TextView tvHour = (TextView) layWaitingTime
				.findViewById(R.id.hour);
		final TextView tvMin = (TextView) layWaitingTime.findViewById(R.id.min);
		final TextView tvSec = (TextView) layWaitingTime.findViewById(R.id.sec);
		long currentTime = System.currentTimeMillis();
		long result = grabStartTime - currentTime;
		long waitingStart = result / 1000;
		if (waitingStart < 0) {
			layWaitingTime.setVisibility(View.GONE);
			article.setStatus(4);
			findViewById(R.id.grab_doing_layout).setVisibility(View.GONE);
			setFootCommentView();

			commentInputViewController.setCommentContent("");
			cancel = true;
		} else {
			long hour = waitingStart / HourToSecond;
			long min = (waitingStart % HourToSecond) / MiniteToSecond;
			long sec = waitingStart % MiniteToSecond;
			layWaitingTime.setVisibility(View.VISIBLE);
			tvHour.setText(hour < 10 ? "0" + Long.toString(hour) : Long
					.toString(hour));
			tvMin.setText(min < 10 ? "0" + Long.toString(min) : Long
					.toString(min));
			tvSec.setText(sec < 10 ? "0" + Long.toString(sec) : Long
					.toString(sec));
		}
	}

	/**
	 * Makes the winners block visible and fills the adapter when it exists; the grid is given the
	 * same adapter reference either way.
	 */
	public void setWinners(List<GrabWinnerMeta> winners) {
		GridViewForEmbed mUserGallery = (GridViewForEmbed) articleViewItem
				.findViewById(R.id.grid_grab_result);
		articleViewItem.findViewById(R.id.lay_grab_result).setVisibility(
				View.VISIBLE);
		if (articleGrabAdapter != null)
			articleGrabAdapter.setList(winners);
		mUserGallery.setAdapter(articleGrabAdapter);

	}

	/**
	 * Holds the state of the "more" dialog: owner-only filter, reverse order, star, delete and
	 * block permissions, and trade state. ownerName carries the creator's user id. The button
	 * views are looked up again each time the dialog is shown.
	 */
	class MoreActions {
		private static final String BUNDLE_IS_OWNER = "bundle_is_owner";
		private static final String BUNDLE_IS_REVERSE = "bundle_is_reverse";
		String ownerName;
		boolean isLike;
		boolean isOwner;
		User user;
		boolean canDelete; // 只有 admin 和作者手上
		boolean canBlockOrInform; // 自己的不能屏蔽和举报
		SellStateType sellState;
		Article article;
		public boolean isReverse;
		boolean isStar;
		LinearLayout laySecond;
		View owner;
		View ownerCancel;
		View star;
		View starCancel;
		View replaceMent1;
		View replaceMent2;
		View replaceMent3;
		View delete;
		View managerDelete;
		View managerMove;
		View managerSystem;
		View managerAction;
		View block;
		View share;
		View inform;
		View open;
		View close;

		MoreActions(String ownerId, boolean isLike, boolean isReverse,
				boolean canDelete, boolean canBlockOrInform,
				SellStateType sellState, Article article, User user) {
			this.ownerName = ownerId;
			this.isLike = isLike;
			this.isOwner = false;
			this.isReverse = isReverse;
			this.user = user;
			this.canDelete = canDelete;
			this.canBlockOrInform = canBlockOrInform;
			this.sellState = sellState;
			this.article = article;
			// The starred state is taken from the article at construction; the star buttons then
			// flip it as soon as they are tapped.
			this.isStar = article.getUserStat().isStarred();

		}

		public void onSaveInstanceState(Bundle savedInstanceState) {
			try {
				savedInstanceState.putBoolean(BUNDLE_IS_OWNER, isOwner);
				savedInstanceState.putBoolean(BUNDLE_IS_REVERSE, isReverse);
			} catch (Exception ex) {
			}
		}

		/**
		 * Restoring also reloads the comment list with the saved filter and order.
		 */
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			if (savedInstanceState != null)
				try {

					isOwner = savedInstanceState.getBoolean(BUNDLE_IS_OWNER,
							false);
					isReverse = savedInstanceState.getBoolean(
							BUNDLE_IS_REVERSE, false);
					reload(isOwner, isReverse, 0);
				} catch (Exception ex) {
				}
		}

		public void resetReverse(boolean isReverse) {
			this.isReverse = isReverse;
		}

		/**
		 * Reloads comments filtered to the creator's id when isOwner is set, or unfiltered with
		 * null; the order is 0 when reversed and 1 otherwise.
		 */
		public void reload(boolean isOwner, boolean isReverse, int slation) {
			forumPostController.reload((isOwner ? ownerName : null),
					(isReverse ? 0 : 1), 1, slation);
		}

		public void resetInfo(String ownerId,
				Article article) {
			this.ownerName = ownerId;
			this.article = article;
		}

		public void resetCanDel(boolean canDelete) {
			this.canDelete = canDelete;
		}

		/**
		 * Builds a full-screen dialog each time. Tapping the background container dismisses it,
		 * and dismissing recycles the images inside the inflated view.
		 */
		public void show() {
			final Dialog dialog = new Dialog(getActivity(),
					R.style.common_dialog);
			// MATCH_PARENT for both sides; the display size is also set as minimum size and
			// window size so the overlay covers the screen.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			final View moreRoot = inflater.inflate(R.layout.article_more_action ,null);

			moreRoot.findViewById(R.id.lay_more_action).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					ImageWorker.recycleImageViewChilds(moreRoot);
				}
			});
			Window dialogWindow = dialog.getWindow();
			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay();
			((LinearLayout) moreRoot.findViewById(R.id.lay_more_action))
					.setMinimumHeight(d.getHeight());
			((LinearLayout) moreRoot.findViewById(R.id.lay_more_action))
					.setMinimumWidth(d.getWidth());

			initView(dialog, moreRoot);

			dialog.setContentView(moreRoot);
			dialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = d.getWidth();
			lp.height = d.getHeight();
			dialogWindow.setAttributes(lp);
			dialog.show();
		}

		/**
		 * Binds every action, then sets visibility. The admin row appears only when the user's
		 * admin URLs include the article management URL. Move and blocking add "&flag=0", so item
		 * id 42 gives the move URL followed by "?itemIds=42&flag=0".
		 */
		private void initView(final Dialog dialog, View moreRoot) {
			owner = moreRoot.findViewById(R.id.lay_owner);
			ownerCancel = moreRoot.findViewById(R.id.lay_owner_cancel);
			star = moreRoot.findViewById(R.id.lay_star);
			starCancel = moreRoot.findViewById(R.id.lay_star_cancel);
			delete = moreRoot.findViewById(R.id.lay_delete);
			replaceMent1 = moreRoot.findViewById(R.id.lay_replacement_1);
			replaceMent2 = moreRoot.findViewById(R.id.lay_replacement_2);
			replaceMent3 = moreRoot.findViewById(R.id.lay_replacement_3);
			block = moreRoot.findViewById(R.id.lay_block);
			share = moreRoot.findViewById(R.id.lay_share);
			inform = moreRoot.findViewById(R.id.lay_inform);
			open = moreRoot.findViewById(R.id.lay_open);
			close = moreRoot.findViewById(R.id.lay_close);

			laySecond = (LinearLayout) moreRoot
					.findViewById(R.id.lay_article_more);
			final UserMeAdminUrls urls = zhiyueModel.getUser() != null ? zhiyueModel.getUser().getAdminUrls() : null;
			if(urls != null && urls.getArticleMC() != null) {
				moreRoot.findViewById(R.id.ll_ama_container).setVisibility(View.VISIBLE);
				managerDelete = moreRoot.findViewById(R.id.lay_open_delete_manager);
				managerMove = moreRoot.findViewById(R.id.lay_move);
				managerSystem = moreRoot.findViewById(R.id.lay_replacement_black);
				managerAction = moreRoot.findViewById(R.id.lay_replacement_manager);
				final String itemId = "?itemIds=" + article.getItemId();
				managerDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delete(dialog);
					}
				});
				managerMove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = urls.getMove() + itemId + "&flag=0";
						ScoreMallBrowserFactory.start(ArticleForumNewActivity.this, getString(R.string.move_block), url, false);
						dialog.dismiss();
					}
				});
				managerSystem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = urls.getBlocking() + itemId + "&flag=0";
						ScoreMallBrowserFactory.start(ArticleForumNewActivity.this, getString(R.string.forum_system_black), url, false);
						dialog.dismiss();
					}
				});
				managerAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = urls.getArticleMC() + itemId;
						ScoreMallBrowserFactory.start(ArticleForumNewActivity.this, getString(R.string.forum_manager_action), url, false);
						dialog.dismiss();
					}
				});
			} else {
				moreRoot.findViewById(R.id.ll_ama_container).setVisibility(View.GONE);
			}

			owner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turning on the owner filter also updates the activity's own isOwner field,
					// then reloads the list with only the creator's posts.
					isOwner = true;
					resetOwner(isOwner);
					reload(isOwner, isReverse, 0);
					owner.setVisibility(View.GONE);
					ownerCancel.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			});

			ownerCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isOwner = false;
					resetOwner(isOwner);
					reload(isOwner, isReverse, 0);
					owner.setVisibility(View.VISIBLE);
					ownerCancel.setVisibility(View.GONE);
					dialog.dismiss();
				}
			});

			star.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isStar is changed before the request finishes; the listener only swaps the
					// visible star and unstar buttons.
					isStar = true;
					starArticle(new StarController.OnStarListener() {
						@Override
						public void success() {
							star.setVisibility(View.GONE);
							starCancel.setVisibility(View.VISIBLE);
						}

						@Override
						public void fail() {
							star.setVisibility(View.VISIBLE);
							starCancel.setVisibility(View.GONE);
						}
					});
					dialog.dismiss();
				}
			});

			starCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isStar = false;
					starArticle(new StarController.OnStarListener() {
						@Override
						public void success() {
							star.setVisibility(View.VISIBLE);
							starCancel.setVisibility(View.GONE);
							// A successful unstar sets result code 11, which finish() can
							// overwrite if deleted, sellStateChanged or commented apply.
							setResult(11);
						}

						@Override
						public void fail() {
							star.setVisibility(View.GONE);
							starCancel.setVisibility(View.VISIBLE);
						}
					});
					dialog.dismiss();
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(dialog);
				}
			});
			block.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blocks the article's creator by the id stored in ownerName; the result
					// appears only as a notice.
					final AuthBlockList blockAuth = new AuthBlockList(
							zhiyueModel);
					blockAuth.blockAuth(ownerName,
							new AuthBlockList.CommitCallback() {
								@Override
								public void handle(AuthBlockList.CommitResult cr) {
									if (cr.e != null || cr.message == null
											|| cr.message.getCode() != 0) {
										Notice.notice(getActivity(),
												"屏蔽失败。请稍后重试。");
									} else {
										Notice.notice(getActivity(),
												"屏蔽成功。你不会再看到该作者的帖子。");
									}

								}
							});
					dialog.dismiss();
				}
			});
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onShareClick(v);
					dialog.dismiss();
				}
			});
			inform.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the report screen for this item with report type 3.
					InformActivity.start(
							getActivity(),
							getArticle().getItemId(),
							3);
					dialog.dismiss();
				}
			});

			open.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reopens the trade. A result that still says closed is treated as an error.
					// On success the buttons swap, the sold-out label hides, and the article is
					// rebuilt from the response and shown; a failure while rebuilding is ignored.
					TradeForum tradeForum = new TradeForum(zhiyueModel);
					tradeForum.tradeArticle(getArticle(), false,
							new GenericAsyncTask.Callback<ArticleBvo>() {
								@Override
								public void onBegin() {
									findViewById(R.id.progress_bar)
											.setVisibility(View.GONE);
								}

								@Override
								public void handle(Exception e, ArticleBvo data,
										int status) {
									findViewById(R.id.progress_bar)
											.setVisibility(View.GONE);
									if (e != null) {
										Notice.noticeException(getActivity(), e);
										return;
									} else if (data == null
											|| data.isTradeClosed()) {
										notice(R.string.error_unknown);
										return;
									}
									// The view switch and state change run only after a valid
									// result. The open button's onBegin also hides the progress
									// bar rather than showing it.
									open.setVisibility(View.GONE);
									close.setVisibility(View.VISIBLE);
									articleViewItem.findViewById(
											R.id.text_sell_out).setVisibility(
											View.GONE);
									article.setClosed(data.getClosed());
									notice(R.string.forum_trade_opened);
									sellStateChanged = true;
									sellState = SellStateType.OPENED;
									try {
										Article article = ArticleBuilder.make(
												data, null, zhiyueApplication
														.getHtmlParserImpl(),
												zhiyueModel
														.getMaxArticleImageWidth());
										curAtom.setArticle(article);
										articleView.setData(article, article.getContent());
									} catch (Exception ex) {
									}
								}
							});
					dialog.dismiss();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the trade. Only a non-null result that reports closed falls through
					// to the shared success steps: buttons swap, the sold-out label shows, the
					// article is rebuilt, and sellStateChanged makes finish() return code 2.
					TradeForum tradeForum = new TradeForum(zhiyueModel);
					tradeForum.tradeArticle(getArticle(), true,
							new GenericAsyncTask.Callback<ArticleBvo>() {

								@Override
								public void onBegin() {
									findViewById(R.id.progress_bar)
											.setVisibility(View.GONE);
								}

								@Override
								public void handle(Exception e,
										ArticleBvo data, int status) {
									findViewById(R.id.progress_bar)
											.setVisibility(View.GONE);
									if (e != null) {
										Notice.noticeException(getActivity(), e);
										return;
									} else if (data != null
											&& data.isTradeClosed()) {
									} else {
										notice(R.string.error_unknown);
										return;
									}
									close.setVisibility(View.GONE);
									open.setVisibility(View.VISIBLE);
									articleViewItem.findViewById(
											R.id.text_sell_out).setVisibility(
											View.VISIBLE);
									article.setClosed(data.getClosed());
									notice(R.string.forum_trade_closed);
									sellStateChanged = true;
									sellState = SellStateType.CLOSED;
									try {
										Article article = ArticleBuilder.make(
												data, null, zhiyueApplication
														.getHtmlParserImpl(),
												zhiyueModel
														.getMaxArticleImageWidth());
										curAtom.setArticle(article);
										articleView.setData(article, article.getContent());
									} catch (Exception ex) {
									}
								}
							});
					dialog.dismiss();
				}
			});

			// Counts the visible cells on each of the two rows. Row one has delete if allowed,
			// owner always, block if allowed and share always; row two has report if allowed, open
			// or close if tradable, and star always. The difference picks how many placeholder
			// cells pad row two. A regular reader gets 3 - 2 = 1 placeholder; an admin viewing
			// another user's non-trade post gets 4 - 2 = 2.
			int line1BtnCount = 0;
			int line2BtnCount = 0;
			if (canDelete) {
				delete.setVisibility(View.VISIBLE);
				line1BtnCount++;
			} else {
				delete.setVisibility(View.GONE);
			}

			if (isOwner) {
				owner.setVisibility(View.GONE);
				ownerCancel.setVisibility(View.VISIBLE);
				line1BtnCount++;
			} else {
				owner.setVisibility(View.VISIBLE);
				ownerCancel.setVisibility(View.GONE);
				line1BtnCount++;
			}

			if (canBlockOrInform) {
				block.setVisibility(View.VISIBLE);
				inform.setVisibility(View.VISIBLE);
				line1BtnCount++;
				line2BtnCount++;
			} else {
				block.setVisibility(View.GONE);
				inform.setVisibility(View.GONE);
			}

			share.setVisibility(View.VISIBLE);
			line1BtnCount++;

			switch (sellState) {
			case CAN_NOT_OPERATE:
				open.setVisibility(View.GONE);
				close.setVisibility(View.GONE);
				break;
			case OPENED:
				open.setVisibility(View.GONE);
				close.setVisibility(View.VISIBLE);
				line2BtnCount++;
				break;
			case CLOSED:
				open.setVisibility(View.VISIBLE);
				close.setVisibility(View.GONE);
				line2BtnCount++;
				break;
			}

			if (isStar) {
				star.setVisibility(View.GONE);
				starCancel.setVisibility(View.VISIBLE);
				line2BtnCount++;
			} else {
				star.setVisibility(View.VISIBLE);
				starCancel.setVisibility(View.GONE);
				line2BtnCount++;
			}

			if ((line1BtnCount - line2BtnCount) == 3) {
				replaceMent1.setVisibility(View.VISIBLE);
				replaceMent2.setVisibility(View.VISIBLE);
				replaceMent3.setVisibility(View.VISIBLE);
			} else if ((line1BtnCount - line2BtnCount) == 2) {
				replaceMent1.setVisibility(View.VISIBLE);
				replaceMent2.setVisibility(View.VISIBLE);
				replaceMent3.setVisibility(View.GONE);
			} else if ((line1BtnCount - line2BtnCount) == 1) {
				replaceMent1.setVisibility(View.VISIBLE);
				replaceMent2.setVisibility(View.GONE);
				replaceMent3.setVisibility(View.GONE);
			} else if ((line1BtnCount - line2BtnCount) == 0) {
				replaceMent1.setVisibility(View.GONE);
				replaceMent2.setVisibility(View.GONE);
				replaceMent3.setVisibility(View.GONE);
			} else if ((line1BtnCount - line2BtnCount) >= 4) {
				laySecond.setVisibility(View.GONE);
			}

		}

		/**
		 * On success, deleted is set so finish() returns result code 2, and the screen closes. The
		 * dialog is dismissed right away, before the request completes.
		 */
		private void delete(final Dialog dialog) {
			deleteArticle(article.getItemId(), article.getTitle(),
					new ActionTask.ActionCallback() {

						@Override
						public void onBegin() {
							findViewById(R.id.progress_bar).setVisibility(
									View.GONE);
						}

						@Override
						public void handle(Exception e,
								ActionMessage actionMessage) {
							findViewById(R.id.progress_bar).setVisibility(
									View.GONE);
							if (e != null || actionMessage == null) {
								Notice.noticeException(getActivity(), e);
							} else if (actionMessage.getCode() != 0) {
								Notice.notice(getActivity(),
										actionMessage.getMessage());
							} else {
								deleted = true;
								Notice.notice(getActivity(), "删除成功");
								finish();
							}
						}
					});
			dialog.dismiss();
		}
	}

	/**
	 * Trade-button state for the "more" dialog: hidden, showing "close", or showing "open".
	 */
	public static enum SellStateType {
		CAN_NOT_OPERATE, OPENED, CLOSED;
	}

	/**
	 * Sets the activity's isOwner field, which is separate from MoreActions.isOwner.
	 */
	public void resetOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * Sends the star request for the current article, passing the app's auto-share setting.
	 */
	public void starArticle(StarController.OnStarListener starListener) {
		StarController starController = new StarController(
				getActivity(), zhiyueModel);
		boolean shareLink = zhiyueApplication.autoShare();
		starController.star(article, shareLink, starListener);

	}

	/**
	 * Shows the formatted count only when it is above 0. Grab articles always replace the text
	 * with the grab caption and show it, so for them the count is never displayed.
	 */
	private void setCommentCount( int commentCount){
		String temp = commentCount + "";

		if(commentCount > 0){
			((TextView) findViewById(R.id.text_count_comment)).setText(String.format(
					getString(R.string.text_count_comment), temp));
			((TextView) findViewById(R.id.text_count_comment)).setVisibility(View.VISIBLE);
		} else
			((TextView) findViewById(R.id.text_count_comment)).setVisibility(View.GONE);

		if(article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB){
			((TextView) findViewById(R.id.text_count_comment)).setText(getString(R.string.grab_comment_text));
			((TextView) findViewById(R.id.text_count_comment)).setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Shares a grab article with image index 0: the first content image, when there is one,
	 * becomes the share image. Setting toShare lets onResume read the share result, and returning
	 * from the dialog reloads the article 500 ms later.
	 */
	private void shareGrab() {
		List<ImageInfo> candiateImageInfos = article.getContent()
				.getImageInfos();
		ShareInfo shareInfo = new GrabShareInfo(article.getShareTitle(),
				article.getId(), article.getShareText(), getShareImageIndex(),
				article.getShareUrl(), candiateImageInfos,
				zhiyueApplication.getBaseAppParams().appChName(),false);

		if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
			ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
			String imageUrl = articleContentTransform.getImageUrl(
					imageInfo.getImageId(), imageInfo);
			shareInfo.setImageUrl(imageUrl);
		}
		if (shareTargetList == null)
			shareTargetList = new ShareTargetList(getActivity());
		List<ShareButton> buttons = shareTargetList.getArticleSahreList();
		toShare = true;
		CuttDialog.createShareToSNSDialog(zhiyueApplication, getActivity(),
				inflater, "", 204, 20, 26, 20, 26, 0,
				buttons, 5, 0, 0, 45, 3, 20, 3,
				shareInfo, 3, article.getWeiboShareText(),
				new ShareToSNSAction.ShareActionActivityCallback() {
					@Override
					public void onBackActivityDo() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
							public void run() {
								reFreshArticle();
							}
						}, 500);
					}
				});

	}

	/**
	 * Stops the countdown so no tick runs after destruction, recycles images in the root and
	 * header views, and saves the reverse preference off the main thread when it changed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		stopTimeChange();

		findViewById(R.id.list);
		ImageWorker.recycleImageViewChilds(findViewById(R.id.article_root));

		ImageWorker.recycleImageViewChilds(articleViewItem);

		if (isReverseChanged) {
			new GenericAsyncTask<Boolean>() {

				@Override
				protected void query(GenericAsyncTask<Boolean>.Result result) throws Exception {
					zhiyueModel.getMyArticleReverseManager()
							.saveMyArticleReverse();
				}

			}.execute();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ / QZone share results
		if (requestCode == 10103
				|| requestCode == 10104) {
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				notice(getString(R.string.text_share_break_off));
				break;
			default:
				Tencent.onActivityResultData(requestCode, resultCode, data, null);
				break;
			}

		}
		// Share-bind results go to the base handler, and camera and gallery results go to the
		// comment controller.
		switch (requestCode) {
		case BIND_SINA_FOR_SHARE_FLAG:
		case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
		case BIND_RENREN_FOR_SHARE_FLAG:
			onShareBindActivityResult(requestCode, resultCode, data,
					getArticle());
			break;

		// RESULT_CODE_LOGIN from LOGIN_FOR_COMMENT_FLAG means the user is now logged in. The reply starts at once,
		// and for a grab with a password that is pending or running, the input is filled and the
		// footer rebuilt.
		case LOGIN_FOR_COMMENT_FLAG:
			// Any result other than a successful login just brings back the fake input row.
			if (resultCode != VipLoginActivityController.RESULT_CODE_LOGIN) {
				findViewById(R.id.false_comment_keyboard).setVisibility(
						View.VISIBLE);
			} else {

				commentInputViewController.setSnsBindShow(false);
				commentInputViewController.setDBUserId(zhiyueModel
						.getUserId());

				commentInputViewController
						.beginReplyMeta(commentInputViewController
								.getDefaultReplayMeta());

				if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB
						&& StringUtils.isNotBlank(article.getCmtWords())) {

					commentInputViewController.setCommentContent(article
							.getCmtWords());
					if (article.getStatus() == ArticleMeta.GRAB_STATUS_TO_ONLINE || article.getStatus() == ArticleMeta.GRAB_STATUS_DOING) {
						findViewById(R.id.comment_keyboard).setVisibility(
								View.GONE);
						setFootCommentView();
					}

				}
			}
			break;
		case TAKE_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode,
					resultCode, data);
			break;
		case PEEK_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode,
					resultCode, data);
			break;

		default:
			break;

		}
	}

	/**
	 * Releases the audio players every time the screen leaves the foreground, not only when it is
	 * destroyed.
	 */
	@Override
	protected void onPause() {
		Log.d("ArticleActivityView", "onPause(), cancel all");
		super.onPause();
		if (audioPlayMap != null)
			audioPlayMap.recycle();
	}

	public void onFinishClick(View v) {
		finish();
	}

	/**
	 * Opens the article's source URL in the in-app browser under the article title.
	 */
	public void onLinkClick(View v) {
		if (curAtom != null) {
			InternalBrowserFactory.start(getActivity(), curAtom.getArticleTitle(),
					curAtom.getArticle().getUrl(), false, true, null, true);
		}
	}

	/**
	 * Rebuilds the footer. Grab articles with a prefix go through the grab setup. A running grab
	 * disables the fake input. Otherwise the saved draft is loaded into it, and tapping it opens
	 * the real input as a top-level comment. Only the controller's reply id is reset to "0"; the
	 * dbCommentId field keeps its last value.
	 */
	private void setFootCommentView() {
        findViewById(R.id.false_text).setEnabled(true);
		findViewById(R.id.false_comment_keyboard).setVisibility(View.VISIBLE);
		if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB
				&& StringUtils.isNotBlank(article.getPrefix())) {
			setGrabCommend();
		}

        if(article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB && article.getStatus() == ArticleMeta.GRAB_STATUS_DOING){

            findViewById(R.id.false_text).setEnabled(false);

        }else {

            findViewById(R.id.false_text).setEnabled(true);


            commentInputViewController
                    .setDBCommentShowCallback(new CommentInputViewV2.DBCommentShowCallback() {

                        @Override
                        public void showComment(String comment) {

                            if (article.getCat() != ArticleMeta.ARTILCE_CAT_GRAB)
                                ((TextView) findViewById(R.id.false_text)).setText(comment);
                        }
                    });
            commentInputViewController.findDBCommentContent();
            findViewById(R.id.false_text).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            findViewById(R.id.false_comment_keyboard).setVisibility(
                                    View.GONE);
                            if (!commentInputViewController.isDefaultReplayMeta()) {
                                commentInputViewController.clearReplyComment();
                            }

                            commentInputViewController.setDBCommentId("0");
                            commentInputViewController
                                    .beginReplyMeta(commentInputViewController
                                            .getDefaultReplayMeta());
                        }
                    });


        }



		findViewById(R.id.btn__to_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (article.getCat() == ArticleMeta.ARTILCE_CAT_GRAB) {
							shareGrab();
						} else {
							onShareClick(v);
						}
					}
				});
	}

	/**
	 * Hides the keyboard and recycles list images. It sets result code 2 for a delete or trade
	 * change, and otherwise COMMENTED when a comment changed. It then saves the input text as a
	 * draft under dbCommentId before closing.
	 */
	@Override
	public void finish() {
		Log.d("ArticleActivityView", "finish()");
		if (curAtom == null) {
			super.finish();
			return;
		}
		ViewUtils.hideSoftInputMode(findViewById(R.id.text),
				getActivity(), true);
		ImageFetcher.recycleImageViewChilds(findViewById(R.id.list));

		if (deleted || sellStateChanged) {
			setResult(2);
		} else if (commented) {
			Intent intent = new Intent();
			intent.putExtra("ARTICLE_ID", getArticle().getId());
			setResult(COMMENTED, intent);
		}

		String text = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", article.getId(),dbCommentId,
				text, System.currentTimeMillis()+ ""));
		super.finish();
	}

	/**
	 * Besides saving input state, it also writes the draft to storage. Every step is inside one
	 * try, so an exception skips the rest, including the MoreActions state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString(BUNDLE_COMMENT_STATE,
					((EditText) findViewById(R.id.text)).getText().toString());
			outState.putBoolean(BUNDLE_COMMENTED, commented);
			if (commentInputViewController != null
					&& commentInputViewController.getImageInfos() != null
					&& commentInputViewController.getImageInfos().size() > 0) {
				String imagsJson = JsonWriter
						.writeValue(commentInputViewController
								.getImageInfos());
				outState.putString(BUNDLE_COMMENT_IMAGES, imagsJson);
			}

			CommentInputViewController.ReplyMeta replyMeta = commentInputViewController.getReplyMeta();
			if (replyMeta != null
					&& StringUtils.isNotBlank(replyMeta.getCommentId())) {
				outState.putString(BUNDLE_COMMENT_ID,
						replyMeta.getCommentId());
				outState.putString(BUNDLE_COMMENT_RESEVED_TEXT,
						replyMeta.getResevedText());
			}
			String text = ((TextView) findViewById(R.id.text)).getText()
					.toString().trim();
			commentInputViewController.setDBCommentId(dbCommentId);
			commentInputViewController.setDBUserId(zhiyueModel.getUserId());
			commentInputViewController.addCommentContent(new DBCommentContent(
					zhiyueModel.getUserId(), "article", article.getId(),dbCommentId,
					text, System.currentTimeMillis()+ ""));

			moreActions.onSaveInstanceState(outState);


		} catch (Exception ex) {
		}
	}

	/**
	 * The PersistableBundle overload only writes the current input as a draft; it does not restore
	 * any view state itself.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		String text = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", article.getId(),dbCommentId,
				text, System.currentTimeMillis()+ ""));
	}

	/**
	 * Returns whichever LikeView is current, since the grab status methods replace it.
	 */
	@Override
	protected LikeView getLikeView() {
		return likeView;

	}

	/**
	 * Index of the content image used for sharing; shareGrab uses it both for the share info and
	 * to pick the image URL.
	 */
	@Override
	protected int getShareImageIndex() {
		return 0;
	}


	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	/**
	 * Stickers are disabled for this input, and the sticker click is a no-op.
	 */
	@Override
	public boolean needSticker() {
		return false;
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
	}

	/**
	 * Shows a centred custom toast with the message and cancels it after 1000 ms, or after 2000 ms
	 * when the message equals the grab password; this is shorter than LENGTH_LONG.
	 */
	public void grabCustomToast(String pass) {
		int time = 1000;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.article_grab_toast,
				null);

		TextView text = (TextView) layout.findViewById(R.id.text_grab_password);
		text.setText(pass);

		final Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		if(StringUtils.equals(text.getText().toString().trim(),article.getCmtWords())){
			time = 2000;
		}
		toast.show();

		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				toast.cancel();
			}
		}, time);

	}

	/**
	 * Flashes the in-layout password overlay for 1000 ms. It then becomes INVISIBLE rather than
	 * GONE, so it keeps its space in the layout.
	 */
	public void grabCustomView(String pass) {
		int time = 1000;

		final View layout = findViewById(R.id.lay_grab_password_2);

		TextView text = (TextView) layout
				.findViewById(R.id.text_grab_password_2);
		text.setText(pass);

		layout.setVisibility(View.VISIBLE);

		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				layout.setVisibility(View.INVISIBLE);
			}
		}, time);

	}

}
