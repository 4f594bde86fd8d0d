/*
 * Shows a confirmation page for a shop cart and places the order from it. startForResult puts the
 * shop details and a ZhiyueBundle id for the cart into an Intent, and onCreate rebuilds the page
 * from those extras for a registered user, or finishes at once otherwise. setProductInfo must run
 * before setOrderSumInfo, initDispatchMode and initShareState, because they read the amount,
 * isShareDiscountProduct and productId fields it fills. A checked share-discount code fills
 * discount and discountCode, which onSaveInstanceState keeps across recreation. The buy button
 * runs checkPlace, then doPlace sends the order and either opens online payment or the
 * placed-order detail page, then finishes with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.DiscountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.PlaceProductData;
import com.dormevio.zhiyue.android.model.meta.order.ShareStatMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps all order state in instance fields, which the click handlers and async callbacks read and
 * update on the activity later.
 */
public class OrderProductPlaceConfirmActivity extends FrameActivity {

    /**
     * Keys for the Intent extras that startForResult writes and that onCreate and the helper
     * methods read back.
     */
    final static String ITEM_ID = "ITEM_ID";
    final static String ITEM_REV = "ITEM_REV";
    final static String ITEM_NAME = "ITEM_NAME";
    final static String OWNER_NAME = "OWNER_NAME";
    final static String PAY_ONLINE = "PAY_ONLINE";
    final static String PAY_CASH = "PAY_CASH";
    final static int ORDER_TYPE_GROUP = 1;

    /**
     * PRODUCT_LIST holds a long id into ZhiyueBundle, not the cart map itself.
     */
    final static String PRODUCT_LIST = "PRODUCT_LIST";
    final static String USER_INFO = "USER_INFO";
    /**
     * Keys for the saved-instance Bundle, written in onSaveInstanceState and read in onCreate.
     */
    final static String ORDER_DISCOUNT = "ORDER_DISCOUNT";
    final static String ORDER_DISCOUNT_CODE = "ORDER_DISCOUNT_CODE";
    /**
     * SELF and TO_HOME serve two purposes: they are Intent extra keys, and they are also keys in
     * the userInfo map sent with the order, where "1" marks the chosen dispatch mode.
     */
    final static String SELF = "self";
    final static String ADDRESS = "address";
    final static String TO_HOME = "toHome";
    final static String AREA = "area";
    final static String MINAMOUNT = "minAmount";

    /**
     * Sum over the cart of count times unit price, built in setProductInfo; group or rush products
     * use their group price.
     */
    private double amount = Double.valueOf(0);
    /**
     * Subtracted from amount for every shown total; set from a successful discount check or
     * restored from saved state.
     */
    private double discount = Double.valueOf(0);
    /**
     * True once any cart product has a share discount; gates the discount-code row, the subtotal
     * lines and the share-stat request.
     */
    private boolean isShareDiscountProduct;
    /**
     * Count and id of the share-discount product; if several qualify, the last one the cart
     * iterator returns overwrites the others.
     */
    private int productAmount;
    private String productId;
    /**
     * Set only after the server accepts a code and its discount parses; placeOrder receives it, so
     * it stays null when no code was accepted.
     */
    private String discountCode;
    /**
     * Shown while a discount code is checked and dismissed in that request's callback.
     */
    Dialog loadingDialog;
    /**
     * Request code handed to OrderPayActivity when the order needs online payment.
     */
    static final int REQUEST_PAY_ORDER = 1;
    /**
     * Set by setProductInfo and checked last in checkPlace, where it blocks the order and names
     * productLimit in the notice.
     */
    boolean isOutLimit = false;
    int productLimit = 0;



