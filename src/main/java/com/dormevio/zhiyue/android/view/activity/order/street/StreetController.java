/*
 * Runs a street screen built on two load-more product lists: a "selected" list loaded with type
 * "1" and a group list loaded with type "6". Both lists are fed by loadData through
 * OrderAsyncTask.loadAppStreet, which is passed the location string lbs. In non-group mode
 * onCreate builds both lists and starts locating, and setVisibleType switches which list is shown.
 * Rush products bound in the selected list are tracked in rushProductMaps, and a one-second
 * Handler loop redraws their countdowns until none are active. Column metas seen in any header go
 * into the static clips map, which other code reads through getClipMeta.
 */
package com.dormevio.zhiyue.android.view.activity.order.street;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.sub.ListViewOrderLocationController;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopMapLocationActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListColumnSelector;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Screen controller for one clip. It is either in group-only mode (isGroup), which shows only the
 * group list with the clip name as title, or in mixed mode, which has both lists, a location
 * lookup, a tab toggle between the lists and a countdown timer for rush products.
 */
public class StreetController extends ActivityController {

	/**
	 * Set in onCreate. Any method that uses these fields must run after onCreate.
	 */
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Null in group-only mode because loadStreetSelected is never called there. Code that touches
	 * it must first check isGroup.
	 */
	GenericLoadMoreListController selectedListController;
	/**
	 * Replaced with a new controller each time loadGroupData runs, for example when a header
	 * status tab is clicked. Callers must read the field again rather than keep a reference.
	 */
	GenericLoadMoreListController groupListController;
	ListViewOrderLocationController listViewOrderLocationController;

	/**
	 * Becomes true only as the last step of onCreate. If any earlier step throws, isCreated keeps
	 * reporting false.
	 */
	boolean created = false;
	/**
	 * Only meaningful in mixed mode. It is written only by setVisibleType and is true while
	 * list_group is the visible list. onRefresh, onReEntry and the location callbacks read it to
	 * decide which list to act on.
	 */
	boolean isGroupVisible = false;
	/**
	 * Group-only mode. Only the group list is built, no location is requested, and the rush
	 * countdown is never started or stopped.
	 */
	boolean isGroup = false;
	/**
	 * These defaults of 1, 2 and 3 are kept only by the second constructor. The first constructor
	 * overwrites them with offsets from its base.
	 */
	int REQUEST_ADD_PRODUCT_GROUP = 1;
	int REQUEST_ADD_SHOP = 2;
	int REQUEST_LOGIN_FOR_ADD = 3;
	String clipId;
	String clipName;
	/**
	 * Acts as a set of product ids whose recommendation text the user has expanded; the key and
	 * the value are the same id. A rebind then shows the full text straight away and skips
	 * measuring.
	 */
	Map<String, String> productRecommendMap = new TreeMap<String, String>();
	MainListHeadLineListerner mainListHeadLineListerner;
	public static String PositionStreetMore = "1";
	public static String PositionStreetGroupMore = "2";
	public static String PositionGroupMore = "3";

	/**
	 * Static, so it is shared by every instance. initHeaderView fills it with column metas keyed
	 * by id, and nothing in this class removes entries.
	 */
	public final static Map<String, ClipMeta> clips = new HashMap<String, ClipMeta>();

	/**
	 * Becomes true when the location arrives, when location is reported unavailable, or when the
	 * 3-second timeout in beginLocate fires.
	 */
	boolean locateEnd = false;
	/**
	 * Holds "longitude,latitude" once a fix arrives, and "" when location is not enabled. It is
	 * null before any result. onResume starts locating again while it is blank.
	 */
	String lbs;
	/**
	 * True means the countdown loop is stopped. startTimeChange starts a loop only when this is
	 * true, so repeated calls do not queue extra runnables. A pending tick that finds it true does
	 * nothing, which ends the chain.
	 */
	boolean cancel = true;
	/**
	 * Created lazily by startTimeChange together with runnable. stopTimeChange removes the pending
	 * post and sets both back to null.
	 */
	Handler handler;
	/**
	 * Conversion factors in seconds, used to split a remaining time into days, hours, minutes and
	 * seconds.
	 */
	static final long HourToSecond = 3600l;
	static final long DayToSecond = 24 * 3600l;
	static final long MiniteToSecond = 60l;
	Runnable runnable;
	/**
	 * Countdown background colours: the first while a rush is waiting to start (status 1), the
	 * second while it is running (status 2).
	 */
	static final int color_waiting = Color.parseColor("#2ecc71");
	static final int color_doing = Color.parseColor("#ff6b50");
	/**
	 * Maps a product id to the status layout currently bound for it. Null when no countdown is
	 * active or after stopTimeChange, and recreated lazily by the row binder.
	 */
	private TreeMap<String, RushProductHolder> rushProductMaps;

	/**
	 * Request codes are offset from requestCodeBase so that several controllers in one activity
	 * can tell their results apart. For example, a base of 100 gives 101, 102 and 103.
	 */
	public StreetController(Activity activity, View streetView,
			int requestCodeBase, String clipId, String clipName, boolean isGroup) {
		super(activity, streetView);
		REQUEST_ADD_PRODUCT_GROUP = requestCodeBase + 1;
		REQUEST_ADD_SHOP = requestCodeBase + 2;
		REQUEST_LOGIN_FOR_ADD = requestCodeBase + 3;
		this.isGroup = isGroup;
		this.clipId = clipId;
		this.clipName = clipName;
	}

