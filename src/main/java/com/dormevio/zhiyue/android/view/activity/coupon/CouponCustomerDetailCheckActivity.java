/*
 * Shows a coupon's details to a customer and lets them take it, optionally sending the device
 * location, then opens the coupon's QR code page. The coupon arrives in one of two ways. As JSON
 * in the intent, it is shown at once and then refreshed from the server, with only counts and
 * times merged in. As a bare id, it is loaded in full before the body appears. initActivityView
 * drives the screen: an expired coupon gets an alert that finishes the activity, and any other
 * coupon goes through initViewData, plus the shop section when jumping is allowed. Taking runs
 * take, then a location fix when LBS is on, then doTake. Login and phone-binding detours come back
 * through onActivityResult, and finish reports the coupon id and remaining count to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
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
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

/**
 * 保存的属性可以重新初始化
 */
public class CouponCustomerDetailCheckActivity extends FrameActivity {

    /**
     * Key under which the coupon is stored as JSON, both in the start intent and in saved state;
     * onCreate checks saved state first, then the intent.
     */
    static final String CouponItem = "couponItemMeta";

    /**
     * Saved-state key for the coupon returned by a successful take; while that coupon exists,
     * initViewData shows the TAKED status instead of a take button.
     */
    static final String TakedCouponItemMeta = "takedCouponItemMeta";

    static final String CouponShopId = "couponShopId";

    /**
     * Result extra holding the coupon id, set in finish() only when a coupon is loaded.
     */
    public static final String CouponId = "CouponId";

    /**
     * Intent key for a bare coupon id; onCreate uses it to fetch the full coupon only when no JSON
     * coupon could be read.
     */
    static final String CouponItemId = "CouponItemId";

    /**
     * Result extra holding the remaining count, which includes the local decrement made after a
     * successful take.
     */
    public static final String CouponLeft = "CouponLeft";

    /**
     * Saved-state keys for the shop owner, so a chat requested before login can still open after
     * the activity is recreated.
     */
    static final String ShopOwnerId = "ShopOwnerId";
    static final String ShopOwnerName = "ShopOwnerName";

    /**
     * Intent boolean read with a default of false; when false, the shop section is hidden, and the
     * flag is also forwarded to the QR code page.
     */
    static final String Canjump = "Canjump";

    /**
     * Request codes that onActivityResult dispatches on; REQUEST_DETAIL_INFO is the QR code page,
     * and a RESULT_OK from it resets the taken state.
     */
    static final int REQUEST_DETAIL_INFO = 0;
    static final int REQUEST_CODE_BIND_PHONE_FOR_COUPON = 10;
    static final int REQUEST_CODE_LOGIN_FOR_COUPON = 8;
    /**
     * These three bind codes go to ShareAction both when binding starts and when its result is
     * handled, so they must stay distinct from the other codes here.
     */
    static final int REQUEST_CODE_BIND_SINA = 11;
    static final int REQUEST_CODE_BIND_QQ_WEIBO = 12;
    static final int REQUEST_CODE_BIND_RENREN = 13;
    static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 14;

    /**
     * Both item views are created lazily in initViewData and then reused across reloads, so
     * listeners set on them are replaced rather than duplicated.
     */
    CouponTakeStatuItemView couponTakeStatuItemView;
    CouponPreviewItemView couponPreviewItemView;
    CouponItemMeta couponItemMeta;
    /**
     * Null until doTake succeeds or saved state restores it; set back to null when the QR code
     * page returns RESULT_OK.
     */
    CouponItemMeta takedCouponItemMeta;
    DisplayMetrics displayMetrics;
    ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Created only for coupons with LBS enabled, either in onCreate or after a full load;
     * destroyed after a successful take and in finish().
     */
    CustomerLocationController customerLocationController;
    NLPullRefreshView refresh_coupon;

    /**
     * Hold the pending location timeout posted in beginLocationUpdate;
     * destroyHandlerForLocationFailed removes the runnable and nulls both fields.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Owner of the shop last shown by setShopView; kept so the chat can open for that owner after
     * a login round trip.
     */
    String shopOwnerId = "";
    String shopOwnerName = "";

    /**
     * Returns null for a blank id; otherwise builds an id-only intent with Canjump set to true, so
     * the page fetches the coupon and shows the shop section.
     */
    public static Intent buildIntent(Context context, String couponId) {
        Intent intent = null;
        if (StringUtils.isBlank(couponId)) {
            return intent;
        }
        intent = new Intent(context, CouponCustomerDetailCheckActivity.class);
        intent.putExtra(CouponItemId, couponId);
        intent.putExtra(Canjump, true);
        return intent;
    }

