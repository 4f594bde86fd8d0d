/*
 * Shows one article collection: a header, a pinned title bar, a list of its member articles and,
 * when there are related items, a footer. onCreate either restores the issue from saved JSON or
 * loads it by item id in a background task, and only then does initView build the views, so the
 * view fields stay null until the issue is known. The title bar and the header share one like
 * action. Comment results from the comment screen update both views and the current atom's
 * article, and when comments changed, finish hands the new list and count back to the caller
 * through ZhiyueBundle ids.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.collect.ArticleCollectScrollController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectFooterView;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectHeaderView;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectTitleView;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.List;

public class ArticleCollectActivity extends ArticleActivityFrame {

	ArticleCollectHeaderView headerView;
	ArticleCollectTitleView titleView;
	ArticleIssue articleIssue;
	String itemId;

	LikeView likeView = null;

	/**
	 * Set only after a comment result with a non-empty list; finish reads it to decide whether to
	 * return a result, and commentList and commentCount are filled at the same point.
	 */
	boolean commented = false;
	List<ArticleComment> commentList = null;
	int commentCount = 0;

	/**
	 * Key under which onSaveInstanceState stores the issue as JSON and onCreate reads it back.
	 */
	final static String BOUNDLE_ISSUE = "BOUNDLE_ISSUE";
	final static String ITEM_ID = "ITEM_ID";

	/**
	 * Returns null for a blank item id, so callers must check before starting it. The atom is not
	 * put into the intent itself: ZhiyueBundle stores it, and only the returned long id travels
	 * under the "atom" extra.
	 */
	public static Intent buildIntent(Context context, String itemId,
			CardMetaAtom curAtom) {
		if (StringUtils.isBlank(itemId))
			return null;
		Intent i = new Intent(context, ArticleCollectActivity.class);

		i.putExtra(ITEM_ID, itemId);
		long atomId = ZhiyueBundle.getInstance().put(curAtom);
		i.putExtra("atom", atomId);

		return i;
	}

	@Override
	protected LikeView getLikeView() {
		return likeView;
	}

	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.article_collect_layout);

		super.initSlidingMenu(false);

		itemId = getIntent().getStringExtra(ITEM_ID);

		// 处理activity被kill后恢复调用
		if (savedInstanceState != null) {
			String issue = savedInstanceState.getString(BOUNDLE_ISSUE);
			// If parsing fails, the stack trace is printed and articleIssue stays null, so the
			// next check falls back to fetching by itemId.
			try {
				articleIssue = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), issue,
						ArticleIssue.class);
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}

		// The fetch runs only when nothing was restored and an item id exists; otherwise initView
		// runs at once.
		if (articleIssue == null && StringUtils.isNotBlank(itemId)) {
			new GenericAsyncTask<ArticleIssue>() {
				@Override
				protected void query(Result result) throws Exception {
					result.result = zhiyueModel.getIssue(itemId);
				}
			}.setCallback(new GenericAsyncTask.Callback<ArticleIssue>() {

				@Override
				public void onBegin() {

				}

				@Override
				public void handle(Exception ex, ArticleIssue result,
						int totalCount) {
					// A failed query, a null result or an issue without its inner issue object
					// closes the activity; initView runs only on success.
					if (ex == null && result != null && result.getIssue() != null) {
						articleIssue = result;
						initView();
					} else {
						finish();
					}
				}
			}).execute();
		} else {
			initView();
		}

	}

	private void initView() {
		// The header gets the item count, taken as 0 when getItems is null, and the article's
		// comment count.
		headerView = new ArticleCollectHeaderView(getLayoutInflater().inflate(
				R.layout.article_collect_head_item, null),
				(ZhiyueApplication) getApplication(), imageFetcher);
		// A local count that hides the field of the same name; the field stays 0 until a comment
		// result arrives in onActivityResult.
		int commentCount = 0;
		if (getArticle().getStat() != null)
			commentCount = getArticle().getStat().getCommentCount();

		headerView.setData(articleIssue.getIssue(),
				articleIssue.getItems() == null ? 0 : articleIssue.getItems()
						.size(), commentCount);
		headerView.getRoot().findViewById(R.id.article_comment)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("Collect", "OnClick");
						onCommentClick(v);

					}
				});

		headerView.getRoot().findViewById(R.id.article_comment)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.i("Collect", "OnTouch");
						// Only moves return true, which consumes them; down and up return false,
						// so they still reach the view's normal handling that drives the click
						// listener above.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Log.i("Collect", "ACTION_DOWN");
							break;
						case MotionEvent.ACTION_UP:
							Log.i("Collect", "ACTION_UP");
							break;
						case MotionEvent.ACTION_MOVE:
							Log.i("Collect", "ACTION_MOVE");
							return true;
						}
						return false;
					}
				});

		ArticleCollectFooterView footerView = null;
		// The footer is built only for a non-empty related list; otherwise null is passed to the
		// list controller as its footer.
		if (articleIssue.getRelated() != null && articleIssue.getRelated().size() > 0) {
			footerView = new ArticleCollectFooterView(getLayoutInflater()
					.inflate(R.layout.article_collect_foot_item, null),
					inflater, zhiyueApplication, imageFetcher, getActivity());
			footerView.setData(articleIssue.getRelated());
		}

		titleView = new ArticleCollectTitleView(findViewById(R.id.header));
		titleView.setData(articleIssue.getIssue(), commentCount);

		final ArticleJumper articleJumper = new ArticleJumper(getActivity());

		likeView = new LikeView(titleView.lay_article_like,
				titleView.header_like, titleView.header_count,
				R.drawable.article_collect_like_header,
				R.drawable.article_collect_liked, false);

		// An article the user has already liked starts with both the title-bar and the header
		// buttons in the liked state.
		if ((curAtom.getArticle()) != null
				&& (curAtom.getArticle().getUserStat() != null)
				&& (curAtom.getArticle().getUserStat().getLiked() > 0)) {
			likeView.setLiked();
			headerView.header_like
					.setImageResource(R.drawable.article_collect_liked);
		}

		// One listener serves both like buttons; its callback copies the new state onto the
		// header, keeping the two in step.
		View.OnClickListener onLikeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLikeClick(null, new LikeViewController.Callback() {

					@Override
					public void handle(boolean liked) {
						headerView.setLike(liked);
					}
				});
			}
		};

		titleView.header_like.setOnClickListener(onLikeClickListener);
		headerView.setLikeBtnListener(onLikeClickListener);

		final ListView list = (ListView) findViewById(R.id.article_list);

		// Each row is filled by setData below; a row for a null item is left as inflated.
		GenericListController<ArticleBvo> listController = new GenericListController<ArticleBvo>(
				getActivity(), R.layout.article_collect_item,
				headerView.getRoot(), footerView != null ? footerView.getRoot()
						: null, list, new SimpleSetViewCallBack<ArticleBvo>() {

					@Override
					public void setData(View view, final ArticleBvo data) {
						if (data != null) {
							ImageView avatarUser = (ImageView) view
									.findViewById(R.id.avatar_user);
							TextView userName = (TextView) view
									.findViewById(R.id.article_user);
							View articleItem = view
									.findViewById(R.id.article_collect_item);
							View articleAuthor = view
									.findViewById(R.id.user_info);

							View collectItemImg = view
									.findViewById(R.id.collect_item_img);
							View collectItemText = view
									.findViewById(R.id.collect_item_text);

							final String articleId = data.getItemId();
							// With a creator, the row shows the creator's avatar and name, and the
							// author area opens their profile; without one, the app icon and app
							// name are shown and only the article click is set.
							if (data.getCreator() != null) {
								final UserInfo userInfo = data.getCreator();
								imageFetcher.loadCroppedAvatar(data
										.getCreator().getAvatar(), 0, 0,
										avatarUser);
								userName.setText(data.getCreator().getName());
								articleItem
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {

												// A tap first records a view stamp built from the
												// collection's article id, the tapped item id and
												// its category, then opens the tapped item.
												StatisticalUtil
														.articleViewCommit(ViewArticleCommiter
																.buildCollectionArticleStamp(
																		curAtom.getArticle()
																				.getId(),
																		articleId,
																		ViewArticleCommiter.getCatByArticleBvo(data)));

												articleJumper
														.gotoArticleAction(
																articleId,
																false, 1);
											}
										});
								articleAuthor
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												UserInfoActivityFactory.start(
														getActivity(),
														userInfo.getUserId(),
														userInfo.getAvatar(),
														userInfo.getName(),
														false);
											}
										});
							} else {
								imageFetcher.loadCroppedAppIcon(
										zhiyueApplication, avatarUser);
								userName.setText(zhiyueApplication
										.getAppChName());
								articleItem
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												StatisticalUtil
														.articleViewCommit(ViewArticleCommiter
																.buildCollectionArticleStamp(
																		curAtom.getArticle()
																				.getId(),
																		articleId,
																		ViewArticleCommiter.getCatByArticleBvo(data)));

												articleJumper
														.gotoArticleAction(
																articleId,
																false, 1);
											}
										});
							}
							if (StringUtils.isNotBlank(data.getImageId())) {
								ImageView imgCollectItem = (ImageView) view
										.findViewById(R.id.img_collect_item);
								DisplayMetrics dm = zhiyueApplication
										.getDisplayMetrics();
								// The image height keeps a 16:9 ratio to the screen width; for a
								// width of 1080, 1080 * 9 / 16 = 9720 / 16 = 607 after integer
								// division, and the same size is set as layout params so the frame
								// matches the requested image.
								int imgHeight = dm.widthPixels * 9 / 16;
								imageFetcher.loadImage(data.getImageId(),
										dm.widthPixels, imgHeight,
										imgCollectItem);
								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
										dm.widthPixels, imgHeight);

								imgCollectItem.setLayoutParams(layoutParams);

								TextView titleCollectItem = (TextView) view
										.findViewById(R.id.collect_item_title);
								TextView textCollectItem = (TextView) view
										.findViewById(R.id.collect_item_recommend);
								titleCollectItem.setText(data.getTitle());
								if (StringUtils.isNotBlank(data.getAbs())) {
									textCollectItem.setText(data.getAbs());
									textCollectItem.setVisibility(View.VISIBLE);
								} else {
									textCollectItem.setVisibility(View.GONE);
								}
								// Rows with an image show the image block and hide the text block;
								// rows without one do the reverse, and in both the abstract is
								// hidden when blank.
								collectItemImg.setVisibility(View.VISIBLE);
								collectItemText.setVisibility(View.GONE);
							} else {
								TextView collectText = (TextView) view
										.findViewById(R.id.collect_item_introduce);
								TextView collectTextTitle = (TextView) view
										.findViewById(R.id.collect_item_text_title);
								if (StringUtils.isNotBlank(data.getAbs())) {
									collectText.setText(data.getAbs());
									collectText.setVisibility(View.VISIBLE);
								} else {
									collectText.setVisibility(View.GONE);
								}
								collectTextTitle.setText(data.getTitle());
								collectItemText.setVisibility(View.VISIBLE);
								collectItemImg.setVisibility(View.GONE);
							}
						}
					}
				});
		listController.setData(articleIssue.getItems());
		ArticleCollectScrollController scrollController = new ArticleCollectScrollController(
				titleView, headerView, list);

		// Created last, after the title, the header and the list data are all in place.
		scrollController.computeScrollY();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and releases images held by the list's child views.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.article_list));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_COMMENTS:
			if (resultCode == RESULT_OK) {
				// The comment screen passes its list as a ZhiyueBundle id; 0 is used when the
				// extra is absent.
				long commentsId = data.getLongExtra(
						"bundle_comment_list", 0);
				commentList = (List<ArticleComment>) ZhiyueBundle.getInstance().peek(commentsId);
				// A missing or empty list leaves the counts, the views and the commented flag
				// unchanged.
				if (commentList == null || commentList.size() <= 0) {
					return;
				}
				// The count falls back to the article's current comment count when the extra is
				// missing.
				ArticleCollectActivity.this.commentCount = data.getIntExtra(
						"bundle_comment_count", curAtom
								.getArticle().getStat().getCommentCount());

				titleView.setCommentCount(commentCount);
				headerView.setCommentCount(commentCount);
				// Storing the list and count on the atom's article and setting commented makes
				// finish pass them back to the caller.
				if (curAtom != null) {
					curAtom.getArticle().setComment(commentList);
					curAtom.getArticle().getStat()
							.setCommentCount(commentCount);
					commented = true;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes through finish, so a pending comment result is attached.
	 */
	public void onFinishClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// the result has to be set before finishing, or it is not delivered
		if (commented) {
			Intent intent = new Intent();
			// The list is stored in ZhiyueBundle again under a new id, because only the long id
			// goes into the result intent.
			long commentListId = ZhiyueBundle.getInstance().put(commentList);
			intent.putExtra("BUNDLE_COMMENT_LIST",
					commentListId);
			intent.putExtra("BUNDLE_COMMENT_COUNT",
					commentCount);
			intent.putExtra("ARTICLE_ID", this.getArticle()
					.getId());
			// The result code is COMMENTED (5), not RESULT_OK, and the extra keys are upper case,
			// unlike the lower-case keys read in onActivityResult; a caller has to match exactly
			// these names and this code.
			setResult(COMMENTED, intent);
		}
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Serialises the whole issue to JSON so that onCreate can rebuild the screen without
		// fetching; if writing fails, nothing is stored under the key.
		try {
			String issueString = JsonWriter.writeValue(articleIssue);
			outState.putString(BOUNDLE_ISSUE, issueString);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}
}
