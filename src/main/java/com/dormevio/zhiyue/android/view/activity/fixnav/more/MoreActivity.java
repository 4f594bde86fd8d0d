/*
 * Shows a "more" menu as a list and opens a different screen for each row. The static start()
 * builds a shared MenuAction around the calling activity and then launches this activity. onCreate
 * takes the model's "more" clips, filters them by fixed-nav type and login state, and puts locally
 * built entries in front. It then hands the list to an Adapter that, for each row's column type,
 * picks an icon and a click handler that calls MenuAction. An optional last row shows the user's
 * region and opens a region picker. onActivityResult sends each returned request code to the
 * adapter, to the share controller or to the points-mall flow. State shared across these steps is
 * held in the static menuAction and shareAppController and in newItemCount.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.AppParams.AppType;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of rows lives only in the Adapter built in onCreate. The activity keeps the model, the
 * count of prepended rows and the request-code routing.
 */
public class MoreActivity extends FrameActivity {

    private ZhiyueModel zhiyueModel;

    /**
     * Passed into each Adapter and used by onActivityResult for the share-binding and share-app
     * request codes. Adapter.setShareApp assigns a new controller to the adapter's own field, not
     * to this static one.
     */
    static ShareAppController shareAppController;

    /**
     * These three codes go to ShareAppController in Adapter.setShareApp and are matched again in
     * onActivityResult. They differ from every other request code here, so their branch there is
     * unambiguous.
     */
    public static final int BIND_SINA_FOR_SHARE_FLAG = 11;
    public static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 12;

    public static final int BIND_RENREN_FOR_SHARE_FLAG = 13;
    private boolean created = false;

    private ZhiyueApplication application;

    /**
     * Request codes 1 to 8 and 10 are handed to MenuAction in start(). Of these, onActivityResult
     * here checks only REQUEST_LOGIN_FOR_ORDER and REQUEST_LOGIN_FOR_SHAREAPP.
     */
    private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;

    private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
    private static final int REQUEST_LOGIN_FOR_SHAREAPP = 10;

    private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;

    private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;

    private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;

    private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;

    private static final int REQUEST_LOGIN_FOR_CHATTING = 1;

    private static final int REQUEST_LOGIN_FOR_ORDER = 8;

    /**
     * Static and set only by start(), so onCreate and every click handler rely on start() having
     * run before the activity is created. Its context is the activity that called start(), not
     * this one.
     */
    private static MenuAction menuAction;
    /**
     * Used by the region row's click to start the region picker. onActivityResult checks for this
     * code and passes the result on to the Adapter.
     */
    private static final int REQUEST_CODE_CHANGE_REGION = 9;