    /**
     * Dispatch flags self and toHome are strings, and the rest of this class treats only "1" as
     * enabled; minAmount is a string parsed later in initDispatchMode.
     */
    public static void startForResult(Activity from, String itemId, String itemRev, String itemName, String ownerName, boolean payOnline, boolean payCash, String self,
                                      String address, String toHome, String area, String minAmount, TreeMap<String, ShopCartItem> productTreeMap, int requestCode) {

        Intent intent = new Intent(from, OrderProductPlaceConfirmActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ITEM_REV, itemRev);
        intent.putExtra(ITEM_NAME, itemName);
        intent.putExtra(OWNER_NAME, ownerName);
        intent.putExtra(PAY_ONLINE, payOnline); // 是否开通了线上支付
        intent.putExtra(PAY_CASH, payCash);
        intent.putExtra(SELF, self); //店铺是否是否开通 自提功能
        intent.putExtra(ADDRESS, address); // 自提地址
        intent.putExtra(TO_HOME, toHome); //店铺是否开通 送货上门功能
        intent.putExtra(AREA, area);//店铺开通送货上门时对应的说明区域
        intent.putExtra(MINAMOUNT, minAmount); //送货上门时的门槛费
        // The cart map goes into the ZhiyueBundle store instead of the Intent, and only the
        // returned long id travels; onCreate reads it back with peek.
        long customerProductListId = ZhiyueBundle.getInstance().put(productTreeMap);
        intent.putExtra(PRODUCT_LIST, customerProductListId);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initSlidingMenu and every findViewById below, because
        // they look up views in this layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_order_custormer_confirm_order);

        // menu
        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.order_place_confirm);

