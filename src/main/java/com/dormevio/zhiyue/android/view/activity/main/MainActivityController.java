/*
 * Runs a clip screen: it builds the sliding menu, header and tab strip, then shows the clip's
 * content through one of several frame events picked from the current MainMeta. onCreate clones
 * the MainMeta input and builds the shared pieces (context, fetcher, loading view, sub column) in
 * the order later steps need. It then calls reload, which resets metaData and lets
 * getCurFrameEvent pick or lazily create the matching frame event. metaData is shared mutable
 * state: reload, the tab callback and the header logic all rewrite or read it, so frame choice
 * always follows the latest reset. Actions that need a login start activities for a result, and
 * onActivityResult routes those results back by request code.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.SubType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.Tag;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder.RegEntryType;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity.ClipSearchType;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoAutoSaveActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.card.MainCardFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.grid.MainGridFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.CommunityClipEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.CouponEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.ForumEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.GroupEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.OrderEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.ProductEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.SecondHandEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.SpEvent;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.street.StreetController;
import com.dormevio.zhiyue.android.view.activity.region.SecondSearchActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask.DefinedOrderListCallback;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Map;

/**
 * Implements reload from IReLoadableMainActivity and gotoClip from ClipNavigator, so menu actions
 * and other screens can switch this controller to another clip without building a new activity.
 */
