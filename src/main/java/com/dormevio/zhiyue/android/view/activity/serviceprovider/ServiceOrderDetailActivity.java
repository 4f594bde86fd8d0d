/*
 * Shows one service order and offers cancel, pay, call, message or scan actions, depending on the
 * order status and on which side is viewing it. initBody reads the "order_service_type_key" extra
 * and loads the order asynchronously: getInOrder for a received order, getOrder otherwise. The
 * result goes into orderDetailMeta, and setData fills the views and shows or hides them. While the
 * buyer's own order waits for service, startPoll refetches it every 3 seconds on a background
 * thread and posts each result to handler. The handler redraws, opens the review dialog and stops
 * polling once the status reaches WAIT_REVIEWS. Results from the payment, review and scan screens
 * close this screen with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.enumType.MallEnumType;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMetaRefund;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.QRScanSccuessDialog;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.google.zxing.WriterException;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;

public class ServiceOrderDetailActivity extends BaseServiceActivity implements View.OnClickListener {
	
	/**
	 * Result code the scan screen returns when the order was served; onActivityResult checks the
	 * scan request for this value, not for RESULT_OK.
	 */
	public static final int RESULT_CODE_SERVICE_ORDER_DETAIL_TO_QR = 301;
	/**
	 * Request codes for child screens, matched in onActivityResult; CODE_TO_EVALUTE is also handed
	 * to the review dialog opened by the handler.
	 */
	private static final int REQUEST_CODE_SERVICE_ORDER_DETAIL_TO_QR = 300;
	private static final int CODE_TO_PAYMENT = 100;
	private static final int CODE_TO_EVALUTE = 101;
	
	private RoundImageView rivPortrait;
	private TextView tvGoodsPersonName;
	private RoundImageView rivPortraitBig;
	private TextView tvGoodsDesc;
	private TextView tvGoodsPrice;
	private TextView tvOrderStatus;
	private TextView tvOrderStatusDesc;
	private TextView tvServiceWay;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvSpecial;
	private TextView tvCoupon;
	private TextView tvTotalMoney;
	private TextView tvRemaningMessage;
	private TextView tvOrderNum;
	private TextView tvCreateTime;
	private TextView tvPayTime;
	private TextView tvDealTime;
	private LinearLayout ivMessage;
	private LinearLayout ivTel;
	private Button btCancle;
	private Button btPay;
	
	
	
	/**
	 * Order data last loaded, set by the initBody callbacks and by the handler; setData returns at
	 * once while it is null.
	 */
	private OrderDetailDataMeta orderDetailMeta;

    private String orderId;
    /**
     * Viewer role from the intent: "order_service_type_my_order_receive" selects getInOrder,
     * direct dialing of the shipping phone and the scan button; "order_service_type_my_order_"
     * enables the payment notice, chat with the provider and polling.
     */
    private String type;
    
    /**
     * Single-thread scheduler created lazily by startPoll and shut down by the handler, finish and
     * onDestroy.
     */
    private ScheduledExecutorService executorService;
    private Runnable runnable;
    /**
     * Created on the main thread with the activity, so handleMessage runs where views may be
     * changed; it receives the poll results sent by startPoll's runnable.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Code 1 is the only one sent, by the poll task; a null result from a fetch is ignored
			// and polling continues.
			if (msg.what == 1) {
				OrderDetailMeta result = (OrderDetailMeta) msg.obj;
				if (result == null) return;
				
				OrderDetailDataMeta meta = result.getData(); 
				if (meta == null) return;
				
				// Any status other than WAIT_REVIEWS is ignored, so polling keeps running until
				// the service is confirmed or the screen closes.
				if (MallEnumType.OrderStatus.getOrderStatus(meta.getOrder_status_id()) == MallEnumType.OrderStatus.WAIT_REVIEWS) {
					orderDetailMeta = result.getData();
					setData();
					new QRScanSccuessDialog(ServiceOrderDetailActivity.this, result.getData(), CODE_TO_EVALUTE).show();
					// Stopped after the dialog so later fetches cannot redraw or reopen the
					// dialog; setData with WAIT_REVIEWS never reaches startPoll, so polling is not
					// restarted.
					executorService.shutdownNow();
				} 
			}
		}
    	
    };
    
	/**
	 * Opens the screen as the buyer's own order without expecting a result.
	 */
	public static void start(Activity activity, String orderId) {
		Intent intent = new Intent(activity, ServiceOrderDetailActivity.class);
		intent.putExtra("order_service_type_key", "order_service_type_my_order_");
		intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
	}

	/**
	 * The caller picks the role; it receives RESULT_OK after a cancel, payment, review or scan.
	 */
	public static void startForResult(Activity activity, String orderId, int requestCode, String type) {
		Intent intent = new Intent(activity, ServiceOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("order_service_type_key", type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_service_order_detail);
		// Read before initBody because both the fetch choice and setData branch on it.
		type = getIntent().getStringExtra("order_service_type_key");
		initHeader2Btn(R.string.order_detail_title, 0, 0);
		initBody();
	}
	
	/**
	 * Binds the views and registers this activity for the cancel, pay, message and phone clicks;
	 * the scan button is wired only in setData, when it is shown.
	 */
	private void findView(){
		tvOrderStatus = (TextView)findViewById(R.id.tv_lsod_pay_status);
		tvOrderStatusDesc = (TextView)findViewById(R.id.tv_lsod_status_desc);
		tvName = (TextView)findViewById(R.id.tv_service_order_detail_name);
		tvPhone = (TextView)findViewById(R.id.tv_service_order_detail_phone);
		tvAddress = (TextView)findViewById(R.id.tv_lsod_order_detail_location);
		rivPortrait = (RoundImageView)findViewById(R.id.riv_isi_portrait);
		tvGoodsPersonName = (TextView)findViewById(R.id.tv_isi_name);
		rivPortraitBig = (RoundImageView)findViewById(R.id.riv_isi_portrait_big);
		tvGoodsDesc = (TextView)findViewById(R.id.tv_isi_desc);
		tvGoodsPrice = (TextView)findViewById(R.id.tv_isi_money);
		
		tvServiceWay = (TextView)findViewById(R.id.tv_lsod_order_detail_service_way);
		tvSpecial = (TextView)findViewById(R.id.tv_lsod_order_detail_special_discount);
		tvCoupon = (TextView)findViewById(R.id.tv_lsod_order_detail_coupon);
		tvTotalMoney = (TextView)findViewById(R.id.tv_lsod_order_detail_pay_money);
		tvRemaningMessage = (TextView)findViewById(R.id.tv_lsod_message);
		tvOrderNum = (TextView)findViewById(R.id.tv_lsod_order_num);
		tvCreateTime = (TextView)findViewById(R.id.tv_lsod_order_create_time);
		tvPayTime = (TextView)findViewById(R.id.tv_lsod_order_pay_time);
		tvDealTime = (TextView)findViewById(R.id.tv_lsod_order_deal_time);
		
		ivMessage = (LinearLayout)findViewById(R.id.iv_lsod_message);
		ivTel = (LinearLayout)findViewById(R.id.tv_asd_tel);
		
		btCancle = (Button)findViewById(R.id.bt_lsod_cancle);
		btPay = (Button)findViewById(R.id.bt_lsod_order);
		
		//点击事件
		btCancle.setOnClickListener(this);
		btPay.setOnClickListener(this);
		ivMessage.setOnClickListener(this);
		ivTel.setOnClickListener(this);
	}

    public void onClick(View v) {
    	NBSEventTraceEngine.onClickEventEnter(v, this);
    	// Every branch runs between the click-tracing enter and exit calls.
    	switch (v.getId()) {
    	case R.id.tv_asd_tel:
    		// The first product's id is logged with the call; it stays "0" when the order has no
    		// products.
    		List<ProductMeta> list = orderDetailMeta.getProducts();
    		String id = "0";
    		if (list != null && list.size() > 0) {
    			id = list.get(0).getProduct_id();
    		}
    		
    		// A provider viewing a received order dials the buyer's mobile set by setData;
    		// otherwise call() may let the user choose between mobile and landline.
    		if ("order_service_type_my_order_receive".equals(type)) {//行家我的订单，直接拨打mobile
    			if (StringUtils.isNotBlank(mobile)) {
    				Uri mobileU = Uri.parse("tel:" + mobile);
    				Intent intent = new Intent(Intent.ACTION_CALL, mobileU);
    				startActivity(intent);
    				
    				// Records the dialed number together with the product id.
    				new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(mobile,id);
    			}
    		} else {
    			call(mobile, telephone, id);
    		}
    		break;
    	case R.id.iv_lsod_message:
    		User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
    		// With no user or an anonymous one, a login prompt is shown and the break skips the
    		// chat.
    		if (user == null || user.isAnonymous()) {
				CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(),
						getActivity().getString(R.string.ask_login),
						getActivity().getString(R.string.action_ask_login),
						getActivity().getString(R.string.btn_login), true,new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View view) {
								NBSEventTraceEngine.onClickEventEnter(view, this);
								VipLoginActivity.start(getActivity());
								NBSEventTraceEngine.onClickEventExit();
							}
						});
				break;
			}
			// The buyer chats with the provider; otherwise the customer is contacted only when
			// customer info carries an app customer id.
			if (StringUtils.equals(type, "order_service_type_my_order_")) {//我发布的订单，私信行家
				ChattingActivityFactory.startPrivateChatting(this, orderDetailMeta.getProvider_name(), orderDetailMeta.getApp_customer_id());
			} else {//行家我的服务，私信
				if (orderDetailMeta.getCustomer_info() != null && 
					StringUtils.isNotBlank(orderDetailMeta.getCustomer_info().getApp_customer_id())) {
					ChattingActivityFactory.startPrivateChatting(this, orderDetailMeta.getCustomer_info().getName(), orderDetailMeta.getCustomer_info().getApp_customer_id());
				}
			}
			break;
    		
    	case R.id.bt_lsod_service:
    		// Empty first arguments and the "key_from_order_detail" source; the outcome comes back
    		// under REQUEST_CODE_SERVICE_ORDER_DETAIL_TO_QR.
    		QrScanActivityFactory.startForResult(this, "", "", "key_from_order_detail", REQUEST_CODE_SERVICE_ORDER_DETAIL_TO_QR);//进行扫码
    		break;
    	case R.id.bt_lsod_cancle:
    		cancelOrder();
    		break;
    	case R.id.bt_lsod_order:
    		// The total is turned into a string by concatenation with an empty string.
    		ServicePaymentPatternActivity.startForResult(this, orderId, "" + orderDetailMeta.getTotal(), CODE_TO_PAYMENT);
    		break;
    	default:
    		break;
	}
    	NBSEventTraceEngine.onClickEventExit();
  }    
	/**
	 * Set by setData: mobile is the other party's phone, telephone the first product's landline;
	 * both feed call() and the receiver branch above.
	 */
	String mobile;
	String telephone;

	/**
	 * With both numbers non-empty, a dialog lets the user pick one; with one, it is dialed at
	 * once; with neither, nothing is dialed. ACTION_CALL places the call directly instead of
	 * opening the dialer.
	 */
	private void call(String mobile,String telephone,final String id) {
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(telephone)) {
			    CuttDialog.createTelephoneDialog(this, mobile, telephone,new CuttDialog.TelephoneCallback() {
					
					@Override
					public void telephone() {
						// The callbacks use the parameters, which shadow the fields of the same
						// names.
						Uri mobileU = Uri.parse("tel:"+ telephone);
			    		Intent intent =new Intent(Intent.ACTION_CALL,mobileU);
			            startActivity(intent);
			            new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(telephone,id);
					}
					
					@Override
					public void mobile() {
						Uri mobileU = Uri.parse("tel:"+ mobile);
			    		Intent intent =new Intent(Intent.ACTION_CALL,mobileU);
			            startActivity(intent);
			            new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(mobile,id);
						
					}
				}).show();
		}else if (!TextUtils.isEmpty(mobile)){
			Uri mobileU = Uri.parse("tel:"+ mobile);
    		Intent intent =new Intent(Intent.ACTION_CALL,mobileU);
            startActivity(intent);
            new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(mobile,id);
			
		}else if (!TextUtils.isEmpty(telephone)) {
			Uri mobileU = Uri.parse("tel:"+ telephone);
    		Intent intent =new Intent(Intent.ACTION_CALL,mobileU);
            startActivity(intent);
            new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(telephone,id);
			
			
		}
		// Runs after every branch, so a provider call is recorded even when no number was dialed
		// or before the dialog choice is made.
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).addProviderCalls(orderDetailMeta.getProvider_id(), null);
	}

    /**
     * Asks "cancel the order?"; on confirm it sends the cancel request, and the second callback
     * only traces the click.
     */
    private void cancelOrder(){
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), "确定取消订单？", null, getString(R.string.btn_ok), new CuttDialog.ConfirmCallback() {
			
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Uses the order id from the loaded data, not the orderId extra.
				new ServiceAccountAsync(ZhiyueApplication.getApplication()).cancelServiceOrder(orderDetailMeta.getOrder_id(), new GenericAsyncTask.Callback<ActionMessage>() {
					@Override
					public void onBegin() {}
					
					@Override
					public void handle(Exception ex, ActionMessage result, int newCount) {
						// Code 0 means success: the caller gets RESULT_OK and the screen closes;
						// any other code shows the server message, and a null result shows a
						// generic error.
						if (result != null) {
							if ( result.getCode() == 0) {
								Notice.notice(ServiceOrderDetailActivity.this, "取消订单成功");
								ServiceOrderDetailActivity.this.setResult(RESULT_OK);
								finish();
							}else {
								Notice.notice(ServiceOrderDetailActivity.this, result.getMessage());
							}
						} else {
							Notice.notice(ServiceOrderDetailActivity.this, "系统出错了");
						}
					}
				});
				NBSEventTraceEngine.onClickEventExit();
			}
			
		}, new CuttDialog.ConfirmCallback() {
			
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
    
	
	
	
	/**
	 * findView runs first so the views exist before an async callback reaches setData.
	 */
	private void initBody(){
		Intent intent = getIntent();
		findView();
		if (intent != null) {	
			orderId = intent.getStringExtra("orderId");
			if ("order_service_type_my_order_receive".equals(type)) {			
				new ServiceAccountAsync(ZhiyueApplication.getApplication()).getInOrder(orderId, new GenericAsyncTask.Callback<OrderDetailMeta>() {
					@Override
					public void onBegin() {}
					
					@Override
					public void handle(Exception ex, OrderDetailMeta result, int newCount) {
						// A null result shows a generic error and missing data shows the server
						// message; both close the screen, since nothing can be shown.
						if (result != null) {
							if (result.getData() != null) {
								orderDetailMeta = result.getData();
								setData();
							} else {
								Notice.notice(ServiceOrderDetailActivity.this, result.getMessage());
								finish();
							}
						} else {
							Notice.notice(ServiceOrderDetailActivity.this, "系统出错了");
							finish();
						}
					}
				});
			} else {
				new ServiceAccountAsync(ZhiyueApplication.getApplication()).getOrder(orderId, new GenericAsyncTask.Callback<OrderDetailMeta>() {
					@Override
					public void onBegin() {}
					
					@Override
					public void handle(Exception ex, OrderDetailMeta result, int newCount) {
						if (result != null) {
							if ( result.getData() != null) {
								orderDetailMeta = result.getData();
								setData();
							} else {
								Notice.notice(ServiceOrderDetailActivity.this, result.getMessage());
								finish();
							}
						} else {
							Notice.notice(ServiceOrderDetailActivity.this, "系统出错了");
							finish();
						}
					}
				});
			}
		} else {
			// Shows "data cannot be empty" and closes.
			Notice.notice(this, "数据不能为空");
			finish();
		}
	}
	@SuppressWarnings("deprecation")
	private void setData() {
		if (orderDetailMeta == null) return;
		List<ProductMeta> list = orderDetailMeta.getProducts();
		if (list != null && list.size() > 0) {
			// Hidden first; the WAIT_PAY and WAIT_SERVICE branches below show it again for the
			// buyer.
			findViewById(R.id.ll_lsod_contact).setVisibility(View.GONE);
			ProductMeta meta = list.get(0);
			ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(meta.getImage(), rivPortraitBig, ImageLoaderZhiyue.getSquareLoadingImageOptions());//加载商品图片
			tvGoodsPrice.setText("￥" + StringUtils.formatPrice(meta.getPrice()));//商品价格
			tvGoodsDesc.setText(meta.getName());//商品名称
			TextView tvOrderAddress = (TextView)findViewById(R.id.tv_lsod_order_address);//服务地点
			TextView tvProviderPhone = (TextView)findViewById(R.id.tv_lsod_order_detail_phone);//服务者电话
			
			int status = orderDetailMeta.getOrder_status_id();
			tvOrderStatus.setText(MallEnumType.OrderStatus.getOrderStatus(status).getName());//订单状态			
			tvOrderStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.iv_service_order_status_status, 0);//订单状态图标
			// Waiting for payment: only the buyer sees the contact row and the 24-hour payment
			// notice, and the address row is hidden.
			if (MallEnumType.OrderStatus.getOrderStatus(status) == MallEnumType.OrderStatus.WAIT_PAY) {//待支付状态
				if (StringUtils.equals("order_service_type_my_order_", type)) {
					// 如果是“我”的待付款，显示联系客服

					findViewById(R.id.ll_lsod_contact).setVisibility(View.VISIBLE);
					tvOrderStatusDesc.setVisibility(View.VISIBLE);
					tvOrderStatusDesc.setText("请在24小时内支付，否则订单将被取消");
				} else {
					tvOrderStatusDesc.setVisibility(View.GONE);
				}
				findViewById(R.id.ll_lsod_address).setVisibility(View.GONE);
			} else if (MallEnumType.OrderStatus.getOrderStatus(status) == MallEnumType.OrderStatus.WAIT_SERVICE) {//待服务状态
				if (TextUtils.equals("order_service_type_my_order_receive", type)) {
					findViewById(R.id.bt_lsod_service).setVisibility(View.VISIBLE);
					findViewById(R.id.bt_lsod_service).setOnClickListener(this);
					tvOrderStatusDesc.setVisibility(View.VISIBLE);
					tvOrderStatusDesc.setText("主动联系对方会获得更高满意度哦");

				} else {
					tvOrderStatusDesc.setVisibility(View.VISIBLE);
					tvOrderStatusDesc.setText("亲，服务者马上就会联系您，请耐心等待");
					findViewById(R.id.ll_lsod_contact).setVisibility(View.VISIBLE);

					btPay.setVisibility(View.GONE);
					
					btCancle.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.ll_lsod_address).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_lsod_phone).setVisibility(View.VISIBLE);
				tvOrderAddress.setText("             " + orderDetailMeta.getProvider_where());
				tvProviderPhone.setText(orderDetailMeta.getProvider_telephone());
			}  else if (MallEnumType.OrderStatus.getOrderStatus(status) == MallEnumType.OrderStatus.CLOSE || MallEnumType.OrderStatus.getOrderStatus(status) == MallEnumType.OrderStatus.CANCEL) {
				findViewById(R.id.ll_lsod_address).setVisibility(View.GONE);
			} else if (MallEnumType.OrderStatus.getOrderStatus(status) == MallEnumType.OrderStatus.END || MallEnumType.OrderStatus.getOrderStatus(status) == MallEnumType.OrderStatus.WAIT_REVIEWS) {
				findViewById(R.id.ll_lsod_address).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_lsod_phone).setVisibility(View.VISIBLE);
				tvOrderAddress.setText("             " + orderDetailMeta.getProvider_where());
				tvProviderPhone.setText(orderDetailMeta.getProvider_telephone());
			}
			// Landline used by call(); it may be empty, which limits call() to the mobile.
			telephone = meta.getLandline();
			// 有电话时显示拨号按钮
			if (TextUtils.equals("order_service_type_my_order_receive", type)) {
				if (orderDetailMeta != null && StringUtils.isNotBlank(orderDetailMeta.getShipping_telephone())) {
					mobile = orderDetailMeta.getShipping_telephone();
					ivTel.setVisibility(View.VISIBLE);
				} else {
					ivTel.setVisibility(View.GONE);
				}
				if (TextUtils.equals("1", meta.getCome_to_provider() +"")) {
					tvServiceWay.setText("我找对方");
				}else if (TextUtils.equals("2", meta.getCome_to_provider() +"")) {
					tvServiceWay.setText("对方找我");
				}else if (TextUtils.equals("3", meta.getCome_to_provider() +"")) {
					tvServiceWay.setText("均可");
				}else {
					tvServiceWay.setText("状态有误");
				}
			} else {
				if (orderDetailMeta != null && StringUtils.isNotBlank(orderDetailMeta.getProvider_telephone())) {
					mobile = orderDetailMeta.getProvider_telephone();
					ivTel.setVisibility(View.VISIBLE);
				} else {
					ivTel.setVisibility(View.GONE);
				}

				if (TextUtils.equals ("1", meta.getCome_to_provider() +"")) {
					tvServiceWay.setText("对方找我");
				}else if (TextUtils.equals("2", meta.getCome_to_provider() +"")) {
					tvServiceWay.setText("我找对方");
				}else if (TextUtils.equals("3", meta.getCome_to_provider() +"")) {
					tvServiceWay.setText("均可");
				}else {
					tvServiceWay.setText("状态有误");
				}
			}
			
			// Refund status 1 shows "refunding" and 2 "refund complete", overriding the status
			// notice set above; other values leave it alone.
			OrderDetailDataMetaRefund refund = orderDetailMeta.getRefund();
			if (refund != null) {
				int refundStatus = refund.getRefund_status();
				if (1 == refundStatus) {
					tvOrderStatusDesc.setVisibility(View.VISIBLE);
					tvOrderStatusDesc.setText("退款中");
				} else if (2 == refundStatus) {
					tvOrderStatusDesc.setText("退款完成");
					tvOrderStatusDesc.setVisibility(View.VISIBLE);
				}
			}
			
			tvName.setText(orderDetailMeta.getShipping_fullname());//用户昵称
			tvPhone.setText(orderDetailMeta.getShipping_telephone());//用户手机
			tvAddress.setText("            " + orderDetailMeta.getShipping_address());//用户地址
			tvGoodsPersonName.setText(orderDetailMeta.getProvider_name());//服务者昵称
			// A blank avatar URL falls back to a fixed drawable URI.
			if (StringUtils.isNotBlank(orderDetailMeta.getAvatar_image_url())) {
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(orderDetailMeta.getAvatar_image_url(), rivPortrait, ImageLoaderZhiyue.getUserAvatarImageOptions());//加载服务者头像
			} else {
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60("drawable://2130838007", rivPortrait, ImageLoaderZhiyue.getUserAvatarImageOptions());//加载服务者头像
			}
			// Special discount and coupon always show zero; only the total comes from the order.
			tvSpecial.setText("-" + getString(R.string.char_money) + StringUtils.formatPrice(0));//特惠减免
			tvCoupon.setText("-" + getString(R.string.char_money) + StringUtils.formatPrice(0));//优惠券
			tvTotalMoney.setText(getString(R.string.char_money) + StringUtils.formatPrice(orderDetailMeta.getTotal()));//支付合计
			tvRemaningMessage.setText("             " + orderDetailMeta.getComment());//订单留言
			tvOrderNum.setText(getString(R.string.order_number_) + "        " + orderDetailMeta.getOrder_id());//订单编号
			// Pay and deal times start as "none" and are replaced by history entries with the
			// matching status; a later entry with the same status overwrites an earlier one. With
			// no history the time fields are left untouched.
			List<OrderDetailDataMeta> orderDetailDataMetas = orderDetailMeta.getHistories();
			if (orderDetailDataMetas != null && orderDetailDataMetas.size() > 0) {
				tvPayTime.setText(getString(R.string.order_pay_time) + "        " + "无");//付款时间
				tvDealTime.setText(getString(R.string.order_deal_time) + "        " + "无");//成交时间
				for (int k = 0; k < orderDetailDataMetas.size(); k++) {
					OrderDetailDataMeta orderDetailDataMeta = orderDetailDataMetas.get(k);
					if (MallEnumType.OrderStatus.getOrderStatus(orderDetailDataMeta.getOrder_status_id()).getValue() == MallEnumType.OrderStatus.WAIT_PAY.getValue()) {
						tvCreateTime.setText(getString(R.string.order_create_time) + "        " + orderDetailDataMeta.getDate_added());//创建时间
					} else if (MallEnumType.OrderStatus.getOrderStatus(orderDetailDataMeta.getOrder_status_id()).getValue() == MallEnumType.OrderStatus.WAIT_SERVICE.getValue()) {
						tvPayTime.setText(getString(R.string.order_pay_time) + "        " + orderDetailDataMeta.getDate_added());//付款时间
					} else if (MallEnumType.OrderStatus.getOrderStatus(orderDetailDataMeta.getOrder_status_id()).getValue() == MallEnumType.OrderStatus.WAIT_REVIEWS.getValue()) {
						tvDealTime.setText(getString(R.string.order_deal_time) + "        " + orderDetailDataMeta.getDate_added());//成交时间
					}
				}
			} 
			
			// The QR block is shown only to the buyer side while the order waits for service.
			if (MallEnumType.OrderStatus.getOrderStatus(orderDetailMeta.getOrder_status_id()) == MallEnumType.OrderStatus.WAIT_SERVICE) {
				if (!TextUtils.equals("order_service_type_my_order_receive", type)) {
					findViewById(R.id.ll_lsod_code).setVisibility(View.VISIBLE);
					ImageView ivCode = (ImageView)findViewById(R.id.iv_lsod_code);
					if (!TextUtils.isEmpty(orderDetailMeta.getQr_code_info())) {
						// The 150-unit size is scaled by screen density, e.g. density 2.0 gives a
						// 300 by 300 pixel code.
						int density = (int)(150 * ((ZhiyueApplication)getApplication()).getSystemManager().getDisplayMetrics().density);
						try {
							Bitmap bitmap = ImageUtils.create2DCode(orderDetailMeta.getQr_code_info(),density ,density );
							ivCode.setImageBitmap(bitmap);
						} catch (WriterException e) {
							e.printStackTrace();
							ivCode.setVisibility(View.GONE);
						}
					}
					
					// Only the buyer type polls; other non-receiver types passed to startForResult
					// see the code but never poll.
					if (TextUtils.equals("order_service_type_my_order_", type)) {//开始轮询
						startPoll();
					}
				}
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdownNow();
		}
	}

	@Override
	protected void onDestroy() {
		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdownNow();
		}
		// Drops poll results already queued so the handler does not update a destroyed screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case CODE_TO_PAYMENT://支付
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case CODE_TO_EVALUTE://服务完成后，订单评价
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_CODE_SERVICE_ORDER_DETAIL_TO_QR://扫描订单进行服务
			if (resultCode == RESULT_CODE_SERVICE_ORDER_DETAIL_TO_QR) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reuses one executor and one runnable; setData reaches this only for WAIT_SERVICE, and the
	 * handler's redraw at WAIT_REVIEWS does not come back here.
	 */
	private void startPoll() {
		if (executorService == null) {
			executorService = Executors.newScheduledThreadPool(1);
		}
		if (runnable == null) {
			runnable = new Runnable() {
				
				@Override
				public void run() {
					try {
						// A blocking fetch on the pool thread; HTTP and parse errors are printed
						// and the next run is tried three seconds later.
						OrderDetailMeta result = ZhiyueApplication.getApplication().getZhiyueModel().getServiceAccountManager().getOrder(orderId);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = result;
						// Sent to the main-thread handler, since views cannot be changed from this
						// thread.
						handler.sendMessage(msg);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (DataParserException e) {
						e.printStackTrace();
					}
				}
			}; 
		}
		
		// The first fetch runs after 100 ms, then every 3000 ms until shutdownNow.
		executorService.scheduleAtFixedRate(runnable, 100, 3000, TimeUnit.MILLISECONDS);
	}
	
	
}