    /**
     * Builds MenuAction before starting the activity, because onCreate passes menuAction straight
     * into the Adapter and does not create one itself.
     */
    public static void start(Activity context) {
        menuAction = new MenuAction(

                context, new Reloader(context), REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
                REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
                REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG,
                REQUEST_LOGIN_FOR_ORDER,
                REQUEST_LOGIN_FOR_SHAREAPP);

        Intent intent = new Intent(context, MoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Number of entries that addItems put at the front of the list. Adapter.getView shows the
     * divider on the row at exactly this index, the first row after those entries. For example,
     * with ordering off, constructItem returns 2 entries, so rows 0 and 1 are built locally and
     * row 2 gets the divider.
     */
    private int newItemCount = 0;
    /**
     * Item ids for the locally built entries. set() compares a clip's item id with these by string
     * equality to choose the icon and the screen opened on click, so each value must stay
     * distinct.
     */
    public static final String tag_more_drug = "-100";
    public static final String tag_more_black = "-101";
    public static final String tag_more_coupon = "-103";
    public static final String tag_more_shop = "-102";
    public static final String tag_more_shop_order = "-104";

    /**
     * Builds the rows, and closes at once if the model has no app clips yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        application = ZhiyueApplication.getApplication();

        zhiyueModel = application.getZhiyueModel();

        setContentView(R.layout.layout_more);
        initSlidingMenu();

        ((TextView) findViewById(R.id.header_title)).setText(R.string.more);
        // Null only when the model's app clips are null; an empty "more" list still produces an
        // empty, non-null list.
        ArrayList<MoreItemMeta> moreData = buildData(application);

        // return is needed after finish(), because finish() does not stop this method and the code
        // below would iterate a null list.
        if (moreData == null) {
            finish();
            return;
        }
        Adapter adapter = null;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ArrayList<MoreItemMeta> tempList = new ArrayList<MoreItemMeta>();
        // In DISTRICT nav mode, qr and search rows are always dropped, and setting rows are
        // dropped too when a signed-in, non-anonymous user exists. For example, [setting, post,
        // qr] becomes [post] for a signed-in user and [setting, post] for an anonymous user or no
        // user.
        if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
            for (MoreItemMeta meta : moreData) {
                if (application.getZhiyueModel().getUser() != null
                        && application.getZhiyueModel().getUser().isAnonymous() == false) {
                    if ((meta.getType() == ColumnType.qr)
                            || (meta.getType() == ColumnType.setting)
                            || (meta.getType() == ColumnType.search)) {
                    } else {
                        tempList.add(meta);
                    }
                } else {
                    if ((meta.getType() == ColumnType.qr)
                            || (meta.getType() == ColumnType.search)) {
                    } else {
                        tempList.add(meta);
                    }
                }
            }
            // addItems writes into tempList itself, so the built entries sit above the server rows
            // in both branches.
            addItems(tempList);
            // Both branches pass the static menuAction and shareAppController, so the Adapter uses
            // whatever start() and earlier code left in them.
            adapter = new Adapter(getActivity(), menuAction, inflater,
                    tempList, application.getZhiyueModel().getUser(),
                    shareAppController);
        } else {
            addItems(moreData);
            adapter = new Adapter(getActivity(), menuAction, inflater,
                    moreData, application.getZhiyueModel().getUser(),
                    shareAppController);
        }

        ListView mListView = (ListView) findViewById(R.id.dt);
        mListView.setAdapter(adapter);
    }

    /**
     * Inserts the built entries at index 0 in their returned order and changes the caller's list
     * in place. newItemCount must be set here because getView reads it to place the divider.
     */
    private void addItems(ArrayList<MoreItemMeta> moreData) {
        List<MoreItemMeta> metas = constructItem();
        moreData.addAll(0, metas);
        newItemCount = metas.size();
    }

    /**
     * Always returns the two entries for tag_more_drug and tag_more_black. When ordering is
     * enabled it adds the shop and received-orders entries, plus the coupon entry if the user's
     * shop or coupon flag matches, giving 2, 4 or 5 entries. Every entry gets type ColumnType.max,
     * which setView does not list, so these rows are drawn by set().
     */
    private List<MoreItemMeta> constructItem() {
        List<MoreItemMeta> datas = new ArrayList<MoreItemMeta>();
        // 草稿箱
        ClipMeta drugClip = new ClipMeta();
        drugClip.setName("草稿箱");
        drugClip.setItemId(tag_more_drug);
        drugClip.setType(ColumnType.max.ordinal());
        datas.add(new MoreItemMeta(drugClip));
        // 黑名单入口
        ClipMeta blackClip = new ClipMeta();
        blackClip.setName("黑名单");
        blackClip.setItemId(tag_more_black);
        blackClip.setType(ColumnType.max.ordinal());
        datas.add(new MoreItemMeta(blackClip));
        // 优惠券
        if (application.getAppContext().isOrderEnabled()) {
            if (zhiyueModel.getUser() != null) {
                // 商家或者优惠券请求过用户中心 开启优惠券入口
                if (application.getAppContext().isOrderEnabled()
                        && (zhiyueModel.getUser().getShop() == User.USER_HAVE_CREATED_SHOP || zhiyueModel
                        .getUser().getCoupon() == User.USER_HAVE_VERIFY_COUPON)) {
                    ClipMeta couponClip = new ClipMeta();
                    couponClip.setName("优惠券管理");
                    couponClip.setType(ColumnType.max.ordinal());
                    couponClip.setItemId(tag_more_coupon);
                    datas.add(new MoreItemMeta(couponClip));
                }
            }

            // Added to the list before its name is chosen. This works because the list holds this
            // same object, so the setName below still shows up.
            ClipMeta myShopClip = new ClipMeta();
            myShopClip.setItemId(tag_more_shop);
            myShopClip.setType(ColumnType.max.ordinal());
            datas.add(new MoreItemMeta(myShopClip));
            // A missing user or a shop value of 0 gives the label for opening a shop; any other
            // value gives the label for the user's own shop. The click handler in set() makes the
            // same check on shop == 0.
            if (zhiyueModel.getUser() == null || zhiyueModel.getUser().getShop() == 0) {
                myShopClip.setName("开店");
            } else {
                myShopClip.setName("我的店铺");
            }
            // 收到的订单
            ClipMeta shopOrderClip = new ClipMeta();
            shopOrderClip.setItemId(tag_more_shop_order);
            shopOrderClip.setType(ColumnType.max.ordinal());
            shopOrderClip.setName("收到的订单");
            datas.add(new MoreItemMeta(shopOrderClip));
        }
        return datas;
    }

    /**
     * Wraps each "more" clip in a MoreItemMeta and skips publish-type clips when showPublish() is
     * false. The capacity of 3 is only a starting size; the list grows as needed.
     */
    private ArrayList<MoreItemMeta> buildData(ZhiyueApplication ctx) {
        ArrayList<MoreItemMeta> r = null;
        ZhiyueModel model = ctx.getZhiyueModel();
        ClipMetaList clips = model.getAppClips();

        if (clips == null) {
            return null;
        }

        boolean publishClipEnabled = ctx.showPublish();
        r = new ArrayList<MoreItemMeta>(3);
        for (ClipMeta meta : clips.getMoreClip()) {
            MoreItemMeta more = new MoreItemMeta(meta);
            if ((more.getType() == ColumnType.publish) && !publishClipEnabled) {
                continue;
            }

            r.add(more);
        }
        return r;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds one row per entry in moreData, plus an optional region row at the end. Row views are
     * recycled through ViewHolder tags, while the region row is a single view built once.
     */
    public class Adapter extends BaseAdapter {

        final Activity context;
        final MenuAction menuAction;
        final LayoutInflater inflater;
        /**
         * This is the list built in onCreate, not a copy, so later changes to that list would
         * change what the adapter shows.
         */
        ArrayList<MoreItemMeta> moreData;

        User user;

        ShareAppController shareAppController;
        /**
         * When true, the row count includes one extra position, moreData.size(), which shows
         * moreView with the region name.
         */
        boolean hasMore;
        PortalRegion region;
        View moreView;
        /**
         * Chooses between the "_more" icon set and the "nav_fix_*_cancel" icon set in most of the
         * setters.
         */
        private boolean district = false;

        public Adapter(Activity context, MenuAction menuAction, LayoutInflater inflater,
                       ArrayList<MoreItemMeta> moreData, User user, ShareAppController shareAppController) {
            super();
            this.context = context;
            this.menuAction = menuAction;
            this.inflater = inflater;
            this.moreData = moreData;

            this.user = user;
            this.shareAppController = shareAppController;
            ZhiyueApplication application = (ZhiyueApplication) context.getApplication();
            // The region row appears only for REGION-type apps or apps with regions enabled. A
            // region already on the user is used first. Otherwise, if regions are enabled, a
            // placeholder region is built from the app id and the "undefined" string. A REGION app
            // with regions disabled and no user region gets no row.
            if (application.getBaseAppParams().appType().equals(AppType.REGION)
                    || application.getAppParams().isRegionEnabled()) {
                if (user != null && user.getRegion() != null) {
                    hasMore = true;
                    region = user.getRegion();
                    moreView = createOtherView();
                } else if (application.getAppParams().isRegionEnabled()) {
                    hasMore = true;
                    region = new PortalRegion(application.getAppId(), context.getString(R.string.undefined));
                    moreView = createOtherView();
                } else {
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }
            if (application.getFixNavType() == AppParams.FixNavType.DISTRICT
                    .ordinal()) {
                district = true;
            }
        }

        /**
         * One more than the list size when the region row is shown. For example, 6 entries with
         * hasMore gives 7 rows.
         */
        @Override
        public int getCount() {
            if (hasMore) {
                return moreData.size() + 1;
            } else {
                return moreData.size();
            }
        }

        /**
         * Returns null at the region row's position, since that row has no MoreItemMeta behind it.
         */
        @Override
        public Object getItem(int location) {
            if (location >= moreData.size()) {
                return null;
            } else {
                return moreData.get(location);
            }
        }

        @Override
        public long getItemId(int location) {
            return location;
        }

        /**
         * The region row returns the same prebuilt view every time and is never recycled. All
         * other rows reuse convertView through createView and are then filled in by setView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if ((position == moreData.size()) && hasMore) {
                return moreView;
            }
            convertView = createView(convertView);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Both branches are needed because recycled rows keep their old divider state. Setting
            // only VISIBLE would leave dividers on rows that were reused.
            if (newItemCount == position) {
                convertView.findViewById(R.id.cuttor).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.cuttor).setVisibility(View.GONE);
            }
            MoreItemMeta more = moreData.get(position);

            setView(more, holder);
            // Registers a badge for the row's clip on each bind, so a recycled row gets the badge
            // for its current clip.
            BadgeRegister.registerMenuItemBadge(context, (ViewGroup) convertView,
                    more.getMeta());
            return convertView;
        }

        /**
         * Picks the setter from the row's column type. A null type and any unlisted type, such as
         * the max type used by constructItem, go to set(). group and street share setGroupClip.
         */
        public void setView(final MoreItemMeta meta, final ViewHolder holder) {
            if (meta.getType() == null) {
                set(meta, holder);
            } else {
                switch (meta.getType()) {
                    case publish:
                        setPublish(meta, holder);
                        break;
                    case setting:
                        setSetting(meta, holder);
                        break;
                    case usercenter:
                        setUserCenter(meta, holder);
                        break;
                    case article:
                        setArticle(meta, holder);
                        break;
                    case post:
                        setPost(meta, holder);
                        break;
                    case order:
                        setOrder(meta, holder);
                        break;
                    case chatting:
                        setChatting(meta, holder);
                        break;
                    case search:
                        // In DISTRICT mode the row is hidden rather than filled in. onCreate
                        // already filters search and qr rows out in that mode.
                        if (((ZhiyueApplication) context.getApplication())
                                .getFixNavType() == AppParams.FixNavType.DISTRICT
                                .ordinal()) {
                            holder.root.setVisibility(View.GONE);
                        } else {
                            setSearch(meta, holder);
                        }
                        break;
                    case contrib:
                        setContrib(meta, holder);
                        break;
                    case user:
                        setMyLiked(meta, holder);
                        break;
                    case plugin:
                        setPlugin(meta, holder);
                        break;
                    case privated:
                        setPrivated(meta, holder);
                        break;
                    case normal:
                        setGotoClip(meta, holder);
                        break;
                    case qr:
                        if (((ZhiyueApplication) context.getApplication())
                                .getFixNavType() == AppParams.FixNavType.DISTRICT
                                .ordinal()) {
                            holder.root.setVisibility(View.GONE);
                        } else {
                            setQrScan(meta, holder);
                        }
                        break;
                    case sp:
                        setSp(meta, holder);
                        break;
                    case shareApp:
                        setShareApp(meta, holder);
                        break;
                    case group:
                        setGroupClip(meta, holder);
                        break;
                    case grab:
                        setGrabClip(meta, holder);
                        break;
                    case points:
                        setPoints(meta, holder);
                        break;
                    case street:
                        setGroupClip(meta, holder);
                        break;
                    default:
                        set(meta, holder);
                        break;
                }
            }
        }

        /**
         * Handles the locally built entries. The item id is stored as the row's tag so the click
         * listener reads it from the view, not from a captured value. A row whose id matches none
         * of the tags gets its name but no icon and opens nothing on click.
         */
        private void set(final MoreItemMeta meta, final ViewHolder holder) {
            holder.text.setText(meta.getMeta().getName());
            final ClipMeta clipMeta = meta.getMeta();
            // This replaces the ViewHolder tag on the row root. When this view is later offered as
            // convertView, createView's instanceof check fails and a fresh row is inflated.
            holder.root.setTag(clipMeta.getItemId());
            if(tag_more_drug.equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_draft_icon);
            } else if(tag_more_black.equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_black_person_icon);
            } else if(tag_more_coupon.equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_coupon_icon);
            } else if(tag_more_shop.equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_myshop_icon);
            } else if(tag_more_shop_order.equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_my_shop_order_icon);
                // Only the received-orders row attaches a shop badge, using the cue_number button
                // inside the row.
                BadgeRegister.resisterUserCenterShops(MoreActivity.this.getActivity(),(Button)holder.root.findViewById(R.id.cue_number));
            }
            if(clipMeta != null) {
                // Each click is wrapped in NBSEventTraceEngine enter and exit calls, as in every
                // other listener here, so the tracing engine records the click. A tag that is not
                // a String does nothing.
                holder.root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Object tag = v.getTag();
                        if(tag instanceof String) {
                            String id = (String)tag;
                            if(tag_more_drug.equals(id)) {
                                //草稿箱
                                DraftActivityFactory.start(MoreActivity.this.getActivity());
                            } else if(tag_more_black.equals(id)) {
                                //黑名单
                                Intent openDraftIntent = new Intent(MoreActivity.this.getActivity(), BlockListActivity.class);
                                MoreActivity.this.getActivity().startActivity(openDraftIntent);
                            } else if(tag_more_coupon.equals(id)) {
                                //我的优惠券
                                MyCouponActivity.start(MoreActivity.this.getActivity());
                            } else if(tag_more_shop.equals(id)) {
                                //我的店铺
                                ZhiyueModel zhiyeuModel = ZhiyueApplication.getApplication().getZhiyueModel();
                                // The user is read from the model at click time, so a shop created
                                // since the row was bound is taken into account. A value of 0
                                // sends the user to MenuAction.gotoPublishOrder; any other value
                                // opens OrderListActivity.
                                if (zhiyeuModel.getUser().getShop() == 0) {
                                    menuAction.gotoPublishOrder();
                                } else {
                                    // 打开我的店铺界面
                                    OrderListActivity.start(MoreActivity.this);
                                }
                            } else if(tag_more_shop_order.equals(id)) {
                                //收到的订单
                                OrderPlacedListActivity.start(MoreActivity.this.getActivity(), "0", 0);
                            }
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        /**
         * Passes the clip's url, id and name to MenuAction.gotoQrScan. The icon depends on
         * district mode, though setView hides qr rows in that mode.
         */
        private void setQrScan(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.qrscan_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_qrappscan_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoQrScan(meta.getMeta().getUrl(), meta
                            .getMeta().getId(), meta.getMeta().getName());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Opens the clip with gotoClip(meta, true), like setGotoClip and setGroupClip. Only the
         * icons differ among these setters.
         */
        private void setPrivated(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.privated_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_privated_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoClip(meta.getMeta(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Used for normal-type clips and opens them through MenuAction.gotoClip.
         */
        private void setGotoClip(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.plugin_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoClip(meta.getMeta(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Shared by the group and street types. Both branches use the street_more icon.
         */
        private void setGroupClip(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.street_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.street_more));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoClip(meta.getMeta(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Sets no icon, so the row shows whatever image its inflated or recycled view already has.
         */
        private void setGrabClip(final MoreItemMeta meta, final ViewHolder holder) {
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoClip(meta.getMeta(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Unlike gotoClip, this passes the url, id, name and template of the clip to
         * MenuAction.gotoPlugin.
         */
        private void setPlugin(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.plugin_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoPlugin(meta.getMeta().getUrl(), meta
                                    .getMeta().getId(), meta.getMeta().getName(),
                            meta.getMeta().getTemplate());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Handles the user column type and opens the liked list through gotoMyLike with the
         * captured clip.
         */
        private void setMyLiked(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.like_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_like_cancel));
            }
            final ClipMeta clipMeta = meta.getMeta();
            holder.text.setText(clipMeta.getName());
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoMyLike(clipMeta, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Handles the contrib type and opens the contribution list for the captured clip.
         */
        private void setContrib(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.community_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_community_cancel));
            }
            final ClipMeta clipMeta = meta.getMeta();
            holder.text.setText(clipMeta.getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoContriblist(clipMeta, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Calls only gotoSearch, with no data from the clip. Only the label and icon come from the
         * row.
         */
        private void setSearch(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.search_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_search_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoSearch();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Opens chatting with a null argument, whatever the row's clip holds.
         */
        private void setChatting(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.chatting_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_chatting_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoChatting(null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Uses one icon for both modes and opens the order publishing flow, the same action as the
         * shop row when the user has no shop.
         */
        private void setOrder(final MoreItemMeta meta, final ViewHolder holder) {
            holder.img.setImageResource(getImgResId(R.drawable.order_more));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoPublishOrder();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Passes the clip's item id and name to MenuAction.gotoSp. The non-district icon is
         * find_near.
         */
        private void setSp(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.sp_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.find_near));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoSp(meta.getMeta().getItemId(), meta
                            .getMeta().getName());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Handles the post type and opens the tougao flow through MenuAction.
         */
        private void setPost(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.tougao_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_tougao_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoTougao();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Uses the same icon in both modes and opens the user feed for the captured clip.
         */
        private void setArticle(final MoreItemMeta meta, final ViewHolder holder) {
            holder.img
                    .setImageResource(getImgResId(R.drawable.nav_fix_article_cancel));
            final ClipMeta clipMeta = meta.getMeta();
            holder.text.setText(clipMeta.getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoUserFeed(clipMeta, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Checks whether the user is anonymous at click time, not at bind time. An anonymous user
         * is sent to login; any other user sees the VIP info screen.
         */
        private void setUserCenter(final MoreItemMeta meta,
                                   final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.vip_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_vip_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ZhiyueApplication ctx = (ZhiyueApplication) context.getApplication();
                    if(ctx.getZhiyueModel().isUserAnonymous()) {
                        menuAction.gotoLogin();
                    } else {
                        menuAction.gotoShowVipInfo(null);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Uses one icon for both modes and opens settings through MenuAction.
         */
        private void setSetting(final MoreItemMeta meta, final ViewHolder holder) {
            holder.img
                    .setImageResource(getImgResId(R.drawable.nav_fix_setting_cancel));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoSetting();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Reached only when buildData kept publish clips, which happens when showPublish() was
         * true.
         */
        private void setPublish(final MoreItemMeta meta, final ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.publish_more));
            } else {
                holder.img
                        .setImageResource(getImgResId(R.drawable.nav_fix_publish_cancel));
            }
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoPublish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Builds a new ShareAppController on each bind and stores it in the adapter's field. The
         * listener reads that field at click time, so it uses the controller from the latest bind.
         */
        private void setShareApp(MoreItemMeta meta, ViewHolder holder) {

            holder.img.setImageResource(getImgResId(R.drawable.nav_fix_shareapp_cancel));
            holder.text.setText(meta.getMeta().getName());
            shareAppController = new ShareAppController(context, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);

            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoShareApp(shareAppController);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Sends the clip's url together with this activity's login and bind-phone request codes.
         * onActivityResult uses those two codes to finish the points-mall flow after login or
         * phone binding.
         */
        private void setPoints(final MoreItemMeta meta, ViewHolder holder) {
            holder.img
                    .setImageResource(getImgResId(R.drawable.nav_fix_shareapp_cancel));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoPointsShop(meta.getMeta().getUrl(), MoreActivity.MORE_ACTIVITY_REQUESTCODE_BIND_PHONE, MoreActivity.MORE_ACTIVITY_REQUESTCODE_LOGIN);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Every setter's icon passes through ThemeUtils.themingResInFrame with the adapter's
         * context before it is set.
         */
        private int getImgResId(int resId) {
            return ThemeUtils.themingResInFrame(context, resId);
        }

        /**
         * Reuses convertView only when its tag is a ViewHolder. A null view, the untagged region
         * row, or a row whose tag set() replaced gets a freshly inflated row with a new
         * ViewHolder.
         */
        private View createView(View convertView) {
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = inflater.inflate(R.layout.nav_fix_more_item, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return convertView;
        }

        /**
         * Called once, from the constructor, after region has been set. The click handler works
         * out the region again from the current user, so a region set since construction is used.
         */
        private View createOtherView() {
            View convertView = inflater.inflate(R.layout.region_show, null);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.text_region);
            textView.setText(region.getName());
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ZhiyueApplication app = (ZhiyueApplication) context
                            .getApplication();
                    // If neither branch applies, the last region value is kept. The picker is
                    // opened with that region's id.
                    if (user != null && user.getRegion() != null) {
                        region = user.getRegion();
                    } else if (app.getAppParams().isRegionEnabled()) {
                        region = new PortalRegion(app.getAppId(),
                                context.getString(R.string.undefined));
                    }
                    PortalRegionListActivity.startForResult(context,

                            REQUEST_CODE_CHANGE_REGION, null,
                            region.getId());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            return convertView;
        }

        /**
         * Reached through the activity's onActivityResult. It acts only on RESULT_OK with non-null
         * data and a non-null chosen region. It updates the label in moreView, stores the region
         * on the user and calls onUserChanged. With no user, only the label changes.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE_CHANGE_REGION
                    && resultCode == Activity.RESULT_OK && data != null) {
                PortalRegion region = PortalRegionListActivity
                        .getPortalRegionForResult(data);
                if (region != null) {
                    TextView text = (TextView) moreView
                            .findViewById(R.id.text_region);
                    text.setText(region.getName());
                    ZhiyueApplication app = (ZhiyueApplication) context
                            .getApplication();
                    if (app.getZhiyueModel().getUser() != null) {
                        app.getZhiyueModel().getUser().setRegion(region);
                        app.onUserChanged();
                    }
                }
            }
        }

        /**
         * Holds the row's root, icon and label, looked up once per inflated row so that rebinds
         * skip findViewById.
         */
        class ViewHolder {
            final View root;
            final ImageView img;
            final TextView text;

            ViewHolder(View root) {
                this.root = root;
                img = (ImageView) root.findViewById(R.id.img);
                text = (TextView) root.findViewById(R.id.desc);
            }
        }

    }

    /**
     * Request codes for the points-mall flow started in setPoints. 201 returns after login and 200
     * returns after binding a phone.
     */
    public static final int MORE_ACTIVITY_REQUESTCODE_BIND_PHONE = 200;
    public static final int MORE_ACTIVITY_REQUESTCODE_LOGIN = 201;
    /**
     * Checks request codes in order and acts on the first match. The order branch needs
     * RESULT_FIRST_USER. The region branch forwards every result, and the Adapter checks for
     * RESULT_OK itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN_FOR_ORDER
                && resultCode == Activity.RESULT_FIRST_USER) {
            OrderDetailEditActivity.start(getActivity(), null, 0);
        } else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
            // The ListView's adapter is the one set in onCreate. The instanceof check makes sure
            // the region result reaches Adapter.onActivityResult only.
            ListView listView = (ListView) findViewById(R.id.dt);
            ListAdapter ad = listView.getAdapter();
            if (ad != null && ad instanceof Adapter) {
                ((Adapter) ad).onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == BIND_SINA_FOR_SHARE_FLAG
                | requestCode == BIND_QQ_WEIBO_FOR_SHARE_FLAG
                | requestCode == BIND_RENREN_FOR_SHARE_FLAG) {
            // Both the three share-binding codes and the share-app login code go to the static
            // shareAppController.
            shareAppController.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_LOGIN_FOR_SHAREAPP) {
            shareAppController.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == MORE_ACTIVITY_REQUESTCODE_LOGIN && resultCode == RESULT_OK) {
            // After a successful login the user is read again. With no user nothing happens. An
            // empty phone starts phone binding under code 200, and when that returns RESULT_OK the
            // branch below opens the points mall. A user with a phone opens the mall at
            // menuAction.getPointUrl() right away.
            User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
            if(user != null) {
                if(TextUtils.isEmpty(user.getPhone())) {
                    //走绑定手机流程
                    VipBindPhoneActivity.startForResult(this, MORE_ACTIVITY_REQUESTCODE_BIND_PHONE, "", "bind");
                } else {
                    //直接打开积分商城
                    ScoreMallBrowserFactory.start(this,"",menuAction.getPointUrl());
                }
            }
        } else if(requestCode == MORE_ACTIVITY_REQUESTCODE_BIND_PHONE && resultCode == RESULT_OK) {
            //绑定之后打开积分商城
            ScoreMallBrowserFactory.start(this,"",menuAction.getPointUrl());
        }
    }

}
