/*
 * Builds the "more" screen: a list whose rows come from the app's server-provided "more" clips,
 * with locally built entries for drafts, the block list and shop/order pages placed in front of
 * them. onCreate assembles the rows through buildData and addItems, then hands them to the inner
 * Adapter, which draws each row according to its clip type and routes its clicks to MenuAction
 * navigation. When regions apply, the adapter adds one more row after the data that shows the
 * user's region and opens a region picker. Results of screens started from here come back to
 * onActivityResult, which matches the request code and passes the work to the adapter, the share
 * controller or the points-shop login and phone-binding steps.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the "more" list screen. It owns the navigation helper and the share helper, and
 * every result request code these helpers start screens with is declared here.
 */
public class MoreActivityController extends ActivityController {
    /**
     * Becomes true only at the end of a successful onCreate and is what isCreated reports. If
     * onCreate returns early because no clips are loaded, it stays false.
     */
    private boolean created = false;
    private MenuAction menuAction;
    private ZhiyueApplication application;

    private ZhiyueModel zhiyueModel;

    /**
     * Number of locally built entries at the head of the list, set by addItems. The adapter shows
     * the divider on the row whose position equals this count. For example, with two local entries
     * the divider appears on row 2, the first server-provided row.
     */
    private int newItemCount = 0;

    /**
     * Request codes that MenuAction and ShareAppController start screens with. They come back
     * unchanged to onActivityResult, so each must differ from the others, including the
     * points-shop codes 200 and 201.
     */
    private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
    private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
    private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
    private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
    private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
    private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
    private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
    private static final int REQUEST_LOGIN_FOR_ORDER = 8;
    private static final int REQUEST_CODE_CHANGE_REGION = 9;
    private static final int REQUEST_LOGIN_FOR_SHAREAPP = 10;
    /**
     * The three share-binding codes are package-visible, not private. onActivityResult forwards
     * any of them to shareAppController.
     */
    static final int BIND_SINA_FOR_SHARE_FLAG = 11;
    static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 12;
    static final int BIND_RENREN_FOR_SHARE_FLAG = 13;
    private static final int ACTIVITY_MORE_REQUESTCODE_BIND_PHONE = 200;
    private static final int ACTIVITY_MORE_REQUESTCODE_LOGIN = 201;

    ShareAppController shareAppController;

    public MoreActivityController(Activity activity, View contentView) {
        super(activity, contentView);
        // MenuAction receives the login request codes. When it starts a login screen, the result
        // arrives in onActivityResult carrying one of these values. Of these codes, only
        // REQUEST_LOGIN_FOR_ORDER is handled here.
        menuAction = new MenuAction(activity, new Reloader(activity), REQUEST_LOGIN_FOR_CHATTING,
                REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
                REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER,
                REQUEST_LOGIN_FOR_SHAREAPP);

        // The share helper starts its account-binding screens with these codes and handles their
        // results itself once onActivityResult forwards them.
        shareAppController =
                new ShareAppController(activity, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG,
                        BIND_RENREN_FOR_SHARE_FLAG);
    }

    @Override
    public boolean isCreated() {
        return this.created;
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object args) {
        super.onCreate(savedInstanceState, args);

        ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
        ArrayList<MoreItemMeta> data = buildData(app);
        if (data == null)
            return false;
        // application and zhiyueModel must be assigned before addItems runs, because constructItem
        // reads both to decide which shop entries to add.
        application = app;
        zhiyueModel = app.getZhiyueModel();
        addItems(data);

        LayoutInflater inflater = activity.getLayoutInflater();
        // The adapter receives the user as it is at this moment. Later region changes go through
        // the model, not through this reference.
        Adapter adapter =
                new Adapter(activity, menuAction, inflater, data, app.getZhiyueModel().getUser(), shareAppController);
        // The same list view id is looked up again in onActivityResult and onReEntry.
        ListView listView = (ListView) findViewById(R.id.dt);
        listView.setAdapter(adapter);
        created = true;
        return true;
    }

