/*
 * One tab of the user's second-hand posts, chosen by the type argument, with an empty-state button
 * that opens the app's second-hand column. Loads run in a GenericAsyncTask against the model's
 * MySecondHandManager, keyed by type and the current user id. A forced refresh clears the
 * manager's metas for the type first, and paging calls loadMore and then reads the metas for the
 * type back. Results feed the list controller, the progress and empty views, and the footer, as in
 * the grab tab.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMetas;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 我的二手中的一个标签页: type为"0"是我发布的出售, "1"是我发布的求购。
 * 没有内容时可以去二手市场看看。
 */
public class MySecondHandFragment extends Fragment {

	static final String TYPE = "TYPE";

	String type;
	View root;
	/**
	 * Set in onActivityCreated and also read by SecondHandClipClickListener. The listener is
	 * attached later in that method, so it never sees these fields unset.
	 */
	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	GenericLoadMoreListController<ArticleBvo> listController;
	ZhiyueScopedImageFetcher imageFetcher;

	public static MySecondHandFragment newInstance(String type) {
		MySecondHandFragment fragment = new MySecondHandFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_list, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		type = getArguments().getString(TYPE);
		zhiyueApplication = (ZhiyueApplication) getActivity().getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		imageFetcher = zhiyueApplication.createScopedImageFetcher();
		final ArticleJumper articleJumper = new ArticleJumper(getActivity(), zhiyueApplication.showAd());

		((TextView) root.findViewById(R.id.list_empty_text)).setText(StringUtils.equals(type, "1")
				? R.string.my_second_hand_empty_1 : R.string.my_second_hand_empty_0);
		// The shared empty layout's button is shown only in this tab, as a way into the
		// second-hand market.
		Button goButton = (Button) root.findViewById(R.id.list_empty_btn);
		goButton.setText(R.string.go_second_hand);
		goButton.setVisibility(View.VISIBLE);
		// A static listener class holds an explicit reference to this fragment instead of an
		// anonymous inner class.
		goButton.setOnClickListener(new SecondHandClipClickListener(this));

		listController = new GenericLoadMoreListController<ArticleBvo>(getActivity(), R.layout.list_item,
				(LoadMoreListView) root.findViewById(R.id.load_more_list), null, new SimpleSetViewCallBack<ArticleBvo>() {
					@Override
					public void setData(View view, final ArticleBvo article) {
						((TextView) view.findViewById(R.id.item_title)).setText(article.getTitle());
						((TextView) view.findViewById(R.id.item_desc)).setText(article.getAbs());
						((TextView) view.findViewById(R.id.item_extra)).setText(String.format(
								getString(R.string.second_hand_price), article.getSalePrice()));
						// Both image branches set visibility, so recycled rows do not keep a stale
						// image slot.
						ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
						if (StringUtils.isNotBlank(article.getImageId())) {
							imageView.setVisibility(View.VISIBLE);
							imageFetcher.loadImage(article.getImageId(), imageView);
						} else {
							imageView.setVisibility(View.GONE);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Second-hand posts open by getItemId, not by a plain article id.
								articleJumper.gotoArticleAction(article.getItemId(), false, 1);
							}
						});
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean force) {
						load(true, force);
					}

					@Override
					public void loadMore(List<Object> datas) {
						load(false, false);
					}
				});
	}

	private void load(final boolean isNew, final boolean force) {
		// The user id is read on the calling thread when the load starts, so the page belongs to
		// whoever was logged in at that moment.
		final String userId = zhiyueModel.getUserId();
		// query runs in the async task; the callback set below handles its outcome.
		new GenericAsyncTask<ArticleMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (isNew) {
					// A forced refresh drops the manager's stored metas for this type, so loadNew
					// starts empty.
					if (force) {
						zhiyueModel.getMySecondHandManager().clear(type);
					}
					// A refresh sets only result; count keeps its default.
					result.result = zhiyueModel.getMySecondHandManager().loadNew(userId, type);
				} else {
					// loadMore returns a count into result.count. The full metas for the type are
					// then read back, and setData shows them.
					result.count = zhiyueModel.getMySecondHandManager().loadMore(userId, type);
					result.result = zhiyueModel.getMySecondHandManager().getMetas(type);
				}
			}
		}.setCallback(new GenericAsyncTask.Callback<ArticleMetas>() {
			@Override
			public void onBegin() {
				root.findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, ArticleMetas result, int count) {
				// Drops results that arrive after the fragment is detached, because the activity
				// or views may be gone.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				root.findViewById(R.id.list_progress).setVisibility(View.GONE);
				listController.destoryLoading();
				if (e != null) {
					Notice.noticeException(getActivity(), e);
					listController.resetFooter(false);
					return;
				}
				// Null result and empty items both show the empty view and its go-to-market
				// button.
				List<ArticleBvo> items = result == null ? null : result.getItems();
				boolean empty = items == null || items.isEmpty();
				root.findViewById(R.id.list_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
				if (empty) {
					listController.clear();
					return;
				}
				listController.setData(items);
				// Load-more is offered when getLongNext is zero or above. For example, next 0
				// shows the footer and next -1 hides it. Unlike the grab tab, page size is not
				// checked.
				listController.resetFooter(result.getLongNext() >= 0);
			}
		}).execute();
	}

	/**
	 * Reads zhiyueModel and zhiyueApplication through the held fragment, so it depends on
	 * onActivityCreated having set them.
	 */
	static class SecondHandClipClickListener implements View.OnClickListener{
		final MySecondHandFragment fragment;

		SecondHandClipClickListener(MySecondHandFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Trace enter and exit bracket the click, and the early return also calls exit so the
			// pair stays balanced.
			NBSEventTraceEngine.onClickEventEnter(v, this);

			final ClipMeta clip = fragment.zhiyueModel.getAppClips().getSecondHandClip();
			// If the app has no second-hand column, the click does nothing.
			if (clip == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			String clipId = clip.getId();
			String clipTitle = clip.getName();
			ClipMeta.ColumnType columnType = clip.getColumnType();
			// Show type comes from the clip's template, falling back to the app's default.
			CardLink.ShowType showType = CardLink.ShowType.getType(clip.getTemplate(),
					fragment.zhiyueApplication.getDefaultShowType());

			// Opens the column as a clip feed. The private flag comes from the column type; the
			// literal true and false are passed as given.
			new Reloader(fragment.getActivity()).reload(showType, clipTitle,
					IReLoadableMainActivity.DataType.CLIP_FEED, clipId,
					clip.getFirstTag(), clip.getSub(), clip.isLbs(),
					columnType == ClipMeta.ColumnType.privated,
	 true,
					clip.getTags(), false, clip.getParams());
			NBSEventTraceEngine.onClickEventExit();
		}


	}
}
