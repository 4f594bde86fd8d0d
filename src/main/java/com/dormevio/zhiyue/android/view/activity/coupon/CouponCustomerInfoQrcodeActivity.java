/*
 * Shows one coupon a customer holds (its title, shop details, use status and a QR code) and offers
 * delete, share, call-shop and chat-with-owner actions. The coupon arrives serialized in the
 * launching intent or in saved state, and onCreate restores it. initViewData then fills the shop
 * block from the cached shop, the coupon's embedded shop or an async fetch, while loadCouponItem
 * refreshes the coupon and draws the QR code. The deleted flag, set by a successful delete or by
 * the detail screen returning RESULT_OK, decides in finish whether the caller receives RESULT_OK
 * with the coupon id or RESULT_CANCELED. shopOwnerId and shopOwnerName survive recreation so a
 * chat can resume once login returns.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShopInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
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

public class CouponCustomerInfoQrcodeActivity extends FrameActivity {
	/**
	 * Keys shared by the launching intent, the saved-state bundle and the result intent;
	 * Coupon_Item_Meta is used both as an intent extra and as a bundle key.
	 */
	static final String Coupon_Item_Meta = "couponItemMeta";
	static final String Coupon_Item_ID = "couponItemId";
	static final String NeedJumpShop = "NeedJumpShop";
	/**
	 * Request codes routed in onActivityResult; the three bind codes are also handed to
	 * ShareAction so it can start binding and later recognise its own results.
	 */
	static final int REQUEST_DETAIL = 1;
	static final int REQUEST_CODE_BIND_SINA = 2;
	static final int REQUEST_CODE_BIND_QQ_WEIBO = 3;
	static final int REQUEST_CODE_BIND_RENREN = 4;
	static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 5;
	static final String ShopOwnerId = "ShopOwnerId";
	static final String ShopOwnerName = "ShopOwnerName";
	/**
	 * Read only in finish: true there, with a coupon present, makes the result RESULT_OK carrying
	 * the coupon id.
	 */
	boolean deleted = false;

	CouponItemMeta couponItemMeta;

	/**
	 * Overwritten by initShopInfo, saved in onSaveInstanceState and read when a login started for
	 * chatting returns, so the chat target outlives the login screen.
	 */
	String shopOwnerId = "";
	String shopOwnerName = "";

	DisplayMetrics displayMetrics;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Callback for removeCouponForCustomer; onBegin disables the delete button so a second tap
	 * cannot start another removal while one is running.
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
			// On failure the button is enabled again and onDeleteFail offers a retry; on success
			// the RESULT_OK set here is replaced inside finish by one that also carries the coupon
			// id.
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				onDeleteFail();
			} else {
				notice(R.string.action_success);
				setResult(RESULT_OK);
				deleted = true;
				finish();
			}
		}
	}

	/**
	 * If serialization throws, an error notice is shown and nothing is launched, so the caller
	 * gets no result for requestCode.
	 */
	public static void start(Activity activity, CouponItemMeta item, boolean needJumpShop, int requestCode) {
		Intent intent = new Intent(activity, CouponCustomerInfoQrcodeActivity.class);
		String data;
		try {
			data = JsonWriter.writeValue(item);
			intent.putExtra(Coupon_Item_Meta, data);
			intent.putExtra(NeedJumpShop, needJumpShop);
		} catch (Exception e) {
			Notice.notice(activity, R.string.error_data_format);
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	private boolean needJumpShop() {
		return getIntent().getBooleanExtra(NeedJumpShop, false);
	}

	/**
	 * With deleted true but no coupon (for example when onCreate could not restore one) the result
	 * still falls back to RESULT_CANCELED.
	 */
	@Override
	public void finish() {
		if (deleted && couponItemMeta != null) {
			Intent data = new Intent();
			data.putExtra(Coupon_Item_ID, couponItemMeta.getId());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	/**
	 * A serialization failure is swallowed; the coupon is then missing from the bundle and
	 * onCreate falls back to the intent extra on recreation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (couponItemMeta != null) {
				String data;
				data = JsonWriter.writeValue(couponItemMeta);
				outState.putString(Coupon_Item_Meta, data);
			}
		} catch (Exception e) {
		}
		outState.putString(ShopOwnerId, shopOwnerId);
		outState.putString(ShopOwnerName, shopOwnerName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_customer_info_qrcode);
		super.initSlidingMenu(false);

		// Saved state wins over the intent: the intent extra below is parsed only when the bundle
		// gave no coupon.
		if (savedInstanceState != null) {
			String couponItemData = savedInstanceState.getString(Coupon_Item_Meta);
			try {
				couponItemMeta = JsonParser.getValueEx(couponItemData, CouponItemMeta.class);
			} catch (Exception e) {
			}
			shopOwnerId = savedInstanceState.getString(ShopOwnerId);
			shopOwnerName = savedInstanceState.getString(ShopOwnerName);
		}

		String couponItemData = getIntent().getStringExtra(Coupon_Item_Meta);
		if (couponItemMeta == null && StringUtils.isNotBlank(couponItemData)) {
			try {
				couponItemMeta = JsonParser.getValueEx(couponItemData, CouponItemMeta.class);
			} catch (Exception e) {
			}
		}

		// Without a coupon the screen closes at once and no view setup runs, so imageFetcher and
		// displayMetrics stay null.
		if (couponItemMeta == null) {
			Notice.notice(this, R.string.error_data_format);
			finish();
		} else {
			imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
			displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();
			initActivityView();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown and hands the counpon_preview view to
		// ImageWorker.recycleImageViewChilds.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the detail screen is treated as the coupon having been deleted there,
		// so this screen closes with the same result a local delete gives.
		if (requestCode == REQUEST_DETAIL) {
			if (resultCode == RESULT_OK) {
				deleted = true;
				finish();
			}
		} else if (requestCode == REQUEST_CODE_BIND_SINA || requestCode == REQUEST_CODE_BIND_QQ_WEIBO || requestCode == REQUEST_CODE_BIND_RENREN) {
			ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(), getShareInfo(couponItemMeta), REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO,
					REQUEST_CODE_BIND_RENREN);
		} else if (requestCode == REQUEST_CODE_LOGIN_FOR_CHATTING && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
			doChatting(shopOwnerId, shopOwnerName);
		}
	}

	/**
	 * Views are filled from the passed-in coupon first; loadCouponItem then replaces
	 * couponItemMeta, and click handlers that read the field at click time see the refreshed copy.
	 */
	private void initActivityView() {
		initViewData();
		loadCouponItem();
	}

	private void loadCouponItem() {
		new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).previewCoupon(couponItemMeta.getNum(), new CouponAsyncTask.CouponItemCallback() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, CouponItemMeta message) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// The exception is ignored; only a non-null message whose getResult() is 0
				// replaces the coupon, anything else shows load_fail and keeps the old copy.
				if (message != null && message.getResult() == 0) {
					couponItemMeta = message;
					Bitmap qrcodeMap = null;
					try {
						if (StringUtils.isNotBlank(couponItemMeta.getQr())) {
							// 150 density-independent pixels converted to pixels, e.g. density 2.0
							// gives a 300 by 300 bitmap.
							final int qrcode2dCodeSize = (int) (150 * ((ZhiyueApplication) getApplication()).getSystemManager().getDisplayMetrics().density);
							qrcodeMap = ImageUtils.create2DCode("coupon://" + couponItemMeta.getQr(), qrcode2dCodeSize, qrcode2dCodeSize);
						}
					} catch (Exception e1) {
					} finally {
						// Runs on every path: a blank qr value or any exception from create2DCode
						// leaves qrcodeMap null and hides the whole QR layout.
						if (qrcodeMap == null) {
							findViewById(R.id.lay_qrcode).setVisibility(View.GONE);
						} else {
							findViewById(R.id.lay_qrcode).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.qrcode)).setImageBitmap(qrcodeMap);
						}
					}
				} else {
					notice(R.string.load_fail);
				}
			}

		});
	}

	/**
	 * Shop details come from the first available source: the cached shop for the coupon's item id,
	 * then the coupon's embedded shop, then an OrderAsyncTask fetch.
	 */
	private void initViewData() {
		final String shopItemId = couponItemMeta.getItemId();
		OrderItemMeta shop = null;
		if (StringUtils.isNotBlank(shopItemId)) {
			shop = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getCouponClipManager().getShopInfo(shopItemId);
		}
		if (shop != null) {
			initShopInfo(shop.getTitle(), shop.getOwnerTel(), shopItemId, shop.canMessage(), shop.getOwnerUserId(), shop.getOwnerUserName());
			initShopJump(shop);
		} else {
			// In this branch lay_shop only gets a click handler when needJumpShop is set; its
			// visibility is left as the layout defines it.
			if (couponItemMeta.getShop() != null) {
				initShopInfo(couponItemMeta.getShop().getName(), couponItemMeta.getShop().getTel(), shopItemId, couponItemMeta.getShop().canMessage(),
						couponItemMeta.getShop().getOwnerId(), couponItemMeta.getShop().getOwnerName());
				if (needJumpShop()) {
					findViewById(R.id.lay_shop).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = OrderPreviewActivityFactory.buildIntent(getActivity(), couponItemMeta.getShop().getName(), shopItemId);
							startActivity(intent);
							StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(couponItemMeta.getId(), shopItemId, 0, ViewArticleCommiter.CatType.SHOP));
						}
					});
				}
			} else {
				// Errors are ignored here; when a shop does come back, it is also stored on the
				// coupon so getShareInfo can later take its name from getShop.
				new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).getOrderInfo(shopItemId, false, new OrderAsyncTask.OrderItemCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderItemMeta message) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (message != null) {
							initShopInfo(message.getTitle(), message.getOwnerTel(), message.getItemId(), message.canMessage(), message.getOwnerUserId(), message.getOwnerUserName());
							couponItemMeta.setShop(new ShopInfoMeta(message.getItemId(), message.getTitle(), message.getOwnerTel(), message.getOwnerUserId(), message.getOwnerUser(), message
									.getParams()));
							initShopJump(message);
						}
					}

				});
			}
		}
		((TextView) findViewById(R.id.text_coupon_name)).setText(couponItemMeta.getTitle());
		// The detail screen is started with REQUEST_DETAIL, so its RESULT_OK closes this screen as
		// deleted.
		findViewById(R.id.lay_coupon_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponCustomerDetailInfoActivity.start(getActivity(), couponItemMeta, needJumpShop(), REQUEST_DETAIL);
			}
		});
		// The status view is built and initialised from the coupon's status and number but not
		// kept in a field.
		CouponUseStatusItemView couponUseStatusItemView = new CouponUseStatusItemView(this);
		couponUseStatusItemView.initView(couponItemMeta.getStatus(), couponItemMeta.getNum());
		// Deletion is offered only for status 0; for any other status the delete button is hidden.
		if (couponItemMeta.getStatus() == 0) {
			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_coupon_delete), couponItemMeta.getTitle(), new CuttDialog.ConfirmCallback() {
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
		findViewById(R.id.img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare(couponItemMeta);
			}
		});
	}

	/**
	 * Shop name resolution: embedded shop name, else the cached shop's title, else an empty
	 * string.
	 */
	private ShareInfo getShareInfo(CouponItemMeta item) {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		String shopName = "";
		if (item.getShop() != null) {
			shopName = item.getShop().getName();
		} else {
			OrderItemMeta orderItem = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getCouponClipManager().getShopInfo(item.getItemId());
			if (orderItem != null) {
				shopName = orderItem.getTitle();
			}
		}
		String description = ShareInfo.buildCouponShareText(getActivity(), item.getTitle(), shopName, item.getUrl(), app.getBaseAppParams().appChName());
		ShareInfo info = new CouponShareInfo("", item.getTitle(), null, description, 0, item.getUrl(), item.getImages(), null, 3, item.getDesc(), item.getId(), app.getBaseAppParams()
				.appChName());
		return info;
	}

	/**
	 * Constructing ShareAction runs the share; a vendor with no bound account is sent to binding,
	 * whose result returns through onActivityResult with one of the three bind codes.
	 */
	private void onShare(CouponItemMeta item) {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		new ShareAction(this, getShareInfo(item), app.createScopedImageFetcher(), app.getZhiyueModel(), app.getArticleContentTransform(), getLayoutInflater(),
				new ShareAction.WeiboNotBindOnShareCallback() {
					@Override
					public void onNotBind(ShareInfo shareInfo, String venderId) {
						ShareAction.gotoBindSns(getActivity(), venderId, REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
					}
				});
	}

	/**
	 * Does nothing unless the intent asked for shop jumping and a shop is given; only then is
	 * lay_shop made visible and clickable.
	 */
	private void initShopJump(final OrderItemMeta meta) {
		if (needJumpShop()) {
			View lay = findViewById(R.id.lay_shop);
			if (meta != null) {
				lay.setVisibility(View.VISIBLE);
				lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderPreviewActivityFactory.start(getActivity(), meta);
						StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(couponItemMeta.getId(), meta.getItemId(), 0, ViewArticleCommiter.CatType.SHOP));
					}
				});
			}
		}
	}

	/**
	 * Records the owner first so a chat begun before login can be resumed from onActivityResult.
	 */
	private void initShopInfo(final String shopName, final String shopTel, final String shopItemId, boolean canMessage, final String ownerId, final String ownerName) {
		shopOwnerId = ownerId;
		shopOwnerName = ownerName;
		((TextView) findViewById(R.id.text_shop_name)).setText(shopName);
		// A blank phone hides the call button but keeps its space (INVISIBLE) and shows the no_any
		// text in place of a number.
		if (StringUtils.isBlank(shopTel)) {
			((ImageButton) findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.text_shop_phone)).setText(R.string.no_any);
		} else {
			((TextView) findViewById(R.id.text_shop_phone)).setText(shopTel);
			((ImageButton) findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dialing happens only after the user confirms, and the click is then reported
					// via commitShopTel with its result ignored.
					CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.called_action_title), String.format(getString(R.string.called_action_content), shopTel),
							getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									ViewUtils.callTelephone(getActivity(), "tel:" + shopTel);
									new UserClickCommiter((ZhiyueApplication) getApplication()).commitShopTel(shopTel, shopItemId, new UserClickCommiter.UserClickCommiterCallback() {

										@Override
										public void handle(Exception ex, ActionMessage result) {
										}
									});
								}

							});
				}
			});
			// Chat requires both the canMessage flag and a non-blank owner id; otherwise the chat
			// button is removed from the layout.
			if (canMessage && StringUtils.isNotBlank(ownerId)) {
				findViewById(R.id.btn_chatting).setVisibility(View.VISIBLE);
				((ImageButton) findViewById(R.id.btn_chatting)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
						// A missing or anonymous user is asked to log in first; login starts with
						// REQUEST_CODE_LOGIN_FOR_CHATTING so the chat opens after it returns.
						if (user == null || user.isAnonymous()) {
							CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login), getString(R.string.action_ask_login),
									getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View v) {
											VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_CHATTING);
										}

									});
						} else {
							doChatting(ownerId, ownerName);
						}
					}
				});
			} else {
				findViewById(R.id.btn_chatting).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks run in order: chatting with oneself shows error_dont_send_to_self, then a blank owner
	 * id or name silently returns without opening a chat.
	 */
	private void doChatting(String ownerId, String ownerNickName) {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		String userId = app.getZhiyueModel().getUserId();
		if (StringUtils.equals(userId, ownerId)) {
			notice(R.string.error_dont_send_to_self);
			return;
		}
		if (StringUtils.isBlank(ownerId) || StringUtils.isBlank(ownerNickName)) {
			return;
		}
		ChattingActivityFactory.startPrivateChatting(this, ownerNickName, ownerId);
	}

	/**
	 * Passes the coupon's number and status to the removal call; progress, result and retry are
	 * handled by RemoveCouponCallback.
	 */
	private void doDelete() {
		new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).removeCouponForCustomer(couponItemMeta.getNum(), couponItemMeta.getStatus(), new RemoveCouponCallback());
	}

	/**
	 * Each confirmed retry calls doDelete again, so repeated failures keep reopening this dialog.
	 */
	void onDeleteFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail), getString(R.string.action_fail_retry), getString(R.string.action_retry), false,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						doDelete();
					}

				});
	}

}
