/*
 * Shows one topic ("issue") screen. The issue comes either from the saved-state JSON or from a
 * fetch through an async task. Its header, footer and list controllers are built only after that
 * load succeeds. Two tabs share one header view: an issue list of card atoms, whose row layout and
 * holder depend on the issue's content show type, and a discussion list whose forum controller and
 * comment input are created the first time that tab opens. The fields articleIssue and id are
 * shared state that each successful load replaces. The comment count is kept in step across the
 * header, the footer, the issue stat and curAtom by updateCommentCount. commentInputViewController
 * exists only after showDisscus has run, so the emoticon callbacks and the footer's comment button
 * depend on that order.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityCardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.article.likeview.AgreeController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemImageSize;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.DragView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Topic screen that also receives emoticon clicks, backspace presses, sticker clicks and forum
 * item events, and forwards the first two to the comment input controller.
 */
public class ArticleIssueActivity extends ArticleActivityFrame implements EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener,
		ForumPostAdapter.IForumEventHandle {

	/**
	 * intent参数：话题ID
	 */
	static final String ITEM_ID = "ITEM_ID";
	/**
	 * Saved-state key under which onSaveInstanceState stores articleIssue as JSON, read back in
	 * onCreate.
	 */
	static final String BOUNDLE_ISSUE = "BOUNDLE_ISSUE";
	/**
	 * The four values of the issue's content show type. They select both the row layout
	 * (getIssueListItemLayout) and the row holder (getIssueListItemHolder); "3" also makes
	 * loadIssueData build a single atom from the issue itself instead of one per item.
	 */
	static final String ARTICLE_ISSUE_FORUM = "0";
	static final String ARTICLE_ISSUE_SECOND_HAND = "1";
	static final String ARTICLE_ISSUE_COMMUNITY = "2";
	static final String ARTICLE_ISSUE_H5 = "3";

	DragView img_btn_share_sorce;
	View ll_issue;
	View ll_discuss;
	View footer;

	ArticleIssueHeaderView headerView;

	ArticleIssueFooterView footerView;

	/**
	 * itemId comes from the intent and is what the issue is fetched by; id is the loaded issue's
	 * own id, used as the reply target for comments.
	 */
	String itemId;
	ArticleIssue articleIssue;

	String id;
	/**
	 * Set to true whenever a comment is posted or deleted, and restored from saved state under
	 * BUNDLE_COMMENTED.
	 */
	boolean commented;
	int commentCount;

	LoadMoreListView list_issue;

	LoadMoreListView list_discuss;

	// 帖话题列表相关
	GenericLoadMoreListController issueListController;

	/**
	 * Built lazily the first time a community-type row holder is needed, then shared by every
	 * community row.
	 */
	CommunityItemView.Context communityItemContext;
	PostCommentItemViewFactory postCommentItemViewFactory;
	AudioPlayMap audioPlayMap;

	@Override
	protected LikeView getLikeView() {
		return null;
	}

	/**
	 * Returns null for a blank itemId, so callers must check before starting it. The atom itself
	 * is not put in the intent: ZhiyueBundle keeps it and only the returned long key travels under
	 * "atom".
	 */
	public static Intent buildIntent(Context context, String itemId, CardMetaAtom atom) {
		if (StringUtils.isBlank(itemId)) {
			return null;
		}
		Intent intent = new Intent(context, ArticleIssueActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		long key = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra("atom", key);

		return intent;
	}

	// 加载数据接口
	private interface LoadDataCallBack {
		void onSuccess();

		void onFail();
	}

	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data, null);

		switch (requestCode) {
		case TAKE_PICTURE_FLAG:
		case PEEK_PICTURE_FLAG:
			if (commentInputViewController != null) {
				commentInputViewController.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	/**
	 * Saved-state keys for comment input; of these, only BUNDLE_COMMENTED ends up in a field
	 * (commented).
	 */
	static final String BUNDLE_COMMENTED = "BUNDLE_COMMENTED";

	static final String BUNDLE_COMMENT_IMAGES = "BUNDLE_COMMENT_IMAGES";

	static final String BUNDLE_COMMENT_ID = "BUNDLE_COMMENT_ID";

	static final String BUNDLE_COMMENT_RESEVED_TEXT = "BUNDLE_COMMENT_RESEVED_TEXT";

	/**
	 * Null until showDisscus creates it together with the comment input view.
	 */
	CommentInputViewV2Controller commentInputViewController;

	// 社区对话
	ForumPostController forumPostController;

	// 点赞按钮
	LikeView likeView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.article_issue);
		super.initSlidingMenu(false);

		Intent intent = getIntent();
		itemId = intent.getStringExtra(ITEM_ID);
		setTitleView(getString(R.string.loading));

		if (savedInstanceState != null) {
			String boundleIssue = savedInstanceState.getString(BOUNDLE_ISSUE);
			try {
				articleIssue = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), boundleIssue,
						ArticleIssue.class);
				// A restored issue without an inner issue is dropped so the data is fetched again.
				if (articleIssue != null && articleIssue.getIssue() != null) {
					id = articleIssue.getIssue().getId();
				} else {
					articleIssue = null;
				}
			} catch (DataParserException e) {
				// A parse failure leaves articleIssue null, so the issue is fetched again.
				e.printStackTrace();
			}

			try {
				commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED, false);
				savedInstanceState.getString(BUNDLE_COMMENT_IMAGES);
				savedInstanceState.getString(BUNDLE_COMMENT_ID);

			} catch (Exception e) {
			}
		}

		initView();
	}

	private void initView() {
		// The header is inflated without a parent because it becomes the list header of both the
		// issue list and the discussion list.
		headerView = new ArticleIssueHeaderView(getLayoutInflater().inflate(R.layout.article_issue_head_item, null));

		footerView = new ArticleIssueFooterView(findViewById(R.id.ll_aifi_root));
		footer = findViewById(R.id.footer);

		ll_issue = findViewById(R.id.ll_issue);
		ll_discuss = findViewById(R.id.ll_discuss);

		list_issue = (LoadMoreListView) findViewById(R.id.list_issue);
		list_discuss = (LoadMoreListView) findViewById(R.id.list_discuss);

		// A press on the header hides the keyboard and cancels any reply in progress. Returning
		// false lets the touch continue to the header's children.
		headerView.getRoot().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeComment();

				}
				return false;
			}
		});

		img_btn_share_sorce = (DragView) findViewById(R.id.img_btn_share_sorce);

		findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);

		// The first load passes remote=false, so a restored issue is reused. If the issue cannot
		// be loaded the screen closes.
		loadIssueData(false, new LoadDataCallBack() {

			@Override
			public void onSuccess() {
				// 设置状态栏的标题
				String title = articleIssue.getIssue().getTitle();
				if (title.length() > 10) {
					title = title.substring(0, 10);
				}
				setTitleView(articleIssue.getIssue().getTitle());
				headerView.setData(articleIssue.getIssue());
				footerView.setData(articleIssue.getIssue());
				// showIssue runs only after the issue is known, because the row layout and holder
				// depend on its content show type.
				showIssue();

			}

			@Override
			public void onFail() {
				finish();
			}
		});
	}

	/**
	 * Refresh button: refreshes whichever tab is visible. It does nothing if that tab's controller
	 * has not been created yet.
	 */
	public void btnActionHeaderRight0(View vi) {
		if (ll_issue.getVisibility() == View.VISIBLE && issueListController != null) {
			issueListController.setRefreshing();
		} else if (ll_discuss.getVisibility() == View.VISIBLE && forumPostController != null) {
			list_discuss.setRefreshing();
		}

	}

	/**
	 * 104 follows the 101 to 103 codes used for SNS binding further down.
	 */
	final static int REQUEST_LOGIN_FOR_TOUGAO = 100 + 4;

	/**
	 * Anonymous users are sent to login for a result, tagged with the issue id. Signed-in users
	 * get a new draft bound to the issue id. A JSON formatting failure is ignored.
	 */
	private void gotoTougao() {
		try {
			if (zhiyueModel.getUser().isAnonymous()) {
				VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_TOUGAO,
						TraceActionCommiterBuilder.RegEntryType.POST, articleIssue.getIssue().getId());
			} else {
				if (articleIssue != null && articleIssue.getIssue() != null)
					PublishActivityFactory.startTougaoDraft(getActivity(), new TougaoDraft(System.currentTimeMillis(),
							"", UploadStat.UN_PROCESS, "", "20003", null, articleIssue.getIssue()
									.getId()));
			}
		} catch (JsonFormaterException e1) {
		}

	}

	/**
	 * 关闭键盘
	 */
	@Override
	public void onViewItemTouched() {
		closeComment();

	}

	/**
	 * Hides the keyboard for the view with id text and, once the comment controller exists,
	 * cancels any reply in progress.
	 */
	private void closeComment() {
		ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(), true);
		if (commentInputViewController != null)
			commentInputViewController.onCancelReplyComment();
	}

	/**
	 * Does nothing when itemId is blank, and the callback is not called in that case. On a forced
	 * refresh, or when no issue is cached, the issue is fetched. An H5 issue gets one atom built
	 * from the issue itself; any other type gets one atom per item, skipping items for which no
	 * atom is built. Otherwise the cached issue is returned as it is, with its atoms.
	 */
	private void loadIssueData(final boolean remote, final LoadDataCallBack callBack) {
		if (StringUtils.isNotBlank(itemId)) {
			new GenericAsyncTask<ArticleIssue>() {

				@Override
				protected void query(Result result) throws Exception {
					if (remote || articleIssue == null) {
						result.result = zhiyueModel.getIssue(itemId);
						if (result.result == null || result.result.getIssue() == null) {
							return;
						}

						if (StringUtils.equals(result.result.getIssue().getContentShowType(), ARTICLE_ISSUE_H5)) {

							CardMetaAtom atom = zhiyueModel.getCardMetaBuilder()
									.buildCardMeta(result.result.getIssue());
							if (atom != null)
								result.result.getAtoms().add(atom);

						} else {
							if (result.result.getItems() != null)
								for (ArticleBvo article : result.result.getItems()) {
									CardMetaAtom atom = zhiyueModel.getCardMetaBuilder().buildCardMeta(article);
									if (atom != null)
										result.result.getAtoms().add(atom);
								}
						}
					} else {
						result.result = articleIssue;
					}
				}
			}.setCallback(new GenericAsyncTask.Callback<ArticleIssue>() {
				@Override
				public void onBegin() {
					findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception ex, ArticleIssue result, int resultCode) {
					findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
					// An exception, a null result, or a result with no inner issue all count as
					// failure. Only on success are articleIssue and id replaced.
					if (ex != null || result == null || result.getIssue() == null) {
						callBack.onFail();
					} else {
						articleIssue = result;
						id = articleIssue.getIssue().getId();
						callBack.onSuccess();
					}
				}
			}).execute();
		}
	}

	/**
	 * Returns null when the issue is missing or its type is not one of the four. Forum and
	 * second-hand rows share one holder class and differ only in layout.
	 */
	private GenericListController.BaseHolderView getIssueListItemHolder(View root) {
		if (articleIssue != null && articleIssue.getIssue() != null) {
			final String contentShowType = articleIssue.getIssue().getContentShowType();
			if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_FORUM)) {
				return new ArticleIssueNormalViewHolder(root, getActivity());

			} else if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_SECOND_HAND)) {
				return new ArticleIssueNormalViewHolder(root, getActivity());
			} else if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_COMMUNITY)) {

				if (communityItemContext == null) {
					communityItemContext = new CommunityItemView.Context(articleIssue.getIssue().getTitle(),
							audioPlayMap, getActivity(), zhiyueModel, zhiyueApplication.createScopedImageFetcher(),
							zhiyueApplication.getSystemManager().getDisplayMetrics(), zhiyueApplication,
							zhiyueApplication.getArticleContentTransform(),
							CommunityItemImageSize.getMultiImageSize(getActivity()),
							CommunityItemImageSize.getMultiImageSize(getActivity()));
				}

				if (postCommentItemViewFactory == null) {
					postCommentItemViewFactory = new PostCommentItemViewFactory(getActivity(), zhiyueModel, audioPlayMap);
				}

				return new CommunityItemView(communityItemContext, root, postCommentItemViewFactory);
			} else if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_H5)) {

				return new H5ItemViewHolder(root);
			}
		}

		return null;
	}

	/**
	 * Falls back to the forum layout when no issue is loaded or the type is unknown; for example
	 * type "2" gives the community layout.
	 */
	private int getIssueListItemLayout() {

		int layout = R.layout.article_issue_forum_item;
		if (articleIssue != null && articleIssue.getIssue() != null) {
			final String contentShowType = articleIssue.getIssue().getContentShowType();
			if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_FORUM)) {
				layout = R.layout.article_issue_forum_item;

			} else if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_SECOND_HAND)) {

				layout = R.layout.article_issue_second_hand_item;

			} else if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_COMMUNITY)) {

				layout = R.layout.article_issue_community_item;

			} else if (StringUtils.equals(contentShowType, ARTICLE_ISSUE_H5)) {

				layout = R.layout.article_issue_h5_item;
			}
		}

		return layout;
	}

	private void showIssue() {
		// The list controller is created once and keeps the header view as its list header; later
		// calls only switch the tab state.
		if (issueListController == null) {
			issueListController = new GenericLoadMoreListController<CardMetaAtom>(getActivity(),
					getIssueListItemLayout(), list_issue, headerView.getRoot(),
					new SimpleSetViewCallBack<CardMetaAtom>() {

						@Override
						public void setData(View root, final CardMetaAtom data) {
							if (root != null && data != null) {
								// The row's tag is the holder that genericHolderView created, so
								// this dispatch follows the content show type.
								Object tag = root.getTag();
								if (tag instanceof ArticleIssueNormalViewHolder) {
									ArticleIssueNormalViewHolder holder = (ArticleIssueNormalViewHolder) tag;
									holder.setData(data);
									// When the issue carries a share-ext-score URL, each atom's
									// article gets a new ArticleUrl holding only that value, which
									// replaces the article's own urls.
									if (articleIssue.getUrls() != null
											&& StringUtils.isNotBlank(articleIssue.getUrls().getShareExtScore()))
									// 如果是快销团，则原始的urls
									{
										ArticleUrl url = new ArticleUrl();
										url.setShareExtScore(articleIssue.getUrls().getShareExtScore());
										data.getArticle().setUrls(url);
									}

									root.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											gotoArticle(data);

										}
									});
								} else if (tag instanceof CommunityItemView) {
									CommunityItemView itemViewContainer = (CommunityItemView) tag;
									itemViewContainer.setData(CommunityCardMetaAtom.build(data), null,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													gotoArticle(data);
												}
											}, new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													CommunityItemView.ImageViewTag imgTag = (CommunityItemView.ImageViewTag) v.getTag();
													gotoImage(data, imgTag.offset);
												}

											});
									// Delete and block callbacks remove matching atoms from
									// articleIssue's atom list.
									itemViewContainer.setLikeOnNotBindedCallback(null);
									itemViewContainer.setMoreListener(new DeleteCallback(), new BlockUserCallback());
									itemViewContainer.setCommentOnVenderCheckCallBack(new CommentOnVenderCheckCallback());
									itemViewContainer
											.setWeiboNotBindOnShareCallback(new WeiboNotBindOnShareOnShareCallback());
									root.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											gotoArticle(data);

										}
									});
								} else if (tag instanceof H5ItemViewHolder) {

									H5ItemViewHolder holder = (H5ItemViewHolder) tag;
									holder.setData(data);
								}

							}
						}

					}, new GenericLoadMoreListController.LoadCallBack() {

						@Override
						public void loadNew(boolean refresh) {
							// A pull refresh passes true and forces a fetch; false reuses the
							// cached issue. On success the loading state is cleared and the footer
							// reset. The layout id is set again because the content show type can
							// change between fetches, and then the rows are replaced. On failure
							// the current list stays as it is.
							loadIssueData(refresh, new LoadDataCallBack() {

								@Override
								public void onSuccess() {
									// 设置状态栏的标题
									String title = articleIssue.getIssue().getTitle();
									if (title.length() > 10) {
										title = title.substring(0, 10);
									}
									setTitleView(articleIssue.getIssue().getTitle());
									headerView.setData(articleIssue.getIssue());
									footerView.setData(articleIssue.getIssue());

									issueListController.destoryLoading();
									issueListController.resetFooter(false);
									issueListController.setLayoutItemId(getIssueListItemLayout());
									issueListController.setData(articleIssue.getAtoms());

									showIssue();

								}

								@Override
								public void onFail() {
								}
							});
						}

						@Override
						public void loadMore(List<Object> data) {
						}
					}) {

				@Override
				public GenericListController.BaseHolderView genericHolderView(View root) {
					return getIssueListItemHolder(root);
				}

			};
		}

		headerView.switchTab(true);

		// The active tab's listener is cleared and the other tab's listener is set, so each tab
		// switches only from the other one.
		headerView.setIssueTabListener(null);
		headerView.setDiscussTabListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDisscus();
			}
		});

		ll_issue.setVisibility(View.VISIBLE);
		ll_discuss.setVisibility(View.GONE);

	}

	/**
	 * Records an article view that links the current atom's article to the tapped one, then opens
	 * the article. Flags are derived from the article's fields: href 1 shows the link, any share
	 * value other than 0 (for example 2) shows sharing, and comment and like are shown only when
	 * those fields equal 1.
	 */
	private void gotoArticle(final CardMetaAtom data) {
		// 统计
		StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildCollectionArticleStamp(curAtom.getArticle().getId(),
				data.getArticleId(), ViewArticleCommiter.getCatByArticle(data.getArticle())));

		boolean showLink = data.getArticle().getHref() == 1;
		boolean showShare = data.getArticle().getShare() != 0;
		boolean showComment = data.getArticle().getCmtAble() == 1;
		boolean showLike = data.getArticle().getLikeAble() == 1;
		int recommndationAction = data.getArticle().getAction();
		String clipId = data.getArticle().getClipId();

		DataStatistic dataStatistic = ZhiyueApplication.instance.getDataStatistic();

		ZhiyueApplication.instance.getDataStatistic().getClass();

		dataStatistic.setCurrentArticle("article_link");
		ArticleActivityFactory.start(getActivity(), zhiyueApplication.getAppChName(), data, showLike, showShare,
				showLink, showComment, zhiyueApplication.showAd(), clipId, recommndationAction);
	}

	/**
	 * Opens the image viewer at the tapped image. Each URL is generated at screen width, and
	 * offset comes from the tapped view's ImageViewTag. An article without images opens nothing.
	 */
	private void gotoImage(CardMetaAtom data, int offset) {
		List<ImageInfo> imageInfos = data.getArticle().getContent().getImageInfos();
		if (imageInfos != null && imageInfos.size() > 0) {
			List<String> imgUrls = new ArrayList<String>(imageInfos.size());
			for (ImageInfo imgInfo : imageInfos) {
				imgUrls.add(ZhiyueUrl.genImageUrl0(imgInfo.getImageId(),
						zhiyueApplication.getDisplayMetrics().widthPixels, 0));
			}
			boolean showShare = zhiyueApplication.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE;
			ImgViewerActivityFactory.start(getActivity(), imgUrls, offset, data.getArticleId(), data.getArticle()
					.getTitle(), data.getArticle().getShareUrl(), showShare);
		}
	}

	/**
	 * 切换发帖
	 */
	private void showDisscus() {
		// Built once, on the first switch to this tab. The comment input's default reply target is
		// the issue itself, and its picture request codes are the same ones onActivityResult
		// routes back.
		if (forumPostController == null) {
			RelativeLayout startRecord = (RelativeLayout) findViewById(R.id.lay_start_record);
			RelativeLayout cancelRecord = (RelativeLayout) findViewById(R.id.lay_cancel_record);
			View vRecording = findViewById(R.id.voice_post_bg);
			final CommentInputViewV2 commentInputView = new CommentInputViewV2(footer, "", startRecord, cancelRecord,
					vRecording, null);
			// The picture request codes are the ones routed back in onActivityResult. The default reply
			// target is the issue itself: empty prompt, issue id, no comment id.
			commentInputViewController = new CommentInputViewV2Controller(this, commentInputView, LOGIN_FOR_COMMENT_FLAG, false,
					new CommentInputViewController.ReplyMeta("", id, null), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
					CommentDraft.COMMENT_TYPE_ARTICLE, null);

			commentInputViewController.setVisible(true);

			audioPlayMap = new AudioPlayMap();
			forumPostController = new ForumPostController(getActivity(), list_discuss, //
					headerView.getRoot(), commentInputViewController, id, null, //
					new ForumPostItemMoreDialog.OnReplyClickListener() {

						@Override
						public void onReply(String commentId, String userName) {
							// Long names are cut for the prompt: "abcdefghijkl" becomes
							// "abcdefghij..", giving "回复 abcdefghij..：". The reply then targets
							// that comment under the issue.
							if (userName.length() > 10) {
								userName = userName.substring(0, 10) + "..";
							}
							String replyMetaPrompt = "回复 " + userName + "：";
							commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(
									replyMetaPrompt, id, commentId));

						}

					}, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {

						@Override
						public void onDeletedComment() {
							commented = true;
							// A deleted comment lowers the shared count by one, which
							// updateCommentCount clamps at zero.
							updateCommentCount(-1);
						}
					}, audioPlayMap, 0, 1, getString(R.string.order_none_comment),
					getString(R.string.order_no_more_comment), null, true, true,
					articleIssue.getIssue().getCreator() == null ? null : articleIssue.getIssue().getCreator()
							.getUserId(), true, this);

			// On success the comment in the message extra is parsed, given the current user and
			// added to the list; parse errors are ignored, but the count still rises by one.
			// Whether or not posting succeeded, the attached images are cleared afterwards.
			commentInputViewController.setCallback(new CommentInputViewController.Callback() {

				@Override
				public void onNewComment(ActionMessage msg, boolean success) {
					if (success) {
						if (StringUtils.isNotBlank(msg.getExtra())) {
							try {
								ArticleComment comment = JsonParser.getValueEx(msg.getExtra(), ArticleComment.class);
								if (comment != null) {
									comment.setUser(new UserInfo(zhiyueModel.getUser()));
								}
								forumPostController.addNewComment(comment);
							} catch (Exception e) {
							}
						}

						commented = true;
						updateCommentCount(1);
						noticeCustom(R.string.forum_comment_post_success, Gravity.CENTER, 0, 0);
					}

					commentInputViewController.imageUploadController.clearImages(false);
					commentInputView.clearImage();
				}
			});

		}

		headerView.switchTab(false);
		headerView.setIssueTabListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showIssue();
			}
		});
		headerView.setDiscussTabListener(null);

		ll_issue.setVisibility(View.GONE);
		ll_discuss.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies step to the issue's comment count and clamps at zero; for example 0 with step -1
	 * gives 0. The result goes to curAtom's article stat, the issue stat, the header tab title and
	 * the footer. If the issue has no stat, nothing changes.
	 */
	private void updateCommentCount(int step) {
		if (articleIssue != null && articleIssue.getIssue() != null && articleIssue.getIssue().getStat() != null) {
			int newCount = articleIssue.getIssue().getStat().getComments() + step;
			if (newCount < 0)
				newCount = 0;
			curAtom.getArticle().getStat().setCommentCount(newCount);
			articleIssue.getIssue().getStat().setComments(newCount);
			headerView.setCommentCount(newCount);
			footerView.setCommentCount(newCount);
		}
	}

	public void onFinishClick(View vi) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the whole issue as JSON so onCreate can restore it without a fetch; a formatting
		// failure only logs the exception.
		super.onSaveInstanceState(outState);
		try {
			String value = JsonWriter.writeValue(articleIssue);
			outState.putString(BOUNDLE_ISSUE, value);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The floating share button shows only when the issue's share-ext-score flag is 1, and sits
	 * 118 dp above the bottom. On touch, a press released within 200 ms counts as a click, and a
	 * longer hold is left to the drag. Returning false keeps the DragView receiving the events.
	 */
	private void setShareInfo() {
		if (articleIssue != null && articleIssue.getIssue() != null) {
			final ArticleBvo article = articleIssue.getIssue();
			if (article.getShareExtScore() == 1) {
				if (img_btn_share_sorce.getVisibility() != View.VISIBLE) {
					img_btn_share_sorce.setVisibility(View.VISIBLE);
				}
				// 设置快销团分享按钮距离底部的距离
				img_btn_share_sorce.setBottomDistance(DensityUtil.dp2px(getActivity(), 118));
				img_btn_share_sorce.setOnTouchListener(new View.OnTouchListener() {

					// 按下时间，用于区分点击和拖拽
					long currTime = 0;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							currTime = System.currentTimeMillis();
							break;
						}
						case MotionEvent.ACTION_UP:
							if (System.currentTimeMillis() - currTime < 200) {
								// A share-ext-score URL on the issue picks the score share;
								// otherwise the normal share dialog opens.
								if (articleIssue.getUrls() != null
										&& StringUtils.isNotBlank(articleIssue.getUrls().getShareExtScore())) {
									shareAddScore();

								} else {

									onShareClick(null);
								}
							}
							break;
						}
						return false;
					}

				});
				img_btn_share_sorce.setClickable(true);
			} else {
				img_btn_share_sorce.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same share dialog as onShareClick, but it passes the issue's share-ext-score URL and a true
	 * flag. Unlike onShareClick, it does not fall back to the issue's single image id when the
	 * image list is empty.
	 */
	private void shareAddScore() {
		if (articleIssue != null && articleIssue.getIssue() != null) {
			final ArticleBvo article = articleIssue.getIssue();
			List<ImageInfo> candiateImageInfos = article.getImages();

			ArticleShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(),
					article.getItemId(), article.getShareText(), getShareImageIndex(), article.getCuttURL(),
					candiateImageInfos, null, zhiyueApplication.getBaseAppParams().appChName());

			if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
				ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
				shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
			}
			if (shareTargetList == null) {
				shareTargetList = new ShareTargetList(getActivity());
			}
			List<ShareButton> shareVec = shareTargetList.getArticleSahreList();

			String url = "";

			if (articleIssue.getUrls() != null && StringUtils.isNotBlank(articleIssue.getUrls().getShareExtScore())) {
				// 如果是快销团，则原始的urls
				url = articleIssue.getUrls().getShareExtScore();
			}

			CuttDialog.createShareToSNSDialog(zhiyueApplication, getActivity(), inflater, "", (204), 20, 26, 20, 26, 0,
					shareVec, 5, 0, 0, 45, 3, 20, 3, shareInfo, 0, null, null, 1, true, url,
					article.getWeiboShareText());
		} else {

			notice(R.string.error_article_data);
		}

	}

	/**
	 * When the issue has no image list but has an image id, a one-image list is built from that
	 * id. The share image is the entry at getShareImageIndex. Without a loaded issue, an error
	 * notice is shown instead.
	 */
	@Override
	public void onShareClick(View vi) {

		if (articleIssue != null && articleIssue.getIssue() != null) {
			final ArticleBvo article = articleIssue.getIssue();
			List<ImageInfo> candiateImageInfos = article.getImages();
			if ((candiateImageInfos == null || candiateImageInfos.size() <= 0)
					&& StringUtils.isNotBlank(article.getImageId())) {
				candiateImageInfos = ShareInfo.buildSingleImageList(article.getImageId());
			}

			ArticleShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(),
					article.getItemId(), article.getShareText(), getShareImageIndex(), article.getCuttURL(),
					candiateImageInfos, null, zhiyueApplication.getBaseAppParams().appChName());

			if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
				ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
				shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
			}
			if (shareTargetList == null) {
				shareTargetList = new ShareTargetList(getActivity());
			}
			List<ShareButton> shareVec = shareTargetList.getArticleSahreList();
			CuttDialog.createShareToSNSDialog(zhiyueApplication, getActivity(), inflater, "", (204), 20, 26, 20, 26, 0,
					shareVec, 5, 0, 0, 45, 3, 20, 3, shareInfo, 0, null, null, 1, false, "",
					article.getWeiboShareText());

		} else {

			notice(R.string.error_article_data);
		}

	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {

		return false;
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
	}

	/**
	 * Header above both lists: headline image, title, view count, description, and the two tab
	 * buttons. Each tab has a pressed and an unpressed title plus a border.
	 */
	public class ArticleIssueHeaderView {
		final View root;
		ImageView iv_headline;
		final TextView tv_title;
		final TextView tv_view_count;
		final TextView tv_desc;

		final ViewGroup tab_issue;
		final ViewGroup tab_discuss;
		final TextView tv_issue_tab_title;
		final TextView tv_issue_tab_title_un;
		final TextView tv_discuss_tab_title;
		final TextView tv_discuss_tab_title_un;
		final View v_issue_border;
		final View v_discuss_border;

		final int headline_width;
		final int headline_height;

		public ArticleIssueHeaderView(View root) {
			this.root = root;

			iv_headline = (ImageView) root.findViewById(R.id.iv_headline);
			tv_title = (TextView) root.findViewById(R.id.tv_title);
			tv_view_count = (TextView) root.findViewById(R.id.tv_view_count);
			tv_desc = (TextView) root.findViewById(R.id.tv_desc);

			tab_issue = (ViewGroup) root.findViewById(R.id.tab_issue);
			tab_discuss = (ViewGroup) root.findViewById(R.id.tab_discuss);

			tv_issue_tab_title = (TextView) tab_issue.findViewById(R.id.text_tab_title);
			tv_issue_tab_title_un = (TextView) tab_issue.findViewById(R.id.text_tab_title_unpress);
			tv_discuss_tab_title = (TextView) tab_discuss.findViewById(R.id.text_tab_title);
			tv_discuss_tab_title_un = (TextView) tab_discuss.findViewById(R.id.text_tab_title_unpress);

			v_issue_border = tab_issue.findViewById(R.id.border);
			v_discuss_border = tab_discuss.findViewById(R.id.border);

			// The headline fills the screen width, and its height is 0.4667 of the width; for
			// example 1080 px wide gives 504 px high.
			headline_width = zhiyueApplication.getDisplayMetrics().widthPixels;

			headline_height = (int) (0.4667f * zhiyueApplication.getDisplayMetrics().widthPixels);
		}

		public void setData(ArticleBvo data) {
			if (data != null) {

				ImageLoaderZhiyue.getInstance().displayImageSize(iv_headline, data.getImageId(), headline_width,
						headline_height, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// Once the image has loaded, the view is given that fixed size, so
								// the headline's height follows the screen width.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headline_width,
										headline_height);
								iv_headline.setLayoutParams(params);
							}
						}, ImageLoaderZhiyue.getHeadLineImageOptions());
				tv_title.setText(data.getTitle());
				// Without a stat, the view count and the discussion tab's comment count both show
				// 0.
				tv_view_count.setText(String.format(getString(R.string.article_view_count),
						data.getStat() != null ? data.getStat().getViews() : 0));
				tv_desc.setText(data.getAbs());

				tv_issue_tab_title.setText(R.string.article_issue_tab);
				tv_issue_tab_title_un.setText(R.string.article_issue_tab);
				int comments = data.getStat() != null ? data.getStat().getComments() : 0;
				tv_discuss_tab_title.setText(String.format(getString(R.string.article_discuss_tab), comments));
				tv_discuss_tab_title_un.setText(String.format(getString(R.string.article_discuss_tab), comments));
			}
		}

		public void setCommentCount(int newCount) {
			tv_discuss_tab_title.setText(String.format(getString(R.string.article_discuss_tab), newCount));
			tv_discuss_tab_title_un.setText(String.format(getString(R.string.article_discuss_tab), newCount));
		}

		/**
		 * true shows the issue tab pressed with its border and the discussion tab unpressed; false
		 * shows the reverse.
		 */
		public void switchTab(boolean isIssueTab) {
			tv_issue_tab_title.setVisibility(isIssueTab ? View.VISIBLE : View.GONE);
			tv_issue_tab_title_un.setVisibility(isIssueTab ? View.GONE : View.VISIBLE);
			tv_discuss_tab_title.setVisibility(isIssueTab ? View.GONE : View.VISIBLE);
			tv_discuss_tab_title_un.setVisibility(isIssueTab ? View.VISIBLE : View.GONE);

			v_issue_border.setVisibility(isIssueTab ? View.VISIBLE : View.GONE);
			v_discuss_border.setVisibility(isIssueTab ? View.GONE : View.VISIBLE);
		}

		public View getRoot() {
			return root;
		}

		public void setIssueTabListener(View.OnClickListener listener) {
			tab_issue.setOnClickListener(listener);
		}

		public void setDiscussTabListener(View.OnClickListener listener) {
			tab_discuss.setOnClickListener(listener);
		}

	}

	/**
	 * Bottom bar with share, agree and comment buttons. setData binds its listeners to the given
	 * issue.
	 */
	public class ArticleIssueFooterView {

		final View root;
		final View ll_aifi_share;
		final View ll_aifi_agree;
		final View ll_aifi_comment;
		final ImageView iv_aifi_agree;
		final TextView tv_aifi_agree;
		final TextView tv_aifi_comment;

		public ArticleIssueFooterView(View root) {
			this.root = root;

			ll_aifi_share = root.findViewById(R.id.ll_aifi_share);
			ll_aifi_agree = root.findViewById(R.id.ll_aifi_agree);
			ll_aifi_comment = root.findViewById(R.id.ll_aifi_comment);
			iv_aifi_agree = (ImageView) root.findViewById(R.id.iv_aifi_agree);
			tv_aifi_agree = (TextView) root.findViewById(R.id.tv_aifi_agree);
			tv_aifi_comment = (TextView) root.findViewById(R.id.tv_aifi_comment);
		}

		public void setData(final ArticleBvo data) {
			if (data != null) {
				ll_aifi_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The score share runs only when the issue flag equals 1 and the issue
						// also carries a share-ext-score URL; every other case uses the normal
						// share.
						if (data.getShareExtScore() == 1) {
							if (articleIssue.getUrls() != null
									&& StringUtils.isNotBlank(articleIssue.getUrls().getShareExtScore()))
							// 如果是快销团，则原始的urls
							{

								shareAddScore();

							} else {
								onShareClick(v);
							}
						} else {
							onShareClick(v);
						}
					}
				});
				ll_aifi_agree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onLikeClick(getActivity(), new AgreeController.AgreeCallback() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handler(boolean like, LikeResult likeResult, Article article) {
								// After a like call the issue's agreed flag is set, and, when the
								// issue has a stat, its agree count is copied from the returned
								// article; then the footer icon and text are redrawn.
								if (footerView != null && articleIssue != null && articleIssue.getIssue() != null) {
									// 更新点赞状态和点赞数
									articleIssue.getIssue().setAgreed(like);
									// The agree count is taken from the article returned by the
									// like call, when the issue has a stat.
									if (articleIssue.getIssue().getStat() != null) {
										articleIssue.getIssue().getStat().setAgrees(article.getStat().getAgrees());
									}
									footerView.setLike(articleIssue.getIssue());
								}
							}
						});
					}
				});
				ll_aifi_comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 显示评论列表
						showDisscus();
						// 还原输入内容
						if (!commentInputViewController.isDefaultReplayMeta()) {
							commentInputViewController.clearReplyComment();
						}
						commentInputViewController.setDBCommentId("0");
						commentInputViewController.beginReplyMeta(commentInputViewController.getDefaultReplayMeta());
					}
				});

				// The floating share button is refreshed on every footer bind, so a reload can
				// show or hide it.
				setLike(data);

				setShareInfo();
				ArticleStat articleStatInfo = data.getStat();
				if (articleStatInfo != null) {
					setCommentCount(articleStatInfo.getComments());
				}
			}
		}

		/**
		 * Only the icon and label change with the agreed flag; the agree count is not shown here.
		 */
		public void setLike(ArticleBvo data) {
			if (data.isAgreed()) {
				iv_aifi_agree.setImageResource(R.drawable.article_issue_foot_agreed_ico);
				tv_aifi_agree.setText(R.string.agreed);
			} else {
				iv_aifi_agree.setImageResource(R.drawable.article_issue_foot_unagreed_ico);
				tv_aifi_agree.setText(R.string.like_with_num);
			}

		}

		/**
		 * A positive count is formatted into the label; zero or less shows the plain comment
		 * label.
		 */
		public void setCommentCount(int newCount) {
			if (newCount > 0)
				tv_aifi_comment.setText(String.format(getString(R.string.count_show), newCount));
			else
				tv_aifi_comment.setText(R.string.btn_comment);
		}

		public View getRoot() {
			return root;
		}

	}

	/**
	 * Removes every atom whose article creator equals the blocked user id. The iterator's remove
	 * is used so the list can be changed while it is being walked.
	 */
	class BlockUserCallback implements MoreDialog.BlockUserCallback {

		@Override
		public void onBlockUser(String userId) {
			if (articleIssue != null && articleIssue.getAtoms() != null && articleIssue.getAtoms().size() > 0) {
				Iterator<CardMetaAtom> it = articleIssue.getAtoms().iterator();
				while (it.hasNext()) {
					CardMetaAtom entry = it.next();
					if (entry.getArticle() != null && StringUtils.equals(entry.getArticle().getCreater(), userId)) {
						it.remove();
						continue;
					}
				}
			}
		}
	}

	/**
	 * Removes every atom whose article id equals the deleted item's id, using the iterator's
	 * remove while walking.
	 */
	class DeleteCallback implements CommunityItemView.DeleteCallback {

		@Override
		public void onDeleteSuccess(CommunityItem item) {
			if (articleIssue != null && articleIssue.getAtoms() != null && articleIssue.getAtoms().size() > 0) {
				Iterator<CardMetaAtom> it = articleIssue.getAtoms().iterator();
				while (it.hasNext()) {
					CardMetaAtom entry = it.next();
					if (entry.getArticle() != null && StringUtils.equals(entry.getArticle().getId(), item.getId())) {
						it.remove();
						continue;
					}
				}
			}
		}
	}

	class CommentOnVenderCheckCallback implements VenderLoader.AnonymousCheckCallback {

		@Override
		public void onNotAnonymous(Object context) {
			// The context is expected to be the CommunityItem the check was made for. A signed-in
			// user goes to its comment screen, with a nonzero blocked value marking it blocked.
			CommunityItem item = (CommunityItem) context;
			List<ArticleComment> cmts = item.getComments();
			UserStat usStat = item.getUserStat();
			String id = item.getId();

			ArticleStat stat = item.getStat();

			CommentActivityFactory.start(getActivity(), cmts, usStat, id, stat, item.getBlocked() != 0);

		}

		@Override
		public void onAnonymous(Object context) {
			// An anonymous user is asked to log in first, and confirming opens the login screen.
			CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login),
					getString(R.string.action_ask_login), getString(R.string.btn_login), true,
					new CuttDialog.ConfirmCallback() {

						@Override
						public void onClick(View v) {
							VipLoginActivity.start(getActivity());

						}

					});

		}
	}

	/**
	 * 分享到新浪微博，但是没绑定微博，回调
	 * 
	 */

	class WeiboNotBindOnShareOnShareCallback implements ShareAction.WeiboNotBindOnShareCallback {

		/**
		 * Starts binding the chosen SNS account, with one request code per target.
		 */
		@Override
		public void onNotBind(ShareInfo shareInfo, String shareTo) {
			ShareAction.gotoBindSns(getActivity(), shareTo, REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
					REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO, REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN);
		}

	}

	/**
	 * Request codes 101 to 103 for binding the three SNS targets.
	 */
	static final int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = 100 + 1;
	static final int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = 100 + 2;
	static final int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = 100 + 3;

	/**
	 * H5 row: the issue's page is shown in a WebView. A blank issue URL leaves the view untouched.
	 */
	class H5ItemViewHolder extends GenericListController.BaseHolderView {

		static final String TAG = "H5ItemViewHolder";
		WebView webView;
		View root;

		public H5ItemViewHolder(View root) {
			this.root = root;
			webView = (WebView) root.findViewById(R.id.wb_issue_items);
		}

		public void setData(CardMetaAtom cardMetaAtom) {
			if (StringUtils.isNotBlank(cardMetaAtom.getArticle().getIssueUrl())) {
				initWeb(cardMetaAtom.getArticle().getIssueUrl());
			}
		}

		/**
		 * The WebView is made visible and configured with JavaScript, zoom, and database and DOM
		 * storage. Cookies are accepted and the app's webview headers are sent with each load.
		 */
		private void initWeb(String issueUrl) {
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);// 启用JS脚本

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			// 启用数据库
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();

			cookieManager.setAcceptCookie(true);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// An SSL error cancels the page load.
					handler.cancel();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d(TAG, "onPageFinished " + url);

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.d(TAG, "onPageStarted " + url);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Links are loaded again in this same WebView with the app headers; returning
					// true stops the WebView from loading the URL itself.
					webView.loadUrl(url, zhiyueApplication.getWebviewHeader());
					return true;
				}
			});

			webView.loadUrl(issueUrl, zhiyueApplication.getWebviewHeader());
		}

	}
}
