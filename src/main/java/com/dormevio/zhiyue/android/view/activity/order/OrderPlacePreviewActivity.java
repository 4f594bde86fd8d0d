/*
 * Shows a shop order item's preview and lets the user go on to place an order from it. onCreate
 * takes the item as JSON from the launching intent or, if that is blank, loads it by id with
 * OrderAsyncTask. Either way initByOrderMeta stores it and builds the controller. Unless the item
 * is marked deleted, setData then wires the coupon/member view, likes, sharing, comments and the
 * buy button. Buying needs a non-anonymous user, so a login screen is started first and its result
 * resumes doConfirm. onActivityResult routes returning screens by request code, and finish hands
 * the item id and like state back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShopShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderPlacePreviewActivity extends FrameActivity {

    /**
     * Keys read from meta.getParams() in doConfirm when building the confirmation request.
     */
    private static final String ADDRESS = "address";
    private static final String MINAMOUNT = "minAmount";
    private static final String SELF = "self";
    private static final String TO_HOME = "toHome";

    /**
     * Request codes given to started screens and matched in onActivityResult; codes 5 to 7 are
     * tested as one range, so a new code must not fall between them.
     */
    protected static final int REQUEST_CONFIRM = 0;
    protected static final int REQUEST_LOGIN_FOR_CONFIRM = 1; // 从order confirm
    // 过来
    protected static final int REQUEST_LOGIN_FOR_CHATTING = 2; // 从chatting
    // 过来
    protected static final int REQUEST_LOGIN_FOR_FAVORITE = 3; // 收藏过来
    protected static final int REQUEST_LOGIN_FOR_UNFAVORITE = 4; // 取消收藏过来
    protected static final int REQUEST_CODE_BIND_SINA = 5; // 分享,前往绑定微博
    protected static final int REQUEST_CODE_BIND_QQ_WEIBO = 6; // 分享,前往绑定频道
    protected static final int REQUEST_CODE_BIND_RENREN = 7; // 分享,前往绑定人人
    protected static final int REQUEST_CODE_MEMBER = 8;

    protected static final int REQUEST_CODE_COMMENTS = 9; // 评论列表，完成后跳转到当前页面


    /**
     * Null until initByOrderMeta runs with a non-null item; finish and onDestroy check for null
     * before using it.
     */
    OrderPreviewViewController controller;
    OrderPreviewCouponMemberView couponMemberView;

    /**
     * Set from the intent's JSON or after the async load; the share, comments and confirm paths
     * all read it.
     */
    OrderItemMeta meta;
    String orderItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_preview);

        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        String title = "";
        // A non-blank JSON extra takes priority; if parsing fails, the activity shows a notice and
        // finishes before any view is set up.
        if (StringUtils.isNotBlank(OrderPreviewActivityFactory.getOrderItemMeta(getIntent()))) {
            try {
                meta = JsonParser.getValueEx(OrderPreviewActivityFactory.getOrderItemMeta(getIntent()), OrderItemMeta.class);
            } catch (Exception e) {
                Notice.notice(OrderPlacePreviewActivity.this, R.string.shop_json_failed);
                super.finish();
                return;
            }
        }

        // Without parsed JSON, the id and title come from separate intent extras so the header can
        // show a title while the item loads.
        if (meta != null) {
            orderItemId = meta.getItemId();
            title = meta.getTitle();
        } else {
            orderItemId = OrderPreviewActivityFactory.getOrderItemId(getIntent());
            title = OrderPreviewActivityFactory.getOrderTitle(getIntent());
        }

        ((TextView) findViewById(R.id.text_header_title)).setText(title);

        ((Button) findViewById(R.id.btn_confirm)).setText(R.string.btn_next);

        // Created before the item is applied because setData's membership callback writes into
        // this view.
        couponMemberView = new OrderPreviewCouponMemberView(getActivity(), findViewById(R.id.lay_order_coupon));

        if (meta != null) {
            initByOrderMeta(meta);
        } else {
            loadMeta(controller, orderItemId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.recycleView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ / QZone share results
        if (requestCode == 10103 || requestCode == 10104) {
            if (resultCode == RESULT_CANCELED) {
                notice(getString(R.string.text_share_break_off));
            } else {
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
            }
        }

        // The result code is compared with the request constant's value, not RESULT_OK, so the
        // login screen must reply with that code for the purchase to continue.
        if (requestCode == REQUEST_LOGIN_FOR_CONFIRM && resultCode == REQUEST_LOGIN_FOR_CONFIRM) {
            doConfirm();

        } else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {// login for
            // chatting

            if (controller != null) {
                controller.onActivityResult(requestCode, resultCode, data);
            }

        } else if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
            // Assumes controller is set; a RESULT_OK from confirmation rebuilds the cart product
            // info.
            controller.initShopCartProductInfo();

        } else if (requestCode >= REQUEST_CODE_BIND_SINA && requestCode <= REQUEST_CODE_BIND_RENREN) {// 用户从分享页面返回
            // Rebuilds the same share payload as onShare so a share can resume after the user
            // returns from binding an account; this needs meta to be loaded.
            String shareText = ShareInfo.buildShopShareText(getActivity(), meta.getTitle(), meta.getMemo(),
                    meta.getCuttURL(), ((ZhiyueApplication) getApplication()).getBaseAppParams().appChName());
            ShareInfo shareInfo = new ShopShareInfo("", meta.getTitle(), meta.getItemId(), shareText, 0, meta.getCuttURL(),
                    ShareInfo.buildSingleImageList(meta.getImageId()), null, 2, meta.getMemo(), null, ((ZhiyueApplication) getApplication()).getBaseAppParams().appChName());
            ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(), shareInfo, REQUEST_CODE_BIND_SINA,
                    REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
        } else if (requestCode == REQUEST_CODE_MEMBER && data != null && resultCode == Activity.RESULT_OK) {

            // A missing JOINED extra counts as not joined; the new state goes both to the view and
            // to the app's cached member-status manager.
            String itemId = data.getStringExtra("ITEMID");
            boolean joined = data.getBooleanExtra("JOINED", false);

            couponMemberView.changeJoinedStatus(joined);

            ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderMemberStatusManager().set(itemId, joined);
        }

        // This is a separate check rather than part of the chain above, so it runs whatever branch
        // matched before.
        if (requestCode == REQUEST_CODE_COMMENTS && data != null && resultCode == OrderCommentsActivity.COMMENTED) {

            final int comment_count = data.getIntExtra("comment_count", 0);
            ((TextView) findViewById(R.id.text_comments_count)).setText("(" + Integer.toString(comment_count) + ")");

            // The listener is replaced so the next opening of the comments list passes the updated
            // count instead of the one captured in setData.
            findViewById(R.id.lay_order_comments).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderCommentsActivity.start(getActivity(), meta.getItemId(), comment_count, REQUEST_CODE_COMMENTS);
                }
            });

            // Writes the count back into the item's stats so later reads of meta agree with the
            // header.
            if (meta.getStat() != null) {
                meta.getStat().setComments(comment_count);
            }
        }
    }

    @Override
    public void finish() {

        // A result is set only once an item has been applied; before that the caller gets the
        // default result.
        if (controller != null) {
            Intent data = OrderPreviewActivityFactory.buildIntentForResult(orderItemId, controller.getIsLiked());
            setResult(Activity.RESULT_OK, data);
        }
        // Clears the shared statistics collector on every exit from this screen.
        ZhiyueApplication.instance.getDataStatistic().reset();
        super.finish();
    }

    /**
     * Hides the body and shows the header spinner while loading; on failure the body stays
     * invisible and only an error notice appears.
     */
    private void loadMeta(final OrderPreviewViewController controller, String orderId) {
        OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());

        asyncTask.getOrderInfo(orderId, false, new OrderAsyncTask.OrderItemCallback() {
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                findViewById(R.id.body).setVisibility(View.INVISIBLE);
            }

            @Override
            public void handle(Exception e, OrderItemMeta meta) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);

                if (e == null && meta != null) {
                    findViewById(R.id.body).setVisibility(View.VISIBLE);

                    initByOrderMeta(meta);
                } else {
                    Notice.noticeException(OrderPlacePreviewActivity.this.getActivity(), e);
                }
            }
        });
    }

    /**
     * Builds a new controller on each call; a null item hides the body instead.
     */
    private void initByOrderMeta(OrderItemMeta meta) {
        if (meta == null) {
            findViewById(R.id.body).setVisibility(View.GONE);
        } else {
            findViewById(R.id.body).setVisibility(View.VISIBLE);
            this.meta = meta;
            this.controller = new OrderPreviewViewController(this.getActivity(), ((ZhiyueApplication) this.getApplication())
                    .createScopedImageFetcher(), false, true, false, true, true, true, true, 2);
            ((TextView) this.findViewById(R.id.text_header_title)).setText(meta.getTitle());

            // status -1: the order item has been deleted
            if (meta.getStatus() == -1) {
                // The dialog's only button finishes the activity, and setData is skipped, so a
                // deleted item never gets a buy button.
                CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.order_deleted_fail),
                        getString(R.string.order_deleted_fail_msg), getString(R.string.btn_ok), false, false,
                        new CuttDialog.ConfirmCallback() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
            } else {
                setData(controller, meta);
            }
        }
    }

    /**
     * The membership status is fetched asynchronously while the rest of the screen is wired at
     * once, so the coupon view may fill in after the buttons are active.
     */
    private void setData(final OrderPreviewViewController controller, final OrderItemMeta meta) {
        OrderShopInfo shopInfo = new OrderShopInfo(meta);

        OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) OrderPlacePreviewActivity.this.getApplication())
                .getZhiyueModel());

        asyncTask.getMemberStatus(meta.getItemId(), new OrderAsyncTask.MemberStatusCallback() {

            @Override
            public void onBegin() {
                OrderPlacePreviewActivity.this.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, OrderMemberStatusManager.Status status) {
                OrderPlacePreviewActivity.this.findViewById(R.id.header_progress).setVisibility(View.GONE);

                // On success, the coupon parameter and real joined state are used.
                if (e == null && status != null) {
                    couponMemberView
                            .setData(meta.getItemId(), meta.getParams().get("coupon"), meta.getParams().get("memberIntro"),
                                    status.isJoined(), meta.getOwnerUserId(), meta.getParams().get("member_enabled"), REQUEST_CODE_MEMBER);

                } else {
                    // On failure, the coupon is forced to "0" and joined is false unless a status
                    // still came back.
                    couponMemberView.setData(meta.getItemId(), "0", meta.getParams().get("memberIntro"),
                            status != null && status.isJoined(),
                            meta.getOwnerUserId(), meta.getParams().get("member_enabled"), REQUEST_CODE_MEMBER);
                }
            }
        });

        controller.initView(shopInfo);
        Boolean isFromLikedList = OrderPreviewActivityFactory.getIsFromLikeList(getIntent());
        controller.initLike(isFromLikedList, (ProgressBar) findViewById(R.id.header_progress), REQUEST_LOGIN_FOR_FAVORITE,
                REQUEST_LOGIN_FOR_UNFAVORITE);

        // Anonymous or missing users go to login first; REQUEST_LOGIN_FOR_CONFIRM brings them back
        // into doConfirm through onActivityResult.
        View.OnClickListener onclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
                if (user == null || user.isAnonymous()) {
                    VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_CONFIRM);
                } else {
                    doConfirm();
                }
            }
        };

        // The generic confirm button is hidden here; btn_buy is the entry to ordering on this
        // screen.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        findViewById(R.id.btn_buy).setOnClickListener(onclickListener);

        findViewById(R.id.img_share).setVisibility(View.VISIBLE);
        findViewById(R.id.img_share).setOnClickListener((View v) -> onShare(meta));

        // The comment count defaults to 0 when the item has no stats.
        int comment_count = 0;
        if (meta.getStat() != null) {
            comment_count = meta.getStat().getComments();
        }

        // Copied into a final local so the lambda below can capture it.
        final int finalComment_count = comment_count;
        findViewById(R.id.lay_order_comments).setOnClickListener((View v) -> OrderCommentsActivity.start(getActivity(), meta.getItemId(),
                finalComment_count, REQUEST_CODE_COMMENTS));
        ((TextView) findViewById(R.id.text_comments_count)).setText("(" + Integer.toString(comment_count) + ")");

    }

    /**
     * Builds a share payload from the item's title, memo, link and single image, then opens the
     * share dialog with the article share targets.
     */
    private void onShare(OrderItemMeta meta) {
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String shareText = ShareInfo.buildShopShareText(getActivity(), meta.getTitle(), meta.getMemo(), meta.getCuttURL(),
                app.getBaseAppParams().appChName());
        ShareInfo shareInfo = new ShopShareInfo("", meta.getTitle(), meta.getItemId(), shareText, 0, meta.getCuttURL(),
                ShareInfo.buildSingleImageList(meta.getImageId()), null, 2, meta.getMemo(), null, app.getBaseAppParams().appChName());
        List<ShareButton> shareButtonList = new ShareTargetList(getActivity()).getArticleSahreList();
        CuttDialog.createShareToSNSDialog(app, getActivity(), getLayoutInflater(), "", 204,
                20, 26, 20, 26, 0, shareButtonList,
                5, 0, 0, 45, 3, 20,
                3, shareInfo, 1);
    }

    /**
     * Needs a controller and a non-empty cart. Each group or rush product is checked against its
     * group limit before the confirmation screen starts. For example, limit 3 with count 4 shows
     * the limit notice and stops, while limit 0 means no cap.
     */
    private void doConfirm() {

        TreeMap<String, ShopCartItem> shopCartProductInfo = controller.getShopCartProductInfo();

        if (shopCartProductInfo != null && !shopCartProductInfo.isEmpty()) {

            for (Map.Entry<String, ShopCartItem> shopCartItemEntry : shopCartProductInfo.entrySet()) {
                OrderProductMeta orderProductMeta = shopCartItemEntry.getValue().getOrderProductMeta();
                IncreaseDecreaseCountView countView = shopCartItemEntry.getValue().getIncreaseDecreaseCountView();
                if (orderProductMeta.getProductTypeGroupOrRush()) {
                    if (orderProductMeta.getGroupLimit() > 0 && countView.getCount() > orderProductMeta.getGroupLimit()) {
                        notice(String.format(getString(R.string.group_limit_notice), orderProductMeta.getGroupLimit() + ""));
                        return;
                    }
                }

            }
            // Passes the whole cart and the item's delivery options. The address falls back to the
            // owner's address when the item has no address parameter.
            OrderProductPlaceConfirmActivity
                    .startForResult(
                            getActivity(),
                            meta.getItemId(),
                            meta.getRev(),
                            meta.getTitle(),
                            meta.getOwnerName(),
                            meta.canPay(),
                            meta.canCash(),
                            meta.getParams().get(SELF),
                            meta.getParams().get(ADDRESS) == null ? meta.getOwner().getAddress() : meta.getParams().get(
                                    ADDRESS), meta.getParams().get(TO_HOME), getOrderDeliveryArea(shopCartProductInfo, meta),
                            meta.getParams().get(MINAMOUNT), shopCartProductInfo,
                            REQUEST_CONFIRM);
        } else {
            // An empty or missing cart never reaches the confirmation screen.
            notice(R.string.order_none_product_selected_fail);
        }

    }

    /**
     * With exactly one product, its own delivery area is used, falling back to the item's area
     * when blank. With two or more products, the item's area is always used. For example, a single
     * product with area "" yields meta.getParamArea().
     */
    private String getOrderDeliveryArea(TreeMap<String, ShopCartItem> shopCartProductInfo, OrderItemMeta meta) {
        String deliveryArea = "";

        if (shopCartProductInfo.size() == 1) {
            Map.Entry<String, ShopCartItem> firstEntry = shopCartProductInfo.entrySet().iterator().next();

            if (firstEntry != null && firstEntry.getValue() != null && firstEntry.getValue().getOrderProductMeta() != null) {
                deliveryArea = firstEntry.getValue().getOrderProductMeta().getDeliveryArea();
            }

            if (StringUtils.isBlank(deliveryArea)) {
                deliveryArea = meta.getParamArea();
            }
        } else {
            deliveryArea = meta.getParamArea();
        }

        return deliveryArea;
    }
}