    public static void start(Activity activity, String couponId) {

        Intent intent = buildIntent(activity, couponId);
        activity.startActivity(intent);
    }

    /**
     * Sends the coupon as JSON. If serialising throws, the intent carries neither the coupon nor
     * Canjump, and onCreate then finds no extra to load from.
     */
    public static void start(Activity activity, CouponItemMeta couponItemMeta, boolean canJump, int requestCode) {
        Intent intent = new Intent(activity, CouponCustomerDetailCheckActivity.class);
        try {
            String strCoupon = JsonWriter.writeValue(couponItemMeta);
            intent.putExtra(CouponItem, strCoupon);
            intent.putExtra(Canjump, canJump);
        } catch (Exception e) {

        }
        // Started for a result so the caller receives CouponId and CouponLeft from finish().
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result is set only when a coupon is loaded. The location controller and its timeout are
     * released here, so they stop on every finish path, including the expiry dialog.
     */
    @Override
    public void finish() {
        if (couponItemMeta != null) {
            Intent intent = new Intent();
            intent.putExtra(CouponId, couponItemMeta.getId());
            intent.putExtra(CouponLeft, couponItemMeta.getLeft());
            setResult(RESULT_OK, intent);
        }
        if (customerLocationController != null) {
            customerLocationController.destory();
        }
        destroyHandlerForLocationFailed();
        super.finish();
    }

    /**
     * Routes each returned request code to the step waiting on it; the application is fetched up
     * front for the user lookups in several branches.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the taken coupon before rebuilding makes initViewData choose the status from
        // the rush state again rather than TAKED.
        if (requestCode == REQUEST_DETAIL_INFO && resultCode == RESULT_OK) {
            takedCouponItemMeta = null;
            initActivityView();
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_COUPON) {// 登录成功后领取
            // Login reports success with RESULT_CODE_LOGIN, not RESULT_OK; any other code skips the
            // take.
            if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
                // onLogin is true here, so a user without a phone is sent to bind one when SMS is
                // enabled.
                User user = application.getZhiyueModel().getUser();
                if (user != null && !user.isAnonymous()) {
                    checkPhone(user, true);
                }
            }
        } else if (requestCode == REQUEST_CODE_BIND_PHONE_FOR_COUPON) {
            // The result code is not checked; onLogin is false, so if the phone is still blank
            // nothing happens instead of reopening the bind screen.
            User user = application.getZhiyueModel().getUser();
            if (user != null && !user.isAnonymous()) {
                checkPhone(user, false);
            }
        } else if ((requestCode == REQUEST_CODE_BIND_SINA
                || requestCode == REQUEST_CODE_BIND_QQ_WEIBO ||
                requestCode == REQUEST_CODE_BIND_RENREN)) {
            // ShareAction gets a ShareInfo rebuilt from the current coupon, because the share
            // dialog keeps no state in this activity.
            ShareAction.onActivityResult(requestCode, resultCode,
                    data,
                    getActivity(),
                    getShareInfo(couponItemMeta),
                    REQUEST_CODE_BIND_SINA,
                    REQUEST_CODE_BIND_QQ_WEIBO,
                    REQUEST_CODE_BIND_RENREN);
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_CHATTING) {
            //登录成功后打开聊天的activity
            if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
                // Uses the owner saved by setShopView or restored from saved state.
                doChatting(shopOwnerId, shopOwnerName);
            }
        }
    }

    //判断是否需要绑定手机号
    private void checkPhone(User user, boolean onLogin) {
        // Gates the take. With SMS enabled, a non-blank phone takes at once. A blank phone opens
        // binding only when onLogin is true, and otherwise returns silently. With SMS disabled,
        // the take always runs.
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        if (application.isEnableSMS()) {
            if (StringUtils.isNotBlank(user.getPhone())) {
                take();
            } else if (onLogin) {
                // The bind result comes back as REQUEST_CODE_BIND_PHONE_FOR_COUPON, which calls
                // this method again with onLogin false.
                VipBindPhoneActivity.startForResult(getActivity(), REQUEST_CODE_BIND_PHONE_FOR_COUPON, getString(R.string.bind_phone_for_take_coupon), "coupon");
            }
        } else {
            take();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below; initActivityView and the refresh
        // view both depend on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_customer_detail_check);
        super.initSlidingMenu(false);
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();
        // Saved state takes priority: the intent JSON below is parsed only while couponItemMeta is
        // still null. A parse failure leaves the field null.
        if (savedInstanceState != null) {
            String strCouponItemMeta = savedInstanceState.getString(CouponItem);
            try {
                couponItemMeta = JsonParser.getValueEx(strCouponItemMeta, CouponItemMeta.class);
            } catch (Exception e) {

            }
            String strTakedCouponItemMeta = savedInstanceState.getString(TakedCouponItemMeta);
            try {
                takedCouponItemMeta = JsonParser.getValueEx(strTakedCouponItemMeta, CouponItemMeta.class);
            } catch (Exception e) {

            }
            shopOwnerId = savedInstanceState.getString(ShopOwnerId);
            shopOwnerName = savedInstanceState.getString(ShopOwnerName);
        }
        // True only when the coupon came from the intent JSON. It then gets one server refresh
        // that merges counts and times; a coupon restored from saved state is not refreshed here.
        boolean needReload = false;
        if (couponItemMeta == null && getIntent().hasExtra(CouponItem)) {
            needReload = true;
            String strCoupon = getIntent().getStringExtra(CouponItem);
            try {
                couponItemMeta = JsonParser.getValueEx(strCoupon, CouponItemMeta.class);
            } catch (Exception e) {

            }
        }
        // Location starts right away for LBS coupons, so a fix may already be pending when the
        // user taps take.
        if (couponItemMeta != null) {
            initActivityView();
            if (couponItemMeta.isEnableLbs()) {
                customerLocationController = new CustomerLocationController(this);
                customerLocationController.startLocation();
            }
            if (needReload) {
                //重新请求一次服务器
                loadCouponItem(couponItemMeta.getId(), true);
            }
        } else if (getIntent().hasExtra(CouponItemId)){
            // The id-only path loads with isReload false, which replaces the coupon and builds the
            // view when the call succeeds.
            loadCouponItem(getIntent().getStringExtra(CouponItemId), false);
        }

        refresh_coupon = (NLPullRefreshView) findViewById(R.id.refresh_coupon);
        // Pull to refresh merges into a loaded coupon, or does a full load by the intent id. If
        // neither exists, it loads with an empty id.
        refresh_coupon.setRefreshListener(new NLPullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(NLPullRefreshView view) {
                String couponItemId = "";
                boolean isReload = false;
                if (couponItemMeta != null) {
                    couponItemId = couponItemMeta.getId();
                    isReload = true;
                } else if (getIntent().hasExtra(CouponItemId)) {
                    couponItemId = getIntent().getStringExtra(CouponItemId);
                    isReload = false;
                }
                loadCouponItem(couponItemId, isReload);
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // The preview view exists only after initViewData has run, so resume is forwarded only
        // once a coupon has been shown.
        if (couponPreviewItemView != null && couponItemMeta != null) {
            couponPreviewItemView.onResume();
        }
    }

    /**
     * A full load (isReload false) hides the body while it runs; a reload keeps the current
     * content visible and only shows the progress bar.
     */
    private void loadCouponItem(String couponItemId, final boolean isReload) {
        new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).getCouponInfo(couponItemId, new CouponAsyncTask.CouponItemCallback() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                if (!isReload) {
                    findViewById(R.id.body).setVisibility(View.GONE);
                }
            }

            @Override
            public void handle(Exception e, CouponItemMeta couponItemMeta) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                refresh_coupon.finishRefresh();
                // A result of 0 counts as success. A null item or any other result shows
                // load_fail; after a failed full load the body stays hidden.
                if (couponItemMeta != null && couponItemMeta.getResult() == 0) {
                    if (isReload) {
                        // Only left, total and the client start and end times are merged, so other
                        // fields keep their values from the intent. initViewData(true) and
                        // doTimeChange then restart the countdown with the new times.
                        if (CouponCustomerDetailCheckActivity.this.couponItemMeta != null) {
                            CouponCustomerDetailCheckActivity.this.couponItemMeta.setLeft(couponItemMeta.getLeft());
                            CouponCustomerDetailCheckActivity.this.couponItemMeta.setTotal(couponItemMeta.getTotal());
                            CouponCustomerDetailCheckActivity.this.couponItemMeta.setClientStartTime(couponItemMeta.getClientStartTime());
                            CouponCustomerDetailCheckActivity.this.couponItemMeta.setClientEndTime(couponItemMeta.getClientEndTime());
                            initViewData(true);
                            if (couponPreviewItemView != null) {
                                couponPreviewItemView.doTimeChange();
                            }
                        }
                    } else {
                        // Replaces the coupon entirely. The preview view may still be null
                        // afterwards, because initActivityView skips initViewData for an expired
                        // coupon.
                        CouponCustomerDetailCheckActivity.this.couponItemMeta = couponItemMeta;
                        // 更新详情
                        initActivityView();
                        if (couponPreviewItemView != null) {
                            couponPreviewItemView.doTimeChange();
                        }
                        // The null check stops a second controller from starting when this
                        // full-load path runs again, for example on a refresh that began without a
                        // coupon.
                        if (CouponCustomerDetailCheckActivity.this.couponItemMeta.isEnableLbs() && customerLocationController == null) {
                            customerLocationController = new CustomerLocationController(getActivity());
                            customerLocationController.startLocation();
                        }
                        findViewById(R.id.body).setVisibility(View.VISIBLE);
                    }
                } else {
                    notice(R.string.load_fail);
                }
            }
        });
    }

    /**
     * Records the owner for a later chat. A blank phone makes the call button INVISIBLE, keeping
     * its space, and shows no_any. The chat button is set up only in the branch that has a phone
     * number.
     */
    private void setShopView(View lay, String shopName, final String shopTel, final String shopItemId, boolean canMessage, final String ownerId, final String ownerName) {
        shopOwnerId = ownerId;
        shopOwnerName = ownerName;
        ((TextView) lay.findViewById(R.id.text_shop_name)).setText(shopName);
        if (StringUtils.isBlank(shopTel)) {
            ((ImageButton) lay.findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
            ((TextView) lay.findViewById(R.id.text_shop_phone)).setText(R.string.no_any);
        } else {
            ((TextView) lay.findViewById(R.id.text_shop_phone)).setText(shopTel);
            ((ImageButton) lay.findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Dialling waits for confirmation. After dialling, the click is reported with
                    // the shop item id, and the report's outcome is ignored.
                    CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                    		getString(R.string.called_action_title),
                    		String.format(getString(R.string.called_action_content), shopTel), getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View view) {
                                    ViewUtils.callTelephone(getActivity(), "tel:" + shopTel);
                                    UserClickCommiter userClickCommiter = new UserClickCommiter(
                                            (ZhiyueApplication) getApplication());
                                    userClickCommiter.commitShopTel(shopTel, shopItemId, new UserClickCommiter.UserClickCommiterCallback() {
                                        @Override
                                        public void handle(Exception e, ActionMessage actionMessage) {

                                        }
                                    });
                                }
                            }
                    );
                }
            });
            // The chat button appears only when the shop allows messages and has an owner id; it
            // is looked up on the activity, not on lay.
            if (canMessage && StringUtils.isNotBlank(ownerId)) {
                findViewById(R.id.btn_chatting).setVisibility(View.VISIBLE);
                ((ImageButton) findViewById(R.id.btn_chatting)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
                        // An anonymous or missing user is asked to log in first;
                        // REQUEST_CODE_LOGIN_FOR_CHATTING then reopens the chat with the saved
                        // owner.
                        if (user == null || user.isAnonymous()) {
                            CuttDialog.createConfirmDialog(
                                    getActivity(),
                                    getLayoutInflater(),
                                    getString(R.string.ask_login),
                                    getString(R.string.action_ask_login),
                                    getString(R.string.btn_login),
                                    true,
                                    new CuttDialog.ConfirmCallback() {
                                        @Override
                                        public void onClick(View view) {
                                            VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_CHATTING);
                                        }
                                    }
                            );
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
     * 打开聊天的activity
     */
    private void doChatting(String ownerId, String ownerNickName) {
        // The self check comes first, so messaging your own shop shows error_dont_send_to_self;
        // for example, user id "a" and owner id "a" give that notice. A blank owner id or name
        // returns silently.
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        String userId = application.getZhiyueModel().getUserId();
        if (StringUtils.equals(userId, ownerId)) {
            notice(R.string.error_dont_send_to_self);
        } else if (StringUtils.isBlank(ownerId) || StringUtils.isBlank(ownerNickName)) {
            return;
        } else {
            ChattingActivityFactory.startPrivateChatting(this, ownerNickName, ownerId);
        }
    }

    /**
     * Fills the shop section only from the shop embedded in the coupon; without one, the section's
     * visibility is left unchanged.
     */
    private void initShopView() {
        View lay = findViewById(R.id.lay_shop);
        if (couponItemMeta.getShop() != null) {
            lay.setVisibility(View.VISIBLE);
            String shopName = couponItemMeta.getShop().getName();
            String shopTel = couponItemMeta.getShop().getTel();
            String shopItemId = couponItemMeta.getShop().getItemId();
            boolean canMessage = couponItemMeta.getShop().canMessage();
            String ownerId = couponItemMeta.getShop().getOwnerId();
            String ownerName = couponItemMeta.getShop().getOwnerName();
            setShopView(lay, shopName, shopTel, shopItemId, canMessage, ownerId, ownerName);
        }
    }

    /**
     * Uses the order data to fill the shop view only when the coupon has no embedded shop, so
     * embedded data takes precedence. The click handler is always attached and opens the order
     * preview.
     */
    private void initShopJump(final OrderItemMeta meta) {
        View lay = findViewById(R.id.lay_shop);
        if (meta != null) {
            lay.setVisibility(View.VISIBLE);
            if (couponItemMeta.getShop() == null) {
                String shopName = meta.getTitle();
                String shopTel = meta.getOwnerTel();
                String shopItemId = meta.getItemId();
                boolean canMessage = meta.canMessage();
                String ownerId = meta.getOwnerUserId();
                String ownerName = meta.getOwnerUserName();
                setShopView(lay, shopName, shopTel, shopItemId, canMessage, ownerId, ownerName);
            }
            lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderPreviewActivityFactory.start(getActivity(), meta);
                    StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(couponItemMeta.getId(), meta.getItemId(), 0, ViewArticleCommiter.CatType.SHOP));
                }
            });
        }
    }

    /**
     * If serialising fails, the key is skipped; onCreate then falls back to the intent JSON, and
     * the taken state is lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (couponItemMeta != null) {
                String strCouponItemMeta = JsonWriter.writeValue(couponItemMeta);
                outState.putString(CouponItem, strCouponItemMeta);
            }
        } catch (Exception e) {

        }
        try {
            if (takedCouponItemMeta != null) {
                String strTakedCouponItemMeta = JsonWriter.writeValue(takedCouponItemMeta);
                outState.putString(TakedCouponItemMeta, strTakedCouponItemMeta);
            }
        } catch (Exception e) {

        }
        // The owner is always saved, even as an empty string, so the post-login chat branch can
        // read it back.
        outState.putString(ShopOwnerId, shopOwnerId);
        outState.putString(ShopOwnerName, shopOwnerName);
    }
	
	@Override
	public void onDestroy() {
		// Image views under the preview container are recycled before the preview view runs its
		// own destroy.
		ImageWorker.recycleImageViewChilds(this.findViewById(R.id.counpon_preview));
		if(couponPreviewItemView != null)
			couponPreviewItemView.onDestroy();
		super.onDestroy();
	}

    /**
     * Repeated calls are harmless: after the first, both fields are null and the check skips.
     */
    private void destroyHandlerForLocationFailed() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    /**
     * A non-blank end date that DateUtils reports as expired hides the body and shows an alert
     * whose button finishes the activity. Otherwise the data and shop views are built.
     */
    private void initActivityView() {
        if (couponItemMeta != null) {
            if (StringUtils.isNotBlank(couponItemMeta.getTo()) &&
                    DateUtils.expire(couponItemMeta.getTo())) {
                findViewById(R.id.body).setVisibility(View.GONE);

                CuttDialog.createAlertDialog(
                        getActivity(),
                        getLayoutInflater(),
                        getString(R.string.coupon_expire_fail),
                        getString(R.string.coupon_expire_fail_msg),
                        getString(R.string.btn_ok),
                        false,
                        false,
                        new CuttDialog.ConfirmCallback() {
                            @Override
                            public void onClick(View view) {
                                CouponCustomerDetailCheckActivity.this.finish();
                            }
                        }
                );

            } else {
                findViewById(R.id.body).setVisibility(View.VISIBLE);
                initViewData(false);
                boolean canJump = getIntent().getBooleanExtra(Canjump, false);
                if (canJump) {
                    initShopView();
                    //set jump listener
                    final String shopId = couponItemMeta.getItemId();
                    OrderItemMeta shopInfo = null;
                    if (StringUtils.isNotBlank(shopId)) {
                        shopInfo = ((ZhiyueApplication) getApplication())
                                .getZhiyueModel()
                                .getOrderManagers()
                                .getCouponClipManager()
                                .getShopInfo(shopId);
                    }
                    if (shopInfo != null) {
                        initShopJump(shopInfo);
                    } else if (couponItemMeta.getShop() != null) {
                        // With an embedded shop but no cached info, the click builds the preview
                        // intent from the shop name and item id instead of an OrderItemMeta.
                        findViewById(R.id.lay_shop).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = OrderPreviewActivityFactory.buildIntent(getActivity(), couponItemMeta.getShop().getName(), shopId);
                                startActivity(intent);
                                StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(couponItemMeta.getId(), shopId, 0, ViewArticleCommiter.CatType.SHOP));
                            }
                        });
                    } else {
                        // The fetched order info is cached under the coupon's item id, so later
                        // visits and getShareInfo find it without another request.
                        new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).getOrderInfo(shopId, false, new OrderAsyncTask.OrderItemCallback() {
                            @Override
                            public void onBegin() {
                                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void handle(Exception e, OrderItemMeta meta) {
                                findViewById(R.id.header_progress).setVisibility(View.GONE);
                                if (meta != null) {
                                    initShopJump(meta);
                                    ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getCouponClipManager().addShopInfo(couponItemMeta.getItemId(), meta);
                                }
                            }
                        });
                    }
                } else {
                    findViewById(R.id.lay_shop).setVisibility(View.GONE);
                }
                // Sharing reads couponItemMeta when clicked, so a later reload's merged values are
                // used.
                findViewById(R.id.img_share).setVisibility(View.VISIBLE);
                findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShare(couponItemMeta);
                    }
                });
            }
        } else {
            findViewById(R.id.body).setVisibility(View.GONE);
        }
    }

    /**
     * isReload is passed to the preview view so a refresh updates the existing view instead of
     * starting from scratch.
     */
    private void initViewData(boolean isReload){

        if (couponPreviewItemView == null) {
            couponPreviewItemView = new CouponPreviewItemView(CouponCustomerDetailCheckActivity.this);
        }
        if (couponTakeStatuItemView == null) {
            couponTakeStatuItemView = new CouponTakeStatuItemView(CouponCustomerDetailCheckActivity.this);
        }

        couponPreviewItemView.initView(
                couponItemMeta.getTitle(),
                couponItemMeta.getDesc(),
                couponItemMeta.getFrom(),
                couponItemMeta.getTo(),
                couponItemMeta.getImages(),
                null,
                couponItemMeta.getClientStartTime(),
                couponItemMeta.getClientEndTime(),
                isReload);

        // Rush state maps to a status: INVALID and BEGIN both give NOT_TAKE, WAIT gives
        // WAITING_BEGIN and a start listener, END gives RUSH_END, and any other state keeps the
        // NOT_TAKE default.
        if (takedCouponItemMeta == null) {
            CouponTakeStatuItemView.Status currentStatus = CouponTakeStatuItemView.Status.NOT_TAKE;
            switch (couponItemMeta.getCouponRushState()) {
                case INVALID:
                case BEGIN:
                    //立即抢购
                    currentStatus = CouponTakeStatuItemView.Status.NOT_TAKE;
                    break;
                case WAIT:
                    currentStatus = CouponTakeStatuItemView.Status.WAITING_BEGIN;
                    //增加优惠券预览执行开始抢购回调
                    couponPreviewItemView.setOnStartListener(new CouponPreviewItemView.OnStartListener() {
                        @Override
                        public void onStart() {
                            couponTakeStatuItemView.initView(
                                    couponItemMeta.getTotal(),
                                    couponItemMeta.getLeft(),
                                    CouponTakeStatuItemView.Status.NOT_TAKE,
                                    true);
                            couponTakeStatuItemView.setTakeListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ZhiyueApplication application = (ZhiyueApplication) getApplication();
                                    User user = application.getZhiyueModel().getUser();
                                    if (user != null && !user.isAnonymous()) {
                                        checkPhone(user, true);
                                    } else {
                                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                                getString(R.string.ask_login), getString(R.string.action_ask_login), getString(R.string.btn_login), true,
                                                new CuttDialog.ConfirmCallback() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_COUPON);
                                                    }
                                                });
                                    }
                                }
                            });
                            //显示开始抢购提醒30秒之后隐藏
                            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                            fadeIn.setInterpolator(new DecelerateInterpolator());
                            fadeIn.setDuration(200);
                            findViewById(R.id.lay_start_banner).startAnimation(fadeIn);
                            findViewById(R.id.lay_start_banner).setVisibility(View.VISIBLE);

                            // The delayed rush-end display stays on while the banner is visible;
                            // the timer below or a take() call turns it off.
                            couponPreviewItemView.setDelayDisplayRushEndTime(true);
                            // This Handler is created on the spot and kept separate from the
                            // handler field, so destroyHandlerForLocationFailed does not remove
                            // it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    couponPreviewItemView.setDelayDisplayRushEndTime(false);
                                    findViewById(R.id.lay_start_banner).setVisibility(View.GONE);
                                }
                            }, 30000);
                        }
                    });
                    break;
                case END:
                    currentStatus = CouponTakeStatuItemView.Status.RUSH_END;
                    break;
            }

            couponTakeStatuItemView.initView(
                    couponItemMeta.getTotal(),
                    couponItemMeta.getLeft(),
                    currentStatus,
                    true);
            // Logged-in users go through checkPhone with onLogin true; others get a login prompt
            // whose result comes back as REQUEST_CODE_LOGIN_FOR_COUPON.
            couponTakeStatuItemView.setTakeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZhiyueApplication application = (ZhiyueApplication) getApplication();
                    User user = application.getZhiyueModel().getUser();
                    if (user != null && !user.isAnonymous()) {
                        checkPhone(user, true);
                    } else {
                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                getString(R.string.ask_login), getString(R.string.action_ask_login), getString(R.string.btn_login), true,
                                new CuttDialog.ConfirmCallback() {

                                    @Override
                                    public void onClick(View view) {
                                        VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_COUPON);
                                    }
                                });
                    }
                }
            });
            //增加优惠券预览执行抢购结束回调
            couponPreviewItemView.setOnEndListener(new CouponPreviewItemView.OnEndListener() {
                @Override
                public void onEnd() {
                    if (takedCouponItemMeta == null) {
                        couponTakeStatuItemView.initView(
                                couponItemMeta.getTotal(),
                                couponItemMeta.getLeft(),
                                CouponTakeStatuItemView.Status.RUSH_END,
                                true);
                    }
                }
            });
        } else {
            // In the taken state there is no take listener; the check listener opens the QR code
            // page for the taken coupon.
            couponTakeStatuItemView.initView(
                    couponItemMeta.getTotal(),
                    couponItemMeta.getLeft(),CouponTakeStatuItemView.Status. TAKED,
                    true);
            couponTakeStatuItemView.setCheckCouponListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), REQUEST_DETAIL_INFO);
                }
            });
        }
    }

    /**
     * Hides the start banner early, with a fade-out, and clears the delay flag, then either waits
     * for a location fix or takes straight away.
     */
    private void take() {

        if (findViewById(R.id.lay_start_banner).getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(200);
            findViewById(R.id.lay_start_banner).startAnimation(fadeOut);
            findViewById(R.id.lay_start_banner).setVisibility(View.GONE);
            if (couponPreviewItemView != null) {
                couponPreviewItemView.setDelayDisplayRushEndTime(false);
            }
        }
        // For LBS coupons with no controller, only error_unknown is shown and nothing is
        // submitted.
        if (couponItemMeta.isEnableLbs()) {
        	
        	if (customerLocationController != null) {
                // Cancelling the loading dialog also cancels the pending location request, so no
                // take follows.
                final Dialog dialog = LoadingEssentialDialog.createDialog(getActivity(), getLayoutInflater());
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        customerLocationController.cancelGetLocation();
                    }
                });
                customerLocationController.getLocation(new CustomerLocationController.Callback() {
                    @Override
                    public void onNotEnable() {
                        //不可获取位置信息
                        notice(R.string.coupon_need_location);
                    }

                    @Override
                    public void onGetLocation(AMapLocation location) {
                        //获取位置信息成功
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        doTake(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()));
                    }

                    @Override
                    public void beginLocationUpdate() {
                        dialog.show();
                        destroyHandlerForLocationFailed();
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    customerLocationController.cancelGetLocation();
                                    notice(R.string.coupon_location_failed);
                                }
                            }
                        };
                        if (handler != null && runnable != null) {
                            handler.postDelayed(runnable,5000);
                        }
                    }
                });
            } else {
            	notice(R.string.error_unknown);
            }
        } else {
            // Non-LBS coupons submit null for both coordinates.
            doTake(null, null);
        }
    }

    /**
     * Callers pass latitude as x and longitude as y. The take button is disabled while the request
     * runs and re-enabled on any outcome, which blocks double submission.
     */
    private void doTake(String x, String y) {

        final View v = couponTakeStatuItemView.btnTakeCoupon;
        new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).getCouponForCustomer(couponItemMeta.getId(),x, y, new CouponAsyncTask.CouponItemCallback() {
            @Override
            public void onBegin() {
                v.setClickable(false);
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, CouponItemMeta couponItemMeta) {
                v.setClickable(true);
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // Success needs no exception, a non-null item and a result of 0. A non-zero result
                // shows the server's message; anything else shows action_fail.
                if (e == null && couponItemMeta != null) {
                    if (couponItemMeta.getResult() == 0) {
                        takedCouponItemMeta = couponItemMeta;
                        // The local count is decremented and floored at zero, so 5 becomes 4 and 0
                        // stays 0; finish() reports this value without a reload.
                        int left = CouponCustomerDetailCheckActivity.this.couponItemMeta.getLeft() - 1 < 0 ? 0 : CouponCustomerDetailCheckActivity.this.couponItemMeta.getLeft() - 1;
                        CouponCustomerDetailCheckActivity.this.couponItemMeta.setLeft(left);
                        couponTakeStatuItemView.initView(
                                CouponCustomerDetailCheckActivity.this.couponItemMeta.getTotal(),
                                CouponCustomerDetailCheckActivity.this.couponItemMeta.getLeft(),
                                CouponTakeStatuItemView.Status.TAKED,
                                true);
                        couponTakeStatuItemView.setCheckCouponListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), REQUEST_DETAIL_INFO);
                            }
                        });
                        notice(R.string.take_coupon_success);
                        if (customerLocationController != null) {
                            // Location updates stop once the coupon is taken; the field itself is
                            // not cleared.
                            customerLocationController.destory();
                        }
                        // The QR code page opens at once; returning RESULT_OK from it clears the
                        // taken state and rebuilds the view.
                        CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), REQUEST_DETAIL_INFO);
                    } else {
                        notice(couponItemMeta.getMessage());
                    }
                } else {
                    notice(R.string.action_fail);
                }
            }
        });
    }

    /**
     * The shop name comes from the embedded shop, or else from cached shop info, and is an empty
     * string when neither exists.
     */
    private ShareInfo getShareInfo(CouponItemMeta couponItemMeta) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        String shopName = "";
        if (couponItemMeta.getShop() != null) {
            shopName = couponItemMeta.getShop().getName();
        } else {
            OrderItemMeta shopInfo = ((ZhiyueApplication) getApplication())
                    .getZhiyueModel()
                    .getOrderManagers()
                    .getCouponClipManager()
                    .getShopInfo(couponItemMeta.getItemId());
            if (shopInfo != null) {
                shopName = shopInfo.getTitle();
            }
        }
        // The share text combines the coupon title, shop name, coupon URL and the app's Chinese
        // name.
        String shareText = ShareInfo.buildCouponShareText(getActivity(),
                couponItemMeta.getTitle(),
                shopName,
                couponItemMeta.getUrl(),
                application.getBaseAppParams().appChName());
        ShareInfo shareInfo = new CouponShareInfo(
                "",
                couponItemMeta.getTitle(),
                null,
                shareText,
                0,
                couponItemMeta.getUrl(),
                couponItemMeta.getImages(), null,
                3,
                couponItemMeta.getDesc(),
                couponItemMeta.getId(),
                application.getBaseAppParams().appChName());
        return shareInfo;
    }

    /**
     * If the chosen network is not bound, binding starts with the three bind request codes, and
     * their results come back through onActivityResult.
     */
    private void onShare(CouponItemMeta couponItemMeta) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        new ShareAction(
                this,
                getShareInfo(couponItemMeta),
                application.createScopedImageFetcher(),
                application.getZhiyueModel(),
                application.getArticleContentTransform(),
                getLayoutInflater(),
                new ShareAction.WeiboNotBindOnShareCallback() {
                    @Override
                    public void onNotBind(ShareInfo shareInfo, String venderId) {
                        ShareAction.gotoBindSns(getActivity(), venderId, REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
                    }
                });
    }
}
