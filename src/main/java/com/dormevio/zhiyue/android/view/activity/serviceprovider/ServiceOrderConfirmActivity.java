/*
 * Shows a confirmation screen for ordering one service product from one provider, then creates the
 * order and hands off to payment. The static start method puts the product and provider into the
 * intent, and onCreate reads them back, builds the request objects, binds the views and fills the
 * address, provider card, service-method choice and amount due. The saved-address list and the
 * user's location arrive later through callbacks. Both update the screen and the shared
 * createOrderMeta and createOrderProductMeta fields that the pay button later sends. A successful
 * order opens the result screen when the price is zero and the payment-method screen otherwise,
 * and this screen finishes either way.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.controller.RadioButtons2to1Controller;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.FrameActivityLocationController;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderConfirmActivity extends FrameActivity implements  View.OnClickListener{

	/**
	 * Intent extra keys: start writes both and getProductMeta/getProviderMeta read them back with
	 * the same strings, so they must stay in step.
	 */
	private static final String KEY_PRODUCTMETA = "com.dormevio.zhiyue.android.product_meta";
	private static final String KEY_PROVOIDERMEATA = "com.dormevio.zhiyue.android.provider_meta";

	private ZhiyueModel zhiyueModel;
	private ZhiyueApplication zhiyueApplication;
	/**
	 * One async helper, built in onCreate, serves both the address listing and the order creation
	 * request.
	 */
	private ServiceAccountAsync task;
	
	/**
	 * Order request filled in stages: the app id in initCreateOrderMeta, the address id in
	 * setAddrInfo, and the comment and product list in createOrder.
	 */
	private CreateOrderMeta createOrderMeta;
	/**
	 * The single product line of the order: its product id is set at init, come_to_provider by
	 * initServiceMethod or the radio listener, and quantity in createOrder.
	 */
	private CreateOrderProductMeta createOrderProductMeta;
	
	/**
	 * The address currently shown, kept beside the display so the address manager can be opened
	 * with it; it is set together with setAddrInfo.
	 */
	private AddressDetailMeta oldAddrMeta;

	private ProductMeta productMeta;
	private ProviderMeta providerMeta;

	private RadioButton rbToCustomer, rbToProvider; // 上门服务，到店服务选择框
	private LinearLayout llToProvider;// 到店服务栏
	private TextView tvToProviderDistance;// 到店服务距离
	private ImageView ivProviderAvater;// 服务商头像
	private TextView tvProviderName;// 服务商名称
	private ImageView ivServiceDetail;// 服务图片
	private TextView tvServicePrice;// 服务价格
	private TextView tvServiceDesc;// 服务描述
	private LinearLayout llAddrInfo;// 地址信息栏
	private TextView btnCreateAddr;// 创建地址按钮
	private TextView customerName;// 服务订单人姓名
	private TextView customerTel;// 服务订单人电话
	private TextView customerAddr;// 服务订单地址
	private TextView btnPay;// 支付按钮
	private TextView tvPayment;// 实付款

	private RelativeLayout rlCreateAddr;// 创建及点击地址布局

	private EditText etCustomerMsg;
	private TextView tvMsgLength;


	/**
	 * Either meta may be null; most setup methods below skip their work when the one they need is
	 * missing.
	 */
	public static void start(Activity activity, ProductMeta productMeta,
							 ProviderMeta providerMeta) {
		Intent i = new Intent(activity, ServiceOrderConfirmActivity.class);
		Bundle b = new Bundle();
		b.putSerializable(KEY_PRODUCTMETA, productMeta);
		b.putSerializable(KEY_PROVOIDERMEATA, providerMeta);
		i.putExtras(b);
		activity.startActivity(i);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_order_confirm);
		initSlidingMenu(false);
		zhiyueApplication = (ZhiyueApplication) getActivity().getApplication();
		zhiyueModel = ((ZhiyueApplication) getActivity().getApplication())
				.getZhiyueModel();
		// Both metas must be read before initCreateOrderMeta and the other init methods, which all
		// use them.
		productMeta = getProductMeta();
		providerMeta = getProviderMeta();
		
		task = new ServiceAccountAsync((ZhiyueApplication)getActivity().getApplication());

		// Order matters: the request objects must exist before initServiceMethod and the address
		// callback write into them, and initView must run before initAddr because onBegin touches
		// btnCreateAddr.
		initCreateOrderMeta();
		initView();
		iniTitle();

		initAddr();
		
		initServiceProviderDetail();
		initServiceMethod();
		payment();
		
		// Location is enabled last; each fix recomputes the distance text, and the other two
		// callbacks do nothing.
		setEnableLocation(true, new FrameActivityLocationController.Callback() {
			@Override
			public void onNotEnable() {

			}
			@Override
			public void onGetLocation(AMapLocation aMapLocation) {
				toProviderDistance();
			}
			@Override
			public void beginLocationUpdate() {

			}
		});

	}
	
	private void initCreateOrderMeta(){
		createOrderMeta = new CreateOrderMeta();
		String appId =  zhiyueApplication.getAppId();
		createOrderMeta.setApp_id(appId);
		
		createOrderProductMeta = new CreateOrderProductMeta();
		// Without a product the product id stays unset in the request.
		if(productMeta != null){
		createOrderProductMeta.setProduct_id(productMeta.getProduct_id());
		}
	}

	/**
	 * 初始化头部标题
	 *
	 */
	private void iniTitle() {

		TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		tvHeaderTitle.setText(getString(R.string.order_shop_confirm_text));
	}
	
	/**
	 * Loads saved addresses, showing the header progress and blocking the create button while the
	 * request runs.
	 */
	private void initAddr(){
		task.listAddress(new GenericAsyncTask.Callback<AddressDetailMetas>(){

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				btnCreateAddr.setClickable(false);
			}

			@Override
			public void handle(Exception ex,
					AddressDetailMetas result, int act) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				btnCreateAddr.setClickable(true);
				// On an error or no result, the create-address layout replaces the address info.
				if(ex != null || result == null){
					rlCreateAddr.setVisibility(View.VISIBLE);
					llAddrInfo.setVisibility(View.GONE);
				}
				
				if(result != null){
					// Picks the first address flagged default, else the first in the list: for [A,
					// B(default), C] it picks B, and for [A, C] it picks A. An empty list leaves
					// the layouts as they were.
					if(result.getData() != null && result.getData().size() > 0){
						AddressDetailMeta metaData = null;
						for (AddressDetailMeta addressDetailMeta : result.getData()) {
							if(addressDetailMeta.isDefault()){
								metaData = addressDetailMeta;
								break;
							}
						}
						if(metaData == null){
							metaData = result.getData().get(0);
						}
						
						setAddrInfo(metaData);
						setOldAddrMeta(metaData);
					}
				}
			}});
		
	}
	
	public AddressDetailMeta getOldAddrMeta() {
		return oldAddrMeta;
	}

	public void setOldAddrMeta(AddressDetailMeta oldAddrMeta) {
		this.oldAddrMeta = oldAddrMeta;
	}

	/**
	 * For a null address this only swaps layouts and leaves the address id already in
	 * createOrderMeta unchanged.
	 */
	private void setAddrInfo(AddressDetailMeta addressDetailMeta){
		if(addressDetailMeta != null){
			rlCreateAddr.setVisibility(View.GONE);
			llAddrInfo.setVisibility(View.VISIBLE);
			String id = addressDetailMeta.getAddress_id();
			String name = addressDetailMeta.getFullname();
			String tel = addressDetailMeta.getShipping_telephone();
			String addr = addressDetailMeta.getAddress();
			String zone = addressDetailMeta.getZone();
			String city = addressDetailMeta.getCity();
			String region = addressDetailMeta.getRegion();
			
			customerName.setText(name);
			customerTel.setText(tel);
			customerAddr.setText(spliceAddr(zone, city, region, addr));
			
			// This id is what createOrder checks for blankness before it sends anything.
			createOrderMeta.setAddress_id(id);
		}else{
			rlCreateAddr.setVisibility(View.VISIBLE);
			llAddrInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * 拼接省市区地址
	 */
	private String spliceAddr(String zone, String city, String region, String addr){
		// Blank parts are skipped with their suffix: zone "A", blank city, region "B" and addr "C"
		// give "我的地址:A省B区(县)C".
		StringBuffer sb = new StringBuffer();
		sb.append("我的地址:");
		if(StringUtils.isNotBlank(zone)){
			sb.append(zone + "省");
		}
		if(StringUtils.isNotBlank(city)){
			sb.append(city + "市");
		}
		if(StringUtils.isNotBlank(region)){
			sb.append(region + "区(县)");
		}
		
		if(StringUtils.isNotBlank(addr)){
			sb.append(addr);
		}
		return sb.toString();
	}
	/**
	 * 获得商品元素
	 */
	private ProductMeta getProductMeta() {
		return (ProductMeta) getIntent().getSerializableExtra(KEY_PRODUCTMETA);
	}

	private ProviderMeta getProviderMeta() {
		return (ProviderMeta) getIntent().getSerializableExtra(KEY_PROVOIDERMEATA);
	}

	/**
	 * 加载视图
	 *
	 */
	private void initView() {


		rbToCustomer = (RadioButton) findViewById(R.id.rb_to_customer);
		rbToProvider = (RadioButton) findViewById(R.id.rb_to_provider);
		llToProvider = (LinearLayout) findViewById(R.id.ll_to_provider);
		tvToProviderDistance = (TextView) findViewById(R.id.tv_to_provider_distance);

		LinearLayout llProvider = (LinearLayout) findViewById(R.id.ll_provider);
		ivProviderAvater = (ImageView) findViewById(R.id.iv_service_provider_avatar);
		tvProviderName = (TextView) findViewById(R.id.tv_service_provider_name);
		ivServiceDetail = (ImageView) findViewById(R.id.iv_service_detail);
		tvServicePrice = (TextView) findViewById(R.id.tv_service_price);
		tvServiceDesc = (TextView) findViewById(R.id.tv_service_desc);
		llAddrInfo = (LinearLayout) findViewById(R.id.ll_addr_info);
		rlCreateAddr = (RelativeLayout) findViewById(R.id.rl_create_addr);
		btnCreateAddr = (TextView) findViewById(R.id.tv_create_btn);
		customerName = (TextView) findViewById(R.id.tv_service_order_name);
		customerTel = (TextView) findViewById(R.id.tv_service_order_tel);
		customerAddr = (TextView) findViewById(R.id.tv_service_order_addr);
		btnPay = (TextView) findViewById(R.id.btn_pay);
		tvPayment = (TextView) findViewById(R.id.tv_payment);

		etCustomerMsg = (EditText) findViewById(R.id.et_customer_message);
		tvMsgLength = (TextView) findViewById(R.id.tv_message_length);

		// Ties a length counter for the message box to tvMsgLength, with 100 passed as the limit.
		ViewUtils.addTextCountUpdater(etCustomerMsg, tvMsgLength, 100,
				getActivity());

		// All four click targets route into onClick, which switches on the view id.
		llProvider.setOnClickListener(this);
		btnCreateAddr.setOnClickListener(this);
		llAddrInfo.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	/**
	 * 加载服务商详情
	 */
	private void initServiceProviderDetail() {
		// Both metas are required; if either is missing the provider card keeps its layout
		// defaults.
		if(productMeta != null && providerMeta != null){
			String providerAvatarUrl = providerMeta.getAvatar_image_url();
			String providerName = providerMeta.getName();
			String serviceDetailImageUrl = productMeta.getImage();
			String serviceDesc = productMeta.getDescription();
			String servicePrice = StringUtils.formatPrice(productMeta.getPrice());

			ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(providerAvatarUrl, ivProviderAvater);
			ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(serviceDetailImageUrl, ivServiceDetail);
			tvProviderName.setText(providerName);
			tvServiceDesc.setText(serviceDesc);
			// The formatted price is inserted into the order_shop_amount format string, the same
			// one payment uses.
			tvServicePrice.setText(String.format(getString(R.string.order_shop_amount), servicePrice));
		}
	}

	/**
	 * 按商品支持的服务方式加载服务方式
	 */
	private void initServiceMethod() {
		if (productMeta != null) {
			// Codes 1, 2 and 3 mean home visit only, in-store only, or both. Any other value
			// matches no case, leaves both buttons unchecked, and so makes createOrder refuse the
			// order.
			switch (productMeta.getCome_to_provider()) {
				case 1:// 只有上门
					rbToCustomer.setVisibility(View.VISIBLE);
					llToProvider.setVisibility(View.GONE);
					// With a single method, the button is pre-checked and made unclickable so the
					// choice cannot be undone.
					rbToCustomer.setChecked(true);
					rbToCustomer.setClickable(false);
					createOrderProductMeta.setCome_to_provider(1);
					break;

				case 2:// 只有到店服务
					rbToCustomer.setVisibility(View.GONE);
					llToProvider.setVisibility(View.VISIBLE);
					rbToProvider.setChecked(true);
					rbToProvider.setClickable(false);
					createOrderProductMeta.setCome_to_provider(2);
					break;

				case 3:// 上门服务和到店服务
					rbToCustomer.setVisibility(View.VISIBLE);
					llToProvider.setVisibility(View.VISIBLE);
					// In this case no button is checked here, so the user must pick one. The
					// controller's callbacks then write 1 or 2 into the product line.
					RadioButtons2to1Controller rbController = new RadioButtons2to1Controller(rbToCustomer, rbToProvider);
					rbController.setOnSelectListener(new RadioButtons2to1Controller.OnSelectListener() {
						@Override
						public void onSelectRB_1() {
							createOrderProductMeta.setCome_to_provider(1);
						}

						@Override
						public void onSelectRB_2() {
							createOrderProductMeta.setCome_to_provider(2);
						}
					});
					break;
			}
		}

	}

	/**
	 * 用户与服务商距离
	 *
	 */
	private void toProviderDistance() {
		try {
			// Uses only the first detail entry's coordinates, parsed from strings.
			LatLng targetLatLng = new LatLng(Double.parseDouble(providerMeta.getDetail().get(0).getLocation_latitude()),
					Double.parseDouble(providerMeta.getDetail().get(0).getLocation_longitude()));
			LatLng sourceLatLng = new LatLng(getLocation().getLatitude(), getLocation().getLongitude());

			// StringUtils.getDistance takes longitude before latitude for each point.
			tvToProviderDistance.setText(StringUtils.getDistance(targetLatLng.longitude, targetLatLng.latitude,
					sourceLatLng.longitude, sourceLatLng.latitude));
		} catch (Exception e) {
			tvToProviderDistance.setText(R.string.provider_distance_unkown);
		}
	}

	/**
	 * 获取留言文本内容
	 */
	private String getMsg() {
		// Returns the trimmed message, or null only if the box was never bound.
		return etCustomerMsg != null ? etCustomerMsg.getText().toString().trim() : null;
	}

	/**
	 * 设置支付内容
	 *
	 */
	private void payment() {
		if (productMeta != null) {
			String payment = getString(R.string.payment_value);
			String amount = String.format(getString(R.string.order_shop_amount),
					StringUtils.formatPrice(productMeta.getPrice()));
			// Only the amount suffix is styled. For a label of length 4 and an amount of length 6,
			// both spans cover positions 4 to 10, computed as payment.length() minus
			// amount.length().
			payment += amount;
			SpannableStringBuilder style = new SpannableStringBuilder(payment);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.iOS7_f0__district)), payment.length() - amount.length(),
					payment.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new StyleSpan(Typeface.BOLD), payment.length() - amount.length(), payment.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvPayment.setText(style);
		}
	}

	/**
	 * 检测服务方式，未选择任何服务方式时返回true
	 */
	private boolean checkServiceMethod(){
		// True means no method is selected. This happens in case 3 before a choice, or for an
		// unknown come_to_provider code.
		return (!rbToProvider.isChecked() && !rbToCustomer.isChecked());
	}
	
	/**
	 * 创建订单
	 */
	private void createOrder(final View view){
		// The tapped view is disabled at once to block repeat orders, and every early return
		// re-enables it.
		view.setClickable(false);
		if (StringUtils.isBlank(createOrderMeta.getAddress_id())) {
			notice(R.string.address_cannot_empty);
			view.setClickable(true);
			return;
		}
		if (checkServiceMethod()) {
			notice("请至少选择一种服务方式");
			view.setClickable(true);
			return;
		}
		
		createOrderMeta.setComment(getMsg());
		
		// Quantity is fixed at 1, and the list is rebuilt on each call, so repeated attempts never
		// accumulate product lines.
		createOrderProductMeta.setQuantity(1);
		List<CreateOrderProductMeta> products = new ArrayList<CreateOrderProductMeta>();
		products.add(createOrderProductMeta);
		createOrderMeta.setProducts(products);
		
		task.createServiceOrder(createOrderMeta, new GenericAsyncTask.Callback<CreateOrderRespMeta>(){

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception ex, CreateOrderRespMeta result,
					int act) {
				// If the screen is finishing, the callback stops before touching any views, and
				// the button stays disabled.
				if(ServiceOrderConfirmActivity.this == null || ServiceOrderConfirmActivity.this.isFinishing()){
					return ;
				}
				view.setClickable(true);
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if(ex != null || result == null){
					notice("下单失败");
					return;
				}
				
				// Code 0 is success; any other code counts as failure.
				switch (result.getCode()) {
					case 0:
						
						// A zero price skips payment and goes straight to the result screen with
						// the "key_from_create_order" tag. Otherwise the order id and formatted
						// price go to the payment-method screen.
						if(productMeta.getPrice() == 0){
							ServicePayResultActivity.start(ServiceOrderConfirmActivity.this, result.getData().getOrder_id(), "key_from_create_order");
							ServiceOrderConfirmActivity.this.finish();
						}else{
							ServicePaymentPatternActivity.start(getActivity(), result.getData().getOrder_id(),StringUtils.formatPrice(productMeta.getPrice()));
							ServiceOrderConfirmActivity.this.finish();
						}
						break;

					default:
						// A non-blank server message is shown first, followed by the generic
						// failure notice in every case.
						if (StringUtils.isNotBlank(result.getMessage()))
							notice(result.getMessage());
						notice("下单失败");
						break;
				}
				
			
			}});
		
		
	}
	
	@Override
	public void onClick(View view) {
		// The trace engine's enter and exit calls bracket the whole dispatch, including the early
		// break in the provider case.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
			case R.id.ll_addr_info:
				// Request code 1 is the one onActivityResult matches for a selected address.
				ServiceAddrManagerActivity.startForResult(getActivity(), getOldAddrMeta(), 1);
				break;
			
			case R.id.tv_create_btn:
				AddrCreateActivity.startForResult(getActivity(), AddrCreateActivity.REQUESTCODE_ADDR_CREATE);
				break;
			case R.id.ll_provider:
				if(providerMeta == null){
					break;
				}
				// If the provider's customer id equals the current user id, the VIP center opens
				// with 99; otherwise the provider's user profile opens.
				if(StringUtils.equals(providerMeta.getApp_customer_id(), ((ZhiyueApplication)getApplication()).getZhiyueModel().getUserId())){//自己是服务商
					VipCenterActivity.start(getActivity(), new VipCenterActivity.Meta(), 99);
				}else{
					UserInfoActivityFactory.start(getActivity(), providerMeta.getApp_customer_id(), false);
				}
				break;
			case R.id.btn_pay:
				createOrder(view);
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a new address is created, the whole list is reloaded so the
		// default-or-first rule picks again, rather than using the created address directly.
		if(requestCode == AddrCreateActivity.REQUESTCODE_ADDR_CREATE){
			if (resultCode == Activity.RESULT_OK) {
				
				initAddr();
			   
		    }
		}else if(requestCode == 1 && resultCode == ServiceAddrManagerActivity.RESULTCODE_SELECT_ADDR){
			// The chosen address comes back under this extra key. If it is missing, setAddrInfo
			// takes its null branch and oldAddrMeta becomes null.
			AddressDetailMeta addrMeta = (AddressDetailMeta) data.getSerializableExtra("com.dormevio.zhiyue.android.addrmeta");
			setAddrInfo(addrMeta);
			setOldAddrMeta(addrMeta);
			
		}
	}  
	    
	    

}
