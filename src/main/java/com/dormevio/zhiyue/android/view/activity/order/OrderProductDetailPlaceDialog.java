/*
 * Shows a full-screen dialog for ordering a single product: it binds the product's name, stock,
 * price, group-buy limit, delivery tags and thumbnail, plus a quantity counter. The caller
 * constructs it, calls createDialog to build and show the views, and then calls intitBtn to wire
 * the buy button, because intitBtn reads the root view that createDialog creates. On a buy tap the
 * chosen count is checked against stock and, for group or rush products, against the group limit.
 * The product is then sent as a one-entry cart to OrderProductPlaceConfirmActivity, or the
 * caller's CloseCallback runs and the login screen opens. While home delivery is allowed, a
 * counter listener keeps the delivery tag showing how far the order is below the minimum amount.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the dialog and its inflated root between calls. createDialog assigns both, and intitBtn,
 * dismiss and isShowing depend on them.
 */
public class OrderProductDetailPlaceDialog {

    /**
     * Runs only on the login path of the buy button, before the login screen opens. It receives
     * the quantity counter so the caller can read the chosen count.
     */
    public interface CloseCallback {
        void onClosed(IncreaseDecreaseCountView v);
    }

    public interface ConfirmCallback {
        void onClick(View v);
    }

    /**
     * Stays null until createDialog runs, so dismiss and isShowing need createDialog to have been
     * called first.
     */
    Dialog dialog;

    /**
     * The inflated product_detail_place layout. intitBtn looks up the buy button and the quantity
     * counter here.
     */
    View root;

    Activity activity;

    OrderProductMeta orderProductMeta;// 商品详情

    OrderItemMeta orderItemMeta;// item列表

    /**
     * Request code handed to OrderProductPlaceConfirmActivity so the calling activity can
     * recognise its result.
     */
    int REQUEST_PLACE;

    /**
     * Request code handed to VipLoginActivity when the user is missing or anonymous.
     */
    int REQUEST_LOGIN_FOR_CONFIRM;

    /**
     * Keys read from orderItemMeta.getParams() as raw strings. SELF equal to "1" enables pickup,
     * TO_HOME equal to "0" disables delivery, and MINAMOUNT holds the minimum order amount for
     * delivery.
     */
    private final static String TO_HOME = "toHome";
    private final static String SELF = "self";
    private final static String ADDRESS = "address";
    private final static String MINAMOUNT = "minAmount";

    /**
     * Only stores the arguments. No views exist until createDialog.
     */
    public OrderProductDetailPlaceDialog(Activity activity,
                                         OrderProductMeta orderProductMeta, OrderItemMeta orderItemMeta,
                                         int REQUEST_PLACE, int REQUEST_LOGIN_FOR_CONFIRM) {
        this.activity = activity;
        this.orderItemMeta = orderItemMeta;
        this.orderProductMeta = orderProductMeta;
        this.REQUEST_PLACE = REQUEST_PLACE;
        this.REQUEST_LOGIN_FOR_CONFIRM = REQUEST_LOGIN_FOR_CONFIRM;
    }