        // get the current user
        final User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
        // A null or anonymous user skips all setup and the activity finishes in the else branch.
        if (user != null && !user.isAnonymous()) { // 如果是注册的用户

            // After recreation, this restores a previously accepted discount; setOrderSumInfo
            // below then shows it without a new server check.
            if (savedInstanceState != null) {
                discount = savedInstanceState.getDouble(ORDER_DISCOUNT);
                discountCode = savedInstanceState.getString(ORDER_DISCOUNT_CODE);
            }

            // user
            final OrderPreviewBuyerView buyerView = new OrderPreviewBuyerView(this, user, isSelf(), isToHome());

            // 买家信息
            final UserSettings settings = ((ZhiyueApplication) getApplication()).getUserSettings();
            // The phone on the account comes first; otherwise the last buyer phone saved in
            // settings for this user id is used, and the saved form data is loaded either way.
            if (StringUtils.isNotBlank(user.getPhone())) { // user phone
                buyerView.initView(user.getPhone(), settings.getOrderUserDataMap(user.getId()));
            } else {
                buyerView.initView(settings.getLastBuyerPhone(user.getId()), settings.getOrderUserDataMap(user.getId()));
            }

            // 线上支付 || 货到付款
            final boolean payOnline = getIntent().getBooleanExtra(PAY_ONLINE, false);
            boolean payEnabled = ((ZhiyueApplication) getApplication()).getAppParams().isPayEnabled();
            if (payOnline && payEnabled) { // 亲，您可以在线支付
                findViewById(R.id.lay_pay_online).setVisibility(View.VISIBLE);
                ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(true);
                ((CheckBox) findViewById(R.id.check_select_online)).setChecked(false);

                // Tapping either payment row checks its box and unchecks the other, so only one
                // pay method stays selected, and hides the keyboard.
                findViewById(R.id.lay_pay_cash).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CheckBox) findViewById(R.id.check_select_online)).setChecked(false);
                        ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(true);
                        ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                    }
                });

                findViewById(R.id.lay_pay_online).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CheckBox) findViewById(R.id.check_select_online)).setChecked(true);
                        ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(false);
                        ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                    }
                });

            } else { // 没有开通线上支付，默认为货到付款
                // Here the online row stays visible but its label is greyed out, and no click
                // listeners are attached, so taps do not change the selection.
                findViewById(R.id.lay_pay_online).setVisibility(View.VISIBLE);
                ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(true);
                ((CheckBox) findViewById(R.id.check_select_online)).setChecked(false);
                ((TextView) findViewById(R.id.text_online_pay)).setTextColor(getResources().getColor(R.color.iOS7_c));

                // The label suffix tells which side has pay turned off: the shop-disabled text
                // when the app allows pay, the app-disabled text otherwise.
                if (payEnabled) {
                    ((TextView) findViewById(R.id.text_online_pay)).setText(getString(R.string.pay_mode_on_line) +
                            getString(R.string.pay_mode_on_line_shop_disable));
                } else {
                    ((TextView) findViewById(R.id.text_online_pay)).setText(getString(R.string.pay_mode_on_line) +
                            getString(R.string.pay_mode_on_line_app_disable));
                }
            }

            // 商品信息填写
            ((TextView) findViewById(R.id.text_shop_name)).setText(getIntent().getStringExtra(ITEM_NAME));

            // Falls back to id 0 when the extra is missing; peek reads the map that startForResult
            // stored under this id.
            long productListId = getIntent().getLongExtra(PRODUCT_LIST, 0);
            @SuppressWarnings("unchecked")
            final Map<String, ShopCartItem> productList = (Map<String, ShopCartItem>) ZhiyueBundle.getInstance().peek(productListId);
            // setProductInfo fills amount, the limit flags and the share-discount fields, which
            // the next three calls read, so this order must be kept.
            setProductInfo(productList);
            setOrderSumInfo();
            initDispatchMode();
            initShareState();

            // 分享码
            if (isShareDiscountProduct) {
                // The discount-code row appears only for carts that contain a share-discount
                // product.
                findViewById(R.id.lay_discount_code).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_check_discount_code).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is read at click time and kept in a local until the server
                        // accepts it, so a rejected code leaves the previous discountCode in
                        // place.
                        final String tmpDiscountCode = ((EditText) findViewById(R.id.text_discount_code)).getText().toString();
                        if (StringUtils.isBlank(tmpDiscountCode)) {
                            notice(R.string.order_need_discount_code);
                        } else {
                            // Asks for the discount for the share-discount product and its count,
                            // as setProductInfo recorded them.
                            new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderGetDiscount(productId, tmpDiscountCode,
                                    productAmount, new GenericAsyncTask.Callback<DiscountMeta>() {

                                        @Override
                                        public void onBegin() {
                                            showLoadingDialog(R.string.order_loading_discount);
                                        }

                                        @Override
                                        public void handle(Exception ex, DiscountMeta result, int newCount) {
                                            // Dismissed before any branch, so the dialog closes on
                                            // success and on every failure alike.
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            // Every failure branch shows a notice and records
                                            // statistics with actionId "11"; only the success path
                                            // below records "10".
                                            if (ex != null) {
                                                Notice.noticeException(getActivity(), ex);
                                                ZhiyueApplication.instance.getDataStatistic().actionId = "11";
                                                StatisticalUtil
                                                        .collectGoodsEntrance(
                                                                "1",
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().serialNum,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().entranceId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().goodId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().actionId);

                                            } else if (result == null) {
                                                notice(R.string.error_unknown);
                                                ZhiyueApplication.instance.getDataStatistic().actionId = "11";
                                                StatisticalUtil
                                                        .collectGoodsEntrance(
                                                                "1",
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().serialNum,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().entranceId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().goodId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().actionId);
                                            } else if (result.getResult() != 0) {
                                                notice(result.getMessage());
                                                ZhiyueApplication.instance.getDataStatistic().actionId = "11";
                                                StatisticalUtil
                                                        .collectGoodsEntrance(
                                                                "1",
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().serialNum,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().entranceId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().goodId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().actionId);

                                            } else {
                                                // The server's discount value is parsed with
                                                // Double.valueOf; if the parse fails, it is treated
                                                // like an error and returns before discountCode is
                                                // stored, so discount keeps its old value.
                                                try {
                                                    discount = Double.valueOf(result
                                                            .getDiscount());
                                                } catch (Exception e) {
                                                    notice(R.string.error_unknown);
                                                    ZhiyueApplication.instance.getDataStatistic().actionId = "11";
                                                    StatisticalUtil
                                                            .collectGoodsEntrance(
                                                                    "1",
                                                                    ZhiyueApplication.instance
                                                                            .getDataStatistic().serialNum,
                                                                    ZhiyueApplication.instance
                                                                            .getDataStatistic().entranceId,
                                                                    ZhiyueApplication.instance
                                                                            .getDataStatistic().goodId,
                                                                    ZhiyueApplication.instance
                                                                            .getDataStatistic().actionId);
                                                    return;
                                                }
                                                discountCode = tmpDiscountCode;
                                                ZhiyueApplication.instance.getDataStatistic().actionId = "10";
                                                StatisticalUtil
                                                        .collectGoodsEntrance(
                                                                "1",
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().serialNum,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().entranceId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().goodId,
                                                                ZhiyueApplication.instance
                                                                        .getDataStatistic().actionId);
                                                // Redraws the totals so that the new discount shows,
                                                // for example amount 30.00 with discount 5 gives
                                                // 25.00.
                                                setOrderSumInfo();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }

            // 提交订单
            findViewById(R.id.lay_btn_buy).setVisibility(View.VISIBLE);
            // The submit flow reads the buyer form, adds the dispatch mode and pay method,
            // validates with checkPlace, and hands off to doPlace.
            findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Disabled at once to block repeated taps; every failure path turns it back
                    // on, and the success path finishes the activity instead.
                    findViewById(R.id.btn_buy).setEnabled(false);

                    String phone = buyerView.getCustormerPhone();
                    Set<String> unfinishFields = buyerView.getUnfinishedFields();
                    TreeMap<String, String> userInfo = buyerView.getUserInput();
                    // Only a checked dispatch mode is added as "1"; if neither box is checked, the
                    // order carries no dispatch key.
                    if (((CheckBox) findViewById(R.id.check_select_self)).isChecked()) {
                        userInfo.put(SELF, "1");
                    }
                    if (((CheckBox) findViewById(R.id.check_select_to_home)).isChecked()) {
                        userInfo.put(TO_HOME, "1");
                    }

                    // "0" is cash on delivery and "1" is online payment, decided only by the
                    // online checkbox.
                    String payMethod = "0";
                    // 如果是可以在线支付，并且用户添加了在线支付
                    if (((CheckBox) findViewById(R.id.check_select_online)).isChecked()) {
                        payMethod = "1";
                    }

                    // checkPlace shows its own notice, so a failed check here only needs to turn
                    // the button back on.
                    if (!checkPlace(phone, unfinishFields, userInfo)) {
                        findViewById(R.id.btn_buy).setEnabled(true);

                    } else {
                        // Sends the same cart map that setProductInfo displayed, together with the
                        // item id and revision from the Intent.
                        doPlace(getIntent().getStringExtra(ITEM_ID), getIntent().getStringExtra(ITEM_REV), productList, userInfo, payMethod);
                    }
                }
            });

            // Any touch-down on the page body hides the soft keyboard; returning false leaves the
            // touch unconsumed for the view's normal handling.
            findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                    }
                    return false;
                }

            });
        } else {
            // Unregistered users cannot place orders, so the page closes without setting a result.
            finish();
        }
    }

    /**
     * Checks run in a fixed order: phone, name, address, then the quantity limit. The first
     * failure shows its notice and returns false. The address is required only when to-home
     * delivery is checked.
     */
    private boolean checkPlace(String phone, Set<String> unfinishFields, TreeMap<String, String> userInfo) {
        if (StringUtils.isBlank(phone)) {
            notice(R.string.pay_order_custormer_verify_phone_notice);
            return false;
        }
        if (unfinishFields.contains("name")) {
            notice(R.string.pay_order_custormer_name_notice);
            return false;
        }
        if (unfinishFields.contains("addr") &&
                ((CheckBox) findViewById(R.id.check_select_to_home)).isChecked()) {

            notice(R.string.pay_order_custormer_addr_notice);
            return false;
        }

        // Example: a rush product with group limit 2 and a count of 3 sets isOutLimit, and the
        // notice is formatted with "2".
        if(isOutLimit){
            notice(String.format(getString(R.string.product_out_limit), productLimit+""));
            return false;
        }
        return true;
    }

    /**
     * Keeps an accepted discount and its code across recreation; onCreate restores them only on
     * the registered-user path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(ORDER_DISCOUNT, discount);
        outState.putString(ORDER_DISCOUNT_CODE, discountCode);
    }

    /**
     * True only when the SELF extra equals "1"; a missing extra gives false.
     */
    private boolean isSelf() {
        String temp = getIntent().getStringExtra(SELF);
        return temp != null && "1".equals(temp);
    }

    /**
     * True only when the TO_HOME extra equals "1"; a missing extra gives false.
     */
    private boolean isToHome() {
        String temp = getIntent().getStringExtra(TO_HOME);
        return temp != null && "1".equals(temp);
    }

    /**
     * Shows the dispatch options from the Intent extras, sets the default choice, and wires the
     * rows so that only one stays checked. It reads amount, so setProductInfo must have run first.
     */
    private void initDispatchMode() {
        String self = getIntent().getStringExtra(SELF);
        String address = getIntent().getStringExtra(ADDRESS);
        String toHome = getIntent().getStringExtra(TO_HOME);
        String area = getIntent().getStringExtra(AREA);
        String minAmount = getIntent().getStringExtra(MINAMOUNT);

        // Self pickup shows its row with the pickup address from the ADDRESS extra.
        if (self != null && "1".equals(self)) {
            findViewById(R.id.lay_dispatch_self).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_dispatch_address)).setText(address);
        } else {
            findViewById(R.id.lay_dispatch_self).setVisibility(View.GONE);
        }
        // To-home delivery is hidden until the cart reaches the minimum amount: with minAmount
        // "30" and amount 25, 30 - 25 = 5 > 0 hides it, while amount 30 gives 0 and shows it.
        if (toHome != null && "1".equals(toHome)) {
            double dMinAmount = NumberUtils.doubleValueOf(minAmount);
            if (dMinAmount - amount > 0) {
                findViewById(R.id.lay_dispatch_to_home).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lay_dispatch_to_home).setVisibility(View.VISIBLE);
                // The area row appears only when an area text was passed, and its notice text
                // depends on whether self pickup is offered as well.
                if (StringUtils.isNotBlank(area)) {
                    findViewById(R.id.lay_dispatch_area).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.text_dispatch_area)).setText(area);
                    if (self != null && "1".equals(self)) {
                        ((TextView) findViewById(R.id.text_dispatch_area_notice)).setText(R.string.dispatch_area_notice_2);
                    } else {
                        ((TextView) findViewById(R.id.text_dispatch_area_notice)).setText(R.string.dispatch_area_notice_3);
                    }
                } else {
                    findViewById(R.id.lay_dispatch_area).setVisibility(View.GONE);
                }
            }
        } else {
            findViewById(R.id.lay_dispatch_to_home).setVisibility(View.GONE);
        }

        // Self pickup wins as the default when both modes are offered; to-home is preselected only
        // when it is the sole mode and its row passed the minimum check. If neither applies, no
        // box is checked.
        if ("1".equals(self) && "1".equals(toHome)) {
            ((CheckBox) findViewById(R.id.check_select_self)).setChecked(true);
        } else if ("1".equals(self)) {
            ((CheckBox) findViewById(R.id.check_select_self)).setChecked(true);
        } else if ("1".equals(toHome) && findViewById(R.id.lay_dispatch_to_home).getVisibility() == View.VISIBLE) {
            ((CheckBox) findViewById(R.id.check_select_to_home)).setChecked(true);
        }

        // Tapping a dispatch row checks its box and unchecks the other, keeping the two modes
        // exclusive.
        findViewById(R.id.lay_dispatch_self).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) findViewById(R.id.check_select_to_home)).setChecked(false);
                ((CheckBox) findViewById(R.id.check_select_self)).setChecked(true);
                ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);

            }
        });

        findViewById(R.id.lay_dispatch_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) findViewById(R.id.check_select_to_home)).setChecked(true);
                ((CheckBox) findViewById(R.id.check_select_self)).setChecked(false);
                ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 回收商品列表中的图片
        final View view = findViewById(R.id.lay_order_goods_root);
        ImageWorker.recycleImageViewChilds(view);
    }

    /**
     * Builds the per-product payload, keyed by product id with count and type as strings; entries
     * that share an id keep only the last one. It refuses group orders that are not paid online,
     * records statistics, then sends the order.
     */
    private void doPlace(String itemId, String itemRev, Map<String, ShopCartItem> productList, Map<String, String> userInfo, final String payMethod) {

        TreeMap<String, PlaceProductData> productData = new TreeMap<String, PlaceProductData>();
        Iterator<Map.Entry<String, ShopCartItem>> it = productList.entrySet().iterator();
        boolean groupOrder = false;
        while (it.hasNext()) {
            Map.Entry<String, ShopCartItem> entry = it.next();
            OrderProductMeta orderProductMeta = entry.getValue().getOrderProductMeta();
            Integer count = entry.getValue().getProductCount();
            orderProductMeta.getCurrentGroupStatus();
            int type = orderProductMeta.getType();
            // A single group product in the cart makes the whole order a group order.
            if (orderProductMeta.getProductTypeGroup()) {
                groupOrder = true;
            }
            productData.put(orderProductMeta.getId(), new PlaceProductData("" + count, "" + type));
        }
        // Group orders require payMethod "1"; otherwise a notice is shown and the buy button is
        // turned back on without any request.
        if (groupOrder && !StringUtils.equals("1", payMethod)) {
            notice(R.string.group_online_pay_notice);
            findViewById(R.id.btn_buy).setEnabled(true);
        } else {

            // Each combination of dispatch mode and pay method records its own actionId before the
            // request; when neither dispatch key is set, nothing is recorded.
            if (StringUtils.equals(userInfo.get(SELF), "1") && StringUtils.equals(payMethod, "1")) {
                ZhiyueApplication.instance.getDataStatistic().actionId = "6";

                StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance
                        .getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
                        ZhiyueApplication.instance.getDataStatistic().goodId,
                        ZhiyueApplication.instance.getDataStatistic().actionId);
            } else if (StringUtils.equals(userInfo.get(SELF), "1") && StringUtils.equals(payMethod, "0")) {
                ZhiyueApplication.instance.getDataStatistic().actionId = "7";

                StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance
                        .getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
                        ZhiyueApplication.instance.getDataStatistic().goodId,
                        ZhiyueApplication.instance.getDataStatistic().actionId);
            } else if (StringUtils.equals(userInfo.get(TO_HOME), "1") && StringUtils.equals(payMethod, "1")) {
                ZhiyueApplication.instance.getDataStatistic().actionId = "8";

                StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance
                        .getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
                        ZhiyueApplication.instance.getDataStatistic().goodId,
                        ZhiyueApplication.instance.getDataStatistic().actionId);
            } else if (StringUtils.equals(userInfo.get(TO_HOME), "1") && StringUtils.equals(payMethod, "0")) {
                ZhiyueApplication.instance.getDataStatistic().actionId = "9";

                StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance
                        .getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId,
                        ZhiyueApplication.instance.getDataStatistic().goodId,
                        ZhiyueApplication.instance.getDataStatistic().actionId);
            }
            // discountCode is null unless a code was accepted earlier on this page or restored
            // from saved state.
            new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).placeOrder(itemId, itemRev, userInfo, productData, discountCode, payMethod, new OrderAsyncTask.OrderOrderCallback() {
                @Override
                public void onBegin() {
                    // The header progress indicator stays visible until handle runs.
                    findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                }

                @Override
                public void handle(Exception e, final OrderOrderMeta message) {
                    findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
                    // Success needs no exception, a non-null message and code 0; a message with a
                    // non-zero code goes to the next branch.
                    if (e == null && message != null && message.getCode() == 0) {
                        // Pay type 1 sends the user to online payment with the returned order id
                        // and pay info.
                        if (message.getPay() != null && message.getPay().getType() == 1) { // 线上支付
                            List<OrderProductCountMeta> itemList = message.getProducts();
                            String proId = "";
                            // Each product id is prefixed with ";", so ids "a" and "b" give
                            // ";a;b", and an empty or null list gives "".
                            for (int i = 0; itemList != null && i < itemList.size(); i++) {
                                OrderProductCountMeta _meta = itemList.get(i);
                                proId = proId + ";" + _meta.getId();
                            }
                            // 进入在线支付页面
                            OrderPayActivity.startForResult(getActivity(), message.getOrderId(), message.getIsShareDiscount(), true, REQUEST_PAY_ORDER, proId, true, message.getPayInfo());
                        } else { // 货到付款
                            // Any other pay type counts as a placed order, and the detail page
                            // opens for the new order id.
                            notice(R.string.order_place_success);
                            OrderPlacedDetailActivity.start(getActivity(), message.getOrderId(),"1");
                        }

                        // Runs after either branch, so the caller gets RESULT_OK while the payment
                        // or detail page opens on top.
                        setResult(RESULT_OK);
                        finish();

                    } else if (message != null && message.getCode() != 0) {
                        notice(message.getMessage());
                        findViewById(R.id.btn_buy).setEnabled(true);


                    } else {
                        // Remaining cases are an exception, or a missing message without an
                        // exception.
                        Notice.noticeException(getActivity(), e);
                        findViewById(R.id.btn_buy).setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Each call makes a new dialog and replaces the field, so only the latest dialog can be
     * dismissed through it.
     */
    private void showLoadingDialog(int text) {
        loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), text);
        loadingDialog.show();
    }

    /**
     * A single pass over the cart adds a row per product and accumulates amount. It also sets the
     * limit flags, the cash-row visibility and the share-discount fields that later setup reads.
     */
    private void setProductInfo(Map<String, ShopCartItem> productList) {
        Integer totalCount = 0;
        boolean cashGone = false;
        boolean payCash = getIntent().getBooleanExtra(PAY_CASH, false);

        Iterator<Map.Entry<String, ShopCartItem>> it = productList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ShopCartItem> entry = it.next();
            insertProduct(entry.getValue().getOrderProductMeta(), entry.getValue().getProductCount());

            totalCount += entry.getValue().getProductCount();
            int limit = entry.getValue().getOrderProductMeta().getGroupLimit();
            if(entry.getValue().getOrderProductMeta().getProductTypeGroupOrRush()){
                // The limit is checked against this product's own count, so other products in the
                // cart do not count toward it. The first group or rush product that goes over sets
                // productLimit, and the flag never resets.
                if(!isOutLimit && limit > 0 && entry.getValue().getProductCount() > limit){
                    isOutLimit = true;
                    productLimit = limit;
                }
            }

            // 初始化网上支付金额
            if (entry.getValue().getOrderProductMeta().getProductTypeGroupOrRush()) {
                // Group or rush items use their group price, for example 2 × 9.5 adds 19.0; other
                // items use the regular price.
                amount += entry.getValue().getProductCount()
                        * Double.valueOf(entry.getValue().getOrderProductMeta().getGroupPrice());
            } else {
                amount += entry.getValue().getProductCount() * entry.getValue().getOrderProductMeta().getDoublePrice();
            }

            // Any group or rush product, or a shop without the PAY_CASH extra, hides the cash row.
            if (entry.getValue().getOrderProductMeta().getProductTypeGroup()
                    || entry.getValue().getOrderProductMeta().getProductTypeRush()) {
                cashGone = true;
            }

            if (!payCash) {
                cashGone = true;
            }

            // Only the last share-discount product in iteration order is kept for the discount and
            // share-stat requests.
            if (entry.getValue().getOrderProductMeta().getIsShareDiscount()) {
                isShareDiscountProduct = true;
                productId = entry.getValue().getOrderProductMeta().getId();
                productAmount = entry.getValue().getProductCount();
            }
        }
        // With the cash row hidden, online payment is checked so that the buy handler sends
        // payMethod "1".
        if (cashGone) {
            findViewById(R.id.lay_pay_cash).setVisibility(View.GONE);
            ((CheckBox) findViewById(R.id.check_select_online)).setChecked(true);
        }
    }

    /**
     * Redraws the totals from amount and discount, and is called in onCreate and after each
     * accepted discount code.
     */
    private void setOrderSumInfo() {
        // The subtotal and discount lines appear only for share-discount carts; the discount line
        // is shown with a leading "-".
        if (isShareDiscountProduct) {
            findViewById(R.id.lay_order_amount).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_order_discount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_order_amount)).setText(String.format(getString(R.string.order_shop_amount),
                    String.format("%.2f", amount)));
            ((TextView) findViewById(R.id.text_order_discount)).setText("-"
                    + String.format(getString(R.string.order_shop_amount), String.format("%.2f", discount)));
        } else {
            // Hides both lines for carts without a share-discount product.
            findViewById(R.id.lay_order_amount).setVisibility(View.GONE);
            findViewById(R.id.lay_order_discount).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.text_order_total)).setText(String.format(getString(R.string.order_shop_amount),
                String.format("%.2f", amount - discount)));

        ((TextView) findViewById(R.id.text_total)).setText(String.format("%.2f", (amount - discount)));

        // Both total texts use two decimals, for example amount 25.5 and discount 5 show "20.50",
        // and the discount summary row appears only when discount is above zero.
        if (discount > 0) {
            findViewById(R.id.lay_order_sum_discount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_discount)).setText(String.format("%.2f", discount));
        } else {
            findViewById(R.id.lay_order_sum_discount).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for carts without a share-discount product; otherwise it asks for the share
     * stats of productId and shows the rebate hint when there are invites.
     */
    private void initShareState() {
        if (isShareDiscountProduct) {
            new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderGetShareStat(productId,
                    new GenericAsyncTask.Callback<ShareStatMeta>() {

                        @Override
                        public void onBegin() {
                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception ex, ShareStatMeta result, int newCount) {
                            findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
                            if (ex != null) {
                                Notice.noticeException(getActivity(), ex);
                            } else if (result == null) {
                                notice(R.string.error_unknown);
                            } else {
                                // The rebate help text is filled with the invite count and the
                                // invite amount; a count of zero hides the row.
                                if (result.getInviteCount() > 0) {
                                    findViewById(R.id.lay_order_rebate).setVisibility(View.VISIBLE);

                                    ((TextView) findViewById(R.id.text_order_rebate)).setText(String.format(getString(R.string.order_discount_rebate_help),
                                            "" + result.getInviteCount(), result.getInviteAmount()));
                                } else {
                                    findViewById(R.id.lay_order_rebate).setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Inflates one row with no parent and appends it to the goods list root.
     */
    private void insertProduct(OrderProductMeta orderProductMeta, Integer productCount) {
        View productListitem = this.getLayoutInflater().inflate(R.layout.pay_order_custormer_goods_list_item, null);

        ((TextView) productListitem.findViewById(R.id.text_product_name)).setText(orderProductMeta.getName());

        // Matches the pricing rule in setProductInfo: group or rush items show their group price,
        // and all other items show their regular price.
        if (orderProductMeta.getProductTypeGroupOrRush()) {
            ((TextView) productListitem.findViewById(R.id.text_product_price)).setText("￥ " + orderProductMeta.getGroupPrice());
        } else {
            ((TextView) productListitem.findViewById(R.id.text_product_price)).setText("￥ " + orderProductMeta.getPrice());
        }
        ((TextView) productListitem.findViewById(R.id.text_product_count)).setText("x" + productCount.toString());

        LinearLayout productRoot = (LinearLayout) findViewById(R.id.lay_order_goods_root);
        productRoot.addView(productListitem);
    }

}
