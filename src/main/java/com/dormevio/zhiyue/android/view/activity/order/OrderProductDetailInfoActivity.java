/*
 * Shows one shop product's detail page: it fetches the product and its owning shop through
 * OrderAsyncTask, fills a ProductDetailView, and wires up the shop, buy, share, group-notice and
 * chat actions. onCreate first records how the user reached the page in the app-wide
 * DataStatistic, then calls loadMeta, whose callback runs initActivityView and then initViewData.
 * For group or rush products, a main-thread Handler reruns initGroupStatus about once a second
 * until the client end time passes, and initGroupStatus replaces the buy button's text and
 * listener according to the group status. When a login started with one of the REQUEST_LOGIN_*
 * codes returns RESULT_FIRST_USER, onActivityResult resumes the action that needed the login.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShareInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;
import com.dormevio.zhiyue.android.view.widget.OrderProductDetailPlaceWindow;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.tauth.Tencent;

import java.util.TreeMap;

public class OrderProductDetailInfoActivity extends FrameActivity {

	/**
	 * Intent extra keys: buildIntent writes ProductId, FromShop, ShowAsNormalProduct and
	 * FromStreet, and onCreate reads them back, with a default of false for the flags.
	 */
	static final String ProductId = "productId";
	static final String FromShop = "fromShop";
	static final String FromStreet = "fromStreet";
	static final String ShowAsNormalProduct = "showAsNormalProduct";
	/**
	 * The four login request codes each map, in onActivityResult, to the action to resume:
	 * confirming an order, toggling the group notice, sharing, or chatting.
	 */
	static final int REQUEST_LOGIN_FOR_CONFIRM = 0;
	static final int REQUEST_LOGIN_FOR_NOTICE = 1;
	static final int REQUEST_LOGIN_FOR_SHARE = 2;
	static final int REQUEST_LOGIN_FOR_CHATTING = 3;
	/**
	 * Request code for the order confirmation page; a RESULT_OK for this code closes the detail
	 * page as well.
	 */
	static final int REQUEST_PLACE = 10;
	static final String COMMITMENT = "commitment";
	/**
	 * Keys into orderItemMeta.getParams(), read when the shop's delivery settings are passed to
	 * the order confirmation page.
	 */
	private static final String MINAMOUNT = "minAmount";
	private static final String ADDRESS = "address";
	private static final String TO_HOME = "toHome";
	private static final String SELF = "self";

	/**
	 * Opens the page with the push_right_in animation for the new page and fade_out for the
	 * caller.
	 */
	public static void start(Activity act, String productId, boolean fromShop, boolean showAsNormalProduct, boolean fromStreet) {
		Intent intent = buildIntent(act, productId, fromShop, showAsNormalProduct , fromStreet);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	/**
	 * Same as the five-argument start, with showAsNormalProduct set to false.
	 */
	public static void start(Activity act, String productId, boolean fromShop, boolean fromStreet) {
		OrderProductDetailInfoActivity.start(act, productId, fromShop, false, fromStreet);
	}
	
	public static Intent buildIntent(Context ctx, String productId, boolean fromShop, boolean showAsNormalProduct, boolean fromStreet) {
		// A blank productId gives a null Intent instead of one without a product, so callers of
		// buildIntent must check for null.
		if (StringUtils.isBlank(productId))
			return null;

		Intent intent = new Intent(ctx, OrderProductDetailInfoActivity.class);
		intent.putExtra(ProductId, productId);
		intent.putExtra(FromShop, fromShop);
		intent.putExtra(ShowAsNormalProduct,showAsNormalProduct);
		intent.putExtra(FromStreet,fromStreet);
		return intent;
	}

	String productId;
	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;
	/**
	 * Set to true by pull-to-refresh and passed into productDetailView.initView on the next fill;
	 * nothing in this class sets it back to false.
	 */
	boolean reload = false;
	boolean fromShop = false;
	boolean fromStreet = false;
	/**
	 * Cleared when the page is opened from a street page, then passed to initView.
	 */
	boolean showReview = true;
	boolean showAsNormalProduct = false;
	/**
	 * Starting count for each new placement window. The window's count callback updates it, so
	 * reopening the window keeps the user's last choice.
	 */
	int buyCount = 1;
	/**
	 * Count view handed back when the placement window closes; onActivityResult reads it to build
	 * the cart item after a login for confirmation.
	 */
	IncreaseDecreaseCountView countView;
	
	String itemId;
	OrderAsyncTask orderAsyncTask;
	Dialog loadingDialog;
	OrderProductMeta productMeta;
	OrderItemMeta orderItemMeta;
	/**
	 * The current placement window, replaced on each buy click; onDestroy dismisses it if it is
	 * still showing.
	 */
	OrderProductDetailPlaceWindow dialog;
	NLPullRefreshView mRefreshableView;
	ProductDetailView productDetailView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_info);
		this.initSlidingMenu();
		// Margin touch mode lets the sliding menu be dragged open only from the screen edge, so
		// swipes inside the page stay with its own views.
		this.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		Intent intent = getIntent();
		String productId = intent.getStringExtra(OrderProductDetailInfoActivity.ProductId);
		this.productId = productId;
		this.fromShop = intent.getBooleanExtra(OrderProductDetailInfoActivity.FromShop, false);
		this.fromStreet = intent.getBooleanExtra(OrderProductDetailInfoActivity.FromStreet, false);

		boolean showActivityTrace = false;
		// goodId and actionId "1" are set before the entry-source branches; the click handlers
		// below overwrite actionId before each later statistics call.
		ZhiyueApplication.instance.getDataStatistic().goodId = productId;
		ZhiyueApplication.instance.getDataStatistic().actionId = "1";

		// Picks serialNum and entranceId from DataStatistic.CURRENT and its sub-keys, and sets
		// showActivityTrace in every branch that fills them. For example, CURRENT == SHOPE gives
		// serialNum "15" with entranceId SHOPE_ARGS. The empty "sq_shop" branch changes nothing
		// and leaves showActivityTrace false, so no entrance record is sent for it.
		if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.CENTER) {

			if (ZhiyueApplication.instance.getDataStatistic().getCurrentCenter().equals("user_center")) {
				ZhiyueApplication.instance.getDataStatistic().serialNum = "16";
				ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().USER_CENTER_ARGS;
			} else {
				ZhiyueApplication.instance.getDataStatistic().serialNum = "20";
				String userId = ZhiyueApplication.instance.getZhiyueModel().getUserId();
				// A blank user id is reported as entrance "0".
				ZhiyueApplication.instance.getDataStatistic().entranceId = StringUtils.isBlank(userId) ? "0"
						: userId;
			}

			showActivityTrace = true;
		} else if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.GP) {
			if ("gp_".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentGp())) {
				ZhiyueApplication.instance.getDataStatistic().serialNum = "13";
				ZhiyueApplication.instance.getDataStatistic().entranceId = "0";
			} else {
				ZhiyueApplication.instance.getDataStatistic().serialNum = "14";
				ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().GP_ARGS;
			}

			showActivityTrace = true;
		} else if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.SHOPE) {

			ZhiyueApplication.instance.getDataStatistic().serialNum = "15";
			ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().SHOPE_ARGS;
			showActivityTrace = true;
		} else if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.SQ) {
			// Inside the SQ type the checks try getCurrentSq first, then fall back to getCurrentCl
			// ("article_top", "cl_pic"), and finally to the current article key.
			if ("sq_pic".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentSq())) {
				if (!TextUtils.isEmpty(ZhiyueApplication.instance.getDataStatistic().getCurrentArticle())) {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "5";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().ARTICLE_ARGS;
				} else {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "4";
					ZhiyueApplication.instance.getDataStatistic().entranceId = "0";
				}

				showActivityTrace = true;
			} else if ("sq_shop".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentSq())) {

			} else if ("sq_street".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentSq())) {

				ZhiyueApplication.instance.getDataStatistic().serialNum = "18";
				ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().SQ_ARGS;
				showActivityTrace = true;
			} else if ("sq_group".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentSq())) {

				ZhiyueApplication.instance.getDataStatistic().serialNum = "19";
				ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().SQ_ARGS;
				showActivityTrace = true;
			} else if ("article_top".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentCl())) {
				// 话题
				if (!TextUtils.isEmpty(ZhiyueApplication.instance.getDataStatistic().getCurrentArticle())) {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "9";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().CL_ARGS + ","
							+ ZhiyueApplication.instance.getDataStatistic().ARTICLE_ARGS;
				} else {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "8";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().CL_ARGS;
				}

				showActivityTrace = true;
			} else if ("cl_pic".equals(ZhiyueApplication.instance.getDataStatistic().getCurrentCl())) {
				// 微拍
				if (!TextUtils.isEmpty(ZhiyueApplication.instance.getDataStatistic().getCurrentArticle())) {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "7";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().CL_ARGS + ","
							+ ZhiyueApplication.instance.getDataStatistic().ARTICLE_ARGS;
				} else {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "6";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().CL_ARGS;
				}

				showActivityTrace = true;
			} else {
				// In this fallback a blank article gives serialNum "1". The two article keys below
				// then override it with "2" or "3" and an entranceId of SQ_ARGS joined to
				// ARTICLE_ARGS with a comma. Any other non-blank article keeps the serialNum and
				// entranceId already stored, yet still enables the trace.
				if (StringUtils.isBlank(ZhiyueApplication.instance.getDataStatistic().getCurrentArticle())) {
					ZhiyueApplication.instance.getDataStatistic().serialNum = "1";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().SQ_ARGS;
				}

				if (ZhiyueApplication.instance.getDataStatistic().getCurrentArticle()
						.equals("article_link")) {

					ZhiyueApplication.instance.getDataStatistic().serialNum = "2";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().SQ_ARGS + ","
							+ ZhiyueApplication.instance.getDataStatistic().ARTICLE_ARGS;

				} else if (ZhiyueApplication.instance.getDataStatistic().getCurrentArticle()
						.equals("article_top_group_entrance")) {

					ZhiyueApplication.instance.getDataStatistic().serialNum = "3";
					ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().SQ_ARGS + ","
							+ ZhiyueApplication.instance.getDataStatistic().ARTICLE_ARGS;
				}

				showActivityTrace = true;
			}
		} else if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.ST) {
			if ("st_choose".equals(ZhiyueApplication.instance.getDataStatistic().getCurruntSt())) {

				ZhiyueApplication.instance.getDataStatistic().serialNum = "10";
				ZhiyueApplication.instance.getDataStatistic().entranceId = "0";
			} else if ("st_group".equals(ZhiyueApplication.instance.getDataStatistic().getCurruntSt())) {
				ZhiyueApplication.instance.getDataStatistic().serialNum = "11";
				ZhiyueApplication.instance.getDataStatistic().entranceId = "0";
			} else {
				ZhiyueApplication.instance.getDataStatistic().serialNum = "12";
				ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().ST_ARGS;
			}

			showActivityTrace = true;
		} else if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.PUSH && !TextUtils.isEmpty(ZhiyueApplication.instance.getDataStatistic().getCurrentArticle())) {
			ZhiyueApplication.instance.getDataStatistic().serialNum = "17";
			ZhiyueApplication.instance.getDataStatistic().entranceId = ZhiyueApplication.instance.getDataStatistic().PUSH_ARGS;

			showActivityTrace = true;
		}

		if (showActivityTrace) {
			// Only the user-centre source sends USER_CENTER_ARGS as an extra argument.
			if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.CENTER) {
				StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId, ZhiyueApplication.instance
								.getDataStatistic().USER_CENTER_ARGS);
			} else {
				StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
			}
		}
		
		if(fromStreet) this.showReview = false;
		else
			this.showReview = true;

		this.showAsNormalProduct = intent.getBooleanExtra(OrderProductDetailInfoActivity.ShowAsNormalProduct, false);
		
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
		// On a new instance both metas are still null, so the detail area is removed from the
		// layout and the buy button is hidden while keeping its space, until loadMeta's callback
		// shows them again.
		if (productMeta == null || orderItemMeta == null) {
			findViewById(R.id.product_detail).setVisibility(View.GONE);
			findViewById(R.id.btn_buy).setVisibility(View.INVISIBLE);
			loadMeta();
		}
	}


	/**
	 * Keeps the dialog in a field so the async callbacks in loadMeta and doRequestNotice can
	 * dismiss it.
	 */
	private void showLoadingDialog(int msgId) {
		loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getActivity().getLayoutInflater(), msgId);
		loadingDialog.show();
	}

	/**
	 * Clears both metas before fetching, so a failed reload leaves no stale product behind. It
	 * also stops the countdown, whose ticks read productMeta, before the field becomes null.
	 */
	private void loadMeta() {
		productMeta = null;
		orderItemMeta = null;
		stopTimeChange();
		orderAsyncTask.productInfo(productId, new GenericAsyncTask.Callback<OrderProductMeta>() {

			@Override
			public void onBegin() {

				showLoadingDialog(R.string.loading);
			}

			@Override
			public void handle(Exception ex, OrderProductMeta result, int count) {

				if (loadingDialog != null)
					loadingDialog.dismiss();

				// Only a result with a shop replaces the data. On failure both metas stay null and
				// the detail and buy views are hidden, so only the notice shows.
				if (ex == null && result != null && result.getShop() != null) {
					productMeta = result;
					// The shop meta is taken from the product itself, so the check above that
					// getShop() is non-null ensures that both fields are set.
					orderItemMeta = productMeta.getShop();
					if(productMeta==null || orderItemMeta==null)
						return;
					// The pull-to-refresh header is closed in both branches, so a failed refresh
					// does not leave it spinning.
					mRefreshableView.finishRefresh();
					initActivityView();

					findViewById(R.id.product_detail).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_buy).setVisibility(View.VISIBLE);
				} else {
					mRefreshableView.finishRefresh();
					findViewById(R.id.product_detail).setVisibility(View.GONE);
					findViewById(R.id.btn_buy).setVisibility(View.INVISIBLE);
					// The exception's message, if there is one, is appended to the generic failure
					// text.
					notice(getString(R.string.load_data_failed) + (ex != null ? ex.getMessage() : ""));
				}
			}
		});
	}


	@Override
	public void onDestroy() {
		// Releases the detail view, dismisses a placement window that is still open so it does not
		// outlive the activity, and stops the countdown so no more ticks are posted.
		super.onDestroy();
		if(productDetailView!=null)
			productDetailView.onDetroy();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		stopTimeChange();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 10103 and 10104 are QQ share results. RESULT_CANCELED means the share
		// was cancelled; anything else goes to the Tencent SDK.
		super.onActivityResult(requestCode, resultCode, data);

		// QQ / QZone share results
		if (requestCode == 10103 || requestCode == 10104) {
			if (resultCode == RESULT_CANCELED) {
				notice(getString(R.string.text_share_break_off));
			} else {
				Tencent.onActivityResultData(requestCode, resultCode, data, null);
			}
		}

		// The order was placed from the confirmation page, so the detail page closes too.
		if (requestCode == REQUEST_PLACE && Activity.RESULT_OK == resultCode) {
			finish();
		}
		// Resumes a purchase that needed a login. It builds a one-entry cart keyed by the product
		// id from the count view the placement window handed back. For a group or rush product
		// with a positive group limit, a count above the limit stops here: with a limit of 2 and a
		// count of 3, only the limit notice is shown.
		if (requestCode == REQUEST_LOGIN_FOR_CONFIRM && Activity.RESULT_FIRST_USER == resultCode) {
			dialog.dismiss();
			TreeMap<String, ShopCartItem> shopCartProductInfo = new TreeMap<String, ShopCartItem>();
			ShopCartItem item = new ShopCartItem(countView, productMeta);
			shopCartProductInfo.put(productMeta.getId(), item);
			if (productMeta.getProductTypeGroupOrRush() && productMeta.getGroupLimit() > 0 && countView.getCount() > productMeta.getGroupLimit()) {
				notice(String.format(getString(R.string.group_limit_notice), productMeta.getGroupLimit() + ""));
				return;
			}
			// Opens confirmation with REQUEST_PLACE, so a successful order comes back to the check
			// above. The address falls back to the owner's address when the shop params have none,
			// and the delivery area prefers the product's non-blank area over the shop's own.
			OrderProductPlaceConfirmActivity.startForResult(getActivity(), orderItemMeta.getItemId(), orderItemMeta.getRev(), orderItemMeta.getTitle(),
					orderItemMeta.getOwnerName(), orderItemMeta.canPay(), orderItemMeta.canCash(), orderItemMeta.getParams().get(SELF),
					orderItemMeta.getParams().get(ADDRESS) == null ? orderItemMeta.getOwner().getAddress() : orderItemMeta.getParams().get(ADDRESS),
					orderItemMeta.getParams().get(TO_HOME),
					StringUtils.isNotBlank(productMeta.getDeliveryArea()) ? productMeta.getDeliveryArea() : orderItemMeta.getParamArea(), orderItemMeta.getParams().get(MINAMOUNT),
					shopCartProductInfo, REQUEST_PLACE);
		}

		// After logging in for the notice, the notice toggle is sent straight away.
		if (requestCode == REQUEST_LOGIN_FOR_NOTICE && Activity.RESULT_FIRST_USER == resultCode) {
			doRequestNotice();
		}

		// After logging in for sharing, the share dialog opens straight away.
		if (requestCode == REQUEST_LOGIN_FOR_SHARE && Activity.RESULT_FIRST_USER == resultCode) {
			showShareDialog();
		}

		// After logging in for chat, the chat with the shop owner opens straight away.
		if (requestCode == REQUEST_LOGIN_FOR_CHATTING && Activity.RESULT_FIRST_USER == resultCode) {
			doChatting();
		}
	}

	/**
	 * Goes through the overridden finish, so the push statistics are reset here too.
	 */
	public void onFinishClick(View view) {
		this.finish();
	}

	private void initActivityView() {

		initViewData();
	}

	@Override
	public void finish() {
		// Clears the push entry state when a page opened from a push closes, so the next page does
		// not report the push source again.
		if (ZhiyueApplication.instance.getDataStatistic().CURRENT == DataStatistic.Current_type.PUSH) {
			ZhiyueApplication.instance.getDataStatistic().reset();
		}

		super.finish();
	}

	/**
	 * Builds the detail view once and reuses it on each refresh, with the reload flag telling
	 * initView that it is a repeat fill. It then sets the default shop and buy listeners, the
	 * refresh listener, the shade overlays and the countdown. initGroupStatus may later replace
	 * the buy listener and its text.
	 */
	private void initViewData() {
		if (productDetailView == null) {
			productDetailView = new ProductDetailView(productId, productMeta.getItemId(), this.getActivity(), imageFetcher, 3);
		}

		if (productMeta == null || orderItemMeta == null) {
			return;
		}
		// 商品详细信息
		productDetailView.initView(productMeta.getName(), productMeta.getDesc(), productMeta.getPrice(), productMeta.getRegularPrice(), productMeta.getStat().getFinishTotal() + "", productMeta
				.getStat().getTotal() + "", productMeta.getStat().getRate(),

				orderItemMeta.getOwnerAvatar(), orderItemMeta.getOwnerUserName(), orderItemMeta.getOwnerUserId(), String.valueOf(orderItemMeta.getOwnerUserLevel()), orderItemMeta.getSellStat()
						.getSells() + "", orderItemMeta.getSellStat().getRate(), orderItemMeta.getOwnerAddress(),

				productMeta.getStat().getReviews(), productMeta.getStat().getComments(), productMeta.getReviews(), productMeta.getImages(), productMeta.getComments(), null, reload, false,
				showReview, productMeta.getType(), productMeta.getGroupPrice(), productMeta.getGroupStartTime(), productMeta.getGroupCloseTime(), productMeta.getGroupMinAmount(),
				productMeta.getGroupMaxAmount(), productMeta.getGroupNotice(), productMeta.getCurrentGroupStatus(), productMeta.getGroupWantAmount(), productMeta.getGroupSellAmount(),
				productMeta.getGroupStartDateTime(), productMeta.getClientStartTime(), productMeta.getClientEndTime(),productMeta.getRecommend(),productMeta.getGroupUnpayAmount(),showAsNormalProduct, fromStreet, productMeta.getData(),productMeta
						.getStock(), productMeta.getRelatedProducts());
		// Clicking the shop logs action "19". When the page was opened from a shop, it only closes
		// this page; otherwise it opens the shop preview and records the jump from the product to
		// the shop.
		productDetailView.setShopInfoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhiyueApplication.instance.getDataStatistic().actionId = "19";
				StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
				if (fromShop) {
					OrderProductDetailInfoActivity.this.finish();
				} else {
					OrderPreviewActivityFactory.start(getActivity(), orderItemMeta);
					StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(productMeta.getId(), orderItemMeta.getItemId(),0, ViewArticleCommiter.CatType.SHOP));
				}
			}
		});

		// 购买相关
		productDetailView.setBuyButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ZhiyueApplication.instance.getDataStatistic().actionId = "3";
				StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
				if (productMeta.getStock() > 0) {
					// The window starts at buyCount, and each count change is written back to it.
					dialog = new OrderProductDetailPlaceWindow(getActivity(), productMeta, orderItemMeta, REQUEST_PLACE, REQUEST_LOGIN_FOR_CONFIRM, imageFetcher, buyCount,new IncreaseDecreaseCountView.CountViewCallback() {
						@Override
						public void handle(int count) {
							buyCount = count;
						}
					});
					// On close, the window hands back its count view, which onActivityResult needs
					// if a login is required before confirming.
					dialog.intitBtn(new OrderProductDetailPlaceWindow.CloseCallback() {
						@Override
						public void onClosed(IncreaseDecreaseCountView countView) {
							OrderProductDetailInfoActivity.this.countView = countView;
						}
					});
					// Anchored at the bottom centre of the page container, so it slides over the
					// lower part of the page.
					dialog.showAtLocation((View) findViewById(R.id.fl_pdi_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else if (productMeta.getGroupUnpayAmount() > 0) {
					notice(R.string.product_stock_not_enough_but_unpay);
				} else {
					notice(R.string.product_stock_not_enough);
				}

			}
		});

		mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {
			@Override
			public void onRefresh(NLPullRefreshView view) {
				// A pull marks the next fill as a reload and empties the shop assurance layout
				// before fetching again.
				OrderProductDetailInfoActivity.this.reload = true;
				((LinearLayout) findViewById(R.id.lay_assure_shop)).removeAllViews();
				loadMeta();
			}
		});

		// 是否上架、售罄
		if (NumberUtils.getHaveFlag(productMeta.getStatus(), 1)) {
			showImageShade(getString(R.string.product_del_text));
		}
		if (productMeta.getProductTypeGroupOrRush() && productMeta.getCurrentGroupStatus() == 3) {
			if (productMeta.getProductTypeGroup())
				showImageShade(getString(R.string.product_group_end));
			if (productMeta.getProductTypeRush())
				showImageShade(getString(R.string.product_rush_end));
		}
		if (productMeta.isSellOut()) {
			showImageShade(getString(R.string.product_sell_out));
		}

		// Off-shelf or sold-out products also get the off-sale view with their related products.
		if (NumberUtils.getHaveFlag(productMeta.getStatus(), 1) || productMeta.isSellOut()) {
			productDetailView.initOffView(productMeta.getRelatedProducts());
		}
		
		
		// 计时器
		if (productMeta.getProductTypeGroupOrRush() && !showAsNormalProduct) {
			doTimeChange();
		}

	}

	/**
	 * The shade is made a square as wide as the screen, for example 1080 by 1080 pixels on a
	 * screen 1080 pixels wide.
	 */
	private void showImageShade(String title) {
		((TextView) findViewById(R.id.tv_shade)).setText(title);
		findViewById(R.id.images_root_shade).setVisibility(View.VISIBLE);
		int width = displayMetrics.widthPixels;
		ViewGroup.LayoutParams lp = ((LinearLayout) findViewById(R.id.images_root_shade)).getLayoutParams();
		lp.height = width;
		lp.width = width;
		((LinearLayout) findViewById(R.id.images_root_shade)).setLayoutParams(lp);
	}

	/**
	 * Countdown state shared by doTimeChange, onEachSecond and stopTimeChange: one Handler and
	 * Runnable pair, plus a cancel flag that stopTimeChange sets.
	 */
	Handler handler;
	Runnable runnable;
	boolean cancel;

	/**
	 * Renders the group status once right away. Only if the client end time is still ahead does it
	 * start a tick chain, stopping any earlier chain first so that only one is running. Each tick
	 * renders again and schedules the next only while the current time is before the end time. For
	 * an end time 2.5 s away, ticks fall near 1 s, 2 s and 3 s, and the 3 s tick shows the final
	 * state and does not schedule another.
	 */
	private void doTimeChange() {
		long clientTime = System.currentTimeMillis();
		initGroupStatus();
		if (clientTime < productMeta.getClientEndTime()) {
			stopTimeChange();
			cancel = false;
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					// A tick that runs after stopTimeChange does nothing, not even reschedule, so
					// the chain ends.
					if (!cancel) {
						long time = System.currentTimeMillis();
						initGroupStatus();
						if (time < productMeta.getClientEndTime())
							onEachSecond();

					}
				}
			};
			onEachSecond();
		}
	}

	/**
	 * Schedules a single run 1000 ms later. After stopTimeChange has nulled the fields, it does
	 * nothing.
	 */
	private void onEachSecond() {
		if (handler != null && runnable != null)
			handler.postDelayed(runnable, 1000);
	}

	/**
	 * Removes any pending tick and drops the pair, so a later doTimeChange starts from a clean
	 * state.
	 */
	private void stopTimeChange() {
		cancel = true;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * Called on every countdown tick and after a notice toggle, so it sets the texts, the
	 * visibility and even the buy listener from scratch each time. A sold-out product gets the
	 * closed layout; otherwise the layout depends on getCurrentGroupStatus, where 1, 2 and 3 each
	 * get their own button behaviour and other values change nothing.
	 */
	private void initGroupStatus() {
		if (productMeta != null) {
			if (productMeta.isSellOut()) {
				findViewById(R.id.lay_group_closed).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.text_group_end)).setText(R.string.group_state_sell_out);
				findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_group_waiting).setVisibility(View.GONE);
				findViewById(R.id.lay_group_doing).setVisibility(View.GONE);
				findViewById(R.id.lay_assure_shop).setVisibility(View.GONE);
				findViewById(R.id.lay_share_step).setVisibility(View.GONE);
				findViewById(R.id.lay_product_normal_info).setVisibility(View.GONE);

				// The group price is split at the decimal point into a 25sp integer part and a
				// 17sp fraction: for "12.50", "12" is large and ".50" is small.
				if (productMeta.getGroupPrice().contains(".")) {
					Spannable span = new SpannableString(productMeta.getGroupPrice());

					int index = productMeta.getGroupPrice().indexOf(".");
					int bigsizeSpan = DensityUtil.sp2px(this, 25);
					int smallbigSizeSpan = DensityUtil.sp2px(this, 17);
					span.setSpan(new AbsoluteSizeSpan(bigsizeSpan), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new AbsoluteSizeSpan(smallbigSizeSpan), index, productMeta.getGroupPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					((TextView) findViewById(R.id.product_price_special_closed)).setText(span);
					// The text size is chosen from the integer part of the regular price, not the
					// group price: "12000.00" gives 12000, which is at least 10000, so the smaller
					// card-title size is used.
					int integerNum = Integer.valueOf(productMeta.getPrice().split("\\.")[0]);
					if (integerNum >= 10000) {
						((TextView) findViewById(R.id.product_price_special_closed)).setTextSize(getActivity().getResources().getDimension(R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) findViewById(R.id.product_price_special_closed)).setTextSize(getActivity().getResources().getDimension(R.dimen.font_size_special_large));
					}
				} else {
					((TextView) findViewById(R.id.product_price_special_closed)).setText(productMeta.getGroupPrice());
				}

				// The strike-through original price and the discount show only when the group
				// price differs from a non-blank regular price. The discount is group / regular ×
				// 10, with a minimum of 0.1: 45 over 60 gives 7.5, and 0.05 over 100 gives 0.005,
				// which is raised to 0.1. It is printed with one decimal.
				if (!StringUtils.equals(productMeta.getGroupPrice(), productMeta.getRegularPrice()) && !StringUtils.isBlank(productMeta.getRegularPrice())) {

					((TextView) findViewById(R.id.text_product_price_original_closed)).setVisibility(View.VISIBLE);
					findViewById(R.id.text_discount_closed).setVisibility(View.VISIBLE);
					double discount = (Double.valueOf(productMeta.getGroupPrice()) / Double.valueOf(productMeta.getRegularPrice()) * 10) < 0.1 ? 0.1 : (Double.valueOf(productMeta.getGroupPrice())
							/ Double.valueOf(productMeta.getRegularPrice()) * 10);
					((TextView) findViewById(R.id.text_discount_closed)).setText(String.format(getString(R.string.order_shop_discount, "%.1f"), discount));
					((TextView) findViewById(R.id.text_product_price_original_closed)).setText(String.format(getActivity().getString(R.string.order_shop_amount), productMeta.getRegularPrice()));
					((TextView) findViewById(R.id.text_product_price_original_closed)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					((TextView) findViewById(R.id.text_product_price_original_closed)).setVisibility(View.GONE);
					findViewById(R.id.text_discount_closed).setVisibility(View.GONE);
				}
				// Generic sold-out text, replaced below by the group-specific text for group
				// products.
				productDetailView.setBuyButtonText(getString(R.string.group_state_sell_out));
				if (productMeta.getProductTypeGroup()) {
					((TextView) findViewById(R.id.text_sell_amount_close)).setText(String.format(getActivity().getString(R.string.group_state_over_sell_amount), productMeta.getGroupSellAmount()
							+ ""));
					productDetailView.setBuyButtonText(getString(R.string.group_buy_sell_out));
				} else
					((TextView) findViewById(R.id.text_sell_amount_close)).setText(String.format(getActivity().getString(R.string.group_state_sell_amount), productMeta.getGroupSellAmount()
							+ ""));

			} else {
				// 组团状态信息
				int status = productMeta.getCurrentGroupStatus();
				// In status 1 the button toggles the group notice subscription, and its current
				// text decides the logged action: "2" for ask and "37" for cancel. A user who is
				// logged in and not anonymous sends the toggle at once; anyone else gets a login
				// prompt that comes back with REQUEST_LOGIN_FOR_NOTICE.
				if (status == 1) {
					productDetailView.initGroupStatusInfo(status, productMeta.getGroupWantAmount(), productMeta.getGroupSellAmount(), productMeta.getClientStartTime(), productMeta
							.getClientEndTime(), productMeta.getGroupUnpayAmount(), productMeta.getGroupMinAmount(), productMeta.getGroupMaxAmount(), productMeta.getType(), productMeta
							.getRegularPrice(), productMeta.getPrice(), productMeta.getGroupPrice(), productMeta.getStock(),productMeta.getRelatedProducts());
					productDetailView.setBuyButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getResources().getString(R.string.group_notice_ask).equals(productDetailView.getBuyButtonText())) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "2";
							} else if (getResources().getString(R.string.group_notice_cancel).equals(productDetailView.getBuyButtonText())) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "37";
							}
							StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum,
									ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId,
									ZhiyueApplication.instance.getDataStatistic().actionId);

							User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
							if (user != null && !user.isAnonymous())
								doRequestNotice();
							else
								CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login),
										getString(R.string.action_ask_login), getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_NOTICE);
											}
										});
						}
					});
					// The button text follows the stored subscription state, so after
					// doRequestNotice updates it, the next render flips the label.
					if (productMeta.checkGroupWanted())
						productDetailView.setBuyButtonText(getString(R.string.group_notice_cancel));
					else
						productDetailView.setBuyButtonText(getString(R.string.group_notice_ask));

					// The share button appears only when the product data has shareDiscount "1".
					// It logs action "20" and asks a user who is not logged in to log in,
					// returning with REQUEST_LOGIN_FOR_SHARE.
					if (StringUtils.equals(productMeta.getData().get("shareDiscount"), "1")) {
						findViewById(R.id.btn_share_group_product).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_share_group_product).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "20";

								StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum,
										ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId,
										ZhiyueApplication.instance.getDataStatistic().actionId);

								User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
								if (user != null && !user.isAnonymous())
									showShareDialog();
								else
									CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login),
											getString(R.string.action_ask_login), getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
												@Override
												public void onClick(View v) {
													VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_SHARE);
												}
											});
							}
						});
					}
				} else if (status == 2) {
					// In status 2 the button buys as the default listener does, but logs action
					// "3" only for group or rush products. The label starts as the general
					// group-buy text and is then replaced by the group- or rush-specific text.
					productDetailView.initGroupStatusInfo(status, productMeta.getGroupWantAmount(), productMeta.getGroupSellAmount(), productMeta.getClientStartTime(), productMeta
							.getClientEndTime(), productMeta.getGroupUnpayAmount(), productMeta.getGroupMinAmount(), productMeta.getGroupMaxAmount(), productMeta.getType(), productMeta
							.getRegularPrice(), productMeta.getPrice(), productMeta.getGroupPrice(), productMeta.getStock(),productMeta.getRelatedProducts());
					productDetailView.setBuyButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (productMeta.getProductTypeGroup() || productMeta.getProductTypeRush()) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "3";
								StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum,
										ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId,
										ZhiyueApplication.instance.getDataStatistic().actionId);
							}
							if (productMeta.getStock() > 0) {
								dialog = new OrderProductDetailPlaceWindow(getActivity(), productMeta, orderItemMeta, REQUEST_PLACE, REQUEST_LOGIN_FOR_CONFIRM,imageFetcher,buyCount,new IncreaseDecreaseCountView.CountViewCallback() {
									@Override
									public void handle(int count) {
										buyCount = count;	
									}
								});
								dialog.intitBtn(new OrderProductDetailPlaceWindow.CloseCallback() {
									@Override
									public void onClosed(IncreaseDecreaseCountView countView) {
										OrderProductDetailInfoActivity.this.countView = countView;
									}
								});
								dialog.showAtLocation((View) findViewById(R.id.fl_pdi_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							} else if (productMeta.getGroupUnpayAmount() > 0) {
								notice(R.string.product_stock_not_enough_but_unpay);
							} else {
								notice(R.string.product_stock_not_enough);
							}

						}
					});
					productDetailView.setBuyButtonText(getString(R.string.group_buy));
					if (productMeta.getProductTypeGroup())
						productDetailView.setBuyButtonText(getString(R.string.text_group_buy_product));
					if (productMeta.getProductTypeRush())
						productDetailView.setBuyButtonText(getString(R.string.text_rush_buy_product));
					if (StringUtils.equals(productMeta.getData().get("shareDiscount"), "1")) {
						findViewById(R.id.btn_share_group_product).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_share_group_product).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "20";

								StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum,
										ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId,
										ZhiyueApplication.instance.getDataStatistic().actionId);

								User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
								if (user != null && !user.isAnonymous())
									showShareDialog();
								else
									CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login),
											getString(R.string.action_ask_login), getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
												@Override
												public void onClick(View v) {
													VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_SHARE);
												}
											});
							}
						});
					}
				} else if (status == 3) {
					// In status 3, a rush product's button opens the referenced product as a
					// normal product and closes this page; with a blank refId the click does
					// nothing. A group product's button is disabled and has its listener removed.
					productDetailView.initGroupStatusInfo(status, productMeta.getGroupWantAmount(), productMeta.getGroupSellAmount(), productMeta.getClientStartTime(), productMeta
							.getClientEndTime(), productMeta.getGroupUnpayAmount(), productMeta.getGroupMinAmount(), productMeta.getGroupMaxAmount(), productMeta.getType(), productMeta
							.getRegularPrice(), productMeta.getPrice(), productMeta.getGroupPrice(), productMeta.getStock(),productMeta.getRelatedProducts());

					if (productMeta.getProductTypeRush()) {
						productDetailView.setBuyButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (StringUtils.isNotBlank(productMeta.getRefId())) {
									OrderProductDetailInfoActivity.start(getActivity(), productMeta.getRefId(), fromShop, true, false);
									StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(productMeta.getId(), productMeta.getRefId(),0, ViewArticleCommiter.CatType.PRODUCT));
									OrderProductDetailInfoActivity.this.finish();
								}
							}
						});
						productDetailView.setBuyButtonText(getString(R.string.rush_buy_closed));
					} else if (productMeta.getProductTypeGroup()) {
						productDetailView.setBuyButtonListener(null);
						productDetailView.setBuyButtonEnable(false);
						productDetailView.setBuyButtonText(getString(R.string.group_buy_closed));
					}

				}
			}
		}
	}

	/**
	 * Does nothing without a user, a loaded product or its shop, and refuses with a notice when
	 * the user owns the shop.
	 */
	private void doRequestNotice() {

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		if (user == null || productMeta == null)
			return;
		OrderItemMeta shopMeta = productMeta.getShop();
		if (shopMeta == null)
			return;

		if (StringUtils.equals(user.getId(), shopMeta.getOwnerUserId())) {
			notice(R.string.group_buy_mine_notice);
		} else {
			// 1 subscribes to the group notice, 0 cancels it
			final int action = productMeta.checkGroupWanted() ? 0 : 1;

			orderAsyncTask.productRequestNotice(productMeta.getId(), action, new GenericAsyncTask.Callback<ActionMessage>() {
				@Override
				public void onBegin() {
					showLoadingDialog(R.string.order_doing_deal_text);
				}

				@Override
				public void handle(Exception ex, ActionMessage result, int count) {

					if (loadingDialog != null)
						loadingDialog.dismiss();

					// Only a result code of 0 counts as success. The local count is then moved by
					// one instead of reloading: subscribing to a count of 4 gives 5, and
					// cancelling from 0 gives -1, which is raised to 0. The wanted flag is stored
					// and the status is rendered again, which also updates the button label.
					if (ex == null && result != null && result.getCode() == 0) {

						if (productMeta != null) {
							int num = 0;
							if (action == 1) {
								num = productMeta.getGroupWantAmount() + 1;
								CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.group_rss_notice), "", getString(R.string.msg_ok), false,
										true, null);
							} else {
								num = productMeta.getGroupWantAmount() - 1;
								CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.group_rss_unnotice), "", getString(R.string.msg_ok), false,
										true, null);
								if (num < 0)
									num = 0;
							}
							productMeta.setGroupWantAmount(num);
							productMeta.setGroupWanted(action);
							initGroupStatus();
						}
					} else {
						// The failure notice appends both the exception message and the server
						// message, where each exists.
						notice(getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (result != null ? result.getMessage() : ""));
					}

				}
			});
		}

	}

	/**
	 * Uses its own local loading dialog and its own OrderAsyncTask, so it does not touch the
	 * shared loadingDialog field. An exception, a missing result or a non-zero result code ends
	 * with a notice; otherwise the share dialog is built from the share fields in the result's
	 * data.
	 */
	private void showShareDialog() {
		if (productMeta != null) {
			final Dialog loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getActivity().getLayoutInflater(), R.string.get_share_loading_text);
			OrderAsyncTask askTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
			askTask.getShareInfo(productMeta.getId(), new GenericAsyncTask.Callback<ShareInfoMeta>() {
				@Override
				public void onBegin() {
					loadingDialog.show();
				}

				@Override
				public void handle(Exception ex, final ShareInfoMeta result, int count) {
					loadingDialog.dismiss();

					if (ex != null)
						Notice.noticeException(getActivity(), ex);
					else if (result == null || result.getResult() != 0) {
						notice(getActivity().getString(R.string.error_get_share_content));
					} else {
						String imgId = "";
						// Only the product's first image is used as the share picture, loaded at
						// 100 by 100 into a throwaway ImageView because only the callback's bitmap
						// is needed.
						if (productMeta.getImages() != null && productMeta.getImages().size() > 0) {
							imgId = productMeta.getImages().get(0).getImageId();
						}

						imageFetcher.loadImage(imgId, 100, 100, new ImageView(getActivity()), new ImageWorker.ImageQuery.Callback() {

							@Override
							public void handle(ImageWorker.ImageQuery q, Bitmap bitmap) {

								// If no bitmap is returned, the app launcher icon is used, so the
								// share dialog always has a picture.
								if (bitmap == null) {
									BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_launcher);
									bitmap = bd.getBitmap();
								}
								CuttDialog.createShareDialog(((ZhiyueApplication) getActivity().getApplication()), getActivity(), getLayoutInflater(), getActivity().getString(
										R.string.title_share_group_dialog), result.getData().get("shareText"), result.getData().get("shareDesc"), result.getData().get("shareName"),
										result.getData().get("shareCode"), result.getData().get("shareUrl"), bitmap);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Logs action "18" and opens a user-type chat with the shop owner, taking the name and id from
	 * orderItemMeta, which must already be loaded.
	 */
	private void doChatting() {
		// 统计
		ZhiyueApplication.instance.getDataStatistic().actionId = "18";
		StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
				ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
		ChattingActivityFactory.startChatting(this, orderItemMeta.getOwnerUserName(), orderItemMeta.getOwnerUserId(), ChattingTask.TaskType.USER.ordinal());
	}
}