    /**
     * Prepends the local entries at index 0, so they always sit above the server clips. It also
     * records how many were added, for the divider in getView.
     */
    private void addItems(ArrayList<MoreItemMeta> data) {
        List<MoreItemMeta> constructItem = constructItem();
        data.addAll(0, constructItem);
        newItemCount = constructItem.size();
    }

    /**
     * 在应用内构造草稿箱、黑名单及店铺相关条目
     */
    private List<MoreItemMeta> constructItem() {
        // Every entry gets a fixed negative string id and the ColumnType.max ordinal as its type.
        // setView has no case for that type, so these rows reach set(), which picks the icon and
        // the click target from the id.
        List<MoreItemMeta> mets = new ArrayList<MoreItemMeta>();
        ClipMeta clm = new ClipMeta();
        clm.setName("草稿箱");
        clm.setItemId("-100");
        clm.setType(ClipMeta.ColumnType.max.ordinal());
        mets.add(new MoreItemMeta(clm));

        ClipMeta clmblack = new ClipMeta();
        clmblack.setName("黑名单");
        clmblack.setItemId("-101");
        clmblack.setType(ClipMeta.ColumnType.max.ordinal());
        mets.add(new MoreItemMeta(clmblack));

        // The shop section appears only when ordering is enabled. Inside it, the coupon entry
        // additionally needs a logged-in user who has either created a shop or verified a coupon.
        if (application.getAppContext().isOrderEnabled()) {
            if (zhiyueModel.getUser() != null && application.getAppContext().isOrderEnabled()
                    && (zhiyueModel.getUser().getShop() == User.USER_HAVE_CREATED_SHOP ||  zhiyueModel.getUser().getCoupon()==User.USER_HAVE_VERIFY_COUPON)) {// 创建过商店或验证过优惠券
                ClipMeta clmCuxiao=new ClipMeta();
                clmCuxiao.setName("优惠券管理");
                clmCuxiao.setType(ClipMeta.ColumnType.max.ordinal());
                clmCuxiao.setItemId("-103");
                mets.add(new MoreItemMeta(clmCuxiao));
            }
            // The shop entry is added to the list before its name is set. This works because the
            // list holds the same ClipMeta object that is named just below.
            ClipMeta clmshop = new ClipMeta();
            clmshop.setItemId("-102");
            clmshop.setType(ClipMeta.ColumnType.max.ordinal());
            mets.add(new MoreItemMeta(clmshop));
            // Without a user, or with a shop value of 0, the entry offers opening a shop. Any
            // other value shows it as the user's own shop. The click handler for id "-102" makes
            // the same 0 test.
            if (zhiyueModel.getUser() == null || zhiyueModel.getUser().getShop() == 0) {
                clmshop.setName("开店");
            } else {
                clmshop.setName("我的店铺");
            }
          
            ClipMeta clmshople = new ClipMeta();
            clmshople.setItemId("-104");
            clmshople.setType(ClipMeta.ColumnType.max.ordinal());
            clmshople.setName("收到的订单");
            mets.add(new MoreItemMeta(clmshople));
        }
        return mets;
    }

    /**
     * Returns null when the model has no app clips yet, which onCreate treats as failure.
     * Otherwise it wraps each "more" clip in a row, in server order, and skips publish-type clips
     * when the app hides publishing. The capacity of 3 only sizes the list at the start.
     */
    private ArrayList<MoreItemMeta> buildData(ZhiyueApplication app) {
        ZhiyueModel zhiyueModel = app.getZhiyueModel();
        ClipMetaList appClips = zhiyueModel.getAppClips();
        if (appClips == null)
            return null;

        boolean showPublish = app.showPublish();

        ArrayList<MoreItemMeta> data = new ArrayList<MoreItemMeta>(3);

        ArrayList<ClipMeta> moreClips = appClips.getMoreClip();
        for (ClipMeta clip : moreClips) {
            MoreItemMeta itemMeta = new MoreItemMeta(clip);
            if ((itemMeta.getType() == ClipMeta.ColumnType.publish) && !showPublish)
                continue;

            data.add(itemMeta);
        }

        return data;
    }

