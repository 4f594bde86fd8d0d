/*
 * Base activity for article screens. onCreate reads the footer feature flags from the launching
 * Intent, then takes the current card atom from saved state or the Intent, and finishes at once
 * with a notice if there is none. Subclasses reach the atom's article through getArticle() and
 * supply getLikeView() and getShareImageIndex(); the article drives the footer, sharing dialogs,
 * like requests and comment-screen launches. curAtom is the shared state: onSaveInstanceState
 * writes it as JSON for the next onCreate, and finish() compares its liked flag with oldLikeStat
 * to choose the result. Entry and exit are logged to the model in onCreate and finish.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentWidget;
import com.dormevio.zhiyue.android.view.activity.article.likeview.AgreeController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public abstract class ArticleActivityFrame extends FrameActivityBase {
	private static final String TAG = "ArticleActivityFrame";
	/**
	 * Result code that finish() sets when the liked state differs from the one recorded in
	 * onCreate.
	 */
	public static final int MODIFY_LIKED = 1;
	public static final int DELETED = 2;
	public static final int BLOCK_USER = 3; // 屏蔽了此文章的作者
	public static final int COMMENTED = 5;

    public static final String BUNDLE_COMMENT_COUNT = "BUNDLE_COMMENT_COUNT";
    public static final String BUNDLE_COMMENT_LIST = "BUNDLE_COMMENT_LIST";
	public static final String ARTICLE_ID = "ARTICLE_ID";

    public static final String IMAGE_INFO_ID = "imageInfoId";

	/**
	 * Request codes handed to ShareAction.onActivityResult so it can tell which account-binding
	 * flow returned.
	 */
	protected static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	protected static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	protected static final int BIND_RENREN_FOR_SHARE_FLAG = 3;
	protected static final int BIND_SNS_FOR_LIKE_FLAG = 4;
	protected static final int LOGIN_FOR_COMMENT_FLAG = 11;
	/**
	 * Bundle key under which onSaveInstanceState stores the JSON form of curAtom and makeAtom
	 * reads it back.
	 */
	protected static final String BOUNDLE_ATOM = "atom";

	public static final int BOTH_DELETED_BLOCKE_USER = 4;

    /**
     * Request code passed to CommentActivityFactory.startForResult, so the comment screen's result
     * comes back tagged with it.
     */
    protected static final int REQUEST_COMMENTS = 5;

	/**
	 * Callback for code that opens an article from a card atom.
	 */
	public interface GotoArticle {
		void gotoArticle(CardMetaAtom atom);
	}

	static final int TAKE_PICTURE_FLAG = 21;
	static final int PEEK_PICTURE_FLAG = 22;
    protected static final int REQUEST_LOGIN_FOR_ORDER = 10;

    protected ZhiyueApplication zhiyueApplication;
	protected ZhiyueModel zhiyueModel;
	protected ZhiyueScopedImageFetcher imageFetcher;
	protected LayoutInflater inflater;
	/**
	 * Card whose article this screen shows. It is null only when neither saved state nor the
	 * Intent supplied one, and onCreate then finishes the activity.
	 */
	protected CardMetaAtom curAtom;
	protected ArticleContentTransform articleContentTransform;

	/**
	 * Liked value captured on entry; initFooter reads 1 as liked. It stays 0 if reading the user
	 * stat throws.
	 */
	protected int oldLikeStat;

	protected boolean needComment;
	protected boolean needLike;
	protected boolean needShare;

	protected boolean showLink;

	protected String title;

	/**
	 * Not assigned here; a subclass must create it before initFooter runs.
	 */
	protected FooterViewBase footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		inflater = this.getLayoutInflater();

        ZhiyueEventTrace.viewArticle(this);

		this.zhiyueModel = ((ZhiyueApplication) getApplication())
				.getZhiyueModel();
		this.imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		this.articleContentTransform = ((ZhiyueApplication) getApplication())
				.getArticleContentTransform();

		Intent intent = getIntent();
		needLike = ArticleActivityFactory.getInputNeedLike(intent);
		needShare = ArticleActivityFactory.getInputNeedShare(intent);
		showLink = ArticleActivityFactory.getInputShowLink(intent);
        needComment = ArticleActivityFactory.getInputNeedComment(intent);

        // Must run before any getArticle() call, since every accessor dereferences curAtom.
        makeAtom(savedInstanceState, intent);
        if (curAtom == null){
            // With curAtom null, finish() skips its like check and exit log, so no enter/exit pair
            // is written.
            this.notice("文章数据不完整");
            finish();
        } else {
            // Records the article's item id as the current article in the app's data statistics.
            ZhiyueApplication.instance.getDataStatistic().setCurrentArticle(ZhiyueApplication.instance.getDataStatistic().ARTICLE_ARGS, curAtom.getArticle().getItemId());
            UserStat userStat = null;
            // A missing user stat throws inside the try, which leaves oldLikeStat at its default
            // 0; onCreate still goes on to log entry.
            try {
                userStat = curAtom.getArticle().getUserStat();
                setOldLikeStat(userStat.getLiked());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Paired with the exit log written in finish().
            zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.enter, getArticle().getId(), null, null);
        }
	}

	/**
	 * Shows a confirm dialog, and only on confirm removes the item through zhiyueModel on a
	 * background thread. The callback then gets either the server's ActionMessage or the caught
	 * exception together with a null result.
	 */
	protected void deleteArticle(final String itemId, String deleteHintText,
			final ActionTask.ActionCallback callback) {
		final Activity activity = this.getActivity();

		CuttDialog.createDeleteDialog(activity, this.getLayoutInflater(),
				this.getString(R.string.ask_article_delete), deleteHintText,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						// 此处不强制登录
						// The callback reports the outcome: onBegin first, then handle(exception,
						// message) on the UI thread (as TougaoPreviewActivity's delete does).
						new AsyncTask<Void,Void,ActionMessage>(){
							// Set in doInBackground and read in onPostExecute, which runs after
							// doInBackground completes.
							Exception exception;

							@Override
							protected void onPreExecute() {
								if (callback != null) {
									callback.onBegin();
								}
							}

							@Override
							protected ActionMessage doInBackground(Void... params) {
								try {
									return zhiyueModel.userRemoveItem(itemId);
								} catch (Exception e) {
									Log.e(TAG, "delete article:" + itemId, e);
									exception = e;
								}
								// Reached only on failure, so handle receives a null message
								// alongside the exception.
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							protected void onPostExecute(ActionMessage result){
								if (callback != null) {
									callback.handle(exception, result);
								}
							}

						}.execute();

					}
				});
	}

	/**
	 * Saved state wins over the Intent, so a recreated activity keeps changes made to the atom,
	 * such as a new like state. If the saved JSON fails to parse, it falls back to the atom passed
	 * in the Intent.
	 */
	private void makeAtom(Bundle savedInstanceState, Intent intent) {
		String xml = null;
		if (null != savedInstanceState) {
			xml = savedInstanceState.getString(BOUNDLE_ATOM);
			try {
				this.curAtom = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), xml,
						CardMetaAtom.class);
			} catch (DataParserException e) {
				e.printStackTrace();
				this.curAtom = ArticleActivityFactory.getInputAtom(intent);
			}

		} else {
			this.curAtom = ArticleActivityFactory.getInputAtom(intent);
		}
	}

    /**
     * Clears the footer first so a liked or commented mark from an earlier state does not linger,
     * then applies the current user stat and counts. For example, liked == 1 with a like count of
     * 12 shows the liked icon and 12.
     */
    protected void initFooter() {
		final UserStat us = getArticle().getUserStat();
        footer.reset();
		if (us.getLiked() == 1) {
			footer.setLiked();
		}
		if (us.isCommented()) {
			footer.setCommented();
		}
		ArticleStat stat = getArticle().getStat();
		footer.setLikeCount(stat.getLikeCount());
		footer.setCommentCount(stat.getCommentCount());
	}

	/**
	 * Wraps the footer views. It looks them up with findViewById, so it must be built after a
	 * content view containing R.id.footer has been set.
	 */
	protected class FooterViewBase {
		protected final View footer;
		protected final LikeView likeView;
        protected final ImageButton shareButton;
		protected final CommentWidget commentView;

		public FooterViewBase(){
			footer = findViewById(R.id.footer);
            // The theme picks the pair of drawables (unliked, liked) that LikeView switches
            // between; any theme not listed gets the default icons.
            switch(zhiyueApplication.getThemeRes()){
                case R.style.cuttThemeStyle_Pink:
                    likeView = new LikeView(
                            footer.findViewById(R.id.btn_article_like_container),
                            (ImageView) footer.findViewById(R.id.btn_article_like_image),
                            (TextView)footer.findViewById(R.id.like_num),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_like_article_pink),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_liked_article_pink));
                    break;
                case R.style.cuttThemeStyle_Blue:
                    likeView = new LikeView(
                            footer.findViewById(R.id.btn_article_like_container),
                            (ImageView) footer.findViewById(R.id.btn_article_like_image),
                            (TextView)footer.findViewById(R.id.like_num),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_like_article_blue),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_liked_article_blue));
                    break;
                case R.style.cuttThemeStyle_Red_ckxx01:
                    likeView = new LikeView(
                            footer.findViewById(R.id.btn_article_like_container),
                            (ImageView) footer.findViewById(R.id.btn_article_like_image),
                            (TextView)footer.findViewById(R.id.like_num),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_like_article_ckxx),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_liked_article_ckxx));
                    break;
                default:
                    likeView = new LikeView(
                            footer.findViewById(R.id.btn_article_like_container),
                            (ImageView) footer.findViewById(R.id.btn_article_like_image),
                            (TextView)footer.findViewById(R.id.like_num),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_like_article),
                            ThemeUtils.themingResInFrame(getThisContext(),R.drawable.icon_liked_article));
                    break;
            }
			shareButton = (ImageButton) footer.findViewById(R.id.footer_share);
			// The comment count TextView is looked up on the whole activity layout, while the
			// container and image come from the footer view.
			commentView = new CommentWidget(
							footer.findViewById(R.id.btn_article_comment_container),
							(ImageButton) footer.findViewById(R.id.btn_article_comment_image),
							(TextView)findViewById(R.id.comment_num));
		}
		/**
		 * Each false flag hides its control with GONE, so it also takes no space, rather than
		 * INVISIBLE.
		 */
		public void setNeedLikeAndShare(boolean needLike, boolean needShare, boolean needComment) {
			likeView.setVisibility((needLike == false ? View.GONE
						: View.VISIBLE));
			shareButton.setVisibility(needShare == false ? View.GONE
						: View.VISIBLE);
			commentView.setVisibility(!needComment? View.GONE: View.VISIBLE);
		}
		public LikeView getLikeView() {
			return likeView;
		}
		public void setCommentCount(int commentCount) {
			commentView.setCommentCount(commentCount);
		}
		public void setCommented() {
			commentView.setCommented();
		}
		public void setLikeCount(int likeCount) {
			likeView.setLikeCount(likeCount);
		}
		public void setLiked() {
			likeView.setLiked();
		}
        public void reset() {
           likeView.reset();
           commentView.reset();
        }
	}

	/**
	 * Serializes curAtom to JSON before super saves its state. If writing fails, the key is left
	 * out and makeAtom will take the atom from the Intent again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		try {
			String xml = JsonWriter.writeValue(curAtom);

			outState.putString(BOUNDLE_ATOM, xml);

		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}


	protected void setOldLikeStat(int like) {
		this.oldLikeStat = like;
	}

	/**
	 * Sets MODIFY_LIKED only when the like state changed, so the caller can tell whether to
	 * refresh. The transition override follows super.finish() to replace the default closing
	 * animation.
	 */
	@Override
	public void finish() {

		if (curAtom != null) {
			if (getArticle().getUserStat().getLiked() != oldLikeStat) {
				this.setResult(MODIFY_LIKED);
			}

			zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.exit, getArticle().getId(), null, null);
		}
		super.finish();
		super.overridePendingTransition(R.anim.fade_in_with_scale,R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the fetcher run image tasks again after onPause stopped them.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending image work while paused and flushes the fetcher's cache.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	/**
	 * Click handler for the layout; runs the like flow with no callback.
	 */
	public void onLikeClick(View v) {
		onLikeClick(v, null);
	}

	/**
	 * The Context overloads go through AgreeController, the View ones through LikeViewController.
	 */
	public void onLikeClick(final Context context, AgreeController.AgreeCallback callback) {
		onLike(context, getArticle(), getLikeView(), callback);
	}
	
	public void onLikeClick(final Context context, final Article gotoArticle, AgreeController.AgreeCallback callback) {
		onLike(context, gotoArticle, getLikeView(), callback);
	}

	public void onLikeClick(View v, LikeViewController.Callback callback) {
		onLike(getArticle(), getLikeView(), callback);
	}
	/**
	 * Likes a given article rather than curAtom's, while still updating this screen's LikeView.
	 */
	public void onGrabLikeClick(final Article gotoArticle, LikeViewController.Callback callback) {
		onLike(gotoArticle, getLikeView(), callback);
	}
	/**
	 * Article held for callers through setGrabArticle and getGrabArticle.
	 */
	Article grabArticle;
	public void setGrabArticle(Article article){
	grabArticle = article;
	}
	public Article getGrabArticle(){
	return grabArticle;
	}
	public void onShareClick(View v) {
		onShare(getArticle());
	}

	public void onCommentClick(View v) {
        startCommentActivity(getArticle());
	}

    protected void startCommentActivity() {
        startCommentActivity(getArticle());
    }

	protected abstract LikeView getLikeView();

	/**
	 * Index into the article content's image list of the picture to share. onShare and
	 * onShareBindActivityResult use it directly, so with a non-empty list it must be within range.
	 */
	protected abstract int getShareImageIndex();

	protected Article getArticle() {
		return curAtom.getArticle();
	}

	protected CardMetaAtom.ArticleType getArticleType() {
		return curAtom.getArticleType();
	}

	protected Clip getClip() {
		return curAtom.getClip();
	}

    /**
     * Passes the article's comments, user stat, id and stat to the comment screen; its result
     * returns with REQUEST_COMMENTS.
     */
    protected void startCommentActivity(Article article) {
        CommentActivityFactory.startForResult(this, article.getComment(),
                article.getUserStat(),
                article.getId(),
                article.getStat(), false, REQUEST_COMMENTS);
    }

	/**
	 * Created on the first share and reused afterwards.
	 */
	ShareTargetList shareTargetList;

	/**
	 * Builds the share info from the article and, when it has images, sets the image URL from the
	 * one at getShareImageIndex(). The numeric arguments to the dialog are passed through
	 * unchanged.
	 */
	protected void onShare(Article article) {

		List<ImageInfo> candiateImageInfos = article.getContent()
				.getImageInfos();

		ShareInfo shareInfo = new ArticleShareInfo("",
				article.getTitle(), article.getId(), article.getItemId(),
				article.getShareText(), getShareImageIndex(), article.getShareUrl(),
				candiateImageInfos, null, zhiyueApplication.getBaseAppParams().appChName());

		if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
			ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
			shareInfo.setImageUrl(articleContentTransform.getImageUrl(
					imageInfo.getImageId(), imageInfo));
		}

		if (shareTargetList == null) {
			shareTargetList = new ShareTargetList(getActivity());
		}
		List<ShareButton> shareButtons = shareTargetList.getArticleSahreList();

		CuttDialog.createShareToSNSDialog(zhiyueApplication, getActivity(), inflater,
				"", 204, 20, 26, 20, 26, 0, shareButtons, 5, 0, 0, 45, 3, 20, 3,
				shareInfo, 0, null, null, 1, false, "", article.getWeiboShareText());
	}

	/**
	 * Rebuilds the same share info as onShare so that, when an account-binding flow returns,
	 * ShareAction can continue the share with that content.
	 */
	protected void onShareBindActivityResult(int requestCode, int resultCode,
			Intent data, Article article) {

		List<ImageInfo> candiateImageInfos = article.getContent()
				.getImageInfos();
		ShareInfo shareInfo = new ArticleShareInfo("",
				article.getTitle(), article.getId(), article.getItemId(),
				article.getShareText(), getShareImageIndex(), article.getShareUrl(),
				candiateImageInfos, null, zhiyueApplication.getBaseAppParams().appChName());
		if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
			ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
			shareInfo.setImageUrl(articleContentTransform.getImageUrl(
					imageInfo.getImageId(), imageInfo));
		}

		ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(),
			shareInfo, BIND_SINA_FOR_SHARE_FLAG,
			BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);

	}

	/**
	 * A new controller is created on each tap; autoShare from the application decides whether the
	 * like is also shared.
	 */
	protected void onLike(Article article, LikeView lv, LikeViewController.Callback callback) {
		final LikeViewController lvc = new LikeViewController(this, lv,
				zhiyueModel);

		ZhiyueApplication zhiyueApp = (ZhiyueApplication) getApplication();

		lvc.like(article, zhiyueApp.autoShare(), callback);
	}
	
	protected void onLike(final Context context, Article article, LikeView lv, AgreeController.AgreeCallback callback) {
		AgreeController agreeController = new AgreeController(context, 
				zhiyueModel, lv, callback);
		agreeController.agree(article);
	}

	/**
	 * Calls the String overload below, which only stores the field, then writes the header
	 * TextView directly.
	 */
	protected void setTitleView(String title) {
		this.setTitle(title);
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText(title);
	}

	/**
	 * This overload is more specific than Activity.setTitle(CharSequence), so Java picks it for
	 * String arguments, and it changes only the title field.
	 */
	protected void setTitle(String title) {
		this.title = title;
	}

}
