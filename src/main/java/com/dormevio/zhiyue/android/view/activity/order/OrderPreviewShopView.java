/*
 * Fills a shop preview screen inside the host Activity from an OrderShopInfo. It sets the text
 * fields, the location button, the message and call buttons, the shop icon, up to four picture
 * tiles and an optional like/unlike toggle. initView must run first because it stores shopInfo,
 * which initLike, doLike, undoLike and onActivityResult all read. initLike stores the progress bar
 * and the like request codes, then settles isLiked either directly or through an async status
 * query before doInit wires the two like layouts. Login-gated taps start VipLoginActivity with a
 * request code, and the Activity forwards the result to onActivityResult, which retries the chat,
 * like or unlike.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery.Callback;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask.ActionCallback;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask.StatusCallback;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter.UserClickCommiterCallback;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog.ContactCallback;

import java.util.List;

public class OrderPreviewShopView {

	Activity activity;
	OrderShopInfo shopInfo;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Request code passed to VipLoginActivity when an anonymous user taps send-message;
	 * onActivityResult compares against it to resume the chat.
	 */
	int requestCodeLoginForChatting;
	/**
	 * Set by the caller and decides only whether the message button gets a click handler; its
	 * visibility follows shopInfo.isCanMessage instead.
	 */
	boolean canMessage;
	boolean canCall;
	/**
	 * Current like state. initLike sets it, and doLike and undoLike change it only after the
	 * server reports success; getIsLiked exposes it.
	 */
	boolean isLiked;
	/**
	 * Starts false and becomes true only in initLike, so onActivityResult ignores the like and
	 * unlike request codes until initLike has stored them.
	 */
	Boolean canLike = false;
	int requestCodeLoginForLike;
	int requestCodeLoginForUnLike;
	/**
	 * Supplied by initLike and shown during the status, like and unlike requests. The like
	 * listeners are only installed from initLike via doInit, so it is set before doLike or
	 * undoLike can run.
	 */
	ProgressBar progressBar;

	/**
	 * Only stores its arguments; no view is touched until initView.
	 */
	public OrderPreviewShopView(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean canMessage,
			boolean canCall, int requestCodeLoginForChatting) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;
	}

	public void initView(final OrderShopInfo shopInfo) {
		this.shopInfo = shopInfo;
		((TextView) activity.findViewById(R.id.text_shop_name)).setText(shopInfo.getOrderTitle());
		((TextView) activity.findViewById(R.id.text_shop_hours_begin)).setText(shopInfo.getShopHoursBegin());
		((TextView) activity.findViewById(R.id.text_shop_hours_end)).setText(shopInfo.getShopHoursEnd());
		((TextView) activity.findViewById(R.id.text_shop_desc)).setText(shopInfo.getOrderMemo());
		((TextView) activity.findViewById(R.id.text_shop_address)).setText(shopInfo.getOwnerAddress());

		final String lat = shopInfo.getLat();
		final String lng = shopInfo.getLng();
		// A missing coordinate hides the location button. Note that start receives lng before lat.
		if (StringUtils.isBlankLoc(lat, lng)) {
			activity.findViewById(R.id.btn_loc).setVisibility(View.GONE);
		} else {
			activity.findViewById(R.id.btn_loc).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_loc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopMapLocationActivity.start(activity, shopInfo.getOwnerName(), lng, lat, true);
				}
			});
		}
		((TextView) activity.findViewById(R.id.text_shop_linkman)).setText(shopInfo.getOwnerName());
		((TextView) activity.findViewById(R.id.text_shop_phone)).setText(shopInfo.getOwnerPhone());
		// The model flag controls visibility here, while the constructor's canMessage controls
		// clickability further down. INVISIBLE keeps the button's space in the layout, whereas the
		// nickname is removed with GONE.
		if (!shopInfo.isCanMessage()) {
			((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.GONE);
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setVisibility(View.INVISIBLE);
		} else {
			// The owner name's length picks which nickname view is used. A blank name or one under
			// 10 characters, such as "Li", uses the first view; a 12-character name uses the
			// second. Exactly one of the two is left visible.
			if (StringUtils.isBlank(shopInfo.getOwnerName()) || shopInfo.getOwnerName().length() < 10) {
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name))
						.setText(String.format(activity.getString(R.string.shop_linkman_nick_name_format),
								shopInfo.getOwnerNickName()));
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setVisibility(View.GONE);
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.VISIBLE);
			} else {
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2))
						.setText(String.format(activity.getString(R.string.shop_linkman_nick_name_format),
								shopInfo.getOwnerNickName()));
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setVisibility(View.VISIBLE);
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.GONE);
			}
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setVisibility(View.VISIBLE);
		}
		// Without messaging permission or an owner id, the button gets no handler and is made
		// unclickable, though it may still be visible.
		if (canMessage && StringUtils.isNotBlank(shopInfo.getOwnerId())) {
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user is read at tap time rather than in initView, so a login that
					// happened after the screen opened is honoured.
					User u = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
					if (u == null || u.isAnonymous())
						CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
								activity.getString(R.string.ask_login),
								activity.getString(R.string.action_ask_login),
								activity.getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										// The login result returns through onActivityResult with
										// this request code, which then calls doChatting.
										VipLoginActivity.startForResult(activity, requestCodeLoginForChatting);
									}
								});
					else
						doChatting(shopInfo.getOwnerId(), shopInfo.getOwnerNickName());
				}
			});
		} else
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setClickable(false);
		// There are three cases. With canCall and a phone, the button is active. With a phone but
		// no canCall, it is visible but not clickable. With no phone, it is INVISIBLE.
		if (canCall && StringUtils.isNotBlank(shopInfo.getOwnerPhone())) {
			// The call count is only written when meta reports at least one call; otherwise the
			// layout's own text stays.
			if (shopInfo.getMeta() != null && shopInfo.getMeta().getTimes() > 0) {
				((TextView) activity.findViewById(R.id.text_shop_phone_call_count))
						.setText(String.format(activity.getString(R.string.called_count_plus),
								shopInfo.getMeta().getTimes()));
			}
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.VISIBLE);
			((ImageButton) activity.findViewById(R.id.btn_call)).setClickable(true);
			((ImageButton) activity.findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
							activity.getString(R.string.called_action_title),
							String.format(activity.getString(R.string.called_action_content), shopInfo.getOwnerPhone()),
							activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									// Dialling happens first. The click report is sent only when
									// meta exists and the order id is non-blank, because the
									// callback below increments meta.
									ViewUtils.callTelephone(activity, "tel:" + shopInfo.getOwnerPhone());
									if (shopInfo.getMeta() == null)
										return;
									if (StringUtils.isBlank(shopInfo.getOrderId()))
										return;
									new UserClickCommiter(((ZhiyueApplication) activity.getApplication()))
											.commitShopTel(shopInfo.getOwnerPhone(), shopInfo.getOrderId(),
													new UserClickCommiterCallback() {
														@Override
														public void handle(Exception ex, ActionMessage m) {
															// The counter only advances after a successful
															// report, and only locally. For example, times 3
															// becomes 4 and the label is reformatted with 4.
															if (ex != null || m == null)
																return;
															shopInfo.getMeta().setTimes(shopInfo.getMeta().getTimes() + 1);
															((TextView) activity.findViewById(R.id.text_shop_phone_call_count))
																	.setText(String.format(
																			activity.getString(R.string.called_count_plus),
																			shopInfo.getMeta().getTimes()));
														}
													});
								}
							});
				}
			});
		} else if (StringUtils.isNotBlank(shopInfo.getOwnerPhone())) {
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.VISIBLE);
			((ImageButton) activity.findViewById(R.id.btn_call)).setClickable(false);
		} else {
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
		}

		// Local drafts and remote paths go to different initImageView overloads; a null icon
		// leaves the icon view as laid out.
		if (shopInfo.getIcon() != null) {
			if (shopInfo.getIcon().isLocal())
				initImageView(shopInfo.getIcon());
			else
				initImageView(shopInfo.getIcon().getPath());
		}
		// The phone is passed along so every picture gallery can offer a call action.
		initShopPics(shopInfo.getPics(), shopInfo.getOwnerPhone());
	}

	private void initShopPics(final List<ImageDraftImpl> pics, final String phone) {
		// With no pictures the section is never made visible, keeping its layout default.
		if (pics == null || pics.size() == 0)
			return;
		activity.findViewById(R.id.lay_hop_pics).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.lay_hop_pics).findViewById(R.id.pic_count)).setText(String
				.format(activity.getString(R.string.shop_pics_with_num), "" + pics.size()));
		// Only when there are more than four pictures is the extra button shown, and it opens the
		// gallery at the first picture.
		if (pics.size() > 4) {
			activity.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, 0,
							phone == null ? null : new ContactCb(phone));
				}
			});
		}
		// At most four tiles are filled. With 6 pictures, the label says 6, tiles 1-4 are shown
		// and btn_more is visible. With 2 pictures, only tiles 1 and 2 are filled and tiles 3-4
		// are left untouched.
		int showcnt = Math.min(pics.size(), 4);
		showImage(activity.findViewById(R.id.shop_pics_inc1), 0, pics.get(0), pics, phone);
		if (showcnt > 1) {
			showImage(activity.findViewById(R.id.shop_pics_inc2), 1, pics.get(1), pics, phone);
		}
		if (showcnt > 2) {
			showImage(activity.findViewById(R.id.shop_pics_inc3), 2, pics.get(2), pics, phone);
		}
		if (showcnt > 3) {
			showImage(activity.findViewById(R.id.shop_pics_inc4), 3, pics.get(3), pics, phone);
		}
	}

	/**
	 * Supplies the call action to PagerImagesDialog. It repeats the btn_call dial-and-report flow
	 * using the phone it was built with, and is offered whenever that phone is non-null,
	 * independent of canCall.
	 */
	class ContactCb implements ContactCallback {
		String shopPhone;

		ContactCb(String phone) {
			this.shopPhone = phone;
		}

		@Override
		public String getText() {
			// Label shown by the gallery for the call action.
			return activity.getString(R.string.shop_phone_call);
		}

		@Override
		public void onClick() {
			CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
					activity.getString(R.string.called_action_title),
					String.format(activity.getString(R.string.called_action_content), shopPhone),
					activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							ViewUtils.callTelephone(activity, "tel:" + shopPhone);
							// Same guards as the btn_call flow: no report without meta or an order
							// id.
							if (shopInfo.getMeta() == null)
								return;
							if (StringUtils.isBlank(shopInfo.getOrderId()))
								return;
							new UserClickCommiter(((ZhiyueApplication) activity.getApplication()))
									.commitShopTel(shopPhone, shopInfo.getOrderId(), new UserClickCommiterCallback() {
										@Override
										public void handle(Exception ex, ActionMessage m) {
											if (ex != null || m == null)
												return;
											// This updates the same counter view as btn_call, so
											// calls from the gallery and from the button add to
											// one total.
											shopInfo.getMeta().setTimes(shopInfo.getMeta().getTimes() + 1);
											((TextView) activity.findViewById(R.id.text_shop_phone_call_count))
													.setText(String.format(
															activity.getString(R.string.called_count_plus),
															shopInfo.getMeta().getTimes()));
										}
									});
						}
					});
		}

	}

	/**
	 * Sizes, wires and loads one picture tile. The tile view v is an included layout, and its
	 * child ids are looked up inside v so all four tiles can share the same ids.
	 */
	private void showImage(final View v, final int index, final ImageDraftImpl p, final List<ImageDraftImpl> pics,
			final String phone) {
		int imageWidth = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
		SystemManagers systemManager = ((ZhiyueApplication) activity.getApplication())
				.getSystemManager();
		// Tile height is derived from the screen width. For example, a 1080 px width with a 12 px
		// padding gives 1080*2/9 - 12 = 228. The image is then requested as a 228 x 228 square.
		final int imageHeight = imageWidth * 2 / 9 - systemManager.getDimensionPixelSize(R.dimen.nav_split_padding_y);
		// The layout params are changed in place before the tile is made visible, so the first
		// layout pass already uses the computed height.
		v.getLayoutParams().height = imageHeight;
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping a tile opens the gallery on that tile's own index within the full list,
				// not just the four shown.
				PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, index,
						phone == null ? null : new ContactCb(phone));
			}
		});

		ImageView iconImageView = (ImageView) v.findViewById(R.id.shop_pics1);
		// Local drafts are read from the device and other paths are fetched; both use the same
		// square size and callback.
		if (p.isLocal()) {
			imageFetcher.loadLocalImage(p.getPath(), imageHeight, imageHeight, iconImageView,
					new Callback() {
						@Override
						public void handle(ImageQuery imageQuery, Bitmap bitmap) {
							// The tile's spinner is hidden only when a bitmap arrives; a failed
							// load leaves it spinning.
							if (bitmap != null) {
								v.findViewById(R.id.progress_bar).setVisibility(View.GONE);
							}
						}
					});
		} else {
			imageFetcher.loadImage(p.getPath(), imageHeight, imageHeight, iconImageView,
					new Callback() {
						@Override
						public void handle(ImageQuery imageQuery, Bitmap bitmap) {
							if (bitmap != null) {
								v.findViewById(R.id.progress_bar).setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * Enables the like toggle. It must follow initView because the status query reads shopInfo.
	 * isFromLikedList is auto-unboxed, so it must not be null.
	 */
	public void initLike(Boolean isFromLikedList, final ProgressBar progressBar, int requestCodeLoginForLike,
			int requestCodeLoginForUnLike) {
		this.progressBar = progressBar;
		this.requestCodeLoginForLike = requestCodeLoginForLike;
		this.requestCodeLoginForUnLike = requestCodeLoginForUnLike;
		canLike = true;
		User u = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
		// When coming from the liked list, the shop is taken as liked without asking the server.
		if (isFromLikedList) {
			isLiked = true;
			doInit();
		} else if (u != null && !u.isAnonymous()) {
			OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext())
					.getZhiyueModel());
			orderAsyncTask.getStatus(shopInfo.getOrderId(), new StatusCallback() {
				@Override
				public void onBegin() {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception ex, OrderStatusManager.Status s) {
					progressBar.setVisibility(View.GONE);
					// On failure doInit is skipped, so neither like layout gets a listener and
					// both keep their layout visibility.
					if (ex == null && s != null) {
						isLiked = s.isLiked();
						doInit();
					} else
						Notice.noticeException(activity, ex);
				}
			});
		} else {
			isLiked = false;
			doInit();
		}
	}

	/**
	 * Installs both like listeners, then shows exactly one of lay_like or lay_liked according to
	 * isLiked.
	 */
	private void doInit() {
		((LinearLayout) activity.findViewById(R.id.lay_like)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User u = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
				if (u == null || u.isAnonymous())
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
							activity.getString(R.string.ask_login),
							activity.getString(R.string.action_ask_login),
							activity.getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									// The login result comes back as requestCodeLoginForLike, and
									// onActivityResult then calls doLike.
									VipLoginActivity.startForResult(activity, requestCodeLoginForLike);
								}
							});
				else
					doLike();
			}
		});
		((LinearLayout) activity.findViewById(R.id.lay_liked)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User u = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
				if (u == null || u.isAnonymous())
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
							activity.getString(R.string.ask_login),
							activity.getString(R.string.action_ask_login),
							activity.getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									// The login result comes back as requestCodeLoginForUnLike,
									// and onActivityResult then calls undoLike.
									VipLoginActivity.startForResult(activity, requestCodeLoginForUnLike);
								}
							});
				else
					undoLike();
			}
		});
		if (isLiked) {
			((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.VISIBLE);
		}
	}

	private void doLike() {
		// Without an order id there is nothing to like, so no request is sent and the UI is
		// unchanged.
		if (shopInfo == null || StringUtils.isBlank(shopInfo.getOrderId()))
			return;
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext())
				.getZhiyueModel());
		orderAsyncTask.likeOrder(shopInfo.getOrderId(), new ActionCallback() {
			@Override
			public void onBegin() {
				((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				Notice.notice(activity, R.string.shop_like_doing);
			}

			@Override
			public void handle(Exception ex, ActionMessage m) {
				progressBar.setVisibility(View.GONE);
				// Success needs no exception, a message, and code 0. Any other code is treated as
				// failure.
				if (ex == null && m != null && m.getCode() == 0) {
					// The result is recorded in the shared OrderStatusManager under the order id,
					// so later status lookups see the new state.
					isLiked = true;
					((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getOrderManagers()
							.getOrderStatusManager().set(shopInfo.getOrderId(), isLiked);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.GONE);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
				} else {
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					// On failure the layouts keep their previous visibility and only the button is
					// re-enabled.
					Notice.noticeException(activity, ex);
				}
			}
		});
	}

	/**
	 * Mirror of doLike: sends the unlike request, swaps the visible layout back to lay_like on
	 * success, and re-enables lay_liked on failure.
	 */
	private void undoLike() {
		if (shopInfo == null || StringUtils.isBlank(shopInfo.getOrderId()))
			return;
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext())
				.getZhiyueModel());
		orderAsyncTask.unlikeOrder(shopInfo.getOrderId(), new ActionCallback() {
			@Override
			public void onBegin() {
				((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(false);
				// The shared progress bar is shown in the same way as for a like.
				progressBar.setVisibility(View.VISIBLE);
				Notice.notice(activity, R.string.shop_unlike_doing);
			}

			@Override
			public void handle(Exception ex, ActionMessage m) {
				progressBar.setVisibility(View.GONE);
				if (ex == null && m != null && m.getCode() == 0) {
					isLiked = false;
					((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getOrderManagers()
							.getOrderStatusManager().set(shopInfo.getOrderId(), isLiked);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.GONE);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					// After a successful unlike, the Activity's result is set to 13 for whoever
					// started it with startActivityForResult.
					activity.setResult(13);
				} else {
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					// As with a like, a failure leaves isLiked and the status manager unchanged.
					Notice.noticeException(activity, ex);
				}
			}
		});
	}

	/**
	 * Hands the shop icon and the whole pictures section to ImageWorker.recycleImageViewChilds,
	 * covering every view that initView loads images into.
	 */
	public void recycleView() {
		View view = activity.findViewById(R.id.image_shop_icon);
		ImageWorker.recycleImageViewChilds(view);
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_hop_pics));
	}

	/**
	 * Loads a remote icon as a square whose side is the avatar dimension, then shows a cropped
	 * copy.
	 */
	public void initImageView(String id) {
		if (!StringUtils.isBlank(id)) {
			int Length = ((ZhiyueApplication) activity.getApplication()).getSystemManager()
					.getDimensionPixelSize(R.dimen.article_user_avatar_size);
			final ImageView iconImageView = (ImageView) activity.findViewById(R.id.image_shop_icon);

			imageFetcher.loadImage(id, Length, Length, iconImageView,
					new Callback() {
						@Override
						public void handle(ImageQuery imageQuery, Bitmap bitmap) {
							if (bitmap != null) {
								// If cropping yields a new bitmap, the source is recycled because
								// only the crop is displayed. If cropping returns null, the source
								// itself is shown and kept.
								Bitmap bitmap1 = ImageResizer.getCroppedBitmap(bitmap);
								if (bitmap1 != null) {
									iconImageView.setImageBitmap(bitmap1);
									bitmap.recycle();
								} else {
									iconImageView.setImageBitmap(bitmap);
								}
								// The icon spinner is hidden only when a bitmap arrived.
								activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * Loads a local icon draft in the same way as the remote overload. A non-local draft does
	 * nothing here; initView sends non-local icons to the String overload.
	 */
	public void initImageView(ImageDraftImpl d) {
		if (d == null || StringUtils.isBlank(d.getPath()))
			return;
		int Length = ((ZhiyueApplication) activity.getApplication()).getSystemManager()
				.getDimensionPixelSize(R.dimen.article_user_avatar_size);
		if (d.isLocal()) {
			final ImageView iconImageView = (ImageView) activity.findViewById(R.id.image_shop_icon);
			imageFetcher.loadLocalImage(d.getPath(), Length, Length, iconImageView,
					new Callback() {
						@Override
						public void handle(ImageQuery imageQuery, Bitmap bitmap) {
							if (bitmap != null) {
								Bitmap bitmap1 = ImageResizer.getCroppedBitmap(bitmap);
								if (bitmap1 != null) {
									iconImageView.setImageBitmap(bitmap1);
									bitmap.recycle();
								} else {
									iconImageView.setImageBitmap(bitmap);
								}
								activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * RESULT_CODE_LOGIN means the login succeeded, and the action that was waiting for it is then
	 * retried. The chat request code is checked first. The like and unlike codes are honoured only
	 * after initLike has run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chat code is checked first, so if a like code equals it, the chat branch wins and
		// the like is not retried. A non-login result for a known code simply falls through with
		// no action.
		if (requestCode == requestCodeLoginForChatting) {
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				doChatting(shopInfo.getOwnerId(), shopInfo.getOwnerNickName());
				return;
			}
		} else if (canLike) {
			if (requestCode == requestCodeLoginForLike) {
				if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
					doLike();
					return;
				}
			} else if (requestCode == requestCodeLoginForUnLike) {
				if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
					undoLike();
					return;
				}
			}
		}
	}

	/**
	 * Reflects the last known state: initial status, or the outcome of the latest successful like
	 * or unlike.
	 */
	public boolean getIsLiked() {
		return isLiked;
	}

	private void doChatting(String shopLinkManId, String shopLinkManNickName) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		String userId = application.getZhiyueModel().getUserId();
		// Chatting with oneself is rejected with a notice before the blank check, so this
		// comparison also runs when the ids are blank.
		if (StringUtils.equals(userId, shopLinkManId)) {
			Notice.notice(activity, R.string.error_dont_send_to_self);
			return;
		}
		// A blank id or nickname ends silently without a notice.
		if (StringUtils.isBlank(shopLinkManId) || StringUtils.isBlank(shopLinkManNickName)) {
			return;
		}
		ChattingActivityFactory.startPrivateChatting(activity, shopLinkManNickName, shopLinkManId);
	}

}
