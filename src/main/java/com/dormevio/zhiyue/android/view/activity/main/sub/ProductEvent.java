/*
 * Shows a product list inside the main frame and keeps it filled from the server. The constructor
 * inflates the list layout and hands it to ProductListViewController. Each fetch goes through a
 * new OrderAsyncTask and sends the normal or group list type, chosen by isGroup. load replaces the
 * whole list with the first page, and loadMore appends the next page using the stored clipMetas as
 * its cursor. A non-manual refresh merges a fresh first page, while a manual one only calls
 * setRefreshing on the controller. Every callback compares the order type captured at request time
 * with the current one, so a result for an order the user has left does not reach the list.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.slidingmenu.lib.SlidingMenu;

public class ProductEvent extends IMainFrameEvent {
	private static final String TAG = "ProductEvent";
	/**
	 * Model handed to each new OrderAsyncTask; every load, loadMore and refresh builds its own
	 * task rather than reusing one.
	 */
	final private ZhiyueModel zhiyueModel;
	/**
	 * Owns the list view and its refresh and load-more indicators, and is the source of the order
	 * type and location values sent with every request. Callbacks query it again on arrival to
	 * detect an order change.
	 */
	final private ProductListViewController viewController;
	/**
	 * Supplies the clip id sent with each request and used to clear that clip's badge. Its sub
	 * type decides whether the order bar is hidden.
	 */
	final private MainMeta metaData;
	// product list types passed to the server
	private static String Product_Normal = "1";
	/**
	 * Which of the two constants is sent is fixed per instance by isGroup, so one instance never
	 * mixes normal and group pages.
	 */
	private static String Product_Group = "2";
	/**
	 * Last result accepted for the current order, passed to loadMore as the paging cursor. load
	 * and refresh overwrite it with whatever arrives, even null. After a failed first load, the
	 * next loadMore therefore sends a null cursor, the same as a first-page request.
	 */
	ProductClipMetas clipMetas;
	final private MainFrameContext context;
	/**
	 * Container that viewContent is attached to by load when the show type changes.
	 */
	ViewGroup viewParent;
	/**
	 * Inflated once in the constructor. Holds the main list, the network-unusable panel, the
	 * locating panel, the order bar and the retry text that every method toggles by id.
	 */
	ViewGroup viewContent;
	/**
	 * Fixed at construction; selects Product_Group over Product_Normal in every request branch
	 * below.
	 */
	boolean isGroup;

	/**
	 * viewContent must be inflated before the controller is built, because the controller receives
	 * it and the anonymous handler reads it. The handler supplies two hooks. An order change
	 * reloads the first page. Starting location shows only the locating panel until a later load,
	 * loadMore or refresh hides it again.
	 */
	public ProductEvent(final SlidingMenu slidingMenu, MainMeta metaData,
						final MainFrameContext context, ViewGroup viewParent,
						IMainFrameStatus mainFrameStatus, boolean isGroup) {
		zhiyueModel = context.getZhiyueModel();
		this.metaData = metaData;
		this.context = context;

		this.viewParent = viewParent;
		this.isGroup = isGroup;

		// Inflating with a null root means the root's own layout params are not applied; load
		// supplies MATCH_PARENT params itself when it attaches the view.
		viewContent = (ViewGroup) context.getInflater().inflate(
				R.layout.product_main_list, null);

		slidingMenu.setMode(SlidingMenu.LEFT);
		viewController = new ProductListViewController(context, metaData, this,
				mainFrameStatus, viewParent, viewContent, isGroup,
				new ListViewOrderController.OrderChangeHandler() {
					@Override
					public void handle() {
						// sameShowType is true here, so load does not add viewContent to
						// viewParent a second time. ViewGroup.addView throws IllegalStateException
						// for a child that already has a parent.
						load(true, true);
					}

					@Override
					public void beginLocation() {
						viewContent.findViewById(R.id.lay_main_list)
								.setVisibility(View.GONE);
						viewContent.findViewById(R.id.lay_network_unusable)
								.setVisibility(View.GONE);
						viewContent.findViewById(R.id.lay_location_locating)
								.setVisibility(View.VISIBLE);
					}
				});
		// New-product clips hide the order bar, so the user cannot pick another order type there.
		if (ClipMeta.toSubType(metaData.getSub()) == ClipMeta.SubType.NEW_PRODUCT) {
			viewContent.findViewById(R.id.lay_product_order).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Any change in article state triggers a full remote reload of the first page without
	 * re-attaching the view.
	 */
	@Override
	public void onArticleStatChanged() {
		load(true, true);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void pauseHeadLine() {
		if (viewController != null) {
			viewController.pauseHeadLine();
		}
	}

	@Override
	public void resumeHeadLine() {
		if (viewController != null) {
			viewController.resumeHeadLine();
		}
	}

	/**
	 * Requests the page after clipMetas with the first-page flag false and remote true. It shows
	 * the list and hides the locating panel but leaves the network-unusable panel as it is.
	 */
	@Override
	public void loadMore() {
		context.onBeginLoading();

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);

		// Captured before the request so the callback can tell whether the user switched order
		// while the page was loading.
		final String orderType = viewController.getOrderType();

		viewContent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
		viewContent.findViewById(R.id.lay_location_locating).setVisibility(
				View.GONE);
        if (isGroup) {
            orderAsyncTask.loadClipProducts(metaData.getClipId(),
                    viewController.getOrderType(), viewController.getLbs(),
                    false, true, Product_Group, clipMetas,
                    new GenericAsyncTask.Callback<ProductClipMetas>() {

                        @Override
                        public void onBegin() {
                            viewController.setLoadingData();
                        }

                        @Override
                        public void handle(Exception e,
                                           ProductClipMetas productClipMetas, int newCount) {
                            // hasMore stays false when no result arrived.
                            boolean hasMore = false;
                            if (productClipMetas != null) {
                                hasMore = productClipMetas.hasMore();
                            }
                            // The paging position is replaced only by a non-null result for the
                            // order type that is still selected.
                            if (productClipMetas != null && StringUtils.equals(orderType,
                                    viewController.getOrderType())) {
                                clipMetas = productClipMetas;
                            }

                            Log.d(TAG, "loadMore:handle()");

                            // These run before the order check, so the load-more footer and the
                            // frame's loading state end even when the result is discarded as
                            // stale. This differs from load and refresh, which skip them for a
                            // stale result.
                            viewController.onLoadMoreComplete();
                            context.onEndLoading();

                            // ignore results if the order type changed meanwhile
                            if (StringUtils.equals(orderType,
                                    viewController.getOrderType())) {
                                if (e == null) {
                                    Log.d(TAG, "loadMore:handle() no exception");
                                    // Only a non-null result with at least one new item is
                                    // appended (third argument false). For example, newCount 0
                                    // with a non-null result changes nothing on screen and is
                                    // recorded as an unknown error. hasMore is not passed to the
                                    // controller in that case.
                                    if (newCount > 0 && productClipMetas != null) {
                                        Log.d(TAG,
                                                "loadMore:handle() cardlink is not null, newCount = "
                                                        + newCount);

                                        viewController.notifyDataSetChanged(
                                                productClipMetas, hasMore, false);

                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more success");
                                    } else {
                                        Log.d(TAG,
                                                "loadMore:handle() cardlink is null");
                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more unkwon error");
                                    }
                                } else {
                                    Log.d(TAG,
                                            "loadMore:handle() has exception, e = "
                                                    + e.getMessage());
                                    // Only exceptions with a non-blank message are shown to the
                                    // user; a blank message is recorded in stats only.
                                    if (StringUtils.isNotBlank(e.getMessage())) {
                                        Notice.noticeException(
                                                context.getContext(), e);

                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more failed "
                                                        + e.getMessage());
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more failed, no exception msg");
                                    }
                                }
                            }
                        }

                    });
        } else {
            // Same flow as the group branch with the normal list type; a change to one branch has
            // to be made in both.
            orderAsyncTask.loadClipProducts(metaData.getClipId(),
                    viewController.getOrderType(), viewController.getLbs(),
                    false, true, Product_Normal, clipMetas,
                    new GenericAsyncTask.Callback<ProductClipMetas>() {

                        @Override
                        public void onBegin() {
                            viewController.setLoadingData();
                        }

                        @Override
                        public void handle(Exception e,
                                           ProductClipMetas productClipMetas, int newCount) {
                            boolean hasMore = false;
                            if (productClipMetas != null) {
                                hasMore = productClipMetas.hasMore();
                            }
                            // Same rule as the group branch: the cursor changes only for a non-null
                            // result of the order type still selected.
                            if (productClipMetas != null && StringUtils.equals(orderType,
                                    viewController.getOrderType())) {
                                clipMetas = productClipMetas;
                            }

                            Log.d(TAG, "loadMore:handle()");

                            viewController.onLoadMoreComplete();
                            context.onEndLoading();

                            // ignore results if the order type changed meanwhile
                            if (StringUtils.equals(orderType,
                                    viewController.getOrderType())) {
                                if (e == null) {
                                    Log.d(TAG, "loadMore:handle() no exception");
                                    if (newCount > 0 && productClipMetas != null) {
                                        Log.d(TAG,
                                                "loadMore:handle() cardlink is not null, newCount = "
                                                        + newCount);

                                        viewController.notifyDataSetChanged(
                                                productClipMetas, hasMore, false);

                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more success");
                                    } else {
                                        Log.d(TAG,
                                                "loadMore:handle() cardlink is null");
                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more unkwon error");
                                    }
                                } else {
                                    Log.d(TAG,
                                            "loadMore:handle() has exception, e = "
                                                    + e.getMessage());
                                    if (StringUtils.isNotBlank(e.getMessage())) {
                                        Notice.noticeException(
                                                context.getContext(), e);

                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more failed "
                                                        + e.getMessage());
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(
                                                context.getContext(),
                                                "load more failed, no exception msg");
                                    }
                                }
                            }
                        }

                    });
        }
	}

	/**
	 * sameShowType false means the screen is switching to this list, so viewContent is attached
	 * first. Internal reloads pass true to avoid attaching it again. The request always asks for
	 * the first page (null cursor), and remote is passed through unchanged.
	 */
	@Override
	public void load(final boolean sameShowType, final boolean remote) {
		if (!sameShowType) {
			viewParent.addView(viewContent,
					LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		}
		viewController.setRefreshingView();
		context.onBeginLoading();

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);

		viewContent.findViewById(R.id.lay_location_locating).setVisibility(
				View.GONE);

		// The callback compares this with the controller's current order and drops the result
		// entirely if they differ.
		final String orderType = viewController.getOrderType();

		if (isGroup) {
			orderAsyncTask.loadClipProducts(metaData.getClipId(),
					viewController.getOrderType(), viewController.getLbs(),
					true, remote, Product_Group, null,
					new GenericAsyncTask.Callback<ProductClipMetas>() {

						@Override
						public void onBegin() {
							viewController.setLoadingData();
						}

						@Override
						public void handle(Exception e,
										   ProductClipMetas productClipMetas, int newCount) {
							// Unlike loadMore, a stale result here does not end the refresh
							// indicator or the frame's loading state.
							if (StringUtils.equals(orderType,
									viewController.getOrderType())) {
								boolean hasMore = false;
								if (productClipMetas != null) {
									hasMore = productClipMetas.hasMore();
								}
								// Overwritten even with null, which resets the loadMore cursor.
								clipMetas = productClipMetas;

								Log.d(TAG, "list get new, " + metaData.dataType);
								Log.d(TAG, "sameShowType = " + sameShowType);

								viewController.onRefreshComplete();
								context.onEndLoading();

								// The list is shown and the network panel hidden before the
								// outcome is known; the offline branch below reverses both.
								viewContent.findViewById(R.id.lay_main_list)
										.setVisibility(View.VISIBLE);
								viewContent
										.findViewById(R.id.lay_network_unusable)
										.setVisibility(View.GONE);

								if (e == null) {
									Log.d(TAG, "list get new, no exception");
									if (productClipMetas != null) {
										Log.d(TAG,
												"list get new, cardLink size = "
														+ newCount);
										Log.d(TAG, "sameShowType = "
												+ sameShowType);

										// Handler() binds to the Looper of the thread running this
										// callback. Clearing the clip's badge is posted 10 ms
										// later rather than done inline.
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												BadgeBroadcast
														.clearAppClip(
																context.context,
																metaData.clipId);
											}
										}, 10);

										// Replaces the list with the first page. The return skips
										// the empty-list fallback at the end of this callback.
										viewController.setData(productClipMetas,
												hasMore);
										ZhiyueEventTrace.feedLoadStat(
												context.getContext(),
												"load success");
										return;
									} else {
										ZhiyueEventTrace
												.feedLoadStat(context.getContext(),
														"load unkwon error");
										Log.d(TAG, "list get new, cardLink null");
									}
								} else {
									Log.d(TAG, "list get new, got exception");
									// Treated as offline when the system manager reports no usable
									// network or the exception is NetworkUnusableException. The
									// list becomes INVISIBLE, keeping its layout space, and the
									// network panel appears. The retry text calls refresh(true).
									// setOnClickListener replaces any earlier listener, so
									// repeated failures do not stack listeners.
									if (context
											.getApplication()
											.getSystemManager()
											.netWorkable() == false
											|| e instanceof NetworkUnusableException) {
										viewContent
												.findViewById(R.id.lay_main_list)
												.setVisibility(View.INVISIBLE);
										viewContent
												.findViewById(
														R.id.lay_network_unusable)
												.setVisibility(View.VISIBLE);
										viewContent.findViewById(
												R.id.text_refresh)
												.setOnClickListener(
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																refresh(true);
															}
														});
									} else {
										// Other failures are shown to the user only when the
										// message is non-blank; both cases are recorded in stats.
										if (StringUtils.isNotBlank(e
												.getMessage())) {
											Notice.noticeException(
													context.getContext(), e);

											ZhiyueEventTrace.feedLoadStat(
													context.getContext(),
													"load failed "
															+ e.getMessage());
										} else {
											ZhiyueEventTrace.feedLoadStat(
													context.getContext(),
													"load failed, no exception msg");
										}
									}
								}
								// Reached by every path except success: a null result, the offline
								// case and any other exception. The list is cleared with an empty
								// ProductClipMetas and hasMore false.
								viewController.setData(
										new ProductClipMetas(), false);
							}
						}
					});
		} else {
			// Mirror of the group branch with the normal list type; keep both in step.
			orderAsyncTask.loadClipProducts(metaData.getClipId(),
					viewController.getOrderType(), viewController.getLbs(),
					true, remote, Product_Normal, null,
					new GenericAsyncTask.Callback<ProductClipMetas>() {

						@Override
						public void onBegin() {
							viewController.setLoadingData();
						}

						@Override
						public void handle(Exception e,
										   ProductClipMetas productClipMetas, int newCount) {
							if (StringUtils.equals(orderType,
									viewController.getOrderType())) {
								boolean hasMore = false;
								if (productClipMetas != null) {
									hasMore = productClipMetas.hasMore();
								}
								clipMetas = productClipMetas;

								Log.d(TAG, "list get new, " + metaData.dataType);
								Log.d(TAG, "sameShowType = " + sameShowType);

								viewController.onRefreshComplete();
								context.onEndLoading();

								viewContent.findViewById(R.id.lay_main_list)
										.setVisibility(View.VISIBLE);
								viewContent
										.findViewById(R.id.lay_network_unusable)
										.setVisibility(View.GONE);

								if (e == null) {
									Log.d(TAG, "list get new, no exception");
									if (productClipMetas != null) {
										Log.d(TAG,
												"list get new, cardLink size = "
														+ newCount);
										Log.d(TAG, "sameShowType = "
												+ sameShowType);

										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												BadgeBroadcast
														.clearAppClip(
																context.context,
																metaData.clipId);
											}
										}, 10);

										viewController.setData(productClipMetas,
												hasMore);
										ZhiyueEventTrace.feedLoadStat(
												context.getContext(),
												"load success");
										return;
									} else {
										ZhiyueEventTrace
												.feedLoadStat(context.getContext(),
														"load unkwon error");
										Log.d(TAG, "list get new, cardLink null");
									}
								} else {
									Log.d(TAG, "list get new, got exception");
									if (context
											.getApplication()
											.getSystemManager()
											.netWorkable() == false
											|| e instanceof NetworkUnusableException) {
										viewContent
												.findViewById(R.id.lay_main_list)
												.setVisibility(View.INVISIBLE);
										viewContent
												.findViewById(
														R.id.lay_network_unusable)
												.setVisibility(View.VISIBLE);
										viewContent.findViewById(
												R.id.text_refresh)
												.setOnClickListener(
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																refresh(true);
															}
														});
									} else {
										if (StringUtils.isNotBlank(e
												.getMessage())) {
											Notice.noticeException(
													context.getContext(), e);

											ZhiyueEventTrace.feedLoadStat(
													context.getContext(),
													"load failed "
															+ e.getMessage());
										} else {
											ZhiyueEventTrace.feedLoadStat(
													context.getContext(),
													"load failed, no exception msg");
										}
									}
								}
								viewController.setData(
										new ProductClipMetas(), false);
							}
						}
					});
		}
	}

	/**
	 * Resets all three panels so only the list is visible, then begins loading. For a manual
	 * refresh no request is made here and onEndLoading is not called in this method. Otherwise it
	 * fetches the first page remotely and merges it into the current list.
	 */
	@Override
	public void refresh(final boolean menualRefresh) {
		viewContent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
		viewContent.findViewById(R.id.lay_location_locating).setVisibility(
				View.GONE);
		viewContent.findViewById(R.id.lay_network_unusable).setVisibility(
				View.GONE);

		context.onBeginLoading();
		if (menualRefresh) {
			Log.d(TAG, "list refresh : menualRefresh");
			viewController.setRefreshing();
		} else {
			Log.d(TAG, "list refresh : not menualRefresh");
			OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);

			// Captured so a result arriving after an order change is ignored, as in load.
			final String orderType = viewController.getOrderType();

			if (isGroup) {
				orderAsyncTask.loadClipProducts(metaData.getClipId(),
						viewController.getOrderType(), viewController.getLbs(),
						true, true, Product_Group, null,
						new GenericAsyncTask.Callback<ProductClipMetas>() {

							@Override
							public void onBegin() {
								viewController.setLoadingData();
							}

							@Override
							public void handle(Exception e,
											   ProductClipMetas productClipMetas, int newCount) {
								if (StringUtils.equals(orderType,
										viewController.getOrderType())) {
									boolean hasMore = false;
									if (productClipMetas != null) {
										hasMore = productClipMetas.hasMore();
									}
									// The fresh first page becomes the cursor, so the next
									// loadMore continues from it.
									clipMetas = productClipMetas;

									viewController.onRefreshComplete();
									context.onEndLoading();

									viewContent.findViewById(R.id.lay_main_list)
											.setVisibility(View.VISIBLE);
									viewContent
											.findViewById(R.id.lay_network_unusable)
											.setVisibility(View.GONE);

									if (e == null) {
										if (productClipMetas != null) {
											// Merged with the third argument true, unlike
											// loadMore's false. The badge is cleared right away
											// here instead of through a delayed post.
											viewController.notifyDataSetChanged(
													productClipMetas, hasMore,
													true);

											BadgeBroadcast.clearAppClip(
													context.context,
													metaData.clipId);
											ZhiyueEventTrace
													.feedLoadStat(context.getContext(),
															"refresh success");
										} else {
											ZhiyueEventTrace
													.feedLoadStat(context.getContext(),
															"refresh unkown error");
										}
									} else {
										// Same offline handling as load. On any failure the
										// existing items stay in place, because refresh has no
										// empty-list fallback.
										if (context
												.getApplication()
												.getSystemManager()
												.netWorkable() == false
												|| e instanceof NetworkUnusableException) {
											viewContent
													.findViewById(
															R.id.lay_main_list)
													.setVisibility(
															View.INVISIBLE);
											viewContent
													.findViewById(
															R.id.lay_network_unusable)
													.setVisibility(
															View.VISIBLE);
											viewContent.findViewById(
													R.id.text_refresh)
													.setOnClickListener(
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	refresh(true);
																}
															});
										} else {
											if (StringUtils.isNotBlank(e
													.getMessage())) {
												Notice.noticeException(
														context.getContext(), e);

												ZhiyueEventTrace.feedLoadStat(
														context.getContext(),
														"refresh failed "
																+ e.getMessage());
											} else {
												ZhiyueEventTrace.feedLoadStat(
														context.getContext(),
														"refresh failed, no exception msg");
											}
										}
									}
								}
							}
						});
			} else {
				// Normal-list counterpart of the group branch above; changes must be mirrored.
				orderAsyncTask.loadClipProducts(metaData.getClipId(),
						viewController.getOrderType(), viewController.getLbs(),
						true, true, Product_Normal, null,
						new GenericAsyncTask.Callback<ProductClipMetas>() {

							@Override
							public void onBegin() {
								viewController.setLoadingData();
							}

							@Override
							public void handle(Exception e,
											   ProductClipMetas productClipMetas, int newCount) {
								if (StringUtils.equals(orderType,
										viewController.getOrderType())) {
									boolean hasMore = false;
									if (productClipMetas != null) {
										hasMore = productClipMetas.hasMore();
									}
									// The cursor is overwritten even when the result is null, as
									// in the group branch.
									clipMetas = productClipMetas;

									viewController.onRefreshComplete();
									context.onEndLoading();

									viewContent.findViewById(R.id.lay_main_list)
											.setVisibility(View.VISIBLE);
									viewContent
											.findViewById(R.id.lay_network_unusable)
											.setVisibility(View.GONE);

									// On success the fresh page is merged into the list and this
									// clip's badge is cleared; a null result only records an
									// unknown error.
									if (e == null) {
										if (productClipMetas != null) {
											viewController.notifyDataSetChanged(
													productClipMetas, hasMore,
													true);

											BadgeBroadcast.clearAppClip(
													context.context,
													metaData.clipId);
											ZhiyueEventTrace
													.feedLoadStat(context.getContext(),
															"refresh success");
										} else {
											ZhiyueEventTrace
													.feedLoadStat(context.getContext(),
															"refresh unkown error");
										}
									} else {
										if (context
												.getApplication()
												.getSystemManager()
												.netWorkable() == false
												|| e instanceof NetworkUnusableException) {
											viewContent
													.findViewById(
															R.id.lay_main_list)
													.setVisibility(
															View.INVISIBLE);
											viewContent
													.findViewById(
															R.id.lay_network_unusable)
													.setVisibility(
															View.VISIBLE);
											viewContent.findViewById(
													R.id.text_refresh)
													.setOnClickListener(
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	refresh(true);
																}
															});
										} else {
											if (StringUtils.isNotBlank(e
													.getMessage())) {
												Notice.noticeException(
														context.getContext(), e);

												ZhiyueEventTrace.feedLoadStat(
														context.getContext(),
														"refresh failed "
																+ e.getMessage());
											} else {
												ZhiyueEventTrace.feedLoadStat(
														context.getContext(),
														"refresh failed, no exception msg");
											}
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Ends any open refresh or load-more indicator before clear, so the controller is not left in
	 * a loading state when the list is cleared.
	 */
	@Override
	public void destroy(boolean sameShowType) {
		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}

		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete();
		}
		viewController.clear(sameShowType);
	}

	/**
	 * Passes metaData along so the context opens the article in the context of this list's clip.
	 */
	@Override
	public void gotoArticle(CardMetaAtom article) {
		context.gotoArticle(article, metaData);
	}

	/**
	 * The base class cleanup runs first, then the controller releases its own resources.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		viewController.onDestory();
	}
}
