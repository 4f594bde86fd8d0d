/*
 * Shows the management page for one shop, identified by the item id in the launch intent. The
 * shop's meta is taken from the in-memory order list manager when present; otherwise the
 * controller shows an empty view and loadMeta fetches the meta from the server. setData then binds
 * OrderPreviewViewController and the coupon/member panel, and wires each management entry: edit,
 * delete, coupons, members, account, products and dispatching. Account and product settings reload
 * the meta when they return, while most other successful results are passed back to the caller and
 * close the page. Deletion asks the server first and branches on the result code it returns.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberManagePortalActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountSettingActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.tauth.Tencent;

public class OrderListPreviewActivity extends FrameActivity {

	/**
	 * Passed to OrderDetailEditActivity; its RESULT_OK falls into the generic branch of
	 * onActivityResult, which closes this page with RESULT_OK.
	 */
	static final int REQUEST_UPDATE = 1;
	public static final String ITEM_ID = "ITEM_ID";
	OrderPreviewViewController controller;
	OrderPreviewCouponMemberView couponMemberView;
	
	/**
	 * Request codes for the member portal, account settings and product management screens started
	 * from setData.
	 */
	protected static final int REQUEST_CODE_MEMBER = 8;
	protected static final int REQUEST_CODE_ACCOUNT = 9;
	protected static final int REQUEST_CODE_SHOP_PRODUCT = 10;
	
	/**
	 * Key, stored per user id in UserSettings, that records whether the dispatching entry's
	 * new-function badge has already been dismissed.
	 */
	private static final String FUNCTION_DISPATCHING = "function_dispatching";
	
	private UserSettings userSettings;
	private ZhiyueModel zhiyueModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		
		userSettings = ((ZhiyueApplication) getActivity().getApplication()).getUserSettings();
		zhiyueModel = ((ZhiyueApplication) getActivity().getApplication()).getZhiyueModel();

		super.initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, false, true, false, false, false, false, 0);

		couponMemberView = new OrderPreviewCouponMemberView(getActivity(), findViewById(R.id.lay_order_coupon));
		// The intent's item id is looked up in the local list manager first; a miss means the data
		// must come from the network.
		OrderItemMeta meta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderDefinedListManager().findOrderItem(OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		if (meta == null) {
			controller.initEmptyView();
			loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		} else {
			setData(controller, meta);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// QQ / QZone share results
		if (requestCode == 10103 || requestCode == 10104){
			if (resultCode == RESULT_CANCELED)
				notice(getString(R.string.text_share_break_off));
			else
				Tencent.onActivityResultData(requestCode, resultCode, data,null);
		}
		// 店铺账户设置
		else if(requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_OK) {
			// Reloads only when the account screen returned an intent, so flags such as canPay and
			// canCash shown here match the server.
			if (data != null)
				loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));

		// 店铺商品类别管理
		} else if (requestCode == REQUEST_CODE_SHOP_PRODUCT && resultCode == RESULT_OK) {
			if (data != null) {
				loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
			}

		} else {
			// Covers REQUEST_UPDATE, REQUEST_CODE_MEMBER and any other request code. On success
			// the page closes with RESULT_OK, so the activity that started it can refresh.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the controller release its views and images once the activity is torn down.
		controller.recycleView();
	}

	/**
	 * Fetches the shop meta for itemId and, on success, runs setData again, which rebinds every
	 * view and replaces all click listeners with ones bound to the new meta.
	 */
	private void loadMeta(final OrderPreviewViewController controller, String itemId) {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getOrderInfo(itemId, true, new OrderAsyncTask.OrderItemCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception error, OrderItemMeta meta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// A null meta without an exception is also treated as a failure, and
				// noticeException then receives a null error.
				if (error != null || meta == null) {
					Notice.noticeException(getActivity(), error);
				} else {
					setData(controller, meta);
				}
			}
		});
	}

	/**
	 * Asks the server to remove the shop. The delete button stays hidden while the request runs,
	 * so it cannot be tapped twice, and handle restores it.
	 */
	private void deleteItem(final OrderItemMeta meta, String withdrawAmount) {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeOrderInfo(meta.getItemId(), withdrawAmount, new GenericAsyncTask.Callback<OrderRemoveMeta>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_delete).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception e, OrderRemoveMeta result, int reason) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else {
					// The server's result string is parsed as an integer. 0 means the shop was
					// removed, so the page closes with RESULT_OK. 1 opens OrderDeleteActivity with
					// the account, name, amount and bank returned by the server. Any other value
					// shows the server's message in an alert whose confirm callback does nothing.
					switch (Integer.valueOf(result.getResult())) {
					case 0:
						notice(R.string.action_success);
						setResult(RESULT_OK);
						finish();
						break;
					case 1:
						OrderDeleteActivity.start(getActivity(), meta.getItemId(), meta.getTitle(), result.getAccountNo(), result.getName(), result.getAmount(), result.getBankName());
						break;
					default:
						CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), result.getMessage(), null, getString(R.string.msg_ok), false, true, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View view) {
							}
						});
						break;
					}
				}
			}
		});
	}

	/**
	 * Binds one shop's meta to the page. It reads the meta's params for the keys "coupon",
	 * "memberIntro", "member_enabled", "coupon_disabled" and "member", and every listener it sets
	 * closes over this meta.
	 */
	private void setData(final OrderPreviewViewController controller, final OrderItemMeta meta) {
		OrderShopInfo orderShopInfo = new OrderShopInfo(meta);
		controller.initView(orderShopInfo);
		
		couponMemberView.setData(
				meta.getItemId(), 
				meta.getParams().get("coupon"),
				meta.getParams().get("memberIntro"),
				false,
				meta.getOwnerUserId(),
				meta.getParams().get("member_enabled"),
				REQUEST_CODE_MEMBER);

		// don't show confirm
		findViewById(R.id.lay_btn_confirm).setVisibility(View.GONE);

		findViewById(R.id.lay_manage_shop).setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.btn_delete)).setVisibility(View.VISIBLE);

		findViewById(R.id.lay_modify_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(ITEM_ID, meta.getItemId());
				OrderDetailEditActivity.start(getActivity(), meta.getItemId(), REQUEST_UPDATE);
			}
		});

		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), 
						getString(R.string.ask_order_delete), 
						meta.getTitle(), 
						new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View view) {
								// Deletion started from this dialog always sends a withdraw amount
								// of "0".
								deleteItem(meta, String.valueOf(0));
							}
				});
			}
		});

		// With "coupon_disabled" set to "1", the coupon row shows its disabled text and is made
		// non-clickable; any other value, including a missing key, enables the row.
		if (StringUtils.equals(meta.getParams().get("coupon_disabled"),"1")) {
			findViewById(R.id.lay_coupon_manage).setClickable(false);
			findViewById(R.id.text_coupon_manage).setVisibility(View.GONE);
			findViewById(R.id.text_coupon_manage_disabled).setVisibility(View.VISIBLE);			
		}
		else {
			findViewById(R.id.text_coupon_manage).setVisibility(View.VISIBLE);
			findViewById(R.id.text_coupon_manage_disabled).setVisibility(View.GONE);
			findViewById(R.id.lay_coupon_manage).setClickable(true);
			findViewById(R.id.lay_coupon_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShopCouponListActivity.start(getActivity(), meta.getItemId(), 0, true);
				}
			});			
		}
		
		// The member entry is shown only when "member_enabled" is exactly "1"; otherwise it is
		// hidden.
		if (StringUtils.equals(meta.getParams().get("member_enabled"),"1")) {
			findViewById(R.id.lay_member_manage).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_member_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The "member" flag is read at click time. The intro text is passed only when
					// membership is on, and is an empty string otherwise.
					boolean enable = false;
					String text="";
					if (meta.getParams()!=null) {
						enable = StringUtils.equals(meta.getParams().get("member"), "1");
						if (enable)
							text = meta.getParams().get("memberIntro");
					}
					MemberManagePortalActivity.start(getActivity(), meta.getItemId(), enable, text);
				}
			});
		}
		else {
			findViewById(R.id.lay_member_manage).setVisibility(View.GONE);
		}
	
		// The account entry depends on the app-wide pay switch, not on the shop's own canPay or
		// canCash flags.
		if(((ZhiyueApplication) getApplication()).getAppParams().isPayEnabled()) {
			findViewById(R.id.lay_account_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShopAccountSettingActivity.start(getActivity(), meta.getItemId(), meta.canPay(), meta.canCash(), REQUEST_CODE_ACCOUNT);
				}
			});
			findViewById(R.id.lay_account_manage).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lay_account_manage).setVisibility(View.GONE);
		}
		
		
		
		
		findViewById(R.id.lay_product_manage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShopProductListActivity.start(getActivity(), meta.getItemId(), meta.getOwnerAvatar(), meta.getOwnerUserName(), "0", "0", meta.canPay(), meta.canCash(), REQUEST_CODE_SHOP_PRODUCT);
			}
		});
		
		// If the badge was already dismissed for this user, the entry opens dispatching settings
		// directly. Otherwise the badge is shown, and the first tap hides it, stores the flag and
		// then opens the settings. The flag is not re-read until setData runs again.
		if(userSettings.getFunctionNotice(zhiyueModel.getUserId(),FUNCTION_DISPATCHING)){
			//不显示提示
			findViewById(R.id.iv_function_notice).setVisibility(View.GONE);
			findViewById(R.id.lay_dispatch_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DispatchingSettingActivity.start(getActivity(), meta.getItemId());
				}
			});
		}else{
			findViewById(R.id.iv_function_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_dispatch_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					findViewById(R.id.iv_function_notice).setVisibility(View.GONE);
					userSettings.setFunctionNotice(zhiyueModel.getUserId(), FUNCTION_DISPATCHING, true);
					DispatchingSettingActivity.start(getActivity(), meta.getItemId());
				}
			});
		}
	}

}
