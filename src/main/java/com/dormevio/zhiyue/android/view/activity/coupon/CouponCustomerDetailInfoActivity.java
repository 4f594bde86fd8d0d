/*
 * Shows one coupon's detail screen for a customer and lets them delete it, share it, call the shop
 * or chat with its owner. The coupon arrives either as a JSON extra or as a number fetched through
 * CouponAsyncTask; once it is known, initViewData fills the shop row, preview, use status, delete
 * button and share button. Shop details come from the cached shop record, else the coupon's
 * embedded shop, else an async order lookup. A successful delete sets deleted, and finish turns
 * that into a result carrying the coupon id. The shop owner fields outlive recreation, so a chat
 * can resume after the login screen returns.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.CouponShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class CouponCustomerDetailInfoActivity extends FrameActivity {

	/**
	 * Intent and saved-state key for the coupon serialized as JSON; start writes it and onCreate
	 * and onSaveInstanceState read and write it.
	 */
	static final String Coupon_Item_Meta = "couponItemMeta";

	/**
	 * Intent key for the coupon number that onCreate fetches when no JSON coupon is available.
	 */
	static final String Coupon_Item_Num = "couponItemNum";

	static final String NeedJumpShop = "NeedJumpShop";

	/**
	 * Result extra key under which finish returns the deleted coupon's id.
	 */
	static final String Coupon_Item_ID = "couponItemId";

	/**
	 * The three bind codes are handed to ShareAction both when binding starts and when its result
	 * arrives, so they must stay distinct from REQUEST_CODE_LOGIN_FOR_CHATTING.
	 */
	static final int REQUEST_CODE_BIND_SINA = 1;
	static final int REQUEST_CODE_BIND_QQ_WEIBO = 2;
	static final int REQUEST_CODE_BIND_RENREN = 3;
	static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 4;
	static final String ShopOwnerId = "ShopOwnerId";
	static final String ShopOwnerName = "ShopOwnerName";

	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;
	CouponItemMeta couponItemMeta;
	String couponNum;

	/**
	 * Set only by RemoveCouponCallback after a successful removal; finish reads it to pick the
	 * result.
	 */
	boolean deleted = false;
	/**
	 * Filled by initShopInfo and restored in onCreate, so a login result can reopen the chat with
	 * the same owner.
	 */
	String shopOwnerId = "";
	String shopOwnerName = "";

	/**
	 * Serializes the coupon to JSON before launching; if serialization throws, a notice is shown
	 * and the activity is not started.
	 */
	public static void start(Activity context, CouponItemMeta couponItemMeta,
			boolean needJumpShop, int requestCode) {
		Intent intent = new Intent(context,
				CouponCustomerDetailInfoActivity.class);
		try {
			String strCoupon = JsonWriter.writeValue(couponItemMeta);
			intent.putExtra(Coupon_Item_Meta, strCoupon);
			intent.putExtra(NeedJumpShop, needJumpShop);
		} catch (Exception e) {
			Notice.notice(context, R.string.error_data_format);
			return;
		}

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Carries only the number, so onCreate must fetch the coupon through previewCoupon before any
	 * view is filled.
	 */
	public static Intent buildIntent(Context context, String couponNum,
			boolean needJumpShop) {
		Intent intent = new Intent(context,
				CouponCustomerDetailInfoActivity.class);
		intent.putExtra(Coupon_Item_Num, couponNum);
		intent.putExtra(NeedJumpShop, needJumpShop);
		return intent;
	}

	private boolean needJumpShop() {
		return getIntent().getBooleanExtra(NeedJumpShop, false);
	}

	/**
	 * RemoveCouponCallback's earlier setResult(RESULT_OK) is replaced here; the id extra is
	 * attached only when deleted is set and the coupon is still present, and every other exit
	 * reports RESULT_CANCELED.
	 */
	@Override
	public void finish() {
		if (deleted && couponItemMeta != null) {
			Intent intent = new Intent();
			intent.putExtra(Coupon_Item_ID, couponItemMeta.getId());
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A serialization failure is swallowed, leaving no coupon in the bundle; onCreate then
		// falls back to the intent extra.
		try {
			if (couponItemMeta != null) {
				String strCouponItemMeta = JsonWriter
						.writeValue(couponItemMeta);
				outState.putString(Coupon_Item_Meta, strCouponItemMeta);
			}
		} catch (Exception e) {
		}
		outState.putString(ShopOwnerId, shopOwnerId);
		outState.putString(ShopOwnerName, shopOwnerName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_customer_detail_info);

		super.initSlidingMenu(false);

		// Saved state is read first, so a coupon restored here wins over the intent extra because
		// of the null check below.
		if (savedInstanceState != null) {
			String strCouponItemMeta = savedInstanceState
					.getString(Coupon_Item_Meta);
			try {
				couponItemMeta = JsonParser.getValueEx(strCouponItemMeta,
						CouponItemMeta.class);
			} catch (Exception e) {
			}

			shopOwnerId = savedInstanceState.getString(ShopOwnerId);
			shopOwnerName = savedInstanceState.getString(ShopOwnerName);
		}

		Intent intent = getIntent();
		String strCoupon = intent.getStringExtra(Coupon_Item_Meta);
		String couponNum = intent.getStringExtra(Coupon_Item_Num);
		// A parse failure leaves couponItemMeta null, sending control to the fetch-by-number
		// branch or to the error exit.
		if (couponItemMeta == null && StringUtils.isNotBlank(strCoupon)) {
			try {
				couponItemMeta = JsonParser.getValueEx(strCoupon,
						CouponItemMeta.class);
			} catch (Exception e) {
			}
		}

		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();
		// Three outcomes: a coupon is already known and views fill at once; a number is present
		// and the coupon is fetched; neither, so the screen shows an error and closes.
		if (couponItemMeta == null) {
			if (StringUtils.isNotBlank(couponNum)) {
				new CouponAsyncTask(
						((ZhiyueApplication) getApplicationContext())
								.getZhiyueModel()).previewCoupon(couponNum,
						new CouponAsyncTask.CouponItemCallback() {
							@Override
							public void onBegin() {
								// The body stays hidden while loading so no view is wired before
								// couponItemMeta exists.
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.body).setVisibility(View.GONE);
							}

							@Override
							public void handle(Exception e,
									CouponItemMeta message) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								// Either an exception or an empty result closes the screen,
								// because initViewData dereferences couponItemMeta throughout.
								if (e != null || message == null) {
									notice(R.string.error_data_format);
									finish();
								} else {
									couponItemMeta = message;
									findViewById(R.id.body).setVisibility(
											View.VISIBLE);
									initActivityView();
								}
							}
						});
			} else {
				notice(R.string.error_data_format);
				finish();
			}
		} else {
			initActivityView();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases bitmaps held by image views inside the preview container once the activity is
		// gone.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_BIND_SINA:
		case REQUEST_CODE_BIND_QQ_WEIBO:
		case REQUEST_CODE_BIND_RENREN:
			// A fresh ShareInfo is built from the current coupon so the share can continue once
			// the account is bound.
			ShareAction.onActivityResult(requestCode, resultCode, data,
					getActivity(), getShareInfo(couponItemMeta),
					REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO,
					REQUEST_CODE_BIND_RENREN);
			break;
		case REQUEST_CODE_LOGIN_FOR_CHATTING:
			// the login screen reports a successful login with RESULT_CODE_LOGIN
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN)
				doChatting(shopOwnerId, shopOwnerName);
			break;
		default:
			break;
		}
	}

	private void initActivityView() {
		initViewData();
	}

	/**
	 * Shop data follows a fixed priority: a cached shop record for the coupon's item id, then the
	 * shop embedded in the coupon, then a network lookup by item id.
	 */
	private void initViewData() {
		final String shopItemId = couponItemMeta.getItemId();
		OrderItemMeta orderMeta = null;
		// A blank item id skips the cache, so orderMeta stays null and the embedded shop or the
		// lookup is used.
		if (StringUtils.isNotBlank(shopItemId)) {
			orderMeta = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getOrderManagers()
					.getCouponClipManager().getShopInfo(shopItemId);

		}

		if (orderMeta != null) {
			initShopInfo(orderMeta.getTitle(), orderMeta.getOwnerTel(),
					shopItemId, orderMeta.canMessage(),
					orderMeta.getOwnerUserId(), orderMeta.getOwnerUserName());
			initShopJump(orderMeta);
		} else {
			if (couponItemMeta.getShop() != null) {
				initShopInfo(couponItemMeta.getShop().getName(),
						couponItemMeta.getShop().getTel(), shopItemId,
						couponItemMeta.getShop().canMessage(),
						couponItemMeta.getShop().getOwnerId(),
						couponItemMeta.getShop().getOwnerName());
				// This path opens the shop preview from name and item id only, because no full
				// OrderItemMeta is available here.
				if (needJumpShop()) {
					findViewById(R.id.lay_shop).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = OrderPreviewActivityFactory
											.buildIntent(getActivity(),
													couponItemMeta.getShop()
															.getName(),
													shopItemId);
									startActivity(intent);
									StatisticalUtil
											.articleViewCommit(ViewArticleCommiter
													.buildEntityJump(
															couponItemMeta
																	.getId(),
															shopItemId,
															0,
															ViewArticleCommiter.CatType.SHOP));
								}
							});
				}

			} else {
				// If the lookup yields no shop, the shop row keeps its layout defaults and gets no
				// click handler.
				new OrderAsyncTask(
						((ZhiyueApplication) getApplicationContext())
								.getZhiyueModel()).getOrderInfo(shopItemId,
						false, new OrderAsyncTask.OrderItemCallback() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e,
									OrderItemMeta message) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								// Only the result is checked, so the exception is ignored and a
								// null result simply leaves the row unfilled.
								if (message != null) {
									initShopInfo(message.getTitle(),
											message.getOwnerTel(),
											message.getItemId(),
											message.canMessage(),
											message.getOwnerUserId(),
											message.getOwnerUserName());
									initShopJump(message);
								}

							}
						});
			}
		}

		// preview view
		CouponPreviewItemView couponPreviewItemView = new CouponPreviewItemView(
				this);
		CouponUseStatusItemView couponUseStatusItemView = new CouponUseStatusItemView(
				this);
		// The preview and status views are built without waiting for the async shop lookup, so
		// they appear while it is still running.
		couponPreviewItemView.initView(couponItemMeta.getTitle(),
				couponItemMeta.getDesc(), couponItemMeta.getFrom(),
				couponItemMeta.getTo(), couponItemMeta.getImages(), null);

		couponUseStatusItemView.initView(couponItemMeta.getStatus(),
				couponItemMeta.getNum());

		// Deletion is wired only for status 0; for any other status the delete button is hidden.
		if (couponItemMeta.getStatus() == 0) {
			findViewById(R.id.btn_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Deletion runs only after the user confirms in the dialog titled with
							// the coupon's title.
							CuttDialog.createDeleteDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.ask_coupon_delete),
									couponItemMeta.getTitle(),
									new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View v) {
											doDelete();
										}
									});
						}
					});
		} else {
			findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

		// Sharing is enabled for every loaded coupon, whichever status it has.
		findViewById(R.id.img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.img_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onShare(couponItemMeta);
					}
				});
	}

	/**
	 * Wires the shop row only when the caller asked for shop jumps and a shop record exists;
	 * otherwise the row keeps its current handler, if any.
	 */
	private void initShopJump(final OrderItemMeta meta) {
		if (needJumpShop()) {
			View lay = findViewById(R.id.lay_shop);
			if (meta != null) {
				lay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Launches with the full shop record and logs the jump with the coupon id,
						// the shop item id and the SHOP category.
						OrderPreviewActivityFactory.start(getActivity(), meta);
						StatisticalUtil
								.articleViewCommit(ViewArticleCommiter
										.buildEntityJump(
												couponItemMeta.getId(),
												meta.getItemId(),
												0,
												ViewArticleCommiter.CatType.SHOP));
					}
				});
			}
		}
	}

	/**
	 * Besides filling the name and phone, records the owner for a later chat. The chat button is
	 * configured only in the branch where a phone number exists, so with a blank phone its
	 * visibility stays as the layout set it.
	 */
	private void initShopInfo(final String shopName, final String shopTel,
			final String shopItemId, boolean canMessage,
			final String ownerId, final String ownerName) {
		shopOwnerId = ownerId;
		shopOwnerName = ownerName;
		((TextView) findViewById(R.id.text_shop_name)).setText(shopName);

		// A blank phone hides the call button but keeps its space (INVISIBLE), and shows the
		// no_any text in place of the number.
		if (StringUtils.isBlank(shopTel)) {
			((ImageButton) findViewById(R.id.btn_call))
					.setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.text_shop_phone))
					.setText(R.string.no_any);
		} else {
			((TextView) findViewById(R.id.text_shop_phone)).setText(shopTel);
			((ImageButton) findViewById(R.id.btn_call))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Calls go through a confirm dialog that shows the number inside the
							// called_action_content format.
							CuttDialog
									.createConfirmDialog(
											getActivity(),
											getLayoutInflater(),
											getString(R.string.called_action_title),
											String.format(
													getString(R.string.called_action_content),
													shopTel),
											getString(R.string.called_action),
											true,
											new CuttDialog.ConfirmCallback() {
												@Override
												public void onClick(View v) {
													// Dials with the tel: scheme, for example "tel:"
													// plus "555123" becomes "tel:555123", and then
													// reports the click for this shop; the report's
													// callback ignores its result.
													ViewUtils
															.callTelephone(
																	getActivity(),
																	"tel:"
																			+ shopTel);
													new UserClickCommiter(
															(ZhiyueApplication) getApplication())
															.commitShopTel(
																	shopTel,
																	shopItemId,
																	new UserClickCommiter.UserClickCommiterCallback() {

																		@Override
																		public void handle(
																				Exception e,
																				ActionMessage message) {
																		}
																	});
												}
											});
						}
					});

			// Chat needs both the shop's canMessage flag and a non-blank owner id; otherwise the
			// chat button is removed from the layout.
			if (canMessage && StringUtils.isNotBlank(ownerId)) {
				findViewById(R.id.btn_chatting).setVisibility(View.VISIBLE);
				((ImageButton) findViewById(R.id.btn_chatting))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								User user = ((ZhiyueApplication) getApplication())
										.getZhiyueModel().getUser();
								// A missing or anonymous user is sent to login with
								// REQUEST_CODE_LOGIN_FOR_CHATTING, and onActivityResult resumes
								// the chat once login succeeds.
								if (user != null && !user.isAnonymous()) {
									doChatting(ownerId, ownerName);
								} else {
									CuttDialog
											.createConfirmDialog(
													getActivity(),
													getLayoutInflater(),
													getString(R.string.ask_login),
													getString(R.string.action_ask_login),
													getString(R.string.btn_login),
													true,
													new CuttDialog.ConfirmCallback() {

														@Override
														public void onClick(
																View v) {
															VipLoginActivity
																	.startForResult(
																			getActivity(),
																			REQUEST_CODE_LOGIN_FOR_CHATTING);
														}
													});
								}
							}
						});
			} else {
				findViewById(R.id.btn_chatting).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks run in order: the signed-in user equal to the owner gets a notice, a blank owner id
	 * or name does nothing, and only then does the private chat open. For example, user id "42"
	 * and owner id "42" produce the error_dont_send_to_self notice.
	 */
	private void doChatting(String ownerId, String ownerNickName) {
		ZhiyueApplication application = ((ZhiyueApplication) getApplication());
		String userId = application.getZhiyueModel().getUserId();
		if (StringUtils.equals(userId, ownerId)) {
			notice(R.string.error_dont_send_to_self);
		} else if (StringUtils.isBlank(ownerId)
				|| StringUtils.isBlank(ownerNickName)) {
		} else {
			ChattingActivityFactory.startPrivateChatting(
					CouponCustomerDetailInfoActivity.this, ownerNickName,
					ownerId);
		}
	}

	/**
	 * The shop name comes from the embedded shop, else the cached record for the item id, else
	 * stays an empty string; the coupon URL is used both in the share text and in the share
	 * target.
	 */
	private ShareInfo getShareInfo(CouponItemMeta couponItemMeta) {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		String shopName = "";
		if (couponItemMeta.getShop() != null) {
			shopName = couponItemMeta.getShop().getName();
		} else {
			OrderItemMeta meta = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getOrderManagers()
					.getCouponClipManager()
					.getShopInfo(couponItemMeta.getItemId());
			if (meta != null) {
				shopName = meta.getTitle();
			}
		}

		String shareText = ShareInfo.buildCouponShareText(getActivity(),
				couponItemMeta.getTitle(), shopName, couponItemMeta.getUrl(),
				app.getBaseAppParams().appChName());
		// The coupon's images, description and id travel with the share along with the app's
		// display name.
		ShareInfo shareInfo = new CouponShareInfo("", couponItemMeta.getTitle(),
				null, shareText, 0, couponItemMeta.getUrl(),
				couponItemMeta.getImages(), null, 3,
				couponItemMeta.getDesc(), couponItemMeta.getId(),
				app.getBaseAppParams().appChName());

		return shareInfo;
	}

	/**
	 * Opens the share UI; if a chosen weibo account is not bound, binding starts with the same
	 * request codes so onActivityResult can finish the share.
	 */
	private void onShare(CouponItemMeta couponItemMeta) {

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		new ShareAction(
				this,
				getShareInfo(couponItemMeta),
				application.createScopedImageFetcher(),
				application.getZhiyueModel(),
				application.getArticleContentTransform(),
				this.getLayoutInflater(),
				new ShareAction.WeiboNotBindOnShareCallback() {
					@Override
					public void onNotBind(ShareInfo item, String weiboApiName) {
						ShareAction.gotoBindSns(getActivity(), weiboApiName,
								REQUEST_CODE_BIND_SINA,
								REQUEST_CODE_BIND_QQ_WEIBO,
								REQUEST_CODE_BIND_RENREN);
					}
				});
	}

	/**
	 * Removal is keyed by the coupon's number and status, not by its id.
	 */
	private void doDelete() {
		new CouponAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel()).removeCouponForCustomer(
				couponItemMeta.getNum(), couponItemMeta.getStatus(),
				new RemoveCouponCallback());
	}

	/**
	 * The retry dialog calls doDelete again, so each failure can lead to another attempt with no
	 * limit.
	 */
	void onDeleteFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), false,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						doDelete();
					}
				});
	}

	/**
	 * Disables the delete button for the whole request so a second tap cannot start a parallel
	 * removal, and re-enables it on either outcome.
	 */
	class RemoveCouponCallback implements CouponAsyncTask.CouponItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete).setClickable(false);
		}

		@Override
		public void handle(Exception e, CouponItemMeta message) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_delete).setClickable(true);

			// A failure shows the exception notice and then offers a retry; the screen stays open.
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				onDeleteFail();
			} else {
				notice(R.string.action_success);
				setResult(RESULT_OK);
				// deleted must be set before finish, because finish reads it to attach the coupon
				// id.
				deleted = true;
				finish();
			}
		}

	}
}
