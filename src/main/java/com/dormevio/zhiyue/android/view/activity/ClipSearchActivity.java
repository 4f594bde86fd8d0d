/*
 * A keyword search screen scoped to one clip. It reads a clip id and search type from the
 * launching Intent, shows the saved keyword history, and runs a paged search whose rows are drawn
 * by a row setter chosen by type. A keyword comes from the text box or a history tap and is stored
 * in keyWord. From there doSearch hands it to resultListController, whose load callbacks call
 * implementSearch; the background query's result arrives in SearchCallback.handle, which appends
 * rows and sets the footer. The historys list is saved as JSON per user, and resultAdsItemCount
 * keeps paging offsets correct. Focusing the box again clears the results and brings the history
 * back.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ClipSearchActivity extends FrameActivityBase {
	public static final String CLIP_ID = "clipId";
	public static final String CLIP_SEARCH_TYPE = "clipSearchType";
	/**
	 * When clipId equals this value, implementSearch sends an empty clip id, so the search is not
	 * limited to one clip.
	 */
	public static final String INVALID_CLIP_ID = "1001";

	public enum ClipSearchType {
		ARTICLE, SHOP, COUPON
	}

	/**
	 * Passes the clip id and the enum as extras under CLIP_ID and CLIP_SEARCH_TYPE; onCreate reads
	 * them back by the same keys.
	 */
	public static void start(Activity activity, String clipId, ClipSearchType clipSearchType) {
		Intent intent = new Intent(activity, ClipSearchActivity.class);
		intent.putExtra(CLIP_ID, clipId);
		intent.putExtra(CLIP_SEARCH_TYPE, clipSearchType);
		activity.startActivity(intent);
	}

	/**
	 * The ARTICLE default is replaced in onCreate by whatever the Intent's CLIP_SEARCH_TYPE extra
	 * holds.
	 */
	ClipSearchType clipSearchType = ClipSearchType.ARTICLE;
	String clipId;
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	UserSettings userSettings;
	ZhiyueScopedImageFetcher imageFetcher;
	int articleImageSize;
	int shopImageSize;
	int couponImageSize;
	EditText search_text;
	/**
	 * Saved keywords, most recent first; btnActionHeaderRight0 keeps the list at ten entries when
	 * it adds a new keyword.
	 */
	List<String> historys;
	GenericListController<String> listController;
	/**
	 * The last keyword searched. The load callbacks read this field, so loading more pages repeats
	 * the same query even if the box text has since changed.
	 */
	String keyWord = "";
	/**
	 * Created on the first search and reused for every later search.
	 */
	GenericLoadMoreListController resultListController;
	/**
	 * Number of ad entries received so far for the current keyword. It is subtracted from the row
	 * count to get the offset sent to the server, and added to the total when checking for the
	 * last page. It is reset to zero on each new search.
	 */
	int resultAdsItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_search);
		initSlidingMenu(true);
		clipId = getIntent().getStringExtra(CLIP_ID);
		clipSearchType = (ClipSearchType) getIntent().getSerializableExtra(CLIP_SEARCH_TYPE);

		application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		zhiyueModel = application.getZhiyueModel();
		userSettings = application.getUserSettings();
		search_text = (EditText) findViewById(R.id.search_text);
		// Turns density-independent sizes into pixels; at density 2.0 these give 100, 120 and 150.
		articleImageSize = (int) (50 * application.getDisplayMetrics().density);
		shopImageSize = (int) (60 * application.getDisplayMetrics().density);
		couponImageSize = (int) (75 * application.getDisplayMetrics().density);

		if (application == null || userSettings == null)
			finish();
		// History is stored per user id. If the stored JSON cannot be parsed, historys stays null
		// and falls back to an empty list below.
		String searchHistory = userSettings.getClipSearchHistory(application.getZhiyueModel().getUserId());
		if (StringUtils.isNotBlank(searchHistory))
			try {
				historys = JsonParser.getArrayEx(searchHistory, String.class);
			} catch (Exception e) {
			}
		if (historys == null)
			historys = new ArrayList<String>();

		initActivityView();
	}

	/**
	 * Shows the history panel. With entries it binds them and turns the help text into a clear-all
	 * button; with none it hides the list and shows the empty message. It is called again after
	 * each delete and whenever the box regains focus.
	 */
	private void initSearchHistoryList() {
		findViewById(R.id.lay_search_history).setVisibility(View.VISIBLE);
		if (historys != null && historys.size() > 0) {
			// The controller is built once; later calls only hand it the current list.
			if (listController == null)
				listController = new GenericListController<String>(getActivity(), R.layout.search_history_list_item,
						null, null, (ListView) findViewById(R.id.list_search_history),
						new SimpleSetViewCallBack<String>() {

							@Override
							public void setData(View item, final String data) {
								if (data != null) {
									((TextView) item.findViewById(R.id.text_search_keyword)).setText(data);
									item.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											NBSEventTraceEngine.onClickEventEnter(v, this);
											// Fills the box, puts the cursor at the end and
											// searches at once; unlike a typed search, the history
											// order is left as it is.
											search_text.setText(data);
											search_text.setSelection(data.length());
											ViewUtils.hideSoftInputMode(search_text, ClipSearchActivity.this, true);
											keyWord = data;
											if (StringUtils.isNotBlank(keyWord))
												doSearch();
											NBSEventTraceEngine.onClickEventExit();
										}
									});
									item.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											NBSEventTraceEngine.onClickEventEnter(v, this);
											// Removes by value, redraws the panel, then saves;
											// redrawing an empty list takes the else branch and
											// shows the empty message.
											historys.remove(data);
											initSearchHistoryList();
											commitSearchHistorys();
											NBSEventTraceEngine.onClickEventExit();
										}
									});
								}
							}
						});
			listController.setData(historys);
			findViewById(R.id.list_search_history).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_history_help)).setText(R.string.search_clean_all_history);
			((TextView) findViewById(R.id.text_history_help)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Swaps in a new empty list and gives it to the controller, so the rows and
					// the saved history are both emptied.
					historys = new ArrayList<String>();
					listController.setData(historys);
					commitSearchHistorys();
					((TextView) findViewById(R.id.text_history_help)).setText(R.string.search_no_history);
					((TextView) findViewById(R.id.text_history_help)).setOnClickListener(null);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

		} else {
			findViewById(R.id.list_search_history).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_history_help)).setText(R.string.search_no_history);
			((TextView) findViewById(R.id.text_history_help)).setOnClickListener(null);
		}
	}

	private void initActivityView() {

		initSearchHistoryList();
		search_text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is handled on key-down only, so one press does not run the search twice on
				// down and up.
				if ((KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction())
						|| keyCode == EditorInfo.IME_ACTION_NEXT) {
					// Runs the same submit path as the header's right button.
					btnActionHeaderRight0(v);
					return true;
				}

				return false;
			}
		});
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the text is not blank. Tapping it sets empty
				// text, which runs this watcher again and hides the button.
				if (StringUtils.isNotBlank(s.toString())) {
					findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							search_text.setText("");
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				} else {
					findViewById(R.id.btn_delete).setVisibility(View.GONE);
					findViewById(R.id.btn_delete).setOnClickListener(null);
				}
			}
		});

		search_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when the history panel is hidden, meaning results are on screen: it
				// drops the results, counter and footer, then shows the history again.
				if (hasFocus && findViewById(R.id.lay_search_history).getVisibility() == View.GONE) {
					if (resultListController != null) {
						resultAdsItemCount = 0;
						resultListController.clear();
						resultListController.resetFooter(false);
					}

					findViewById(R.id.none_search_result).setVisibility(View.INVISIBLE);
					initSearchHistoryList();
				}
			}
		});

		((LoadMoreListView) findViewById(R.id.list_search_result)).setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Submits the typed keyword. A keyword already saved moves to the front. A new keyword drops
	 * the oldest entry first when there are already ten, so with ten saved and a new term, the
	 * last one goes and the new term becomes entry 0.
	 */
	public void btnActionHeaderRight0(View v) {
		ViewUtils.hideSoftInputMode(search_text, this, true);
		keyWord = search_text.getText().toString();
		if (StringUtils.isNotBlank(keyWord)) {
			if (historys.contains(keyWord)) {
				historys.remove(keyWord);
			} else if (historys.size() >= 10)
				historys.remove(historys.size() - 1);
			historys.add(0, keyWord);
			// History is saved before the search starts, so it stays saved even if the search
			// fails.
			commitSearchHistorys();

			doSearch();
		}

	}

	/**
	 * Hides the history and shows the loading view. The first call builds the result controller;
	 * later calls clear it and reload with the current keyword.
	 */
	private void doSearch() {

		findViewById(R.id.lay_search_history).setVisibility(View.GONE);
		findViewById(R.id.loading_field).setVisibility(View.VISIBLE);
		findViewById(R.id.none_search_result).setVisibility(View.INVISIBLE);

		// The row layout and setter are picked from clipSearchType only when the controller is
		// first built, so they stay fixed for this activity.
		if (resultListController == null) {

			int layoutId = R.layout.article_list_search_item;
			SearchResultItemViewSetter searchResultItemViewSetter = null;

			switch (clipSearchType) {
			case ARTICLE:

				layoutId = R.layout.article_list_search_item;
				searchResultItemViewSetter = new SearchResultItemViewSetter() {

					public void onSetViewData(View v, final SearchResultItem data) {
						if (data != null && data.getItemBvo() != null) {
							// Article rows take their thumbnail from the first entry of the images
							// list; coupon rows below use the article's imageId instead.
							final ArticleWithNoteBvo article = data.getItemBvo().getArticle();

							((TextView) v.findViewById(R.id.text_title)).setText(article.getTitle());

							if (article.getCreator() != null) {
								((TextView) v.findViewById(R.id.text_user_name)).setText(article.getCreator()
										.getName());
								if (StringUtils.isNotBlank(article.getCreator().getAvatar())) {
									ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(article.getCreator().getAvatar(),
											((ImageView) v.findViewById(R.id.image_user_avatar)));
									((ImageView) v.findViewById(R.id.image_user_avatar)).setVisibility(View.VISIBLE);
								}
							} else {
								((TextView) v.findViewById(R.id.text_user_name)).setText("");
								((ImageView) v.findViewById(R.id.image_user_avatar)).setVisibility(View.INVISIBLE);
							}

							if (data.getResultType() == SearchResultType.RESULT) {
								// Shows the later of the two timestamps, which are in seconds and
								// multiplied by 1000 for milliseconds: articleTime 1000 and
								// updateTime 1500 give 1,500,000.
								long updatetime = ((article.getArticleTime() > article.getUpdateTime()) ? article
										.getArticleTime() : article.getUpdateTime()) * 1000L;
								((TextView) v.findViewById(R.id.text_date)).setText(DateUtils.friendDate(updatetime));
							} else
								((TextView) v.findViewById(R.id.text_date)).setText(R.string.search_ads);

							((TextView) v.findViewById(R.id.text_comments_count)).setText(Integer.toString(article
									.getStat().getComments()));

							final FrameLayout frame_image_1 = (FrameLayout) v.findViewById(R.id.frame_image_1);
							final ImageView image_1 = (ImageView) v.findViewById(R.id.image_1);
							image_1.setDrawingCacheEnabled(false);

							List<ImageInfo> imageInfos = article.getImages();
							// The thumbnail frame appears only when the first image exists and has
							// a non-blank id; otherwise the frame is removed from the layout.
							if (imageInfos != null && imageInfos.size() > 0 && imageInfos.get(0) != null
									&& StringUtils.isNotBlank(imageInfos.get(0).getImageId())) {
								ImageInfo imageInfo = imageInfos.get(0);
								frame_image_1.setVisibility(View.VISIBLE);
								ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(imageInfo, image_1);
							} else
								frame_image_1.setVisibility(View.GONE);

							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// Records a view stamp with the clip id, the article id and
									// the NORMAL category, then opens the article.
									StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildSearchArticleStamp(
											clipId, article.getId(), ViewArticleCommiter.CatType.NORMAL));
									new ArticleJumper(getActivity()).gotoArticleAction(article.getId(), false, 1);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}
					}
				};

				break;
			case SHOP:

				// Shop rows use their own layout: the title is the shop name, the description is
				// left blank, and the creator's name is put into a formatted string resource.
				layoutId = R.layout.shop_list_search_item;
				searchResultItemViewSetter = new SearchResultItemViewSetter() {

					@Override
					public void onSetViewData(View v, final SearchResultItem data) {
						if (data != null && data.getItemBvo() != null) {
							final ArticleWithNoteBvo article = data.getItemBvo().getArticle();
							((TextView) v.findViewById(R.id.text_shop_name)).setText(article.getTitle());
							((TextView) v.findViewById(R.id.text_shop_desc)).setText("");

							if (article.getCreator() != null) {
								((TextView) v.findViewById(R.id.text_shop_creator))
										.setText(String.format(
												getString(R.string.search_result_shop_creator),
												article.getCreator().getName()));
							} else
								((TextView) v.findViewById(R.id.text_shop_creator)).setText("");

							final ImageView image_shop_icon = (ImageView) v.findViewById(R.id.image_shop_icon);
							if (StringUtils.isNotBlank(article.getImageId())) {
								image_shop_icon.setVisibility(View.VISIBLE);
								ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(article.getImageId(), image_shop_icon);
							} else
								image_shop_icon.setVisibility(View.GONE);

							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// The same view stamp and jump as for articles, but recorded
									// under the SHOP category.
									StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildSearchArticleStamp(
											clipId, article.getId(), ViewArticleCommiter.CatType.SHOP));
									new ArticleJumper(getActivity()).gotoArticleAction(article.getId(), false, 1);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}
					}
				};

				break;
			case COUPON:

				// Coupons reuse the article row layout but take their thumbnail from imageId and
				// record the COUPON category.
				layoutId = R.layout.article_list_search_item;
				searchResultItemViewSetter = new SearchResultItemViewSetter() {

					public void onSetViewData(View v, final SearchResultItem data) {
						if (data != null && data.getItemBvo() != null) {
							final ArticleWithNoteBvo article = data.getItemBvo().getArticle();
							((TextView) v.findViewById(R.id.text_title)).setText(article.getTitle());

							if (article.getCreator() != null) {
								((TextView) v.findViewById(R.id.text_user_name)).setText(article.getCreator()
										.getName());
								if (StringUtils.isNotBlank(article.getCreator().getAvatar())) {
									ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(article.getCreator().getAvatar(),
											((ImageView) v.findViewById(R.id.image_user_avatar)));
									((ImageView) v.findViewById(R.id.image_user_avatar)).setVisibility(View.VISIBLE);
								}
							} else {
								((TextView) v.findViewById(R.id.text_user_name)).setText("");
								((ImageView) v.findViewById(R.id.image_user_avatar)).setVisibility(View.INVISIBLE);
							}

							if (data.getResultType() == SearchResultType.RESULT) {
								long updatetime = ((article.getArticleTime() > article.getUpdateTime()) ? article
										.getArticleTime() : article.getUpdateTime()) * 1000L;
								((TextView) v.findViewById(R.id.text_date)).setText(DateUtils.friendDate(updatetime));
							} else
								((TextView) v.findViewById(R.id.text_date)).setText(R.string.search_ads);
							((TextView) v.findViewById(R.id.text_comments_count)).setText(Integer.toString(article
									.getStat().getComments()));

							final FrameLayout frame_image_1 = (FrameLayout) v.findViewById(R.id.frame_image_1);
							final ImageView image_1 = (ImageView) v.findViewById(R.id.image_1);
							image_1.setDrawingCacheEnabled(false);

							if (StringUtils.isNotBlank(article.getImageId())) {
								frame_image_1.setVisibility(View.VISIBLE);
								ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(article.getImageId(), image_1);
							} else
								frame_image_1.setVisibility(View.GONE);

							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildSearchArticleStamp(
											clipId, article.getId(), ViewArticleCommiter.CatType.COUPON));
									new ArticleJumper(getActivity()).gotoArticleAction(article.getId(), false, 1);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}

					}
				};

				break;

			default:
				break;
			}
			// Copied into a final local so the anonymous callback below can use it.
			final SearchResultItemViewSetter finalSearchResultItemViewSetter = searchResultItemViewSetter;
			resultListController = new GenericLoadMoreListController<SearchResultItem>(getActivity(), layoutId,
					(LoadMoreListView) findViewById(R.id.list_search_result), null,
					new SimpleSetViewCallBack<SearchResultItem>() {

						@Override
						public void setData(View item, SearchResultItem data) {
							if (data != null) {
								finalSearchResultItemViewSetter.onSetViewData(item, data);
							}
						}
					}, new GenericLoadMoreListController.LoadCallBack() {

						@Override
						public void loadNew(boolean force) {
							// A new load asks for the first page with an empty offset.
							implementSearch(keyWord, "", null, new SearchCallback());
						}

						@Override
						public void loadMore(List<Object> old) {
							// The offset counts only real results. With 23 rows, 3 of them ads,
							// the request sends "20".
							implementSearch(keyWord, Integer.toString(old.size() - resultAdsItemCount), old,
									new SearchCallback());
						}
					});
			resultListController.resetFooter(false);
		} else {
			// The ad counter is reset before the reload so the next offsets start from zero.
			resultAdsItemCount = 0;
			resultListController.clear();
			resultListController.resetFooter(false);
			resultListController.reload(true);
		}
	}

	interface SearchResultItemViewSetter {
		void onSetViewData(View v, SearchResultItem data);
	}

	public enum SearchResultType {
		RESULT, ADS
	}

	/**
	 * One list row: the feed item plus whether it came from the ads list or the result list.
	 */
	class SearchResultItem {
		public SearchResultType getResultType() {
			return resultType;
		}

		public void setResultType(SearchResultType resultType) {
			this.resultType = resultType;
		}

		public FeedItemBvo getItemBvo() {
			return itemBvo;
		}

		public void setItemBvo(FeedItemBvo itemBvo) {
			this.itemBvo = itemBvo;
		}

		SearchResultType resultType;
		FeedItemBvo itemBvo;

		SearchResultItem(SearchResultType resultType, FeedItemBvo itemBvo) {
			this.resultType = resultType;
			this.itemBvo = itemBvo;
		}
	}

	/**
	 * Handles each page of results, for both the first load and load-more.
	 */
	class SearchCallback implements GenericAsyncTask.Callback<VoSearchResult> {

		@Override
		public void onBegin() {
		}

		@Override
		public void handle(Exception ex, VoSearchResult result, int tag) {
			// Hides the loading view on every outcome, success or failure.
			findViewById(R.id.loading_field).setVisibility(View.INVISIBLE);
			findViewById(R.id.lay_search_result).requestFocus();

			resultListController.destoryLoading();
			// On failure it only shows a notice; rows already listed stay as they are.
			if (result == null || ex != null) {
				notice(R.string.get_fail);
				return;
			}
			// The empty view appears only when nothing is listed yet and this page has no items.
			// On later pages, a page with no article section ends paging, and any other page falls
			// through to the last branch.
			if (resultListController.getDataCount() == 0
					&& (result.getArticle() == null || result.getArticle().getItems() == null || result.getArticle()
							.getItems().size() == 0)) {
				findViewById(R.id.none_search_result).setVisibility(View.VISIBLE);
			} else if (result.getArticle() == null) {
				resultListController.resetFooter(false);
			} else {
				findViewById(R.id.none_search_result).setVisibility(View.INVISIBLE);

				ArrayList<SearchResultItem> listResults = new ArrayList<SearchResultItem>();
				// Each page's ads are put before its results. The counter goes up once for each
				// entry in the ads list.
				if (result.getArticle().getAds() != null && result.getArticle().getAds().size() > 0)
					for (FeedItemBvo itemBvo : result.getArticle().getAds()) {
						if (itemBvo != null)
							listResults.add(new SearchResultItem(SearchResultType.ADS, itemBvo));
						resultAdsItemCount++;
					}
				if (result.getArticle().getItems() != null && result.getArticle().getItems().size() > 0)
					for (FeedItemBvo itemBvo : result.getArticle().getItems()) {
						if (itemBvo != null)
							listResults.add(new SearchResultItem(SearchResultType.RESULT, itemBvo));
					}

				resultListController.appendData(listResults);

				// Paging stops once the rows cover the server's total plus the ads seen. With
				// count 20 and 3 ads, 23 rows turns the footer off, while 13 rows keeps it on.
				if (resultListController.getDataCount() >= result.getArticle().getCount() + resultAdsItemCount)
					resultListController.resetFooter(false);
				else
					resultListController.resetFooter(true);

			}
		}

	}

	/**
	 * Runs the search on a GenericAsyncTask and passes the returned VoSearchResult to the
	 * callback.
	 */
	private void implementSearch(final String keyWord, final String offset,
			final List<Object> old, GenericAsyncTask.Callback<VoSearchResult> callback) {
		GenericAsyncTask<VoSearchResult> query = new GenericAsyncTask<VoSearchResult>() {

			@Override
			protected void query(
					com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask<VoSearchResult>.Result result)
					throws Exception {
				// The special clip id is replaced by an empty string, so it is never sent as a
				// real clip.
				if (StringUtils.equals(clipId, INVALID_CLIP_ID)) {
					result.result = zhiyueModel.searchMoreArticles(keyWord, offset, "");
				} else {
					result.result = zhiyueModel.searchMoreArticles(keyWord, offset, clipId);
				}
			}

		};
		query.setCallback(callback).execute();
	}

	/**
	 * Saves the history as a JSON array under the current user id; if serializing or saving
	 * throws, the exception is ignored.
	 */
	private void commitSearchHistorys() {
		try {
			String strHistorys = JsonWriter.writeValue(historys);
			userSettings.setClipSearchHistory(zhiyueModel.getUserId(), strHistorys);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the base teardown, releases the images held by the result list's child views.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.list_search_result));
	}
}