    @Override
    public void onResume(Object args, boolean popup) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A login for ordering that ends with RESULT_FIRST_USER opens the order detail editor with
        // no item and 0.
        if (requestCode == REQUEST_LOGIN_FOR_ORDER && resultCode == Activity.RESULT_FIRST_USER) {
            // 返回自己商店的详情页
            OrderDetailEditActivity.start(getActivity(), null, 0);
        } else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
            // Region results belong to the adapter, which owns the region row. They are forwarded
            // only when the list's adapter really is this class's Adapter.
            ListView listView = (ListView) findViewById(R.id.dt);
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                if (adapter instanceof Adapter) {
                    Adapter moreAdapter = (Adapter) adapter;
                    moreAdapter.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == BIND_SINA_FOR_SHARE_FLAG || requestCode == BIND_QQ_WEIBO_FOR_SHARE_FLAG
                || requestCode == BIND_RENREN_FOR_SHARE_FLAG) {
            // All three binding codes go to the share helper, which started those screens.
            shareAppController.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ACTIVITY_MORE_REQUESTCODE_LOGIN) {
            // This branch continues the points-shop entry after a login. The user is read fresh
            // from the model, because the login has just changed it.
            if (resultCode == Activity.RESULT_OK) {
                User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
                if (null != user) {
                    // With no phone number bound, the phone-binding screen is started with code
                    // 200, and its successful result reaches the branch below. With a phone, the
                    // points shop opens at once.
                    if (TextUtils.isEmpty(user.getPhone())) {
                        // 未绑定手机号
                        VipBindPhoneActivity.startForResult(activity, ACTIVITY_MORE_REQUESTCODE_BIND_PHONE, "",
                                "bind");
                    } else {
                        // 已经绑定手机号
                        ScoreMallBrowserFactory.start(activity, "", menuAction.getPointUrl());
                    }
                }
            }
        } else if (requestCode == ACTIVITY_MORE_REQUESTCODE_BIND_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful phone binding, the points shop opens at the URL that
                // MenuAction holds.
                ScoreMallBrowserFactory.start(activity, "", menuAction.getPointUrl());
            }
        }
    }

    @Override
    public void onReEntry() {
        // When the screen is entered again, the list scrolls back to its first row.
        super.onReEntry();

        ListView listView = (ListView) findViewById(R.id.dt);
        listView.setSelection(0);
    }

    /**
     * List adapter for the more screen. It shows one row per MoreItemMeta, plus one trailing
     * region row when hasMore is true. It builds each row's icon, text and click action from the
     * item's type.
     */
    public class Adapter extends BaseAdapter {
        final Activity context;

        final MenuAction menuAction;

        final LayoutInflater inflater;
        ArrayList<MoreItemMeta> moreData;

        User user;
        ShareAppController shareAppController;
        /**
         * 是否加载了地区模块
         */
        boolean hasMore;

        /**
         * The region shown in the trailing row. It is either the user's region or a placeholder
         * made from the app id and the "undefined" string.
         */
        PortalRegion region;
        /**
         * The region row's view. It is created once in the constructor and returned as is by
         * getView, never recycled.
         */
        View moreView;

        /**
         * True when the app's fixed navigation type is DISTRICT. The row setters then use the
         * *_more icons instead of the nav_fix ones.
         */
        private boolean district = false;

        public Adapter(Activity context, MenuAction menuAction, LayoutInflater inflater,
                ArrayList<MoreItemMeta> moreData, User user, ShareAppController shareAppController) {
            this.context = context;
            this.menuAction = menuAction;
            this.inflater = inflater;
            this.moreData = moreData;
            this.user = user;
            this.shareAppController = shareAppController;

            ZhiyueApplication app = (ZhiyueApplication) context.getApplication();

            // The region row appears when the app is of type REGION or has regions enabled, and
            // then only if the user has a region or regions are enabled. For example, a REGION app
            // without regions enabled and a user with no region gets no region row.
            if (app.getBaseAppParams().appType().equals(AppParams.AppType.REGION) || app.getAppParams().isRegionEnabled()) {
                if (user == null || user.getRegion() == null) {
                    // 适配未知
                    if (app.getAppParams().isRegionEnabled()) {
                        hasMore = true;

                        // The placeholder region is set before createOtherView runs, because that
                        // method reads region.getName() while it builds the view.
                        region = new PortalRegion(app.getAppId(), context.getString(R.string.undefined));
                        moreView = createOtherView();
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = true;

                    region = user.getRegion(); // 地区
                    moreView = createOtherView();// 创建地区的视图
                }
            } else {
                hasMore = false;
            }
            if (AppParams.FixNavType.DISTRICT.ordinal() == app.getFixNavType()) {
                district = true;
            }
        }

        @Override
        public int getCount() {
            // Counts the region row as one extra item. For example, 5 data rows with the region
            // row present give 6.
            return hasMore ? moreData.size() + 1 : moreData.size();
        }

        @Override
        public Object getItem(int position) {
            // The region row at index moreData.size() has no data item, so null is returned for
            // it.
            if (position >= moreData.size())
                return null;

            return moreData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The region row always sits at the last position, after every data row.
            if ((position == moreData.size()) && hasMore)
                return moreView;

            // Reuses convertView only when it carries a ViewHolder, so the untagged region view is
            // never reused as a normal row.
            View view = createView(convertView);

            ViewHolder holder = (ViewHolder) view.getTag();

            // 获取条目信息
            MoreItemMeta item = moreData.get(position);
            // The divider is visible only on the row whose position equals newItemCount. Recycled
            // views have it hidden again for every other position.
            if (newItemCount == position) {
                view.findViewById(R.id.cuttor).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.cuttor).setVisibility(View.GONE);
            }
            
            // 设置条目信息
            setView(item, holder);

            // Registers a badge for this row's clip on the row's view group.
            BadgeRegister.registerMenuItemBadge(context, (ViewGroup) view, item.getMeta());

            return view;
        }

        /**
         * Makes the row visible again first, because a recycled view may have been hidden by a
         * DISTRICT branch for an earlier item. A null type and every type without a case both fall
         * to set().
         */
        public void setView(MoreItemMeta meta, ViewHolder holder) {
            holder.root.setVisibility(View.VISIBLE);
            if (null == meta.getType()) {
                set(meta, holder);
                return;
            }
            switch (meta.getType()) {
            case publish:
                setPublish(meta, holder);
                break;
            case setting:
                // Under DISTRICT navigation the setting, search and qr rows stay in the list but
                // are hidden, so getCount still counts them.
                ZhiyueApplication app11 = (ZhiyueApplication) context.getApplication();
                if (app11.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
                    holder.root.setVisibility(View.GONE);
                } else {
                    setSetting(meta, holder);
                }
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
                ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
                if (app.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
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
                ZhiyueApplication application = (ZhiyueApplication) context.getApplication();
                if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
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
            // 积分商城
            case points:
                setPoints(meta,holder);
				break;

            default:
                set(meta, holder);
                break;
            }
        }

        /**
         * Handles the local entries. The root view is tagged with the item id, and the single
         * click listener reads that tag back to decide which screen to open. An id matching no
         * branch gets text but no icon change, and its click does nothing.
         */
        private void set(final MoreItemMeta meta, ViewHolder holder) {
            holder.text.setText(meta.getMeta().getName());
            final ClipMeta clipMeta = meta.getMeta();
            holder.root.setTag(clipMeta.getItemId());
            if("-100".equals(clipMeta.getItemId())){
                holder.img.setImageResource(R.drawable.iv_draft_icon);
            }else if("-101".equals(clipMeta.getItemId())){
                holder.img.setImageResource(R.drawable.iv_black_person_icon);
            }else if ("-103".equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_draft_icon);
            }else if ("-102".equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_myshop_icon);
            }else if ("-104".equals(clipMeta.getItemId())) {
                holder.img.setImageResource(R.drawable.iv_my_shop_order_icon);
            }
            
            if (clipMeta == null)
                return;
           
            // The listener works from the view's tag, not from the captured meta, so a recycled
            // view opens the page for the id it currently shows.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click handler in this adapter brackets its work between these enter
                    // and exit trace calls.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Object tag = v.getTag();
                    if (tag instanceof String) {
                        String itid = (String) tag;
                        if ("-100".equals(itid)) {
                            DraftActivityFactory.start(getActivity());
                        } else if ("-101".equals(itid)) {
                            Intent intent=new Intent(getActivity(),BlockListActivity.class);
                            getActivity().startActivity(intent);
                        }else if ("-103".equals(itid)) {
                            MyCouponActivity.start(getActivity());
                        } else if ("-102".equals(itid)) {
                            // A shop value of 0 sends the user into the order-publishing flow. Any
                            // other value opens the order list.
                            ZhiyueModel zhiyueModell = ZhiyueApplication.getApplication().getZhiyueModel();
                            if (zhiyueModell.getUser().getShop() == 0) {
                                menuAction.gotoPublishOrder();
                            } else {
                                OrderListActivity.start(getActivity());
                            }
                        }else if("-104".equals(itid)){
                            // Opens the list of received orders with the arguments "0" and 0.
                            OrderPlacedListActivity.start(getActivity(), "0", 0);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }

            });
            
        }

        private void setQrScan(final MoreItemMeta meta, ViewHolder holder) {
            // Like most setters below, the icon depends on district, and each choice passes
            // through getImgResId so the current theme can replace it.
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.qrscan_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_qrappscan_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoQrScan(meta.getMeta().getUrl(), meta.getMeta().getId(), meta.getMeta().getName());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setPrivated(final MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.privated_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_privated_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Private and normal clips both open through gotoClip with the clip's full
                    // meta and true.
                    menuAction.gotoClip(meta.getMeta(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setGotoClip(final MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.plugin_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoClip(meta.getMeta(), true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setPlugin(final MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.plugin_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Plugin rows pass the clip's URL, id, name and template to MenuAction.
                    menuAction.gotoPlugin(meta.getMeta().getUrl(), meta.getMeta().getId(), meta.getMeta().getName(),
                            meta.getMeta().getTemplate());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setMyLiked(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.like_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_like_cancel));
            }

            final ClipMeta mySubscription = meta.getMeta();
            holder.text.setText(mySubscription.getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoMyLike(mySubscription, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setContrib(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.community_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_community_cancel));
            }

            final ClipMeta contribution = meta.getMeta();

            holder.text.setText(contribution.getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoContriblist(contribution, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setSearch(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.search_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_search_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoSearch();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setChatting(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.chatting_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_chatting_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The chatting row opens chatting with a null argument.
                    menuAction.gotoChatting(null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setOrder(MoreItemMeta meta, ViewHolder holder) {
            // The order row uses one themed icon whatever the navigation type, and its click
            // starts order publishing.
            holder.img.setImageResource(getImgResId(R.drawable.order_more));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoPublishOrder();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setSp(final MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.sp_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.find_near));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The sp row passes the clip's item id and name, not its URL.
                    menuAction.gotoSp(meta.getMeta().getItemId(), meta.getMeta().getName());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setPost(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.tougao_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_tougao_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoTougao();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setArticle(MoreItemMeta meta, ViewHolder holder) {
            holder.img.setImageResource(getImgResId(R.drawable.nav_fix_article_cancel));
            final ClipMeta article = meta.getMeta();
            holder.text.setText(article.getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoUserFeed(article, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setUserCenter(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.vip_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_vip_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Anonymous users are sent to login. Other users see their VIP info with a
                    // null argument.
                    ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
                    if (app.getZhiyueModel().isUserAnonymous()) {
                        menuAction.gotoLogin();
                    } else {
                        menuAction.gotoShowVipInfo(null);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setSetting(MoreItemMeta meta, ViewHolder holder) {
            holder.img.setImageResource(getImgResId(R.drawable.nav_fix_setting_cancel));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoSetting();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setPublish(MoreItemMeta meta, ViewHolder holder) {
            if (district) {
                holder.img.setImageResource(getImgResId(R.drawable.publish_more));
            } else {
                holder.img.setImageResource(getImgResId(R.drawable.nav_fix_publish_cancel));
            }

            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoPublish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private void setShareApp(MoreItemMeta meta, ViewHolder holder) {
            holder.img.setImageResource(getImgResId(R.drawable.nav_fix_shareapp_cancel));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    menuAction.gotoShareApp(shareAppController);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        /**
         * 积分商城入口
         * @param meta
         * @param holder
         */
        private void setPoints(MoreItemMeta meta, ViewHolder holder) {
            holder.img.setImageResource(getImgResId(R.drawable.nav_fix_shareapp_cancel));
            holder.text.setText(meta.getMeta().getName());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The points shop receives both the bind-phone and login codes. Their results
                    // return to the controller's onActivityResult, which then binds a phone or
                    // opens the shop.
                    menuAction.gotoPointsShop(meta.getMeta().getUrl(),ACTIVITY_MORE_REQUESTCODE_BIND_PHONE,ACTIVITY_MORE_REQUESTCODE_LOGIN);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        private int getImgResId(int defaultResId) {
            // Asks ThemeUtils for the themed version of the default drawable. Every row icon that
            // goes through this helper gets this step.
            return ThemeUtils.themingResInFrame(context, defaultResId);
        }

        private View createView(View convertView) {
            View view = convertView;

            // A new row is inflated when there is no convertView, or when its tag is not a
            // ViewHolder. The holder is stored as the tag so that getView can fetch it without
            // further lookups.
            if ((view == null) || (view.getTag() == null) || !(view.getTag() instanceof ViewHolder)) {
                view = inflater.inflate(R.layout.nav_fix_more_item, null);
                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            }

            return view;
        }

        private View createOtherView() {
            // Builds the region row from the region_show layout, using the current region's name.
            // region must be non-null before this is called.
            View view = inflater.inflate(R.layout.region_show, null);
            TextView textView = (TextView) view.findViewById(R.id.text_region);
            textView.setText(region.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
                    // At click time the region is refreshed from the user, falling back to the
                    // placeholder if regions are enabled. This way the picker starts from the
                    // current value.
                    if (user != null && user.getRegion() != null) {// 用户存在、地区存在
                        // 更新地区
                        region = user.getRegion();
                    } else {
                        if (app.getAppParams().isRegionEnabled()) {// 应用存在地区
                                                                   // 显示未知
                            region = new PortalRegion(app.getAppId(), context.getString(R.string.undefined));
                        }

                    }
                    // Opens the region list with the change-region code. The result comes back
                    // through the controller to this adapter's onActivityResult.
                    PortalRegionListActivity.startForResult(context, REQUEST_CODE_CHANGE_REGION, null, region.getId());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            return view;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Acts only on a successful change-region result that carries a region. It updates the
            // label of the region row and, when a user exists, stores the new region on that user
            // and notifies the application.
            if (requestCode == REQUEST_CODE_CHANGE_REGION && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    PortalRegion portalRegion = PortalRegionListActivity.getPortalRegionForResult(data);
                    if (portalRegion != null) {
                        TextView textView = (TextView) moreView.findViewById(R.id.text_region);
                        textView.setText(portalRegion.getName());
                        ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
                        if (app.getZhiyueModel().getUser() != null) {// 用户存在：更换地区
                            app.getZhiyueModel().getUser().setRegion(portalRegion);
                            app.onUserChanged();
                        }
                    }
                }
            }
        }

        /**
         * Holds the row's root, icon and label views, found once when the row is inflated and kept
         * as the row's tag.
         */
        class ViewHolder {
            final View root;
            final ImageView img;
            final TextView text;

            ViewHolder(View root) {
                this.root = root;
                this.img = (ImageView) root.findViewById(R.id.img);
                this.text = (TextView) root.findViewById(R.id.desc);
            }
        }
    }

}