public class MainActivityController extends ActivityController implements
		IReLoadableMainActivity, ClipNavigator {
	public static final String CLIP_ID = "clipId";
	protected static final String TAG = "MainActivityController";
	/**
	 * These static codes are never shifted by the constructor. With the one-argument constructor
	 * they do not collide with the instance codes, which are 1–20 and 25–27.
	 */
	private static final int REQUEST_ADD_PRODUCT_GROUP = 22;
	private static final int REQUEST_ADD_SHOP = 23;
	private static final int REQUEST_LOGIN_FOR_SHAREAPP = 21;
	private static final int REQUEST_POST_SECONDHAND = 24;

	/**
	 * Defaults used by the one-argument constructor. The three-argument constructor adds
	 * activiyCode to them: activiyCode 100 gives ARTICLE_STATUS_CHANGE 101 and REQUEST_VIEW_COUPON
	 * 120.
	 */
	protected int ARTICLE_STATUS_CHANGE = 1;
	protected int REQUEST_LOGIN_FOR_CHATTING = 2;
	protected int REQUEST_LOGIN_FOR_PUBLISH = 4;
	protected int REQUEST_LOGIN_FOR_TOUGAO = 5;
	protected int REQUEST_FOR_VIPCENTER_FLAG = 6;
	protected int REQUEST_LOGIN_FOR_CHAT_FLAG = 3;
	protected int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	protected int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 8;
	protected int REQUEST_FOR_CONTRIB_FLAG = 9;
	protected int REQUEST_LOGIN_FOR_FOLLOW = 10;
	protected int REQUEST_LOGIN_FOR_ORDER = 11;
	/**
	 * REQUEST_COMMUNITY_CLIP_FOR_VIEW through REQUEST_COMMUNITY_CLIP_FOR_POST must stay contiguous
	 * and ascending, because onActivityResult routes them to the community event with a single
	 * range check.
	 */
	protected int REQUEST_COMMUNITY_CLIP_FOR_VIEW = 12;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = 13;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = 14;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = 15;
	protected int REQUEST_COMMUNITY_CLIP_FOR_COMMENT = 16;
	protected int REQUEST_COMMUNITY_CLIP_FOR_LOGIN = 17;
	protected int REQUEST_COMMUNITY_CLIP_FOR_POST = 18;
	protected int REQUEST_CREATE_ORDER = 19;
	protected int REQUEST_VIEW_COUPON = 20;
	protected int REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDSALE = 25;
	protected int REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDWANT = 26;
	/**
	 * The constructor does not reassign this one, so it stays 27 whatever activiyCode is.
	 */
	protected int REQUEST_LOGIN_FOR_TOUGAO_SECONDHAND = 27;
	
	/**
	 * True while onCreate runs. reload reads it to force sameShowType to false on the first load,
	 * even when an old and a new frame event happen to match.
	 */
	private boolean initializing = true;
	/**
	 * Set only when onCreate registers uploadStatReceiver, so onDestroy unregisters only what was
	 * registered.
	 */
	private boolean uploadStatRegistered;
	/**
	 * One status object shared by every frame event. goRefresh uses it as a guard, so two
	 * refreshes cannot overlap across frames.
	 */
	private IMainFrameStatus frameStatus = new IMainFrameStatus();
	/**
	 * Cache of frame events, one field per display kind. getCurFrameEvent creates each one lazily
	 * and returns the same instance on later switches back to that kind.
	 */
	protected MainListFrameEvent listPicLeftFrameEvent = null;
	protected MainListFrameEvent listPicRightFrameEvent = null;
	protected MainListFrameEvent listSpTopicFrameEvent = null;
	protected MainListFrameEvent listPicRightFeedFrameEvent = null;
	protected MainListFrameEvent listSpTopicFeedFrameEvent = null;
	protected CommunityClipEvent communityClipEvent = null;
	protected ForumEvent forumEvent = null;
	// 卡性结构
	protected MainCardFrameEvent cardFrameEvent = null;
	// 全网格结构
	protected MainGridFrameEvent gridFrameEvent = null;
	protected MainGridFrameEvent gridNoTitlteFrameEvent = null;
	protected OrderEvent orderFrameEvent = null;
	protected SpEvent spEvent = null;
	protected SubColumn subColumn = null;
	protected CouponEvent couponEvent = null;
	protected ProductEvent productEvent = null;
	protected GroupEvent groupEvent = null;
	/**
	 * Lets onWindowFocusChanged open the second-hand post page only on the first matching focus
	 * change, not on every later one.
	 */
	private boolean isFirst = true;
	// 保存的实例状态
	Bundle savedInstanceState = null;
	/**
	 * Set at the end of onCreate and reported by isCreated.
	 */
	boolean created = false;

	/* View */
	protected ImageButton rightHeaderView;

	/* Controller */
	ZhiyueModel zhiyueModel;
	/**
	 * A full SlidingMenu on the main screen, or one from MenuSetter otherwise. Frame events and
	 * the ignored-view rules in resetHeadTitle both use it.
	 */
	SlidingMenu menu;
	protected MainMenuController mainMenuController;
	MenuAction menuAction;
	protected MainFrameContext context;
	protected CardLinkFetcher dataFetcher;
	protected ViewGroup contentRoot;
	protected LoadingView loadingView;

	/**
	 * Built once by showSecondHandPop and reused on each later call.
	 */
	public PopupWindow pop;

	/* Inner Controller */
	protected MainAttatchedEventController attatchedEventController;
	protected SecondHandEvent secondHandEvent;

	/* Inner Call back */
	AttachedVenderCheckCallback attachedVenderCheckCallback;

	/**
	 * These three flags reach MainMenuController only inside onCreate, so the setters must be
	 * called before onCreate to take effect.
	 */
	private boolean needHeader = true;
	private boolean needFooter = true;
	private boolean needAppHeader = false;
	private MainMeta metaData;

	public MainActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * activiyCode shifts the instance request codes so each lies activiyCode above its default
	 * value.
	 */
	public MainActivityController(Activity activity, View listener,
			int activiyCode) {
		super(activity, listener);
		ARTICLE_STATUS_CHANGE = activiyCode + 1;
		REQUEST_LOGIN_FOR_CHATTING = activiyCode + 2;
		REQUEST_LOGIN_FOR_PUBLISH = activiyCode + 4;
		REQUEST_LOGIN_FOR_TOUGAO = activiyCode + 5;
		REQUEST_FOR_VIPCENTER_FLAG = activiyCode + 6;
		REQUEST_LOGIN_FOR_CHAT_FLAG = activiyCode + 3;
		REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = activiyCode + 7;
		REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = activiyCode + 8;
		REQUEST_FOR_CONTRIB_FLAG = activiyCode + 9;
		REQUEST_LOGIN_FOR_FOLLOW = activiyCode + 10;
		REQUEST_LOGIN_FOR_ORDER = activiyCode + 11;
		REQUEST_COMMUNITY_CLIP_FOR_VIEW = activiyCode + 12;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = activiyCode + 13;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = activiyCode + 14;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = activiyCode + 15;
		REQUEST_COMMUNITY_CLIP_FOR_COMMENT = activiyCode + 16;
		REQUEST_COMMUNITY_CLIP_FOR_LOGIN = activiyCode + 17;
		REQUEST_COMMUNITY_CLIP_FOR_POST = activiyCode + 18;
		REQUEST_CREATE_ORDER = activiyCode + 19;
		REQUEST_VIEW_COUPON = activiyCode + 20;
		REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDSALE = activiyCode + 25;
		REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDWANT = activiyCode + 26;
	}

	/**
	 * Looks the id up in the app's clip list and passes null to MenuAction when the list is
	 * missing or has no such clip.
	 */
	@Override
	public void gotoClip(String clipId, boolean isRemote) {
		ClipMetaList clips = zhiyueModel.getAppClips();
		getMenuAction().gotoClip(clips == null ? null : clips.getClip(clipId),
				isRemote);
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	public void setMetaData(MainMeta metaData) {
		this.metaData = metaData;
	}

	public MainMeta getMetaData() {
		return metaData;
	}

	public void setNeedAppHeader(boolean needAppHeader) {
		this.needAppHeader = needAppHeader;
	}

	public void setNeedFooter(boolean needFooter) {
		this.needFooter = needFooter;
	}

	public void setNeedHeader(boolean needHeader) {
		this.needHeader = needHeader;
	}

	/**
	 * TOUCHMODE_NONE stops swipe gestures from opening the menu. recoveMenu restores edge-only
	 * swipes with TOUCHMODE_MARGIN.
	 */
	public void clearMenu() {
		if (menu != null) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	/**
	 * Created lazily and captures the request codes at that moment, so it reflects whichever
	 * constructor set them. Later calls return the same instance.
	 */
	public MenuAction getMenuAction() {
		if (menuAction == null) {
			menuAction = new MenuAction(getActivity(), this,
					REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
					REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
					REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
					REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG,
					REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
		}
		return menuAction;
	}

	public void recoveMenu() {
		if (menu != null) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	/**
	 * The order here matters. metaData must exist before the menu, and context, dataFetcher and
	 * subColumn must exist before initHeader and reload, which use them. reload must run before
	 * the attached controller is built, because that controller takes getCurFrameEvent().
	 */
	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {
		super.onCreate(savedInstanceState, inputArgs);
		initializing = true;
		this.savedInstanceState = savedInstanceState;
		final ZhiyueApplication app = (ZhiyueApplication) getApplication();
		ZhiyueScopedImageFetcher contextedImageFetcher = app
				.createScopedImageFetcher();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		zhiyueModel = app.getZhiyueModel();
		// The cast needs inputArgs to be a MainMeta. The attached-event controller below still
		// receives the original inputArgs, not this clone.
		metaData = ((MainMeta) inputArgs).clone();
		// Only the main screen gets a MainMenuController. Later code that touches
		// mainMenuController is guarded by isMain or a null check, or reached only on the main
		// screen.
		if (metaData.isMain()) {
			menu = new SlidingMenu(getActivity());
			mainMenuController = new MainMenuController(getActivity(), menu,
					getMenuAction(), needHeader, needFooter, needAppHeader);
		} else {
			menu = new MenuSetter(getActivity()).initSlidingMenu();
		}
		loadingView = new LoadingView(rightHeaderView,
				(ProgressBar) findViewById(R.id.header_progress));

		context = new MainFrameContext(getActivity(), app,
				contextedImageFetcher, inflater, zhiyueModel,
				getActivity().getResources(), ARTICLE_STATUS_CHANGE,
				mainMenuController, loadingView);
		dataFetcher = new CardLinkFetcher(zhiyueModel);

		contentRoot = (ViewGroup) findViewById(R.id.main_content);
		// When a tab is tapped, the callback writes the tag into metaData and reloads the current
		// frame with load(true, true), so the new tag is used without rebuilding the frame.
		subColumn = new SubColumn(activity.getLayoutInflater(),
				(RelativeLayout) findViewById(R.id.sub_column_layout),
				(ViewGroup) activity.findViewById(R.id.sub_column_root),
				(ImageView) getActivity().findViewById(
						R.id.sub_column_right_img), new SubColumn.Callback() {

					@Override
					public boolean onClicked(String tagId) {
						metaData.setTag(tagId);
						IMainFrameEvent frameEvent = getCurFrameEvent();
						if (frameEvent != null) {
							frameEvent.load(true, true);
						}
						return true;
					}

				});
		initHeader();

		if (metaData.isMain()) {
			BadgeRegister.registerMenuHome(context.context,
					(ImageView) findViewById(R.id.header).findViewById(R.id.cue));
		}
		// Passes hideOpenMenu as false, so the first load always leaves the open-menu button
		// shown, whatever the input carried.
		reload(metaData.getShowType(), metaData.getTitle(),
				metaData.getDataType(), metaData.getClipId(),
				metaData.getTag(), metaData.getSub(), metaData.isLbs(),
				metaData.isPrivated(), metaData.isRemote(),
				metaData.getTags(), false, metaData.getParams());

		attachedVenderCheckCallback = new AttachedVenderCheckCallback(
				getActivity(), REQUEST_LOGIN_FOR_CHAT_FLAG,
				REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);

		// Steps that run only on the main screen: logging the clip entry, the attached-event jump,
		// the version check and the message checker.
		if (metaData.isMain()) {
			getMenuAction().logEnterClip(metaData.getClipId());
			attatchedEventController = new MainAttatchedEventController(
					(MainMeta) inputArgs, getActivity(), getCurFrameEvent(),
					this, attachedVenderCheckCallback);
			attatchedEventController.tryJump();

			Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());

			app.checkNewVersion(getActivity());
			app.startNewMessageChecker();
		}

		final View returnHome = findViewById(R.id.btn_app_home);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the super activity to the front
		// and clears the activities above it, instead of stacking a new copy.
		if (app.needReturnHome()) {
			returnHome.setVisibility(View.VISIBLE);
			returnHome.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mainIntent = new Intent(getActivity(),
							app.getSupperActivity());
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(mainIntent);
				}
			});
		} else {
			returnHome.setVisibility(View.GONE);
		}
		
		// On the main screen this button toggles the menu. Elsewhere it shows a back arrow (see
		// initHeader) and finishes the activity.
		findViewById(R.id.btn_open_menu).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (metaData.isMain()) {
					openMenu();
				} else {
					getActivity().finish();
				}
			}
		});
		
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.sub_column_view);
		// On ACTION_MOVE, the left arrow shows once the strip has scrolled past 0. The right arrow
		// hides once scrollX reaches the content width minus the view width. For example, content
		// 800 px and view 480 px give rightDistance 320, so at scrollX 320 the right arrow hides.
		horizontalScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					if (((HorizontalScrollView) v).getScrollX() > 0) {
						((ImageView) getActivity().findViewById(R.id.sub_column_left_img)).setVisibility(View.VISIBLE);
					} else {
						((ImageView) getActivity().findViewById(R.id.sub_column_left_img)).setVisibility(View.INVISIBLE);
					}
					int rightDistance = getActivity().findViewById(R.id.sub_column_root).getMeasuredWidth() - v.getWidth();
					if (((HorizontalScrollView) v).getScrollX() >= rightDistance) {
						((ImageView) getActivity().findViewById(R.id.sub_column_right_img)).setVisibility(View.INVISIBLE);
					} else {
						((ImageView) getActivity().findViewById(R.id.sub_column_right_img)).setVisibility(View.VISIBLE);
					}
				}

				// Passes the event on to the scroll view, so the strip still scrolls normally.
				return v.onTouchEvent(event);
			}

		});

		// Fetches the reverse data in the background only when the model does not hold it yet, so
		// later creations skip the request.
		if (zhiyueModel.getMyArticleReverseManager().myArticleReverse == null) {
			new GenericAsyncTask<Boolean>() {
				@Override
				protected void query(Result result) throws Exception {
					zhiyueModel.getMyArticleReverseManager()
							.grabMyArticleReverse();
				}
			}.execute();
		}

		// Cleared only after the first reload, so later reloads may treat a matching frame event
		// as the same show type.
		initializing = false;

		created = true;

		// The receiver is registered only for FORUM; onDestroy unregisters it only if it was
		// registered, as showType may change to or from FORUM through a later reload.
		if (metaData.showType.equals(ShowType.FORUM)) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("post.intent.action.UiUpdateService");
			activity.registerReceiver(uploadStatReceiver, filter);
			uploadStatRegistered = true;
		}

		return true;
	}

	/**
	 * Auto-opens the second-hand post page once, when the screen shows SECOND_HAND and params maps
	 * "+" to "1".
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		Map<String, String> params = metaData.getParams();
		if (metaData.getShowType() == ShowType.SECOND_HAND && isFirst
				&& params != null
				&& StringUtils.equals(params.get("+"), "1")) {
			isFirst = false;
			gotoSecondHandTougao();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves metaData through the factory so the screen can be rebuilt. SpEvent adds its own
		// state only if it exists.
		MainActivityFactory.onSaveInstanceState(metaData, outState);
		if (spEvent != null) {
			spEvent.onSaveInstanceState(outState);
		}
	}

	/**
	 * Branches are tested in order and the first match wins. ARTICLE_STATUS_CHANGE results are
	 * checked first, then the login codes, then the codes forwarded to sub-events.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// MODIFY_LIKED refreshes article state only for MYLIKE_FEED. COMMENTED does the same for forum
		// types, and 2 fully refreshes forum and second-hand lists.
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == ArticleActivityFrame.MODIFY_LIKED
				&& metaData.dataType == DataType.MYLIKE_FEED) {
			getCurFrameEvent().onArticleStatChanged();
		} else if (requestCode == ARTICLE_STATUS_CHANGE 
				&& resultCode == ArticleActivityFrame.COMMENTED
				&& (metaData.showType.equals(ShowType.FORUM) || metaData.showType.equals(ShowType.TRADE_FORUM))) {
			getCurFrameEvent().onArticleStatChanged();
		} else if (requestCode == ARTICLE_STATUS_CHANGE 
				&& resultCode == 2
				&& (metaData.showType.equals(ShowType.FORUM) || metaData.showType.equals(ShowType.TRADE_FORUM) 
						|| metaData.showType.equals(ShowType.SECOND_HAND))) {
			getCurFrameEvent().refresh(false);
		} else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			ChattingActivityFactory.onBindSnsActivityResult(getActivity(),
					resultCode, getMenuAction());
		} else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			PublishActivity.onBindSnsActivityResult(
					getActivity(), resultCode, getMenuAction());
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
			TougaoAutoSaveActivity.onBindSnsActivityResult(
					getActivity(), resultCode, getMenuAction());
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDSALE) {
			// RESULT_CODE_LOGIN means the login succeeded, so the pending sale draft is started.
			// RESULT_CODE_UNLOGIN means the login was refused.
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				//跳入发布页
				 try {
					// Same draft constructor as the sale button in showSecondHandPop. Its result
					// returns under REQUEST_POST_SECONDHAND to the second-hand event.
					PublishActivityFactory.startSecondHandSaleDraft(getActivity(), 
							new SecondHandTougaoDraft(System.currentTimeMillis(), "", 
									UploadStat.UN_PROCESS,
									metaData.getClipId(),0,"20001"),REQUEST_POST_SECONDHAND);
				 } catch (JsonFormaterException e) {
						e.printStackTrace();
				 }
			} else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
				Notice.notice(context.getContext(),"必须登录才允许进入");
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDWANT) {
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				//跳入发布页
				 try {
					// Same draft as the want button in showSecondHandPop, started once the login
					// has succeeded.
					PublishActivityFactory.startSecondHandWantDraft(getActivity(), 
							new SecondHandTougaoDraft(System.currentTimeMillis(), "", 
									UploadStat.UN_PROCESS,
									metaData.getClipId(),1,"20001"),REQUEST_POST_SECONDHAND);
				 } catch (JsonFormaterException e) {
						e.printStackTrace();
				 }
			} else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
				Notice.notice(context.getContext(),"必须登录才允许进入");
			}
		}else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO_SECONDHAND) {
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				//跳入发布页
				 try {
					// Same draft as gotoSecondHandTougao builds for a user who is already logged
					// in.
					PublishActivityFactory.startSecondHandDraft(getActivity(), 
							new SecondHandTougaoDraft(System.currentTimeMillis(), "", 
									UploadStat.UN_PROCESS,
									metaData.getClipId(),-1,"20001"),REQUEST_POST_SECONDHAND);
				 } catch (JsonFormaterException e) {
						e.printStackTrace();
				 }
			} else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
				Notice.notice(context.getContext(),"必须登录才允许进入");
			}
		}else if (requestCode == REQUEST_LOGIN_FOR_ORDER
				&& resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
			// Opens the order editor with REQUEST_CREATE_ORDER, so a RESULT_OK from it reaches the
			// branch below and refreshes article state.
			OrderDetailEditActivity.start(getActivity(), null,
					metaData.getClipId(),
					metaData.getTag(), REQUEST_CREATE_ORDER);
		} else if (requestCode == REQUEST_CREATE_ORDER
				&& resultCode == Activity.RESULT_OK) {
			getCurFrameEvent().onArticleStatChanged();
		} else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG
				&& resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
			// Resumes the vendor-chat flow that the attached callback began before asking for a
			// login.
			attachedVenderCheckCallback.onNotAnonymous(null);
		} else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG
				&& resultCode == 1) {
			// A result of 1 from the VIP center refreshes the menu items. This branch is reachable
			// only on the main screen, where mainMenuController exists.
			mainMenuController.refreshMenuItem();
		} else if (requestCode == REQUEST_LOGIN_FOR_GOTOCLIP_FLAG
				&& resultCode == 1) {
			// 登录成功后无需额外处理
		} else if (requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG
				&& resultCode == 1) {
			User user = zhiyueModel.getUser();
			if (user != null && user.isVip()) {
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_FOLLOW) {
			// 关注的登录结果无需处理
		} else if (requestCode >= REQUEST_COMMUNITY_CLIP_FOR_VIEW
				&& requestCode <= REQUEST_COMMUNITY_CLIP_FOR_POST) {
			// Forwards only while the community frame is the current one. The cached field holds
			// the same instance that getCurFrameEvent returns for that kind.
			if (getCurFrameEvent() != null
					&& getCurFrameEvent() instanceof CommunityClipEvent) {
				communityClipEvent.onActivityResult(requestCode, resultCode,
						data);
			}
		} else if (requestCode == REQUEST_VIEW_COUPON) {
			// Coupon results go to couponEvent only while the coupon frame is current.
			if (getCurFrameEvent() != null
					&& getCurFrameEvent() instanceof CouponEvent) {
				couponEvent.onActivityResult(requestCode, resultCode,
						data);
			}
		}else if (requestCode == REQUEST_POST_SECONDHAND) {
			// Post results go to secondHandEvent only while the second-hand frame is current.
			if (getCurFrameEvent() != null
					&& getCurFrameEvent() instanceof SecondHandEvent) {
				secondHandEvent.onActivityResult(requestCode, resultCode,
						data);
			}
		}
	}

	/**
	 * The main screen shows the app's Chinese name as its title. Other screens swap the menu icon
	 * for a themed left arrow. resetHeadTitle then applies the clip title, tags and buttons.
	 */
	private void initHeader() {
		if (metaData.isMain()) {
			ZhiyueApplication app = ((ZhiyueApplication) getApplication());
			((TextView) findViewById(R.id.header_title)).setText(app
					.getAppChName());
		} else {
			ImageButton header_left = (ImageButton) findViewById(R.id.btn_open_menu);
			header_left.setImageResource(ThemeUtils
					.themingResInFrame(getActivity(), R.drawable.ico_arrowleft));
		}

		resetHeadTitle(metaData.getTitle(), metaData.getTags());

		ImageView clipImg = (ImageView) findViewById(R.id.header_title_img);
		if (clipImg != null) {
			clipImg.setVisibility(View.GONE);
		}
	}

	/**
	 * clearUserChanged runs last, so the menu refresh and the private or liked-feed refresh both
	 * still see the user-changed flag.
	 */
	@Override
	public void onResume(Object inputArgs, boolean skipCreate) {
		if (metaData.isMain()) {
			mainMenuController.navigate(5, 2);
			if (context.getApplication().isUserChanged()) {
				// 是因为切换用户引起的Resume则刷新menu
				mainMenuController.refreshMenuItem();
			}
		}

		if (spEvent != null) {
			spEvent.onResume();
		}

		// Assumes a frame event exists. getCurFrameEvent returns null for unsupported clip types.
		getCurFrameEvent().resumeHeadLine();

		// Private clips and the liked feed depend on who is logged in, so they are fully refreshed
		// after a user switch.
		if ((metaData.isPrivated() || metaData.dataType == DataType.MYLIKE_FEED)
				&& context.getApplication().isUserChanged()) {
			// 用户切换
			getCurFrameEvent().refresh(true);
		}

		if (context.getApplication().isUserChanged()) {
			context.getApplication().clearUserChanged();
		}
	}

	/**
	 * Pauses SpEvent and the current frame's headline to match onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (spEvent != null) {
			spEvent.onPause();
		}

		getCurFrameEvent().pauseHeadLine();
	}

	/**
	 * Consumes BACK only when the screen is main and closing the menu actually closed something.
	 */
	@Override
	public boolean onKeyDownChild(int keyCode, KeyEvent event) {
		return metaData.isMain() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& mainMenuController != null
				&& mainMenuController.closeMenu();
	}

	/**
	 * Time in ms of the last "press again to exit" notice.
	 */
	long tmpTime = 0;

	/**
	 * If the app does not finish on back, a second press within 2000 ms exits. For example, a
	 * press at 10000 shows the notice and sets tmpTime to 10000. A press at 11500 (1500 ms later)
	 * calls doubleBack. A press at 12500 instead (2500 ms later) shows the notice again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (metaData.isMain()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mainMenuController != null
                            && mainMenuController.closeMenu()) {
                        return true;
                    }

                    ZhiyueApplication app = (ZhiyueApplication) getApplication();
                    if (!app.finishOnBack()) {
                        if (System.currentTimeMillis() - tmpTime > 2000) {
                            Notice.notifyReadyToExit(getActivity());
                            tmpTime = System.currentTimeMillis();
                        } else {
                            ((ZhiyueApplication) getApplication()).doubleBack();
                        }
                        return true;

                    }
                }
            }
        }
		return false;
	}

	/**
	 * Tears down SpEvent and the current frame, then recycles images under contentRoot. Cached
	 * frames that are not current are not destroyed here.
	 */
	@Override
	public void onDestroy() {
		savedInstanceState = null;

		if (spEvent != null) {
			spEvent.onDestroy();
		}

		IMainFrameEvent frameEvent = getCurFrameEvent();
		if (frameEvent != null) {
			frameEvent.destroy(false);
		}

		ImageWorker.recycleImageViewChilds(contentRoot);

		// Clears the cached user data for the three user-data feed types. The others fall through
		// to default and break.
		switch (metaData.dataType) {
		case CUTT_USER_DATA_LIKE:
		case CUTT_USER_DATA_COMMENT:
		case CUTT_USER_DATA_POST:
			zhiyueModel.getCuttUserDataManager().clear();
		default:
			break;
		}

		if (uploadStatRegistered) {
			activity.unregisterReceiver(uploadStatReceiver);
		}
	}

	/**
	 * Chooses logo or title, configures the tab strip and menu gestures, and shows or wires the
	 * header buttons from the clip found by metaData's clip id. Button visibility is reset each
	 * call, so a previous clip's buttons do not persist after a reload.
	 */
	private void resetHeadTitle(String title, List<Tag> allTags) {
		ImageView headImg = (ImageView) findViewById(R.id.header_img);
		ZhiyueApplication app = (((ZhiyueApplication) getApplication()));
		// The logo replaces the text title only on the app's first clip, when the app shows a logo
		// and is not a sub app.
		boolean isFirstClip = (isFirstClip() && app.showLogo() && !app
				.isSubApp());
		headImg.setVisibility(isFirstClip ? View.VISIBLE : View.GONE);

		TextView textTitle = (TextView) findViewById(R.id.header_title);
		textTitle.setText(title);
		textTitle.setVisibility(isFirstClip ? View.GONE : View.VISIBLE);

		List<Tag> tags = allTags;

		// Tags are kept only for the NO_SUB, ORDER and COUPON sub types.
		if (!ClipMeta.toSubType(metaData.getSub()).equals(SubType.NO_SUB)
				&& !ClipMeta.toSubType(metaData.getSub()).equals(SubType.ORDER)
				&& !ClipMeta.toSubType(metaData.getSub()).equals(
						SubType.COUPON)) {
			// 非默认clip不支持tag
			tags = null;
		}
		boolean isNonoAll = false;
		ClipMeta clip = null;
		ClipMetaList clips = zhiyueModel.getAppClips();
		zhiyueModel.getGroupAppClips();
		// Looks in the app clips first and falls back to StreetController. With no clip found,
		// isNonoAll stays false and the search button is hidden below.
		if (clips != null) {
			clip = clips.getClip(metaData.getClipId());
		}
		if (clip == null) {
			clip = StreetController.getClipMeta(metaData.getClipId());
		}
		if (clip != null) {
			isNonoAll = clip.isNoneAll();
		}

		// An explicit tag forces isNonoAll to true, whatever the clip says.
		if (StringUtils.isNotBlank(metaData.getTag())) {
			// 是否有全部标签
			isNonoAll = true;
		}

		boolean isShowAllTab = true;
		// reload has already reset metaData, so this tests the frame for the new show type. Forum
		// and second-hand lists without a tag omit the "all" tab.
		if (getCurFrameEvent() instanceof ForumEvent
				|| getCurFrameEvent() instanceof SecondHandEvent) {
			if (StringUtils.isBlank(metaData.getTag())) {
				isShowAllTab = false;
			}
		}

		subColumn.reset(tags,
				app.getSystemManager().getDisplayMetrics().widthPixels,
				isNonoAll, isShowAllTab, metaData.getTag());

		// While tabs are shown, swipes over the tab strip and title are ignored by the sliding
		// menu, so horizontal scrolling does not open it.
		if (tags != null && tags.size() > 0) {
			menu.addIgnoredView(findViewById(R.id.sub_column_location));
			menu.addIgnoredView(findViewById(R.id.header_title_root));
			menu.addIgnoredView(findViewById(R.id.sub_column_fake_margin));
		} else {
			menu.removeIgnoredView(findViewById(R.id.sub_column_location));
			menu.removeIgnoredView(findViewById(R.id.header_title_root));
			menu.removeIgnoredView(findViewById(R.id.sub_column_fake_margin));
		}

		// Hiding the open-menu button also disables menu swipes through clearMenu, and showing it
		// restores edge swipes.
		findViewById(R.id.btn_header_left).setVisibility(
				metaData.isHideOpenMenu() ? View.INVISIBLE : View.VISIBLE);

		if (metaData.isHideOpenMenu())
			clearMenu();
		else
			recoveMenu();

		View headerPost = findViewById(R.id.btn_header_post);
		View headerPostOrder = findViewById(R.id.btn_header_post_order);
		View headerSearch = findViewById(R.id.btn_header_search);
		// Both post buttons start hidden. At most one is shown below, depending on whether the
		// clip is a shop or accepts contributions.
		headerPost.setVisibility(View.GONE);
		headerPostOrder.setVisibility(View.GONE);
		if (clip != null) {
			if (clip.isShop()) {
				headerPostOrder.setVisibility(View.VISIBLE);
				headerPostOrder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							User user = zhiyueModel.getUser();
							// Anonymous users are sent to login. The result comes back under
							// REQUEST_LOGIN_FOR_ORDER and then opens the same order editor.
							if (user.isAnonymous()) {
								VipLoginActivity.startForResult(getActivity(),
										REQUEST_LOGIN_FOR_ORDER);
							} else {
								OrderDetailEditActivity.start(getActivity(), null,
										metaData.getClipId(),
										metaData.getTag(), REQUEST_CREATE_ORDER);
							}
						} catch (Exception e) {
						}
					}
				});
			} else if (clip.getContrib() == 1
					&& ClipMeta.toSubType(clip.getSub()).equals(SubType.NO_SUB) && metaData.getShowType() != ShowType.SECOND_HAND) {
				headerPost.setVisibility(View.VISIBLE);
				headerPost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							User user = zhiyueModel.getUser();
							if (user.isAnonymous()) {
								VipLoginActivity.startForResult(getActivity(),
										REQUEST_LOGIN_FOR_TOUGAO,
										RegEntryType.POST,
										metaData.getClipId());
							} else {
								String curentTagId = subColumn
										.getCurrentTagId();
								// A null tag is passed as an empty string, so the draft is posted
								// to the clip without a tag.
								if (curentTagId == null) {
									curentTagId = "";
								}
								PublishActivityFactory.startTougaoAutoSaveToClip(activity,
										new TougaoDraft(
												System.currentTimeMillis(), "",
												UploadStat.UN_PROCESS, "",
												"20001",null),
										metaData.getClipId(), curentTagId);
							}
						} catch (JsonFormaterException e) {
						}
					}
				});
			}

			if (clip.isProduct()) {
				headerSearch.setVisibility(View.GONE);
			} else {
				// Search needs a clip id. The search type is ARTICLE unless the clip is a shop or
				// coupon clip.
				if(StringUtils.isNotBlank(metaData.getClipId())){
					ClipSearchType type = ClipSearchType.ARTICLE;
                    if (clip.isShop()) {
                        type = ClipSearchType.SHOP;
                    } else if (clip.isCoupon()) {
                        type = ClipSearchType.COUPON;
                    }
					final ClipSearchType finalClipSearchType = type;
					headerSearch.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ClipSearchActivity.start(activity,
									metaData.getClipId(), finalClipSearchType);
						}
					});
					//添加二手发布和搜索的按钮的监听
					if(metaData.getShowType() == ShowType.SECOND_HAND){
						headerPost.setVisibility(View.VISIBLE);
						headerSearch.setVisibility(View.VISIBLE);
						headerSearch.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SecondSearchActivity.start(context.getContext(), metaData.getClipId());
							}
						});
						headerPost.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoSecondHandTougao();
							}
						});
					}
				}else{
					headerSearch.setVisibility(View.GONE);
				}
			}
			//社区类clip显示右侧文字按钮，并隐藏搜索按钮
			if(ClipMeta.toSubType(clip.getSub()).equals(SubType.GROUP)){
				View dynamic = findViewById(R.id.text_header_right);
				dynamic.setVisibility(View.VISIBLE);
				headerSearch.setVisibility(View.GONE);
				((TextView)dynamic).setText(context.getResources().getString(R.string.street_add_group));
				//设置上面加号的监听
				((TextView)dynamic).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							User user = zhiyueModel.getUser();
							if (user.isAnonymous()) {
								VipLoginActivity.startForResult(getActivity(),
										REQUEST_LOGIN_FOR_ORDER);
							} else {
								// The result decides the page. One order opens the order list and
								// then that item's detail editor, more than one opens the list
								// with true, and none opens a new order editor under
								// REQUEST_ADD_SHOP.
								new OrderAsyncTask(zhiyueModel).loadNewDefinedOrders(new DefinedOrderListCallback() {
									@Override
									public void onBegin() {
										Notice.notice(context.getContext(), R.string.loading_location);
									}
									@Override
									public void handle(Exception e, OrderItemMetas result,
											int newCount, boolean hasMore) {
										if (e == null && result != null) {
											if (result.size() == 1) {
												OrderListActivity.start(getActivity());
												OrderItemMeta orderItemMeta = result.get(0);
												OrderProductDetailEditActivity.start(getActivity(), null,
														orderItemMeta.getItemId(),
														orderItemMeta.getOwnerAvatar(), orderItemMeta.getOwnerUserName(), "" + orderItemMeta.getSellStat().getSells(), orderItemMeta.getSellStat().getRate(),
														orderItemMeta.canPay(), orderItemMeta.canCash(), true, REQUEST_ADD_PRODUCT_GROUP);
											} else if (result.size() > 1) {
												OrderListActivity.start(getActivity(), true);
											} else {
												OrderDetailEditActivity.start(getActivity(), null, true, true,
														REQUEST_ADD_SHOP);
											}
										} else {
											// Covers both a thrown error and a null result, and
											// adds the error message only when there is one.
											notice(getString(R.string.load_data_failed)
												+ (e != null ? e.getMessage() : ""));
										}
									}
								}, false);
							}
						} catch (Exception e) {
						}
					}
				});
			}
			
		} else {
			headerSearch.setVisibility(View.GONE);
		}

		// 有标签时切换头部样式
		if (StringUtils.isNotBlank(metaData.getTag())) {
			// With a tag set, the header switches to a light background with dark icons and text
			// color.
			findViewById(R.id.header)
					.setBackgroundColor(Color.parseColor("#fff2f2f2"));
			((ImageButton) findViewById(R.id.btn_header_post))
					.setImageResource(R.drawable.postnew__ios7__black);
			((ImageButton) findViewById(R.id.btn_open_menu))
					.setImageResource(R.drawable.article_back);
			((ImageButton) findViewById(R.id.btn_header_search))
					.setImageResource(R.drawable.nav_search__ios7_gray);
			((TextView) findViewById(R.id.header_title)).setTextColor(getResources().getColor(R.color.iOS7_a));
		}
	}
	
	/** 二手发布二级页面PopWindow*/
	private void showSecondHandPop() {
		if(pop == null){
			View secondPopView = View.inflate(context.getContext(), R.layout.secondhand_publish_pop, null);
			secondPopView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			secondPopView.findViewById(R.id.tv_sell).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						User user = zhiyueModel.getUser();
						if (user.isAnonymous()) {
							VipLoginActivity.startForResult(getActivity(),
									REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDSALE,
									RegEntryType.POST,
									metaData.getClipId());
						} else {
							PublishActivityFactory.startSecondHandSaleDraft(getActivity(), 
									new SecondHandTougaoDraft(System.currentTimeMillis(), "", 
											UploadStat.UN_PROCESS,
											metaData.getClipId(),0,"20001"),REQUEST_POST_SECONDHAND);
						}
					} catch (JsonFormaterException e) {
						e.printStackTrace();
					}
					pop.dismiss();
				}
			});
			secondPopView.findViewById(R.id.tv_want).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						User user = zhiyueModel.getUser();
						if (user.isAnonymous()) {
							VipLoginActivity.startForResult(getActivity(),
									REQUEST_LOGIN_FOR_TOUGAO_SECONDHANDWANT,
									RegEntryType.POST,
									metaData.getClipId());
						} else {
							PublishActivityFactory.startSecondHandWantDraft(getActivity(), 
									new SecondHandTougaoDraft(System.currentTimeMillis(), "", 
											UploadStat.UN_PROCESS,
											metaData.getClipId(),1,"20001"),REQUEST_POST_SECONDHAND);
						}
					} catch (JsonFormaterException e) {
						e.printStackTrace();
					}
					pop.dismiss();
				}
			});
			// Full-screen and focusable. The transparent background drawable lets outside touches
			// and back dismiss the window.
			pop = new PopupWindow(secondPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			pop.setTouchable(true);
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.setAnimationStyle(0);//关闭PopWindow自带的Dismiss动画
		}
		pop.showAsDropDown(findViewById(R.id.header_title_root));
		ObjectAnimator oa = new ObjectAnimator().ofFloat(pop.getContentView().findViewById(R.id.ll_content), "translationY", -DensityUtil.dp2px(context.getContext(), 153), 0);
		oa.start();
	}

	/** 二手跳转到 发表 */
	private void gotoSecondHandTougao(){
		try {
			User user = zhiyueModel.getUser();
			if (user.isAnonymous()) {
				VipLoginActivity.startForResult(getActivity(),
						REQUEST_LOGIN_FOR_TOUGAO_SECONDHAND,
						RegEntryType.POST,
						metaData.getClipId());
			} else {
				PublishActivityFactory.startSecondHandDraft(getActivity(), 
						new SecondHandTougaoDraft(System.currentTimeMillis(), "", 
								UploadStat.UN_PROCESS,
								metaData.getClipId(),-1,"20001"),REQUEST_POST_SECONDHAND);
			}
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the app's first clip id equals metaData's clip id, ignoring case. It is false
	 * when the list is null or empty.
	 */
	private boolean isFirstClip() {
		boolean isFirstClip = false;
		ClipMetaList clipMetas = zhiyueModel.getAppClips();

		if (clipMetas != null && clipMetas.size() > 0) {
			ClipMeta clipMeta = clipMetas.get(0);

			if (clipMeta != null) {
				isFirstClip = clipMeta.getId().equalsIgnoreCase(
						metaData.getClipId());
			}

		}
		return isFirstClip;
	}

	/**
	 * Reloads only when the private flag changes, or when the data type moves to or from
	 * MYLIKE_FEED. For example, going from a normal feed to MYLIKE_FEED reloads, while changing
	 * the title alone does nothing.
	 */
	public void reload(MainMeta newMetaData) {
		if (newMetaData.isPrivated() != metaData.isPrivated()
				|| (metaData.dataType != newMetaData.dataType && (newMetaData.dataType == DataType.MYLIKE_FEED || metaData.dataType == DataType.MYLIKE_FEED))) {
			reload(newMetaData.getShowType(), newMetaData.getTitle(),
					newMetaData.getDataType(), newMetaData.getClipId(),
					newMetaData.getTag(), newMetaData.getSub(),
					newMetaData.isLbs(), newMetaData.isPrivated(),
					newMetaData.isRemote, newMetaData.tags,
					newMetaData.hideOpenMenu, newMetaData.params);
		}
	}

	/**
	 * Hides the "more" button and wires the refresh button to goRefresh. The button is then handed
	 * to loadingView, so its progress shows on it.
	 */
	private void reloadHeadButton(final String clipId, final DataType dataType) {
		rightHeaderView = (ImageButton) findViewById(R.id.btn_header_refresh);
		ImageButton header_post = (ImageButton) findViewById(R.id.btn_header_action_more);

		header_post.setVisibility(View.GONE);
		rightHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goRefresh();
			}
		});
		rightHeaderView.setVisibility(View.VISIBLE);
		loadingView.setRefreshView(rightHeaderView);
	}

	/**
	 * The old frame is read before metaData.reset, because getCurFrameEvent picks from metaData.
	 * After the reset the same call yields the new frame. If both are one instance, sameShowType
	 * is true except during onCreate, and that flag goes to both destroy and load.
	 */
	@Override
	public void reload(ShowType showType, String title, DataType dataType,
			String clipId, String tag, int subType, boolean isLbs,
			boolean isPrivated, boolean isRemote, List<Tag> tags,
			boolean hideOpenMenu, Map<String, String> params) {
		Log.d(TAG, "RELAOD title = " + title);
		Log.d(TAG, "RELAOD type = " + dataType);
		Log.d(TAG, "RELAOD clipId = " + clipId);
		Log.d(TAG, "RELAOD showType = " + showType);

		reloadHeadButton(clipId, dataType);

		IMainFrameEvent oldFrameEvent = getCurFrameEvent();

		// Reset on the shared metaData object. Frame events created earlier were given this same
		// reference.
		metaData.reset(clipId, tag, title, dataType, showType, isPrivated,
				tags, subType, isLbs, params);
		metaData.setHideOpenMenu(hideOpenMenu);

		resetHeadTitle(title, tags);

		IMainFrameEvent frameEvent = getCurFrameEvent();

		if (frameEvent != null) {
			boolean sameShowType = !initializing
					&& (oldFrameEvent != null && frameEvent == oldFrameEvent);
			Log.d(TAG, "sameShowType = " + sameShowType);
			// 隐藏menu则将滑动手势关闭
			if (metaData.isHideOpenMenu()
					&& getCurFrameEvent() instanceof MainListFrameEvent) {
				((MainListFrameEvent) frameEvent)
						.setDefaultTouchModel(SlidingMenu.TOUCHMODE_NONE);
			}

			if (oldFrameEvent != null) {
				oldFrameEvent.destroy(sameShowType);
			}

			frameEvent.load(sameShowType, isRemote);
		} else {
			// With no frame for this clip type, the content area is emptied and an
			// unsupported-type notice is shown.
			contentRoot.removeAllViews();
			Notice.notice(getActivity(), R.string.error_clip_type_not_support);
		}
	}

	/**
	 * Chooses by sub type first, then by show type for NO_SUB. It returns null for NO_SUB with a
	 * null or unlisted show type, and for any other sub type.
	 */
	private IMainFrameEvent getCurFrameEvent() {
		// 根据不同的类型选择不同的现实模式
		switch (ClipMeta.toSubType(metaData.getSub())) {
		case ORDER:
			if (orderFrameEvent == null) {
				orderFrameEvent = new OrderEvent(metaData, 
						context, contentRoot, frameStatus);
			}
			return orderFrameEvent;

		case SP:
			if (spEvent == null) {
				spEvent = new SpEvent(menu, metaData, context, contentRoot,
						frameStatus, savedInstanceState, ARTICLE_STATUS_CHANGE);
			}
			return spEvent;
		case COUPON:
			if (couponEvent == null) {
				couponEvent = new CouponEvent(menu, metaData, context,
						contentRoot, frameStatus, REQUEST_VIEW_COUPON);
			}
			return couponEvent;
		case PRODUCT:
		case NEW_PRODUCT: // 新版产品
			if (productEvent == null) {
				// isProductGroup is read only when the product event is first created, so later
				// reloads keep the first value.
				boolean isGroup = metaData.isProductGroup();
				productEvent = new ProductEvent(menu, metaData, context,
						contentRoot, frameStatus, isGroup);
			}
			return productEvent;
		case GROUP: // 社区
			if (groupEvent == null) {
				groupEvent = new GroupEvent(menu, metaData, context,
						contentRoot, frameStatus);
			}
			return groupEvent;
		case NO_SUB:
			// 隐藏menu则将滑动手势关闭
			int touchModel;
			// The touch mode is fixed when a list event is first created. reload calls
			// setDefaultTouchModel for later hide-menu changes.
			if (metaData.isHideOpenMenu())
				touchModel = SlidingMenu.TOUCHMODE_NONE;
			else
				touchModel = SlidingMenu.TOUCHMODE_MARGIN;
			final boolean isUserFeed = false;

			if (metaData.showType != null) {
				switch (metaData.showType) {
				case LIEFTPIC_LIST:
					// 增加左图右文动态列表
					if (listPicLeftFrameEvent == null) {
						listPicLeftFrameEvent = new MainListFrameEvent(menu,
								dataFetcher, metaData, context, contentRoot,
								frameStatus, touchModel, 3);
					}
					return listPicLeftFrameEvent;
				case RIGHTPIC_LIST:
					// 如果是个人动态则单独保留一个实例
					if (isUserFeed) {
						if (listPicRightFeedFrameEvent == null) {
							listPicRightFeedFrameEvent = new MainListFrameEvent(
									menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchModel, 3);
						}
						return listPicRightFeedFrameEvent;
					} else {
						if (listPicRightFrameEvent == null) {
							listPicRightFrameEvent = new MainListFrameEvent(
									menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchModel, 3);
						}
						return listPicRightFrameEvent;
					}
				case SPTOPIC:
					// 如果是个人动态则单独保留一个实例
					if (isUserFeed) {
						if (listSpTopicFeedFrameEvent == null) {
							listSpTopicFeedFrameEvent = new MainListFrameEvent(
									menu, dataFetcher, metaData, context,
									contentRoot, frameStatus, touchModel, 3);
						}
						return listSpTopicFeedFrameEvent;
					} else {
						if (listSpTopicFrameEvent == null) {
							listSpTopicFrameEvent = new MainListFrameEvent(menu,
									dataFetcher, metaData, context, contentRoot,
									frameStatus, touchModel, 3);
						}
						return listSpTopicFrameEvent;
					}
				case COMMUNITY:
					if (communityClipEvent == null) {
						communityClipEvent = new CommunityClipEvent(menu,
								dataFetcher, metaData, context, contentRoot,
								frameStatus, touchModel, 3,
								REQUEST_COMMUNITY_CLIP_FOR_VIEW,
								REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
								REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
								REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN,
								REQUEST_COMMUNITY_CLIP_FOR_COMMENT,
								REQUEST_COMMUNITY_CLIP_FOR_LOGIN,
								REQUEST_COMMUNITY_CLIP_FOR_POST);
					}
					return communityClipEvent;
				case CARD:
					if (cardFrameEvent == null) {
						cardFrameEvent = new MainCardFrameEvent(dataFetcher,
								metaData, context, contentRoot, frameStatus);
					}
					return cardFrameEvent;
				case GRID:
					if (gridFrameEvent == null) {
						gridFrameEvent = new MainGridFrameEvent(dataFetcher,
								metaData, context, contentRoot, frameStatus,
								true);
					}
					return gridFrameEvent;
				case GRID_NO_TITLE:
					if (gridNoTitlteFrameEvent == null) {
						gridNoTitlteFrameEvent = new MainGridFrameEvent(
								dataFetcher, metaData, context, contentRoot,
								frameStatus, false);
					}
					return gridNoTitlteFrameEvent;
				// FORUM and TRADE_FORUM share one ForumEvent instance.
				case FORUM:
				case TRADE_FORUM:
					if (forumEvent == null) {
						forumEvent = new ForumEvent(dataFetcher, metaData, context, contentRoot, frameStatus);
					}
					return forumEvent;
				case SECOND_HAND:
					if (secondHandEvent == null) {
						secondHandEvent = new SecondHandEvent(
								dataFetcher, metaData, context, contentRoot,frameStatus);
					}
					return secondHandEvent;
				}
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Only the main screen has a menu controller to toggle.
	 */
	private void openMenu() {
		if (metaData.isMain()) {
			mainMenuController.toggleMenu();
		}
	}

	/**
	 * ifNotRefreshingThenSetRefreshing both tests and sets the shared flag, so a second tap during
	 * a refresh is ignored.
	 */
	private void goRefresh() {
		IMainFrameEvent frameEvent = getCurFrameEvent();
		if (frameEvent != null && frameStatus.ifNotRefreshingThenSetRefreshing()) {
			frameEvent.refresh(true);
		}
	}

	/**
	 * Logs a column exit only for non-main screens.
	 */
	@Override
	public void finish() {
		if (!metaData.isMain()) {
			zhiyueModel.log(LoggerProvider.Type.column,
					LoggerProvider.Action.exit, metaData.getClipId(), null,
					null);
		}
	}

	/**
	 * Refreshes the current frame when the screen is entered again, subject to the same refreshing
	 * guard.
	 */
	@Override
	public void onReEntry() {
		super.onReEntry();

		IMainFrameEvent frameEvent = getCurFrameEvent();
		if (frameEvent != null) {
			goRefresh();
		}
	}

	/**
	 * Reacts only to upload-status broadcasts for this screen's clip id. A successful upload
	 * refreshes the current frame without a full reload, and other statuses are ignored.
	 */
	private BroadcastReceiver uploadStatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtils.equals(intent.getAction(),
					"post.intent.action.UiUpdateService")
					&& StringUtils.equals(metaData.getClipId(),
							DraftActivityFactory.getIntentClipId(intent))) {
				UploadStat stat = DraftActivityFactory
						.getIntentUploadStat(intent);
				Log.d("uploadstat", stat == null ? null : stat.toString());
				switch (stat) {
				case UPLOAD_SUCCESS:
					getCurFrameEvent().refresh(false);
					break;
				default:
					break;
				}
			}
		}
	};

}