    /**
     * Builds, binds and shows the dialog. originCount becomes the counter's start value and
     * callback becomes its count callback.
     */
    public void createDialog(LayoutInflater inflater,
                             ZhiyueScopedImageFetcher imageFetcher, Integer originCount,
                             IncreaseDecreaseCountView.CountViewCallback callback) {
        dialog = new Dialog(activity, R.style.order_good_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Inflated with no parent. The preview area is sized to the display further down.
        root = inflater.inflate(R.layout.product_detail_place, null);

        // The counter's maximum is the group limit only for a group or rush product with a
        // positive limit, and the stock otherwise. For example, stock 50 with limit 3 gives 3 for
        // a group product and 50 for a normal one.
        init(activity, imageFetcher, root, orderProductMeta, orderItemMeta,
                originCount, orderProductMeta.getGroupLimit() > 0
                        && orderProductMeta.getProductTypeGroupOrRush() ? orderProductMeta
                        .getGroupLimit() : orderProductMeta.getStock(),
                callback);

        // 点击预览区域关闭对话框
        root.findViewById(R.id.lay_preview).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Enter and exit calls bracket the click body for event tracing, and each
                        // listener in this class pairs them this way.
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Tapping the preview area is one way to close the dialog, since
                        // outside-touch cancelling is turned off below.
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether from the preview tap or from dismiss(), and
                // releases the image views under root.
                ImageWorker.recycleImageViewChilds(root);
            }
        });
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        // 获得窗口管理器,并获得默认的display
        WindowManager manager = activity.getWindowManager();
        // The display's pixel size is used to stretch the preview area and the window to the full
        // screen.
        Display display = manager.getDefaultDisplay();
        // 设置窗口参数
        ((LinearLayout) root.findViewById(R.id.lay_preview))
                .setMinimumHeight(display.getHeight());
        ((LinearLayout) root.findViewById(R.id.lay_preview))
                .setMinimumWidth(display.getWidth());
        // The minimum sizes are set on lay_preview before it becomes the content view.
        dialog.setContentView(root);
        // Touches outside the window do not close it. Closing goes through the preview tap or
        // dismiss().
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        // Forces the window width to the display width in pixels, over whatever width the dialog
        // style gives.
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 绑定商品名称、库存、价格、数量和图片
     */
    private static void init(Activity activity,
                             ZhiyueScopedImageFetcher imageFetcher, View view,
                             OrderProductMeta orderProductMeta, OrderItemMeta orderItemMeta,
                             Integer originCount, Integer stock,
                             IncreaseDecreaseCountView.CountViewCallback callback) {
        ((TextView) view.findViewById(R.id.text_product_name))
                .setText(orderProductMeta.getName());

        // 产品库存
        if (orderProductMeta.getStock() > 0) {
            // 有库存
            ((TextView) view.findViewById(R.id.text_stock)).setText(String
                    .format(activity
                                    .getString(R.string.product_stock),
                            orderProductMeta.getStock() + ""));
        } else {
            // 无存货
            ((TextView) view.findViewById(R.id.text_stock))
                    .setText(R.string.product_stock_not_enough);
        }

        // 团购限购
        if (orderProductMeta.getProductTypeGroupOrRush()
                && orderProductMeta.getGroupLimit() > 0) {// 团购限购
            // The limit label and the sell count are shown under the same condition that caps the
            // counter in createDialog: a group or rush product with a positive limit.
            view.findViewById(R.id.tv_group_limit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_sell_num).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_group_limit))
                    .setText(String.format(activity
                            .getString(R.string.product_group_limit),
                            orderProductMeta.getGroupLimit()));
        } else {// 不限购
            // With no limit, both labels are removed from the layout rather than left blank.
            view.findViewById(R.id.tv_group_limit).setVisibility(View.GONE);
            view.findViewById(R.id.tv_sell_num).setVisibility(View.GONE);
        }
        // Sets the pickup and delivery tags and, when delivery is allowed, the counter listener
        // that updates the delivery tag.
        initDispatchTag(activity, view, orderItemMeta, orderProductMeta);
        // This double price is shown only for non-group products.
        double realGoodPrice = orderProductMeta.getDoublePrice();
        // A group or rush price is shown as the string it comes as. The normal price is formatted
        // to two decimals, so 12.5 shows as "12.50".
        if (orderProductMeta.getProductTypeGroupOrRush()) {
            // 团购产品
            ((TextView) view.findViewById(R.id.text_product_price))
                    .setText(String.format(
                            activity.getString(R.string.order_shop_amount),
                            orderProductMeta.getGroupPrice()));
        } else {
            ((TextView) view.findViewById(R.id.text_product_price))
                    .setText(String.format(
                            activity.getString(R.string.order_shop_amount),
                            String.format("%.2f", realGoodPrice)));
        }
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager))
                .setEnabled(true);
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager))
                .setCount(originCount);
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager))
                .setMaxCount(stock);
        ((IncreaseDecreaseCountView) view.findViewById(R.id.count_manager))
                .setCallBack(callback);

        // The thumbnail size is 75dp in pixels. At density 2.0 that is 150, which is used for both
        // width and height.
        int needWidth = (int) (75 * ((ZhiyueApplication) activity.getApplication())
                .getDisplayMetrics().density);
        String imageId = orderProductMeta.getImageId();
        // When the product has no direct image id, the first entry of its image list is used
        // instead.
        if (StringUtils.isBlank(imageId)
                && orderProductMeta.getImages() != null
                && orderProductMeta.getImages().size() > 0)
            imageId = orderProductMeta.getImages().get(0).getImageId();
        if (StringUtils.isBlank(imageId)) {
            // With no image id at all, placeholder text is shown and the progress bar is hidden,
            // and no load starts.
            view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        } else {
            initImageView(imageFetcher,
                    (ImageView) view.findViewById(R.id.product_small_img),
                    imageId, needWidth, needWidth);
        }
    }

    /**
     * Requests a server image sized to needWidth by needHeight and loads it into imageView. A
     * blank id returns without loading.
     */
    private static void initImageView(ZhiyueScopedImageFetcher imageFetcher,
                                      ImageView imageView, String imageId, int needWidth, int needHeight) {
        if (StringUtils.isBlank(imageId))
            return;
        String imageUrl = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
        imageFetcher.loadImageByUrl(imageUrl, imageView,
                new ImageWorker.ImageQuery.Callback() {

                    // The callback does nothing with the loaded bitmap.
                    @Override
                    public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {

                    }
                });
    }

    /**
     * Wires the buy button, which needs root from createDialog. The label switches to the group
     * confirm text only for getProductTypeGroup, not for rush products.
     */
    public void intitBtn(final CloseCallback callback) {
        // 团购商品,则按钮文案改为确认团购
        if (orderProductMeta.getProductTypeGroup())
            ((Button) root.findViewById(R.id.btn_buy))
                    .setText(activity
                            .getString(R.string.order_group_product_place_confirm));

        // Checks run in this order: count above zero, count within stock, logged-in user, then the
        // group limit, before the confirm screen is launched.
        root.findViewById(R.id.btn_buy).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The user is read at tap time, so a login finished after the dialog
                        // opened is taken into account.
                        User u = ((ZhiyueApplication) activity.getApplication())
                                .getZhiyueModel().getUser();
                        IncreaseDecreaseCountView countView = ((IncreaseDecreaseCountView) root
                                .findViewById(R.id.count_manager));
                        int value = countView.getCount();
                        // A count of zero or less only shows an error notice, and the dialog stays
                        // open.
                        if (value <= 0) {
                            Notice.notice(activity,
                                    R.string.product_buy_count_error);
                        } else if (value > orderProductMeta
                                .getStock()) {// 库存判断
                            // For example, a count of 5 against a stock of 3 shows the stock
                            // notice and places nothing.
                            Notice.notice(activity,
                                    R.string.product_stock_not_enough);
                        } else {// 提交分类购买
                            // Only a present, non-anonymous user can place an order. Anything else
                            // takes the login branch.
                            if (u != null && !u.isAnonymous()) {
                                // The cart map holds exactly one entry, keyed by this product's
                                // id.
                                TreeMap<String, ShopCartItem> productInfo = new TreeMap<String, ShopCartItem>();
                                ShopCartItem cartItem = new ShopCartItem(
                                        countView, orderProductMeta);
                                productInfo.put(orderProductMeta.getId(),
                                        cartItem);
                                // For example, with a group limit of 2 and a count of 3, a notice
                                // quoting "2" is shown and nothing is launched.
                                if (orderProductMeta
                                        .getProductTypeGroupOrRush()
                                        && orderProductMeta
                                        .getGroupLimit() > 0
                                        && countView.getCount() > orderProductMeta
                                        .getGroupLimit()) {// 团购产品
                                    Notice.notice(
                                            activity,
                                            String.format(
                                                    activity.getString(R.string.group_limit_notice),
                                                    orderProductMeta
                                                            .getGroupLimit()
                                                            + ""));
                                } else {
                                    // 确认订单
                                    ZhiyueApplication.instance.getDataStatistic().actionId = "4";
                                    // actionId is set to "4" on the shared statistics object just
                                    // before this call reads it.
                                    StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum,
                                            ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId,
                                            ZhiyueApplication.instance.getDataStatistic().actionId);
                                    // When the params lack ADDRESS, the address falls back to the
                                    // owner's address. The delivery area is the product's own when
                                    // it is non-blank, and the item's param area otherwise. SELF,
                                    // TO_HOME and MINAMOUNT are passed through as raw strings.
                                    OrderProductPlaceConfirmActivity
                                            .startForResult(
                                                    activity,
                                                    orderItemMeta
                                                            .getItemId(),
                                                    orderItemMeta.getRev(),
                                                    orderItemMeta.getTitle(),
                                                    orderItemMeta
                                                            .getOwnerName(),
                                                    orderItemMeta
                                                            .canPay(),
                                                    orderItemMeta
                                                            .canCash(),
                                                    orderItemMeta.getParams().get(
                                                            SELF),
                                                    orderItemMeta
                                                            .getParams()
                                                            .get(ADDRESS) == null ? orderItemMeta
                                                            .getOwner()
                                                            .getAddress()
                                                            : orderItemMeta
                                                            .getParams()
                                                            .get(ADDRESS),
                                                    orderItemMeta.getParams()
                                                            .get(TO_HOME),
                                                    StringUtils
                                                            .isNotBlank(orderProductMeta
                                                                    .getDeliveryArea()) ? orderProductMeta
                                                            .getDeliveryArea()
                                                            : orderItemMeta
                                                            .getParamArea(),
                                                    orderItemMeta
                                                            .getParams()
                                                            .get(MINAMOUNT),
                                                    productInfo,
                                                    REQUEST_PLACE);
                                }
                            } else {
                                // The callback runs before the login screen starts, and the dialog
                                // is not dismissed on this path.
                                if (callback != null)
                                    callback.onClosed(countView);
                                VipLoginActivity.startForResult(activity,
                                        REQUEST_LOGIN_FOR_CONFIRM);
                            }
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
    }

    /**
     * 初始化到家自提共同购买标签
     */
    private static void initDispatchTag(final Activity activity, View view,
                                        OrderItemMeta orderItemMeta,
                                        final OrderProductMeta orderProductMeta) {
        // getParams() is dereferenced directly, so the item must carry a non-null params map.
        Map<String, String> params = orderItemMeta.getParams();
        String toHome = params.get(TO_HOME);
        String self = params.get(SELF);
        final TextView tv_self = (TextView) view.findViewById(R.id.tv_self);
        final TextView tv_to_home = (TextView) view
                .findViewById(R.id.tv_to_home);
        final IncreaseDecreaseCountView increaseDecreaseCountView = (IncreaseDecreaseCountView) view.findViewById(R.id.count_manager);
        // 判断自取
        if (self != null && "1".equals(self)) {
            // Pickup is highlighted only when SELF is exactly "1". A null or any other value gives
            // the muted colour and the "no" text.
            tv_self.setBackgroundColor(activity.getResources().getColor(
                    R.color.iOS7_d0));
            tv_self.setText(activity.getString(R.string.dispatch_self_yes));
        } else {
            tv_self.setBackgroundColor(activity.getResources().getColor(
                    R.color.text_sub));
            tv_self.setText(activity.getString(R.string.dispatch_self_no));
        }
        // 判断送货
        if (toHome != null && "0".equals(toHome)) {
            // Only a TO_HOME of exactly "0" disables delivery. In that case no counter listener is
            // installed.
            tv_to_home.setBackgroundColor(activity.getResources().getColor(
                    R.color.text_sub));
            tv_to_home.setText(activity.getString(R.string.dispatch_to_home_no));
        } else {
            // A null or any non-"0" TO_HOME means delivery, and the tag text is then set only
            // inside this listener when the count changes.
            final String minAmount = params.get(MINAMOUNT);
            increaseDecreaseCountView
                    .setOnCountChangeListener(new IncreaseDecreaseCountView.CountChangeListener() {
                        @Override
                        public void onCountChangeListener(String currentCount) {
                            // Example: minAmount "20", price 4.5, count 3 gives 20 - 13.5 = 6.5,
                            // which shows "还差6.50元起送". A count of 5 gives -2.5, which shows the
                            // delivery "yes" text.
                            double min = NumberUtils.doubleValueOf(minAmount);
                            int cur = NumberUtils
                                    .integerValueOf(currentCount);
                            double realGoodPrice;
                            if (orderProductMeta
                                    .getProductTypeGroupOrRush()) {
                                // 团购产品
                                realGoodPrice = Double.valueOf(orderProductMeta
                                        .getGroupPrice());
                            } else {
                                realGoodPrice = orderProductMeta
                                        .getDoublePrice();
                            }
                            double temp = min - cur * realGoodPrice;
                            // Only a positive shortfall counts as below the minimum, so an exact
                            // match is shown as deliverable.
                            if (temp > 0) {
                                tv_to_home
                                        .setBackgroundColor(activity
                                                .getResources()
                                                .getColor(R.color.text_sub));
                                // The shortfall is written with two decimals straight into the
                                // tag, highlighted in the muted colour.
                                tv_to_home.setText("还差"
                                        + String.format("%.2f", temp) + "元起送");
                            } else {
                                tv_to_home.setBackgroundColor(activity
                                        .getResources().getColor(
                                                R.color.iOS7_d0));
                                tv_to_home
                                        .setText(activity
                                                .getString(R.string.dispatch_to_home_yes));
                            }
                        }
                    });
        }
    }

    /**
     * Needs createDialog to have run. Dismissing also triggers the listener that releases the
     * image views.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Needs createDialog to have run, because dialog is null before then.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