	/**
	 * Passes a null root view to ActivityController and keeps the default request codes of 1, 2
	 * and 3.
	 */
	public StreetController(Activity activity, String clipId, String clipName,
			boolean isGroup) {
		super(activity, null);
		this.isGroup = isGroup;
		this.clipId = clipId;
		this.clipName = clipName;
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	/**
	 * Order matters here. The list controllers are built before beginLocate, because the location
	 * callback reloads groupListController. The button listeners are wired only after the lists
	 * exist, because onRefresh uses them.
	 */
	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {

		super.onCreate(savedInstanceState, inputArgs);

		// 设置滑动菜单
		if (isNeedSlideMenu()) {
			new MenuSetter(getActivity()).initSlidingMenu(0);
		}

		// Application-scoped model and image fetcher used by the list binders and the header
		// widgets.
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		imageFetcher = application.createScopedImageFetcher();
		listViewOrderLocationController = new ListViewOrderLocationController(
				activity);// 定位
		// 加载
		if (isGroup) {
			// Group-only mode builds only the group list. Its setVisibleType call ignores the
			// argument and shows the clip name as the title.
			loadStreetGroup();
			setVisibleType(false);
			
			ZhiyueApplication.instance.getDataStatistic().setCurrentSq("sq_group", clipId);

		} else {
			// Mixed mode loads both lists, starts locating, and opens on the selected list because
			// false keeps list_group hidden.
			loadStreetSelected();
			loadStreetGroup();
			beginLocate();
			// 设置显示类型
			setVisibleType(false);
			
			ZhiyueApplication.instance.getDataStatistic().setCurruntSt("st_choose", clipId);

		}

		// Anonymous users get a login confirmation instead. The login activity is started with
		// REQUEST_LOGIN_FOR_ADD, and onActivityResult calls doAddGroup when that login succeeds.
		findViewById(R.id.text_add_product_group).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (zhiyueModel.isUserAnonymous()) {
							CuttDialog.createConfirmDialog(
									getActivity(),
									getActivity().getLayoutInflater(),
									getString(R.string.ask_login),
									getString(R.string.action_ask_login),
									getString(R.string.btn_login),
									true,
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View dialogView) {
											VipLoginActivity
													.startForResult(
															getActivity(),
															REQUEST_LOGIN_FOR_ADD);

										}
									});
						} else {
							doAddGroup();
						}
					}
				});

		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRefresh();
					}

				});

		// Shows a back button that finishes the activity only when isNeedFinish says this screen
		// should close itself.
		if (isNeedFinish()) {
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_back).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getActivity().finish();
						}
					});
		} else {
			findViewById(R.id.btn_back).setVisibility(View.GONE);
		}

		created = true;
		return true;
	}

	/**
	 * Reloads whichever list is on screen. In group-only mode the group list is always used
	 * because selectedListController is null there.
	 */
	private void onRefresh() {
		if(isGroup){
			groupListController.reload(true);
			
		}else{
			if(	isGroupVisible){
				groupListController.reload(true);
			}else{
				selectedListController.reload(true);
			}
		}
	}

	/**
	 * Two paths race here. A 3-second timeout marks location as unusable, and the location
	 * callbacks report the real outcome. Each path sets locateEnd and calls setVisibleType with
	 * the current tab, which hides lay_locate_status again.
	 */
	private void beginLocate() {
		locateEnd = false;
		((TextView) findViewById(R.id.text_locate_status))
				.setText(R.string.product_clip_locating);
		// The timeout is posted on its own local Handler and is not removed when a callback comes
		// first. It still runs 3 seconds later and repeats the status text and the view switch.
		Handler locateHandler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				locateEnd = true;
				((TextView) findViewById(R.id.text_locate_status))
						.setText(R.string.product_clip_location_unusable);
				setVisibleType(isGroupVisible);
			}
		};
		locateHandler.postDelayed(runnable, 3000);
		this.listViewOrderLocationController
				.startLocation(new ListViewOrderLocationController.Callback() {
					@Override
					public void onNotEnable() {
						// An empty lbs means later loads are made without a location. onResume
						// will try to locate again because the value is blank.
						lbs = "";
						locateEnd = true;
						((TextView) findViewById(R.id.text_locate_status))
								.setText(R.string.product_clip_location_unusable);
						setVisibleType(isGroupVisible);
					}

					@Override
					public void onGetLocation(AMapLocation location) {
						// Longitude comes first. For example, longitude 116.4 and latitude 39.9
						// give "116.4,39.9".
						lbs = Double.toString(location.getLongitude()) + ","
								+ Double.toString(location.getLatitude());
						locateEnd = true;
						((TextView) findViewById(R.id.text_locate_status))
								.setText(R.string.product_clip_location_unusable);
						// The group list was first loaded before any location was known, so it is
						// reloaded here to send the new lbs. The selected list is not reloaded.
						groupListController.reload(true);
						setVisibleType(isGroupVisible);

					}

					@Override
					public void beginLocationUpdate() {
						((TextView) findViewById(R.id.text_locate_status))
								.setText(R.string.product_clip_locating);
					}
				});
	}

	/**
	 * Stops location updates. It is called from onPause.
	 */
	private void stopLocate() {
		listViewOrderLocationController.stopLocationUpdate();
	}

	/**
	 * Fetches the user's defined order items and branches on how many come back. Exactly one opens
	 * the order list with the product editor for that item on top. More than one opens the order
	 * list with its flag set. None opens the detail editor for REQUEST_ADD_SHOP.
	 */
	private void doAddGroup() {
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		orderAsyncTask
				.loadNewDefinedOrders(
						new OrderAsyncTask.DefinedOrderListCallback() {
							@Override
							public void onBegin() {
								notice(R.string.loading_location);
							}

							@Override
							public void handle(
									Exception ex,
									OrderItemMetas orderItemMetas,
									int xh,
									boolean more) {
								// A null exception and a null result together still count as a
								// failure. In that case the message gets nothing appended.
								if (ex == null && orderItemMetas != null) {
									if (orderItemMetas.size() == 1) {
										OrderListActivity
												.start(getActivity());
										OrderItemMeta orderItemMeta = orderItemMetas
												.get(0);
										OrderProductDetailEditActivity.start(
												getActivity(),
												null,
												orderItemMeta.getItemId(),
												orderItemMeta.getOwnerAvatar(),
												orderItemMeta
														.getOwnerUserName(),
												"" + orderItemMeta.getSellStat().getSells(),
												orderItemMeta.getSellStat().getRate(), 
												orderItemMeta.canPay(), orderItemMeta.canCash(),true,
												REQUEST_ADD_PRODUCT_GROUP);
									} else if (orderItemMetas.size() > 1) {
										OrderListActivity.start(getActivity(),
												true);
									} else {
										// 无店铺，跳转店铺
										OrderDetailEditActivity.start(
												getActivity(), null, true,
												true, REQUEST_ADD_SHOP);
									}

								} else {
									notice(getString(R.string.load_data_failed)
											+ (ex != null ? ex.getMessage()
													: ""));
								}
							}
						}, false);
	}

	/**
	 * Starts the countdown loop only when there are tracked rush rows and the loop is stopped.
	 * Each tick calls initAll and schedules the next tick only while at least one entry is still
	 * active. When none are active the loop stops and clears the map.
	 */
	private void startTimeChange() {

		// With nothing to count, the loop is stopped, and rushProductMaps is set back to null so
		// that the row binder creates it again later.
		if (rushProductMaps == null || rushProductMaps.size() <= 0) {
			stopTimeChange();
			return;
		}
		if (cancel) {
			cancel = false;
			if (handler == null) {
				handler = new Handler();
			}
			// The handler and the runnable are reused across pause and resume. After onPause sets
			// cancel, the next startTimeChange finds them still set and simply posts again.
			if (runnable == null) {
				runnable = new Runnable() {

					@Override
					public void run() {
						// A tick that arrives after onPause or stopTimeChange sees cancel and does
						// not schedule another tick.
						if (!cancel) {
							boolean initData = initAll();
							if (initData) {
								onEachSecond();
							} else {
								stopTimeChange();
							}
						}
					}
				};
			}
			// The first redraw happens one second from now. The row binder has already drawn the
			// initial state through initRushStatus.
			onEachSecond();

		}
	}

	/**
	 * Posts exactly one delayed run. Rescheduling only from inside the runnable keeps a single
	 * chain of ticks.
	 */
	private void onEachSecond() {
		if (handler != null && runnable != null) {
			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Clears the map and the handler state together, so a later start builds fresh state.
	 */
	private void stopTimeChange() {
		cancel = true;
		rushProductMaps = null;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * Redraws every tracked countdown. Entries whose status is no longer 1 or 2 are dropped
	 * through the iterator, which avoids a ConcurrentModificationException. Returns true only if
	 * at least one entry is left.
	 */
	private boolean initAll() {
		boolean success = false;
		if (rushProductMaps != null && rushProductMaps.size() > 0) {
			Iterator<Map.Entry<String, RushProductHolder>> iterator = rushProductMaps
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, RushProductHolder> entry = iterator.next();
				RushProductHolder rush = entry.getValue();
				boolean initSuccess = initRushStatus(rush);
				if (!initSuccess) {
					iterator.remove();
				}

			}
			if (rushProductMaps.size() > 0) {
				success = true;
			}
		}
		return success;

	}

	/**
	 * Status 1 counts down to the client start time and status 2 to the client end time, each with
	 * its own label and colour. Any other status hides the layout and returns false, so the caller
	 * drops the entry.
	 */
	private boolean initRushStatus(RushProductHolder rush) {
		boolean success = false;
		final OrderProductMeta orderProductMeta = rush.productMeta;
		LinearLayout statesLayout = rush.statesLayout;
		int rushStatus = orderProductMeta.getCurrentGroupStatus();

		long currentTime = System.currentTimeMillis();
		if (rushStatus == 1) {
			// For example, 90,061,000 ms remaining gives time 90061 s, which splits into day 1,
			// hour 1, minute 1 and second 1, shown as 01 01 01 01. Only values below 10 get a
			// leading zero, so 100 days shows as "100".
			long time = (orderProductMeta.getClientStartTime() - currentTime) / 1000;
			long day = time / DayToSecond;
			long hour = (time % DayToSecond) / HourToSecond;
			long minite = (time % HourToSecond) / MiniteToSecond;
			long second = time % MiniteToSecond;

			statesLayout.setVisibility(View.VISIBLE);
			statesLayout.setBackgroundColor(color_waiting);
			((TextView) statesLayout.findViewById(R.id.text_product_status))
					.setText(R.string.street_rush_waiting_status);
			((TextView) statesLayout.findViewById(R.id.text_status_day))
					.setText(day < 10 ? "0" + Long.toString(day) : Long
							.toString(day));
			((TextView) statesLayout.findViewById(R.id.text_status_hour))
					.setText(hour < 10 ? "0" + Long.toString(hour) : Long
							.toString(hour));
			((TextView) statesLayout.findViewById(R.id.text_status_minite))
					.setText(minite < 10 ? "0" + Long.toString(minite) : Long
							.toString(minite));
			((TextView) statesLayout.findViewById(R.id.text_status_second))
					.setText(second < 10 ? "0" + Long.toString(second) : Long
							.toString(second));
			success = true;

		} else if (rushStatus == 2) {
			long time = (orderProductMeta.getClientEndTime() - currentTime) / 1000;
			long day = time / DayToSecond;
			long hour = (time % DayToSecond) / HourToSecond;
			long minite = (time % HourToSecond) / MiniteToSecond;
			long second = time % MiniteToSecond;

			statesLayout.setVisibility(View.VISIBLE);
			statesLayout.setBackgroundColor(color_doing);
			((TextView) statesLayout.findViewById(R.id.text_product_status))
					.setText(R.string.street_rush_doing_status);
			((TextView) statesLayout.findViewById(R.id.text_status_day))
					.setText(day < 10 ? "0" + Long.toString(day) : Long
							.toString(day));
			((TextView) statesLayout.findViewById(R.id.text_status_hour))
					.setText(hour < 10 ? "0" + Long.toString(hour) : Long
							.toString(hour));
			((TextView) statesLayout.findViewById(R.id.text_status_minite))
					.setText(minite < 10 ? "0" + Long.toString(minite) : Long
							.toString(minite));
			((TextView) statesLayout.findViewById(R.id.text_status_second))
					.setText(second < 10 ? "0" + Long.toString(second) : Long
							.toString(second));
			success = true;
		} else {
			statesLayout.setVisibility(View.GONE);
			success = false;

		}
		return success;
	}

	/**
	 * Builds the selected list with a street_header_item header. Rows are bound by the inline
	 * binder, holders are built by genericHolderView, and both loadNew and loadMore go to loadData
	 * with type "1" and isSell true.
	 */
	private void loadStreetSelected() {

		// 创建头部
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.street_header_item, null);

		selectedListController = new GenericLoadMoreListController<OrderProductMeta>(
				getActivity(), R.layout.street_selected_item,
				(LoadMoreListView) findViewById(R.id.list_selected),
				headerView,
				new SimpleSetViewCallBack<OrderProductMeta>() {

					@Override
					public void setData(View view,
							final OrderProductMeta orderProductMeta) {
						if (orderProductMeta == null) {
							return;
						}

						// A recycled row may still carry a rush holder for another product under
						// the layout-id tag. Its map entry is removed so that the timer stops
						// writing into this row.
						Object rushObj = view
								.getTag(R.layout.street_selected_item);
						Object holderObj = view.getTag();
						if (rushObj != null
								&& rushObj instanceof RushProductHolder) {
							RushProductHolder rush = (RushProductHolder) rushObj;
							String productId = rush.productMeta.getId();
							if (rushProductMaps != null) {
								rushProductMaps.remove(productId);
							}
						}

						// Relies on the view tag holding the holder that genericHolderView built
						// for this row.
						HoldeViewSelected holder = (HoldeViewSelected) holderObj;

						// 初始化状态
						holder.lay_product_status.setVisibility(View.GONE);
						// 付款抢购商品处理
						if (orderProductMeta.getProductTypeRush()) {
							
							// Any earlier entry for this product is removed first. If the product
							// is now shown in a different row, the timer then writes only to the
							// new layout.
							final String productId = orderProductMeta.getId();
							if (rushProductMaps != null) {
								rushProductMaps.remove(productId);
							}

							LinearLayout statesLayout = (LinearLayout) holder.lay_product_status;
							RushProductHolder rush = new RushProductHolder(
									statesLayout, orderProductMeta);
							// Only status 1 or 2 registers the row and starts the timer.
							// startTimeChange does nothing if the loop is already running.
							boolean successDo = initRushStatus(rush);
							if (successDo) {
								if (rushProductMaps == null) {
									rushProductMaps = new TreeMap<String, RushProductHolder>();
								}
								rushProductMaps.put(productId, rush);
								startTimeChange();
							} else {
								if (rushProductMaps != null) {
									rushProductMaps.remove(productId);
								}
							}
							
							// The holder is tagged even when it was not registered, so the next
							// bind of this row can clear this product id from the map.
							view.setTag(R.layout.street_selected_item, rush);
						}

						// 设置数据
						holder.text_product_name.setText(orderProductMeta
								.getName());

						// Group and rush products show the group price. All other products show
						// the normal price.
						if (orderProductMeta.getProductTypeGroupOrRush()) {
							holder.text_product_price
									.setText(orderProductMeta.getGroupPrice());
						} else {
							holder.text_product_price
									.setText(orderProductMeta.getPrice());
						}

						// The regular price is shown struck through only when it is non-blank and
						// differs from the price shown. setFlags replaces all of the paint's flags
						// with the strike-through flag.
						if (StringUtils.isNotBlank(orderProductMeta
								.getRegularPrice())
								&& !StringUtils.equals(
										orderProductMeta.getPrice(),
										orderProductMeta.getRegularPrice())) {
							holder.text_product_original_price
									.setText(String
											.format(activity
													.getString(R.string.order_shop_amount),
													orderProductMeta
															.getRegularPrice()));
							holder.text_product_original_price.getPaint()
									.setFlags(
											Paint.STRIKE_THRU_TEXT_FLAG);
							holder.text_product_original_price
									.setVisibility(View.VISIBLE);
						} else {
							holder.text_product_original_price
									.setVisibility(View.GONE);
						}
						holder.text_shop_address
								.setText(orderProductMeta.getSimpleShop() != null ? orderProductMeta
										.getSimpleShop().getOwnerAddress() : "");
						// A missing stat or a count of "0" leaves the comment count empty.
						String comments = orderProductMeta.getStat() != null ? orderProductMeta
								.getStat().getComments() + "" : "";
						if (StringUtils.equals(comments, "0")) {
							comments = "";
						}
						holder.text_product_comment.setText(comments);

						// Both text views get the same bolded title plus the recommendation words.
						// The ellipsis view is the short form and text_product_recommend is the
						// full form.
						if (orderProductMeta.getRecommend() != null
								&& StringUtils.isNotBlank(orderProductMeta
										.getRecommend().getWords())) {
							Spanned spanned = Html
									.fromHtml("<B>"
											+ getString(R.string.product_recommend_title)
											+ "</B> "
											+ orderProductMeta.getRecommend()
													.getWords());
							holder.text_product_recommend_ellipsis
									.setText(spanned);
							holder.text_product_recommend.setText(spanned);
							holder.text_product_recommend_ellipsis
									.setVisibility(View.VISIBLE);
							holder.text_product_recommend
									.setVisibility(View.VISIBLE);
							// Products the user already expanded skip measuring and show the full
							// text straight away.
							if (productRecommendMap
									.containsKey(orderProductMeta.getId())) {
								holder.text_product_recommend_ellipsis
										.setVisibility(View.GONE);
								holder.text_product_recommend
										.setVisibility(View.VISIBLE);
								holder.lay_more_recommend
										.setVisibility(View.GONE);

							} else {
								// Both views are measured at most as wide as the screen, with
								// unbounded height. A taller full view means the short form hides
								// text, so it is shown together with the "more" control.
								int widthSpec = View.MeasureSpec
										.makeMeasureSpec(
												application.getDisplayMetrics().widthPixels,
												View.MeasureSpec.AT_MOST);
								int heightSpec = View.MeasureSpec
										.makeMeasureSpec(0,
												View.MeasureSpec.UNSPECIFIED);

								holder.text_product_recommend_ellipsis.measure(
										widthSpec, heightSpec);
								int textViewIHeight = ((TextView) view
										.findViewById(R.id.text_product_recommend_ellipsis))
										.getMeasuredHeight();

								holder.text_product_recommend.measure(
										widthSpec, heightSpec);
								int textViewHeight = holder.text_product_recommend
										.getMeasuredHeight();
								if (textViewHeight > textViewIHeight) {
									holder.text_product_recommend_ellipsis
											.setVisibility(View.VISIBLE);
									holder.text_product_recommend
											.setVisibility(View.GONE);
									holder.lay_more_recommend
											.setVisibility(View.VISIBLE);
									holder.img_more_recommend
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ZhiyueApplication.instance
															.getDataStatistic()
															.setCurruntSt(
																	"st_choose",
																	null);
													holder.text_product_recommend_ellipsis
															.setVisibility(View.GONE);
													holder.text_product_recommend
															.setVisibility(View.VISIBLE);
													holder.lay_more_recommend
															.setVisibility(View.GONE);
													productRecommendMap
															.put(orderProductMeta
																	.getId(),
																	orderProductMeta
																			.getId());
												}
											});
								} else {
									holder.text_product_recommend_ellipsis
											.setVisibility(View.GONE);
									holder.text_product_recommend
											.setVisibility(View.VISIBLE);
									holder.lay_more_recommend
											.setVisibility(View.GONE);
								}
							}
						} else {
							holder.text_product_recommend_ellipsis
									.setVisibility(View.GONE);
							holder.text_product_recommend
									.setVisibility(View.GONE);
							holder.lay_more_recommend.setVisibility(View.GONE);
						}

						// The product image height is 9/16 of the screen width. For example, 1080
						// px gives 607 px, because the cast truncates 607.5.
						final int imageHeight = (int) (application.getDisplayMetrics().widthPixels * (9.f / 16.f));
						holder.image_product.getLayoutParams().height = imageHeight;
						holder.image_loading.getLayoutParams().height = imageHeight;

						if (orderProductMeta.getImages() != null
								&& orderProductMeta.getImages().size() > 0) {
							holder.image_loading.setVisibility(View.GONE);
							holder.image_product.setVisibility(View.VISIBLE);
							ImageLoaderZhiyue.getInstance()
									.displayImageFullTo200(
											orderProductMeta.getImages().get(0)
													.getImageId(),
											holder.image_product);

						} else {
							holder.image_product.setVisibility(View.GONE);
							holder.image_loading.setVisibility(View.GONE);

						}

						String shopAvatar = orderProductMeta.getSimpleShop() != null ? orderProductMeta
								.getSimpleShop().getOwnerAvatar()
								: "";
						// The shop avatar is loaded at 50×50. Without an avatar the default
						// drawable is shown.
						if (StringUtils.isNotBlank(shopAvatar)) {
							holder.image_shop_icon.setVisibility(View.VISIBLE);
							holder.shop_icon_progress_bar
									.setVisibility(View.VISIBLE);
							ImageLoaderZhiyue.getInstance().displayImageSize(
									holder.image_shop_icon, shopAvatar, 50, 50);
							holder.shop_icon_progress_bar
									.setVisibility(View.GONE);
						} else {
							holder.shop_icon_progress_bar
									.setVisibility(View.GONE);
							holder.image_shop_icon
									.setImageResource(R.drawable.default_avatar_ios7);
						}

						// 店主头像点击事件
						if (orderProductMeta.getSimpleShop() != null
								&& StringUtils.isNotBlank(orderProductMeta
										.getSimpleShop().getOwnerId())) {
							holder.lay_shop_icon
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											UserInfoActivityFactory
													.start(getActivity(),
															orderProductMeta
																	.getSimpleShop()
																	.getOwnerId(),
															false);
										}
									});
						}

						// 位置信息
						if (orderProductMeta.getSimpleShop() != null
								&& !StringUtils
										.isBlankLoc(
												orderProductMeta
														.getSimpleShop()
														.getLat(),
												orderProductMeta
														.getSimpleShop()
														.getLng())) {

							// The map link appears only when the shop has a non-blank latitude and
							// longitude. It passes the address, longitude and latitude, in that
							// order.
							holder.lay_location_info
									.setVisibility(View.VISIBLE);
							holder.lay_location_info
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											ShopMapLocationActivity
													.start(activity,
															orderProductMeta
																	.getSimpleShop()
																	.getOwnerAddress(),
															orderProductMeta
																	.getSimpleShop()
																	.getLng(),
															orderProductMeta
																	.getSimpleShop()
																	.getLat(),
															true);
										}
									});

						} else {
							holder.lay_location_info.setVisibility(View.GONE);
						}

						// 群购标志
						if (orderProductMeta.getType() == 2) {
							holder.img_product_group.setVisibility(View.VISIBLE);
						} else {
							holder.img_product_group.setVisibility(View.GONE);
						}

						// Tapping the row opens the product detail, records a view stamp built
						// from clipId, the product id and its category, and sets the "st_choose"
						// statistic.
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								OrderProductDetailInfoActivity.start(activity,
										orderProductMeta.getId(), false, false);
								 StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildClipArticleStamp(clipId,orderProductMeta.getId(),ViewArticleCommiter.getCatByProductType(orderProductMeta.getType())));
								ZhiyueApplication.instance.getDataStatistic().setCurruntSt(
										"st_choose", null);
							}
						});

						// Same as the row tap, except that the last flag to the detail activity is
						// true.
						holder.lay_comment
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										OrderProductDetailInfoActivity.start(
												activity,
												orderProductMeta.getId(),
												false, true);
										 StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildClipArticleStamp(clipId,orderProductMeta.getId(),ViewArticleCommiter.getCatByProductType(orderProductMeta.getType())));

										ZhiyueApplication.instance
												.getDataStatistic()
												.setCurruntSt(
														"st_choose",
														null);
									}
								});

					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean remote) {
						// The first page may come from cache when remote is false. loadMore always
						// asks the server.
						loadData("1", true, remote, true);
					}

					@Override
					public void loadMore(List<Object> loaderDatas) {
						loadData("1", false, true, true);

					}
				}) {

			// Looks up every child view once per row view, so binding does not repeat
			// findViewById.
			@Override
			public GenericListController.BaseHolderView genericHolderView(
					View view) {
				HoldeViewSelected holder = new HoldeViewSelected();
				holder.lay_product_status = view
						.findViewById(R.id.lay_product_status);
				holder.text_product_name = (TextView) view
						.findViewById(R.id.text_product_name);
				holder.text_product_price = (TextView) view
						.findViewById(R.id.text_product_price);
				holder.text_product_original_price = (TextView) view
						.findViewById(R.id.text_product_original_price);
				holder.text_shop_address = (TextView) view
						.findViewById(R.id.text_shop_address);
				holder.text_product_comment = (TextView) view
						.findViewById(R.id.text_product_comment);
				holder.text_product_recommend_ellipsis = (TextView) view
						.findViewById(R.id.text_product_recommend_ellipsis);
				holder.text_product_recommend = (TextView) view
						.findViewById(R.id.text_product_recommend);
				holder.lay_more_recommend = view
						.findViewById(R.id.lay_more_recommend);

				holder.image_product = (ImageView) view
						.findViewById(R.id.image_product);
				holder.image_loading = view
						.findViewById(R.id.image_loading);
				holder.img_more_recommend = view
						.findViewById(R.id.img_more_recommend);
				holder.image_shop_icon = (ImageView) view
						.findViewById(R.id.image_shop_icon);
				holder.shop_icon_progress_bar = view
						.findViewById(R.id.shop_icon_progress_bar);
				holder.lay_shop_icon = view
						.findViewById(R.id.lay_shop_icon);
				holder.lay_location_info = view
						.findViewById(R.id.lay_location_info);
				holder.img_product_group = view.findViewById(R.id.img_product_group);
				holder.lay_comment = view.findViewById(R.id.lay_comment);

				return holder;
			}
		};

		// Hides the load-more footer until the first response decides whether more pages exist.
		selectedListController.resetFooter(false);

	}

	/**
	 * The group list header carries the two status tabs. The first load requests isSell true,
	 * which matches the "doing" tab highlighted by setGroupStatusHead.
	 */
	private void loadStreetGroup() {
		// 创建头部
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.street_header_item, null);
		setGroupStatusHead(headerView);
		loadGroupData(headerView, true);
	}

	/**
	 * Each call builds a new controller on the same list view and header. The isSell value is
	 * captured for every later load until the next tab switch.
	 */
	private void loadGroupData(final View headerView, final boolean isSell) {
		groupListController = new GenericLoadMoreListController<OrderProductMeta>(
				getActivity(), R.layout.group_list_item,
				(LoadMoreListView) findViewById(R.id.list_group), headerView,
				new SimpleSetViewCallBack<OrderProductMeta>() {
					@Override
					public void setData(View view,
							final OrderProductMeta orderProductMeta) {
						if (orderProductMeta == null) {
							return;
						}
						((TextView) view.findViewById(R.id.text_product_name))
								.setText(orderProductMeta.getName());
						String groupPrice = orderProductMeta.getGroupPrice();
						// Only a price with a decimal point is split into sizes. For "19.90", the
						// point is at index 2, so "19" is drawn at 24sp and ".90" at 17sp.
						if (groupPrice.contains(".")) {
							Spannable ss = new SpannableString(groupPrice);
							int index = groupPrice.indexOf(".");
							int big = DensityUtil.sp2px(activity, (float) 24);
							int small = DensityUtil
									.sp2px(activity, (float) 17);
							ss.setSpan(new AbsoluteSizeSpan(big), 0, index,
									SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new AbsoluteSizeSpan(small), index,
									groupPrice.length(),
									SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
							((TextView) view.findViewById(R.id.text_product_price))
									.setText(ss);
						} else {
							((TextView) view.findViewById(R.id.text_product_price))
									.setText(orderProductMeta.getGroupPrice());
						}

						// 有划掉，小于十个折扣
						if (StringUtils.isNotBlank(orderProductMeta
								.getRegularPrice())
								&& !StringUtils.equals(
										orderProductMeta.getGroupPrice(),
										orderProductMeta.getRegularPrice())) {

							((TextView) view
									.findViewById(R.id.text_product_original_price))
									.setText(String.format(
											activity.getString(R.string.order_shop_amount),
											orderProductMeta.getRegularPrice()));
							((TextView) view
									.findViewById(R.id.text_product_original_price))
									.getPaint()
									.setFlags(
											Paint.STRIKE_THRU_TEXT_FLAG);

							((TextView) view
									.findViewById(R.id.text_product_original_price))
									.setVisibility(View.VISIBLE);
							((TextView) view
									.findViewById(R.id.text_product_discount))
									.setVisibility(View.VISIBLE);

							// 折扣计算
							double price = Double.valueOf(orderProductMeta
									.getGroupPrice());
							double regularPrice = Double
									.valueOf(orderProductMeta.getRegularPrice());
							double discount = 0;
							discount = (price / regularPrice) * 10;
							DecimalFormat formater = new DecimalFormat("0.0");
							if (StringUtils.equals("0.0",
									formater.format(discount))) {
								((TextView) view
										.findViewById(R.id.text_product_discount))
										.setText("0.1折");
							} else {
								((TextView) view
										.findViewById(R.id.text_product_discount))
										.setText(formater.format(discount) + "折");
							}

						} else {// 正品 and 无划掉，只有价格
							((TextView) view
									.findViewById(R.id.text_product_original_price))
									.setVisibility(View.GONE);
							((TextView) view
									.findViewById(R.id.text_product_discount))
									.setVisibility(View.GONE);

						}

						long groupStartTime = orderProductMeta
								.getGroupStartDateTime();
						long groupEndTime = orderProductMeta.getClientEndTime();
						long currentTime = System.currentTimeMillis();

						// 活动状态，进行中
						if (orderProductMeta.getGroupStatus() == 2) {

							// The shown count is paid sales plus unpaid orders. Zero hides both
							// count views.
							int currentAccount = orderProductMeta
									.getGroupSellAmount()
									+ orderProductMeta.getGroupUnpayAmount();
							if (currentAccount == 0) {
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setVisibility(View.GONE);
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setVisibility(View.GONE);
							} else {
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setText(currentAccount + "");
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setText(activity.getResources()
												.getString(
														R.string.text_group_sell_amount));
							}
							// 下面
							view.findViewById(R.id.text_group_doing)
									.setVisibility(View.VISIBLE);

							String timeLast = "0";
							String miniteString = "分钟";
							String hourString = "小时";
							String dayString = "天";
							String secondString = "秒";
							// Only the largest whole unit is shown. For example, 3 days 5 hours
							// left gives "3天", 5400 s gives "1小时", 125 s gives "2分钟" and 45 s
							// gives "45秒". With no time left, or the end already past, the text
							// stays "0".
							long second = (groupEndTime - currentTime) / 1000;
							long hour = (second % DayToSecond) / HourToSecond;
							long minite = (second % HourToSecond)
									/ MiniteToSecond;
							long surplusSeconds = (second % MiniteToSecond);
							if (second / DayToSecond >= 1) {
								timeLast = Long.toString(second / DayToSecond)
										+ dayString;
							} else {
								if (hour >= 1) {
									timeLast = Long.toString(hour)
											+ hourString;
								} else {
									if (minite <= 59 && 1 <= minite) {
										timeLast = Long.toString(minite)
												+ miniteString;
									} else {
										if (surplusSeconds < 60
												&& 0 < surplusSeconds) {
											timeLast = Long
													.toString(surplusSeconds)
													+ secondString;
										}
									}
								}
							}

							((TextView) view.findViewById(R.id.text_time_group))
									.setText(timeLast);
							((TextView) view.findViewById(R.id.text_time_group))
									.setVisibility(View.VISIBLE);
						}

						// 活动状态，未开始
						if (orderProductMeta.getGroupStatus() == 1) {

							// 左面上面显示，几人参团
							if (orderProductMeta.getGroupWantAmount() == 0) {
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setVisibility(View.GONE);
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setVisibility(View.GONE);
							} else {
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setText(orderProductMeta
												.getGroupWantAmount() + "人");
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setText(activity.getResources()
												.getString(
														R.string.group_list_want_text));
							}
							// 下面
							view.findViewById(R.id.text_group_doing)
									.setVisibility(View.GONE);

							String dayString = "天后";
							String timeLast = "0";
							// Whole days until the start pick the label: fewer than 1 day gives
							// "今天", 1 day gives "明天", otherwise the label is "N天后". The days
							// are counted by calendar date, and the clock time comes from the
							// start timestamp, both in the device time zone.
							long second = DateUtils.daysBetween(currentTime, groupStartTime) * DayToSecond;
							// The HH:mm clock time appears only in the today and tomorrow labels.
							// For example, a start tomorrow at 08:30 gives "明天08:30开团", while
							// three days away gives "3天后开团".
							SimpleDateFormat format = new SimpleDateFormat(
									"HH:mm");
							Date date = new Date(groupStartTime);
							String time = format.format(date);
							if (second / DayToSecond < 1) {
								timeLast = "今天" + time + "开团";
							} else if (1 <= second / DayToSecond
									&& second / DayToSecond < 2) {
								timeLast = "明天" + time + "开团";
							} else if (second / DayToSecond >= 2) {
								timeLast = Long.toString(second / DayToSecond)
										+ dayString + "开团";
							}

							((TextView) view.findViewById(R.id.text_time_group))
									.setText(timeLast);
							((TextView) view.findViewById(R.id.text_time_group))
									.setVisibility(View.VISIBLE);
						}

						// Ended or sold-out products turn grey and hide the doing label and the
						// time. This block runs after the status 1 and status 2 blocks, so a
						// sold-out item overrides the visibility they set.
						if (orderProductMeta.getGroupStatus() == 3
								|| (orderProductMeta.isSellOut())) {
							int currentAccount = orderProductMeta
									.getGroupSellAmount()
									+ orderProductMeta.getGroupUnpayAmount();
							if (currentAccount == 0) {
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setVisibility(View.GONE);
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setVisibility(View.GONE);
							} else {
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_product_sell_count))
										.setText(currentAccount + "");
								((TextView) view
										.findViewById(R.id.text_group_amount))
										.setText(activity.getResources()
												.getString(
														R.string.text_group_sell_amount));
							}
							
							// 灰色折扣
							((TextView) view
									.findViewById(R.id.text_product_discount))
									.setBackgroundResource(R.drawable.bg_discount_gray);
							((TextView) view
									.findViewById(R.id.text_product_original_price))
									.setTextColor(activity.getResources()
											.getColor(R.color.iOS7_c));
							((TextView) view
									.findViewById(R.id.text_product_sell_count))
									.setTextColor(activity.getResources()
											.getColor(R.color.iOS7_c));
							((TextView) view
									.findViewById(R.id.text_group_amount))
									.setTextColor(activity.getResources()
											.getColor(R.color.iOS7_c));
							view.findViewById(R.id.text_group_doing)
									.setVisibility(View.GONE);
							view.findViewById(R.id.text_time_group)
									.setVisibility(View.GONE);

						} else {
							// 白色折扣
							((TextView) view
									.findViewById(R.id.text_product_discount))
									.setBackgroundResource(R.drawable.bg_general_img);
							((TextView) view
									.findViewById(R.id.text_product_original_price))
									.setTextColor(activity.getResources()
											.getColor(R.color.iOS7_b));
							((TextView) view
									.findViewById(R.id.text_product_sell_count))
									.setTextColor(activity.getResources()
											.getColor(R.color.iOS7_d0));
							((TextView) view
									.findViewById(R.id.text_group_amount))
									.setTextColor(activity.getResources()
											.getColor(R.color.iOS7_d0));
						}

						// 图片
						if (orderProductMeta.getImages() != null
								&& orderProductMeta.getImages().size() > 0) {
							// The progress bar is hidden again right after the image load call
							// returns.
							view.findViewById(R.id.progress_bar).setVisibility(
									View.VISIBLE);
							view.findViewById(R.id.image_product)
									.setVisibility(View.VISIBLE);
							view.findViewById(R.id.image_loading)
									.setVisibility(View.GONE);
							view.findViewById(R.id.image_null).setVisibility(
									View.GONE);
							ImageLoaderZhiyue.getInstance()
									.displayImagePortrait158to158(
											orderProductMeta.getImageInfo(),
											(ImageView) view
													.findViewById(R.id.image_product));
							view.findViewById(R.id.progress_bar).setVisibility(
									View.GONE);
						} else {
							view.findViewById(R.id.image_null).setVisibility(
									View.VISIBLE);
							view.findViewById(R.id.progress_bar).setVisibility(
									View.GONE);
							view.findViewById(R.id.image_product).setVisibility(
									View.GONE);

						}
						view.setOnClickListener(new OnClickListener() {

							// The statistic depends on the mode. Group-only mode records the item
							// id, and mixed mode records "st_group".
							@Override
							public void onClick(View v) {
								if(isGroup){
									ZhiyueApplication.instance.getDataStatistic().setCurrentGp("gp_", orderProductMeta.getItemId());
								}else{
									ZhiyueApplication.instance.getDataStatistic().setCurruntSt(
											"st_group", null);
								}
								OrderProductDetailInfoActivity.start(activity,
										orderProductMeta.getId(), false, false);
								//统计浏览
								StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildClipArticleStamp(clipId,orderProductMeta.getId(),ViewArticleCommiter.getCatByProductType(orderProductMeta.getType())));
								

							}
						});

						// The tag icon uses getCurrentGroupStatus, while the blocks above use
						// getGroupStatus. The sold-out check comes last, so a sold-out item shows
						// the ended icon whatever its status.
						int status = orderProductMeta.getCurrentGroupStatus();
						// 显示标识
						if (orderProductMeta.getProductTypeGroup()) {
							view.findViewById(R.id.image_tag).setVisibility(
									View.VISIBLE);
							if (status == 1) {
								((ImageView) view
										.findViewById(R.id.image_tag))
										.setImageResource(R.drawable.icon_group_wait);
							}
							if (status == 3) {
								((ImageView) view
										.findViewById(R.id.image_tag))
										.setImageResource(R.drawable.icon_group_end);
							}
							if (status == 2) {
								((ImageView) view
										.findViewById(R.id.image_tag))
										.setImageResource(R.drawable.icon_group_selling);
							}
							if (orderProductMeta.isSellOut()) {
								((ImageView) view
										.findViewById(R.id.image_tag))
										.setImageResource(R.drawable.icon_group_end);
							}
						} else {
							view.findViewById(R.id.image_tag).setVisibility(
									View.GONE);

						}

					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean remote) {
						loadData("6", true, remote, isSell);
					}

					@Override
					public void loadMore(List<Object> loadDatas) {
						loadData("6", false, true, isSell);

					}
				});
		// Hides the footer until loadData learns from the response whether more pages exist.
		groupListController.resetFooter(false);
	}

	/**
	 * Sets up the "waiting" and "doing" tabs in the group header, with "doing" highlighted and
	 * bordered at first. A click swaps the themed colours and the borders, then rebuilds the group
	 * list with isSell false for waiting or true for doing.
	 */
	private void setGroupStatusHead(final View headerView) {
		// 待开始拼团
		final View waitView = headerView.findViewById(R.id.status_wait);
		// 进行拼团
		final View sellView = headerView.findViewById(R.id.status_doing);

		((TextView) waitView.findViewById(R.id.name)).setText(activity
				.getResources().getString(R.string.text_title_group_waiting));
		((TextView) sellView.findViewById(R.id.name)).setText(activity
				.getResources().getString(R.string.text_title_group_doing));

		((TextView) waitView.findViewById(R.id.name))
				.setTextColor(activity.getResources().getColor(
						ThemeUtils.themingResInFrame(activity,
								R.color.iOS7_b)));
		((TextView) sellView.findViewById(R.id.name))
				.setTextColor(activity.getResources().getColor(
						ThemeUtils.themingResInFrame(activity,
								R.color.iOS7_d)));
		sellView.findViewById(R.id.border).setVisibility(View.VISIBLE);

		waitView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) sellView.findViewById(R.id.name))
						.setTextColor(activity
								.getResources()
								.getColor(
										ThemeUtils.themingResInFrame(
												activity,
												R.color.iOS7_b)));
				((TextView) waitView.findViewById(R.id.name))
						.setTextColor(activity
								.getResources()
								.getColor(
										ThemeUtils.themingResInFrame(
												activity,
												R.color.iOS7_d)));
				waitView.findViewById(R.id.border).setVisibility(
						View.VISIBLE);
				sellView.findViewById(R.id.border).setVisibility(
						View.GONE);
				loadGroupData(headerView, false);
			}
		});

		sellView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) waitView.findViewById(R.id.name))
						.setTextColor(activity
								.getResources()
								.getColor(
										ThemeUtils.themingResInFrame(
												activity,
												R.color.iOS7_b)));
				((TextView) sellView.findViewById(R.id.name))
						.setTextColor(activity
								.getResources()
								.getColor(
										ThemeUtils.themingResInFrame(
												activity,
												R.color.iOS7_d)));
				sellView.findViewById(R.id.border).setVisibility(
						View.VISIBLE);
				waitView.findViewById(R.id.border).setVisibility(
						View.GONE);
				loadGroupData(headerView, true);
			}
		});
	}

	/**
	 * Shared loader for both lists. A type of "1" fills the selected list and "6" fills the group
	 * list. The header refresh button is swapped for a progress indicator while a request runs.
	 */
	private void loadData(final String type, final boolean isNew,
			final boolean remote, boolean isSell) {
		final ContentProviderTemplateMethod.ExcuteTrace status = new ContentProviderTemplateMethod.ExcuteTrace();
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		orderAsyncTask.loadAppStreet(type, lbs, isNew, remote, status, isSell,
				new GenericAsyncTask.Callback<StreetMeta>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.btn_header_refresh).setVisibility(
								View.GONE);
					}

					@Override
					public void handle(Exception ex, StreetMeta data, int newCount) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						findViewById(R.id.btn_header_refresh).setVisibility(
								View.VISIBLE);
						// The badge for this clip is cleared 10 ms later on a new Handler.
						// Clearing happens only after a successful response.
						if (ex == null && data != null) {
							// 去掉标志
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									BadgeBroadcast.clearAppClip(activity, clipId);
								}
							}, 10);
							// 有无数据
							boolean haveData = (data.getProducts() != null && data
									.getProducts().size() > 0) ? true : false;
							// 是否有更多数据
							boolean haveMore = false;
							// The server marks the last page with a next value of "-1". Any other
							// value, including null, allows loading more.
							if (!StringUtils.equals(data.getNext(), "-1")) {
								haveMore = true;
							}

							if (StringUtils.equals(type, "1")) {

								initHeaderView(
										selectedListController.getTopView(),
										data.getHeadlineBuilded(),
										data.getColumns(), type, false);
								selectedListController.setData(data
										.getProducts());
								selectedListController.destoryLoading();
								if (!haveData) {
									selectedListController
											.setNoData(getString(R.string.no_community_message));
								} else {
									selectedListController.resetFooter(haveMore);
								}
							} else if (StringUtils.equals(type, "6")) {
								// 顶部
								groupListController.getTopView().findViewById(R.id.status_group_lay).setVisibility(View.VISIBLE);
								initHeaderView(
										groupListController.getTopView(),
										data.getHeadlineBuilded(),
										data.getColumns(), type, true);

								groupListController.setData(data.getProducts());
								groupListController.destoryLoading();
								// The footer is reset to hidden first. It is enabled again only
								// when there is data and more pages remain.
								groupListController.resetFooter(false);
								if (!haveData) {
									groupListController
											.setNoData(getString(R.string.no_community_message));
								} else {
									groupListController.resetFooter(haveMore);
								}
							}

						} else {
							// The retry panel appears only when the network is unavailable or the
							// error is a NetworkUnusableException. Other errors show only the
							// notice.
							notice(R.string.error_query_data_failed);
							// 网络失败，显示刷新面板
							if (!application.getSystemManager().netWorkable()
									|| ex instanceof NetworkUnusableException) {
								findViewById(R.id.lay_network_unusable)
										.setVisibility(View.VISIBLE);
								// 刷新
								findViewById(R.id.text_refresh)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// Retry reloads the list that failed, judged by the
														// captured type, and hides the panel.
														if (StringUtils
																.equals(type,
																		"1")) {
															selectedListController
																	.reload(true);
														} else {
															groupListController
																	.reload(true);
														}
														findViewById(
																R.id.lay_network_unusable)
																.setVisibility(
																		View.GONE);
													}
												});
							}

						}
					}
				});

	}

	/**
	 * Fills or clears the headline pager and the column selector inside a list header. Each widget
	 * is created once per holder and then updated through setData. An empty or null list recycles
	 * that widget's images and removes it.
	 */
	private void initHeaderView(View headerView,
			List<HeadLine> listHeadLineBuilding,
			List<ClipMeta> listColumnBuilding, String type,
			boolean isSelectedGroup) {

		if (headerView != null) {

			Object obj = headerView.getTag();
			StreetHeaderHolder holder;
			// Reuses a holder when the header view's tag carries one. Otherwise a new holder is
			// used for this call.
			if (obj != null && obj instanceof StreetHeaderHolder) {
				holder = (StreetHeaderHolder) obj;
			} else {
				holder = new StreetHeaderHolder();
			}

			if (listHeadLineBuilding != null
					&& listHeadLineBuilding.size() > 0) {
				MainListHeadLine mainListHeadLine = holder
						.getMainListHeadLine();
				if (mainListHeadLine == null) {
					if (mainListHeadLineListerner == null) {
						mainListHeadLineListerner = new MainListHeadLineListerner();
					}
					// The pager is as wide as the screen, and its height is 0.3125 of the width.
					// For example, 1080 px gives 337 px.
					mainListHeadLine = new MainListHeadLine(getActivity(),
							application.getDisplayMetrics().widthPixels, 4000,
							mainListHeadLineListerner);
					mainListHeadLine
							.setPagerHeight((int) (application.getDisplayMetrics().widthPixels * 0.3125f));

					mainListHeadLine.setData(listHeadLineBuilding);
					holder.setMainListHeadLine(mainListHeadLine);
				} else {
					mainListHeadLine.setData(listHeadLineBuilding);
				}

				((LinearLayout) headerView.findViewById(R.id.lay_headline_root))
						.removeAllViews();
				((LinearLayout) headerView.findViewById(R.id.lay_headline_root))
						.addView(mainListHeadLine.getView());

			} else {
				MainListHeadLine mainListHeadLine = holder
						.getMainListHeadLine();
				if (mainListHeadLine != null) {
					ImageWorker.recycleImageViewChilds(mainListHeadLine
							.getView());
					((LinearLayout) headerView.findViewById(R.id.lay_headline_root))
							.removeAllViews();
					 holder.setMainListHeadLine(null);
				}
			}

			if (listColumnBuilding != null && listColumnBuilding.size() > 0) {
				// Every column seen is stored in the shared static clips map, keyed by id. A later
				// column with the same id replaces the earlier one.
				for (ClipMeta clipMeta : listColumnBuilding) {
					clips.put(clipMeta.getId(), clipMeta);
				}
				MainListColumnSelector mainListColumnSelector = holder
						.getMainListColumnSelector();
				if (mainListColumnSelector == null) {
					mainListColumnSelector = new MainListColumnSelector(
							getActivity(), application.getDisplayMetrics().widthPixels,
							imageFetcher, listHeadLineBuilding,
							new MainListColumnSelector.Listerner() {
								@Override
								public void onColumnClick(ClipMeta clipMeta) {
									// The statistic key depends on the mode, and so does the clip
									// location recorded after the Reloader call.
									if(isGroup){
										ZhiyueApplication.instance
										.getDataStatistic()
										.setCurrentGp(
												"gp_column",
												clipMeta.getId());
									}else{
										ZhiyueApplication.instance
										.getDataStatistic()
										.setCurruntSt(
												"st_column_list",
												clipMeta.getId());
									}

									// This local clipId shadows the field, so the Reloader opens
									// the tapped column and not this screen's clip.
									String clipId = clipMeta.getId();
									String clipTitle = clipMeta.getName();
									ClipMeta.ColumnType type = clipMeta.getColumnType();
									CardLink.ShowType showType = CardLink.ShowType.getType(
											clipMeta.getTemplate(),
											application.getDefaultShowType());

									new Reloader(activity).reload(showType,
											clipTitle,
											IReLoadableMainActivity.DataType.CLIP_FEED,
											clipId, clipMeta.getFirstTag(),
											clipMeta.getSub(), clipMeta.isLbs(),
											type == ClipMeta.ColumnType.privated,
											true, clipMeta.getTags(), false,
											clipMeta.getParams());
									
									//每点一次
									if(isGroup){
										StatisticalUtil.clipViewCommit(new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.GROUP_MENU, clipMeta));

									}else{
										StatisticalUtil.clipViewCommit(new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.STREET_MENU, clipMeta));

									}
								

								}
							}, !isGroup, StringUtils.equals(type, "6")?true:false);
					
					
					mainListColumnSelector.setData(listColumnBuilding);
					holder.setMainListColumnSelector(mainListColumnSelector);
				} else {
					mainListColumnSelector.setData(listColumnBuilding);
				}
				((LinearLayout) headerView.findViewById(R.id.lay_column_root))
						.removeAllViews();
				((LinearLayout) headerView.findViewById(R.id.lay_column_root))
						.addView(mainListColumnSelector.getView());
			} else {
				MainListColumnSelector mainListColumnSelector = holder
						.getMainListColumnSelector();
				if (mainListColumnSelector != null) {
					ImageWorker.recycleImageViewChilds(mainListColumnSelector
							.getView());
					((LinearLayout) headerView.findViewById(R.id.lay_column_root))
							.removeAllViews();
					 holder.setMainListColumnSelector(null);
				}

			}

		}
	}

	/**
	 * Opens the headline article that was tapped on the pager.
	 */
	class MainListHeadLineListerner implements MainListHeadLine.Listerner {

		@Override
		public void onPageScrollStateChanged(int state, int position) {
			
		}

		@Override
		public void onPageClick(CardMetaAtom cardMetaAtom , int i) {

			// The article's feature flags come from its integer fields. Href and comment need
			// exactly 1, share needs any non-zero value, and like needs exactly 1.
			boolean needHrefLink = cardMetaAtom.getArticle().getHref() == 1;

			boolean needShare = cardMetaAtom.getArticle().getShare() != 0;

			boolean needComment = cardMetaAtom.getArticle().getCmtAble() == 1;

			boolean needFavorite = cardMetaAtom.getArticle().getLikeAble() == 1;

			
			int action= cardMetaAtom.getArticle().getAction();
			
			boolean showAd = ArticleActivityFactory.getInputNeedAd(activity
					.getIntent());
			
			// When the article has no clip id, the id of the card's clip meta is used if there is
			// one.
			String articleClipId = cardMetaAtom.getArticle().getClipId();
			if (StringUtils.isBlank(articleClipId) && cardMetaAtom.getClip() != null && cardMetaAtom.getClip().getMeta()!= null) {
				articleClipId = cardMetaAtom.getClip().getMeta().getId();
			}
			// The position is recorded as 1-based, so the first page counts as 1.
			StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(isGroup ? ViewArticleCommiter.HeadLineClip.GROUP : ViewArticleCommiter.HeadLineClip.STREET,cardMetaAtom.getArticleId(),i+1,ViewArticleCommiter.getCatByArticle(cardMetaAtom.getArticle())));
			
			ArticleActivityFactory.start(activity, "",
					cardMetaAtom, needFavorite, needShare,
					needHrefLink, needComment, showAd, articleClipId,action);

		}
	}

	/**
	 * Keeps the header's pager and column selector, so that repeated loads update them instead of
	 * building new widgets.
	 */
	class StreetHeaderHolder {

		MainListHeadLine mainListHeadLine;
		MainListColumnSelector mainListColumnSelector;

		public MainListHeadLine getMainListHeadLine() {
			return mainListHeadLine;
		}

		public void setMainListHeadLine(MainListHeadLine mainListHeadLine) {
			this.mainListHeadLine = mainListHeadLine;
		}

		public MainListColumnSelector getMainListColumnSelector() {
			return mainListColumnSelector;
		}

		public void setMainListColumnSelector(
				MainListColumnSelector mainListColumnSelector) {
			this.mainListColumnSelector = mainListColumnSelector;
		}

	}

	/**
	 * Child views of one selected-list row, filled once by genericHolderView and read by the
	 * selected row binder.
	 */
	class HoldeViewSelected extends GenericListController.BaseHolderView {
		public View lay_product_status;
		public TextView text_product_name;
		public View lay_more_recommend;
		public View img_product_group;
		public TextView text_product_recommend;
		public TextView text_product_recommend_ellipsis;
		public TextView text_product_price;
		public TextView text_product_original_price;
		public TextView text_shop_address;
		public TextView text_product_comment;
		public ImageView image_product;
		public View image_loading;
		public View img_more_recommend;

		public ImageView image_shop_icon;
		public View shop_icon_progress_bar;
		public View lay_shop_icon;
		public View lay_location_info;
		public View lay_comment;

	}

	/**
	 * Only the login request is handled here. After a successful login the add flow is retried.
	 * Results for REQUEST_ADD_PRODUCT_GROUP and REQUEST_ADD_SHOP are not acted on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN_FOR_ADD) {
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				doAddGroup();
			}
		}
	}

	/**
	 * In mixed mode this locates again while there is no location yet, or otherwise reloads an
	 * empty group list. It then restarts the countdown, which does nothing if no rush rows are
	 * tracked.
	 */
	@Override
	public void onResume(Object inputArgs, boolean fromNav) {
		if (!isGroup) {
			if (StringUtils.isBlank(lbs)) {
				beginLocate();
			} else {
				if (groupListController.getDataCount() <= 0) {
					groupListController.reload(true);
				}
			}
			startTimeChange();
		}
		if(StringUtils.isNotBlank(clipId)){
			BadgeBroadcast.clearAppClip(activity, clipId);
		}
		
	}

	/**
	 * Setting cancel makes the pending tick stop the chain, but it keeps the tracked rows.
	 * startTimeChange in onResume can then resume counting with the same entries.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopLocate();
		cancel = true; 
	}

	/**
	 * Recycles the images under lay_list, stops the timer in mixed mode, and releases the location
	 * controller.
	 */
	@Override
	public void onDestroy() {
		ImageWorker.recycleImageViewChilds(getActivity().findViewById(
				R.id.lay_list));
		if (!isGroup) {
			stopTimeChange();
		}
		listViewOrderLocationController.destory();
	}

	@Override
	public void finish() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * In group-only mode the argument is ignored and only the clip-name title is shown. In mixed
	 * mode, true shows list_group with the "group big / selected small" labels, and false shows
	 * list_selected. Each small label switches to the other list, and the locate status row is
	 * hidden in both cases.
	 */
	private void setVisibleType(boolean isSelected) {
		if (isGroup) {
			findViewById(R.id.text_group_title).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_group_title))
					.setText(clipName);
			findViewById(R.id.text_selected_small).setVisibility(View.GONE);
			findViewById(R.id.text_group_big).setVisibility(View.GONE);
			findViewById(R.id.text_selected_big).setVisibility(View.GONE);
			findViewById(R.id.text_group_small).setVisibility(View.GONE);
			findViewById(R.id.text_group_title).setEnabled(false);
			findViewById(R.id.title_space).setVisibility(View.GONE);
		} else {
			this.isGroupVisible = isSelected;
			findViewById(R.id.text_group_title).setVisibility(View.GONE);
			findViewById(R.id.title_space).setVisibility(View.VISIBLE);
			if (isSelected) {
				findViewById(R.id.text_selected_small).setVisibility(
						View.VISIBLE);
				findViewById(R.id.text_group_big).setVisibility(View.VISIBLE);
				findViewById(R.id.text_selected_big).setVisibility(View.GONE);
				findViewById(R.id.text_group_small).setVisibility(View.GONE);

				findViewById(R.id.text_selected_small).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								setVisibleType(false);
							}
						});
				findViewById(R.id.list_group).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_locate_status).setVisibility(View.GONE);
				findViewById(R.id.list_selected).setVisibility(View.GONE);
			} else {
				findViewById(R.id.text_selected_big).setVisibility(
						View.VISIBLE);
				findViewById(R.id.text_group_small).setVisibility(View.VISIBLE);
				findViewById(R.id.text_selected_small).setVisibility(View.GONE);
				findViewById(R.id.text_group_big).setVisibility(View.GONE);

				findViewById(R.id.text_group_small).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								setVisibleType(true);
							}
						});
				findViewById(R.id.list_selected).setVisibility(View.VISIBLE);
				findViewById(R.id.list_group).setVisibility(View.GONE);
				findViewById(R.id.lay_locate_status).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null until some instance has loaded a header containing a column with this id.
	 */
	public static ClipMeta getClipMeta(String clipId) {
		return clips.get(clipId);
	}

	/**
	 * Pairs a row's countdown layout with the product it shows, so the timer can redraw that row.
	 */
	class RushProductHolder {
		LinearLayout statesLayout;
		OrderProductMeta productMeta;

		RushProductHolder(LinearLayout statesLayout,
				OrderProductMeta productMeta) {
			this.statesLayout = statesLayout;
			this.productMeta = productMeta;
		}

	}

	/**
	 * Starts a refresh of the visible list unless that list is already refreshing or loading.
	 * Group-only mode, or the group tab in mixed mode, refreshes the group list.
	 */
	@Override
	public void onReEntry() {
		super.onReEntry();
		if (isGroup || isGroupVisible) {
			if (!groupListController.isRefreshing()
					&& !groupListController.isDataLoading()) {
				groupListController.setRefreshing();
			}
		} else {
			if (!selectedListController.isRefreshing()
					&& !selectedListController.isDataLoading()) {
				selectedListController.setRefreshing();
			}
		}

	}

}
