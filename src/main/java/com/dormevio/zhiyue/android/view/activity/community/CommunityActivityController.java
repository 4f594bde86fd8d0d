/*
 * Drives the community feed screen. onCreate builds a shared item context, the header, the filter
 * dialog controller, the refresh view, a ContribListLoader and the list controller. It then hands
 * the filter's type choices to a SwitchListener built with the title view, list controller,
 * refresh view and that loader. Later lifecycle callbacks use the context and list controller, so
 * they rely on onCreate having run first. Results from login, share binding and the article or
 * comment screens come back through onActivityResult. They are matched against request codes that
 * the second constructor shifts by an offset. Posting first checks whether the user is anonymous,
 * and if so goes through login and retries after a successful login.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeAction;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.badge.BadgeType;
import com.dormevio.zhiyue.android.view.badge.TextBadgeView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class CommunityActivityController extends ActivityController {

	private final static String TAG = "CommunityActivity";

	private ZhiyueApplication application;

	/**
	 * Shared item-rendering state (audio players, image fetcher, display metrics, content
	 * transform, image sizes). It is built in onCreate and handed to the list controller and the
	 * switch listener, and onPause reads its players.
	 */
	private CommunityItemView.Context context;

	private CommunityFilterDialogController filterDialogController;

	private ListViewController listViewController;

	private TextView systemMsgView;

	private CommunityActivity.Meta meta;

	/**
	 * Default request codes run from 1 to 10, skipping 6. The three share-binding codes must stay
	 * consecutive because onActivityResult matches them as one range.
	 */
	int REQUEST_BIND_SINA_FOR_SHARE_FLAG = 1;
	int REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	int REQUEST_BIND_RENREN_FOR_SHARE_FLAG = 3;
	int REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = 4;
	int REQUEST_LOGIN_FOR_LIKE_FLAG = 5;
	int REQUEST_LOGIN_FOR_POST_FLAG = 7;
	int REQUEST_LOGIN_FOR_CHAT_FLAG = 8;
	int REQUEST_VIEW_COMMUNITI_FLAG = 9;
	int REQUEST_VIEW_COMMENT_FLAG = 10;
	MyFeedback myFeedback;

	public CommunityActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * Offsets every request code by startRequestCode. For example, 100 gives 101 to 110 without
	 * 106, so the Sina to Renren range becomes 101 to 103.
	 */
	public CommunityActivityController(Activity activity, View host,
			int startRequestCode) {
		super(activity, host);
		REQUEST_BIND_SINA_FOR_SHARE_FLAG = startRequestCode + 1;
		REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG = startRequestCode + 2;
		REQUEST_BIND_RENREN_FOR_SHARE_FLAG = startRequestCode + 3;
		REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = startRequestCode + 4;
		REQUEST_LOGIN_FOR_LIKE_FLAG = startRequestCode + 5;
		REQUEST_LOGIN_FOR_POST_FLAG = startRequestCode + 7;
		REQUEST_LOGIN_FOR_CHAT_FLAG = startRequestCode + 8;
		REQUEST_VIEW_COMMUNITI_FLAG = startRequestCode + 9;
		REQUEST_VIEW_COMMENT_FLAG = startRequestCode + 10;
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public void onPause() {
		// Releases the audio players held by the item context, which is only assigned in onCreate.
		if (context.getPlayers() != null) {
			context.getPlayers().recycle();
		}
	}

	/**
	 * Becomes true only as the last step of onCreate and is what isCreated reports.
	 */
	boolean created = false;

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object meta) {
		super.onCreate(savedInstanceState, meta);

		application = (ZhiyueApplication) getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();

		// meta must be a CommunityActivity.Meta. Its fields pick the title, the post button, the
		// filter lock, the feed's user and the initial contribution type.
		this.meta = (CommunityActivity.Meta) meta;
		String title = this.meta.title;
		boolean needPost = this.meta.needPost;
		boolean forRemote = this.meta.isRemote;
		boolean forbidFilter = this.meta.forbidFilter;

		String userId = this.meta.userId;
		ContribProvider.ContribType contribType = this.meta.contribType;

		ZhiyueScopedImageFetcher imageFetcher = application
				.createScopedImageFetcher();
		DisplayMetrics dm = application.getSystemManager().getDisplayMetrics();
		context = new CommunityItemView.Context(title, new AudioPlayMap(),
				getActivity(), zhiyueModel, imageFetcher, dm,
				getApplicationContext(),
				((ZhiyueApplication) getApplication())
						.getArticleContentTransform(),
				CommunityItemImageSize.getMultiImageSize(getActivity()),
				CommunityItemImageSize.getSingleImageSize(getActivity()));

		HeaderView headerView = new HeaderView(getActivity(),
				(ViewGroup) findViewById(R.id.main_header), title, needPost);
		filterDialogController = new CommunityFilterDialogController(
				getActivity(), headerView.getFilter(), zhiyueModel);

		// Must come after the filter controller is constructed, because its constructor installs
		// the click listener that this call removes.
		if (forbidFilter) {
			filterDialogController.forbidFilter();
		}

		RefreshView refreshView = new RefreshView(
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress));

		// One loader object is shared by the list controller and the switch listener.
		ContribListLoader loader = new ContribListLoader(
				context.getZhiyueModel());

		LoadMoreListView lv = (LoadMoreListView) findViewById(R.id.main_list);
		// The like-login, share-binding and view codes are passed in so that screens started from
		// list items return with codes onActivityResult recognizes.
		listViewController = new ListViewController(userId, lv, loader,
				context, refreshView, REQUEST_LOGIN_FOR_LIKE_FLAG,
				REQUEST_BIND_SINA_FOR_SHARE_FLAG,
				REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
				REQUEST_BIND_RENREN_FOR_SHARE_FLAG, REQUEST_VIEW_COMMUNITI_FLAG,
				REQUEST_VIEW_COMMENT_FLAG, contribType);

		SwitchContext switchContext = new SwitchContext(
				headerView.getTitleView(), listViewController, refreshView);

		SwitchListener switchListener = new SwitchListener(
				userId, switchContext, context, loader);

		// The listener must be set before switchTo, which does nothing without one. This call
		// hands the meta's initial type and remote flag to the switch listener.
		filterDialogController.setOnSwitchListener(switchListener);
		filterDialogController.switchTo(contribType, forRemote);

		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						listViewController.refresh();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		headerView.getPostView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				goPost();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// When the screen is not meant to finish, the close button keeps its space in the layout
		// but is hidden.
		if (isNeedFinish()) {
			headerView.getCloseView().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							getActivity().finish();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		} else {
			headerView.getCloseView().setVisibility(View.INVISIBLE);
		}

		systemMsgView = (TextView) findViewById(R.id.notification);
		systemMsgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				startSystemMsgActivity();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Only applies to the signed-in user's own feed. Each non-null data delivery stores its
		// counts in myFeedback and broadcasts a badge increase when the contribution count is
		// above zero. The system message view is registered as the contribution label.
		if (zhiyueModel.getUserId() != null
				&& zhiyueModel.getUserId().equals(this.meta.userId)) {
			listViewController
					.setNewDataListener(new ListViewController.OnNewDataListener() {

						@Override
						public void onNewData(ContribProvider.ContribType type, ContribList data) {
							if (data != null) {
								myFeedback = data.getCounts();
								if(myFeedback != null && myFeedback.getContribCount() > 0){
									BadgeBroadcast.broadcast(
											getActivity(),
											BadgeAction.INCREASE,
											myFeedback.getContribCount(),
											BadgeType.contrib_lable, false);
								}
							}

						}
					});
			BadgeRegister
					.registerContribLabel(getActivity(), systemMsgView);
		}
		ZhiyueEventTrace.viewCommunity(getActivity());
		if (isNeedSlideMenu()) {
			new MenuSetter(getActivity()).initSlidingMenu();
		}

		this.created = true;
		return true;
	}

	@Override
	public void onResume(Object meta, boolean created) {
		if (meta != null) {
			CommunityActivity.Meta metaObj = (CommunityActivity.Meta) meta;
			// Opening the system message screen is posted 100 ms later on a new Handler rather
			// than run inside onResume.
			if (metaObj.gotoSystemMsg) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						startSystemMsgActivity();
					}
				}, 100);
			}
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public void onDestroy() {
		// Releases images held by image views under the main list.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.main_list));
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Delegates saving the current meta to the factory.
		CommunityActivityFactory.onSaveInstanceState(meta, state);
	}

	private void startSystemMsgActivity() {

		ContribMessageActivity.start(getActivity(), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CODE_LOGIN means the login succeeded, so posting is retried. Any other result
		// drops the post.
		if (requestCode == REQUEST_LOGIN_FOR_POST_FLAG) {
			switch (resultCode) {
			case VipLoginActivityController.RESULT_CODE_LOGIN:
				goPost();
				break;
			default:
				// do nothing
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_LIKE_FLAG) {
			// nothing to do after logging in for a like
		} else if (requestCode >= REQUEST_BIND_SINA_FOR_SHARE_FLAG
				&& requestCode <= REQUEST_BIND_RENREN_FOR_SHARE_FLAG) {
			// One branch covers Sina, QQ Weibo and Renren because their codes are consecutive.
			listViewController.onActivityResultBindSnsForShare(requestCode,
					resultCode, data);
		} else if (requestCode == REQUEST_VIEW_COMMENT_FLAG) {
			// The result intent carries an id into ZhiyueBundle, not the comments themselves. peek
			// reads the list by that id, using 0 when the extra is missing. The count extra falls
			// back to the list size, so 3 comments and no count give 3. A null or empty list
			// leaves the feed unchanged.
			if (resultCode == getActivity().RESULT_OK) {
				long commentsId = data.getLongExtra(
						"bundle_comment_list", 0L);
				@SuppressWarnings("unchecked")
				List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle
						.getInstance().peek(commentsId);
				if (comments != null && comments.size() > 0) {

					String articleId = data.getStringExtra("article_id");

					int count = data.getIntExtra(
							"bundle_comment_count",
							comments.size());

					listViewController.updateComment(articleId, comments, count);
				}
			}
		} else if (requestCode == REQUEST_VIEW_COMMUNITI_FLAG) {
			// The article screen reports what changed. Block, delete and both-at-once each get
			// their own handler. A comment updates that article's comments the same way as the
			// comment-view branch. Any other code tells the list that nothing changed.
			switch (resultCode) {
			case ArticleActivityFrame.BLOCK_USER:
				listViewController.onActivityResultUserBlocked();
				break;
			case ArticleActivityFrame.DELETED:
				listViewController.onActivityResultContribDeleted();
				break;
			case ArticleActivityFrame.BOTH_DELETED_BLOCKE_USER:
				listViewController.onActivityResultBothDeleteAndUserBlocked();
				break;
			case ArticleActivityFrame.COMMENTED:
				{
					// Same lookup as the comment-view branch, but this result reads upper-case
					// extra keys.
					long commentsId = data.getLongExtra("BUNDLE_COMMENT_LIST",
							0L);
					@SuppressWarnings("unchecked")
					List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle
							.getInstance().peek(commentsId);
					if (comments != null && comments.size() > 0) {

						String articleId = data.getStringExtra("ARTICLE_ID");

						int count = data.getIntExtra("BUNDLE_COMMENT_COUNT",
								comments.size());

						listViewController.updateComment(articleId, comments, count);
					}
				}
				break;
			default:
				listViewController.onActivityResultNoChanged();
			}
		}
	}

	private void startLoginActivity(int requestCode) {
		VipLoginActivity.startForResult(getActivity(), requestCode);
	}

	/**
	 * Checks anonymity local-first. Signed-in users go to the application's post screen. Anonymous
	 * users get a notice and the login screen, and onActivityResult calls goPost again once login
	 * returns RESULT_CODE_LOGIN.
	 */
	private void goPost() {
		VenderLoader
				.checkAnonymous(
						context.getZhiyueModel(),
						ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
						2,
						new VenderLoader.AnonymousCheckCallback() {
							@Override
							public void onNotAnonymous(Object object) {
								Intent intent = new Intent(getActivity(),
										application.getPostNewActivity());
								getActivity().startActivity(intent);
							}

							@Override
							public void onAnonymous(Object object) {
								Notice.notice(getActivity(), "必须登录才可以发布讨论");
								startLoginActivity(REQUEST_LOGIN_FOR_POST_FLAG);
							}
						}, this, application.isNav(), application.isFixNav());
	}

	/**
	 * Badge for the contribution label, driven by the current user's AppCounts from the
	 * application model.
	 */
	public static class ContribLabelBadge extends TextBadgeView {
		final Context context;

		public ContribLabelBadge(Context context, TextView v) {
			super(v);
			this.context = context;
		}

		@Override
		protected void setVisible(boolean visible) {
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplicationContext();
			ZhiyueModel model = application.getZhiyueModel();
			AppCounts counts = model.getAppCountsManager().getAppCounts(
					model.getUserId());

			if (counts != null) {
				MyFeedback myFeedback = counts.getContrib();
				if (myFeedback != null && !myFeedback.noMessage()) {
					view.setVisibility(View.VISIBLE);
					view.setText(myFeedback.toString());
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onReEntry() {
		super.onReEntry();
		// Refreshes on re-entry only when neither a refresh nor a load-more is in progress, so two
		// loads never run at once from here.
		if (!listViewController.isRefreshing() &&
			!listViewController.isLoadingMore()
		) {
			listViewController.refresh();
		}
		
	}
}
