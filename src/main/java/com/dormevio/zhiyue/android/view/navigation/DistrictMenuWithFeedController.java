/*
 * Shows a feed screen: a header with a headline carousel, a paged menu grid and an empty-state
 * panel, above a load-more list that mixes portal article cards with feed ads. update() refreshes
 * startup data and the first page through AppPortalItemsManager, and loadMoreItems() fetches later
 * pages; both rebuild the rows with insertAds(), which puts pinned items first and places ads at
 * their positions. A search bar over the list changes opacity and swaps between two layouts as the
 * header scrolls. Login, region and phone-binding screens report back through onActivityResult,
 * which routes on request codes. onCreate must run before update, onResume or onPause, because it
 * creates listController and mainListHeadLine.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppPortalItems;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.FeedAdMeta;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppPortalItemsManager;
import com.dormevio.zhiyue.android.model.manager.CardMetaBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.SquareSearchActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoAutoSaveActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.navigation.controller.DistrictSplitMenuPapersController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.MainAd;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.dormevio.zhiyue.android.view.widget.UninterceptableViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Serves as the screen's controller and also as the reloader, article opener and clip navigator
 * that onCreate passes to MainAttatchedEventController.
 */
public class DistrictMenuWithFeedController extends ActivityController
        implements IReLoadableMainActivity, ArticleActivityFrame.GotoArticle, ClipNavigator {

    static final String TAG = "DistrictMenuWithFeedController";

    /**
     * onActivityResult routes on the request code alone, so codes 1 to 12 must differ from each
     * other and from 200 and 201; MenuAction receives several of them, so screens it starts report
     * back here.
     */
    private static final int REQUEST_LOGIN_FOR_CHATTING = 1;

    private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;

    private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;

    private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;

    private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;

    private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;

    private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;

    private static final int REQUEST_FOR_CONTRIB_FLAG = 8;

    private static final int REQUEST_LOGIN_FOR_ORDER = 9;

    /**
     * Not passed to MenuAction in this class; onActivityResult checks it to refresh the feed after
     * a region change.
     */
    private static final int REQUEST_FOR_REGION = 10;

    private static final int REQUEST_LOGIN_FOR_SHAREAPP = 11;

    /**
     * Used by gotoVipMessageCenter when the user is anonymous; a successful login result calls
     * gotoVipMessageCenter again.
     */
    private static final int REQUEST_LOGIN_FOR_VIPCENTER = 12;

    /**
     * Set only in onCreate when the intent argument is a MainMeta; the REQUEST_LOGIN_FOR_CHAT_FLAG
     * branch of onActivityResult calls it.
     */
    protected AttachedVenderCheckCallback attachedVenderCheckCallback;

    /**
     * The ad image heights are worked out once, when the class is initialised, from the screen
     * width. For example, with a width of 1080 px and density 3, template 1 gets (1080 - 90) *
     * 0.2609 = 258.29, so 258 px; it subtracts 30 dp of side space first.
     */
    public static float AD1_IMAGE_RATIO = 0.2609F;
    public static int AD1_IMAGE_HEIGHT = (int)(DistrictMenuWithFeedController.AD1_IMAGE_RATIO
            * (ImageLoaderZhiyue.SizeModel.widthScreen - 30 * ZhiyueApplication.getApplication().getDisplayMetrics().density));

    public static float AD3_IMAGE_RATIO = 0.192F;
    /**
     * With a screen width of 1080 px: 1080 * 0.192 = 207.36, so 207 px. Templates 3 and 4 use this
     * height.
     */
    public static int AD3_IMAGE_HEIGHT = (int) (AD3_IMAGE_RATIO * ImageLoaderZhiyue.SizeModel.widthScreen);

    public static float AD5_IMAGE_RATIO = 0.4267F;
    /**
     * With a screen width of 1080 px: 1080 * 0.4267 = 460.8, so 460 px. Only template 5 uses this
     * height.
     */
    public static int AD5_IMAGE_HEIGHT = (int) (AD5_IMAGE_RATIO * ImageLoaderZhiyue.SizeModel.widthScreen);

    protected ZhiyueApplication application;
    /**
     * The same model that application.getZhiyueModel() returns, kept so that the binding code does
     * not have to look it up again.
     */
    private final ZhiyueModel zhiyueModel;
    protected ZhiyueScopedImageFetcher scopedImageFetcher;
    /**
     * The constructor creates it with a Reloader. getMenuAction only builds a replacement when it
     * is null.
     */
    protected MenuAction menuAction;
    UserSettings userSettings;

    /**
     * Request codes for the point-shop flow: 200 comes back after the phone step that MenuAction
     * starts, and 201 after binding a phone.
     */
    public static final int ACTIVITY_REQUESTCODE_POINT_SHOP_PHONE = 200;
    public static final int ACTIVITY_REQUESTCODE_BIND_PHONE = 201;

    /**
     * Becomes true only at the end of onCreate; isCreated reports it.
     */
    protected boolean created = false;

    /**
     * One holder type serves every ad template. genericHolderView fills only the views that the
     * chosen layout has: templates 3 to 5 get iv only, so setAdData must touch no other field for
     * them.
     */
    class AdItemHolderView extends GenericListController.BaseHolderView {

        ImageView image_user_avatar;

        TextView text_user_name;
        TextView text_clip_name;
        TextView text_comments_count;

        TextView text_title;
        ImageView iv;

    }

    /**
     * loadData runs here, before onCreate, so the user and clip-list loading starts before any
     * view exists.
     */
    public DistrictMenuWithFeedController(Activity activity, View root) {
        super(activity, root);

        application = (ZhiyueApplication) activity.getApplication();
        zhiyueModel = application.getZhiyueModel();
        scopedImageFetcher = application.createScopedImageFetcher();
        menuAction = new MenuAction(activity, new Reloader(activity),
                REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
                REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);

        userSettings = application.getUserSettings();

        loadData();
    }

    /**
     * Inflated lazily by getHeaderView. Setting it to null makes the next getHeaderView call
     * inflate a new header.
     */
    View headerView;
    MainAd mainAd;

    DistrictSplitMenuPapersController paperController;

    /**
     * The user id seen at the last refresh. onResume compares it with the current id and forces a
     * refresh after a login or logout.
     */
    String currentUserId;

    /**
     * With forceRemote, first fetches startup data (build, version, user, navi, counts and items)
     * and rebuilds the header; in every case it loads the first page of portal items into the
     * manager. The callback reads the page back from the manager, not from result.
     */
    private void update(final boolean forceRemote) {
        new GenericAsyncTask<AppStartup>() {

            @Override
            protected void query(final Result result) throws Exception {
                // Any exception from the startup call is caught, so the first-page fetch below
                // still runs; result then stays null.
                if (forceRemote) {
                    try {
                        result.result = application.getZhiyueModel().appStartup("build;version;user;navi;counts;items", false, application.isNav(), application.isFixNav());
                    } catch (Exception ex) {
                    }
                }
                AppPortalItemsManager appPortalItemsManager = application.getZhiyueModel().getAppPortalItemsManager();
                // The first page is stored inside the manager; the callback reads it from there
                // through getAppPortalItems.
                appPortalItemsManager.getNew(false, false);

            }
        }
                .setCallback(new GenericAsyncTask.Callback<AppStartup>() {

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void handle(final Exception e, final AppStartup result, final int newCount) {
                        // The loading indicator is cleared first, whatever the outcome.
                        listController.destoryLoading();

                        // Recording the id here keeps onResume from starting another refresh for
                        // the same user.
                        currentUserId = zhiyueModel.getUserId();

                        if (application.getNewMessageChecker() != null) {
                            application.getNewMessageChecker().onAppCountChange();
                        }

                        // The header is rebuilt in order: headerView is set to null so that
                        // initHeadline and initMenu inflate and fill a fresh header through
                        // getHeaderView, and only then does setTopView put that new header into
                        // the list.
                        if (forceRemote) {
                            AppResource appResource = application.getZhiyueModel()
                                    .getAppResource();
                            onGotAppResource(appResource);
                            onAdGotAppRes(appResource);
                            headerView = null;
                            initHeadline();
                            initMenu();
                            listController.setTopView(getHeaderView());
                        }

                        AppPortalItemsManager appPortalItemsManager = application.getZhiyueModel().getAppPortalItemsManager();
                        AppPortalItems appPortalItems = appPortalItemsManager.getAppPortalItems();

                        // The rows are replaced only when the manager holds a non-empty page; a
                        // null or empty page leaves the rows already shown. A next value of "-1"
                        // means there are no more pages, so the load-more footer is hidden.
                        if (appPortalItems != null && appPortalItems.getAppPortalItems() != null && appPortalItems.getAppPortalItems().size() > 0) {
                            listController.setData(insertAds());
                            if (!StringUtils.equals(appPortalItems.getNext(), "-1")) {
                                listController.resetFooter(true);
                            } else {
                                listController.resetFooter(false);
                            }
                        }

                        // The empty-state panel in the header is shown only when the list has no
                        // rows at all, ads included.
                        setNoneItem(listController.getDataCount() > 0 ? false : true);
                    }

                }).execute();
    }

    /**
     * getMore adds the next page to the manager's list, and the whole list is then rebuilt through
     * insertAds, so ad positions are worked out again over every item loaded so far.
     */
    private void loadMoreItems(){
        final AppPortalItemsManager appPortalItemsManager = application.getZhiyueModel().getAppPortalItemsManager();

        new GenericAsyncTask<AppPortalItems>(){

            @Override
            protected void query(Result result) throws Exception {
                // The returned count becomes newCount in the callback, and only a value of 0 or
                // more leads to a rebuild.
                int count = appPortalItemsManager.getMore(false, false);
                result.count=count;
                result.result = appPortalItemsManager.getAppPortalItems();
            }
        }.setCallback(new GenericAsyncTask.Callback<AppPortalItems>(){

            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception e, AppPortalItems result, int newCount) {
                listController.destoryLoading();

                if(newCount >= 0 ){
                    if(result != null){
                        listController.setData(insertAds());
                    }
                }
                // A null result hides the footer as well as a next value of "-1", so a failed load
                // stops further load-more attempts until the next refresh.
                if(result == null || StringUtils.equals(result.getNext(),"-1")){
                    listController.resetFooter(false);
                }else{
                    listController.resetFooter(true);
                }

                setNoneItem(listController.getDataCount()>0?false:true);
            }
        }).execute();
    }

    /**
     * Builds the list rows: non-pinned items in order, each ad spliced in at its 1-based pos among
     * them, then every pinned item put in front. Example: non-pinned [A,B,C] with ads at pos 1 and
     * 3 gives index 0, so [ad1,A,B,C]; then index 3-1+1 = 3, so [ad1,A,B,ad2,C]; a pin P then
     * gives [P,ad1,A,B,ad2,C]. Callers call it only after checking that the manager holds items.
     */
    private synchronized List<Object> insertAds() {
        AppPortalItemsManager appPortalItemsManager = application.getZhiyueModel().getAppPortalItemsManager();

        List<Object> sourceList = new ArrayList<>();
        List<CardMetaAtom> list = appPortalItemsManager.getAppPortalItems().getAppPortalItems();

        List<CardMetaAtom> pinList=new ArrayList<>();
        List<CardMetaAtom> notPinList=new ArrayList<>();

        List<FeedAdMeta> ads = appPortalItemsManager.getAds();

        for(CardMetaAtom atom:list){
            if(atom.isPin()){
                pinList.add(atom);
            }else{
                notPinList.add(atom);
            }
        }

        sourceList.addAll(notPinList);

        int listSize = notPinList.size();
        int adSize = ads.size();

        int index = 0;
        int insertNum = 0;

        // The loop stops at the first ad whose pos is larger than the non-pinned count, and any
        // ads after it are dropped even if their pos would fit. A pos of 0 on the first ad gives
        // index -1; the add throws and the catch ends the loop.
        for (int i = 0; i < adSize; i++) {
            try {
                FeedAdMeta adMeta = ads.get(i);

                int pos = adMeta.getPos();
                int addListSize = listSize;

                // pos is compared with the original non-pinned count, not with the list after
                // insertions, so with 3 items an ad at pos 3 fits and one at pos 4 does not.
                if (pos <= addListSize) {
                    index = pos - 1 + insertNum;
                    sourceList.add(index, adMeta);
                    insertNum++;
                } else {
                    break;
                }
            } catch (Exception ex) {
                break;
            }
        }

        sourceList.addAll(0,pinList);

        return sourceList;
    }

    /**
     * Starts two background loads when their data is missing: a vendor query when there is no
     * user, and the clip list, read local-first, when it is absent. Neither callback changes the
     * screen.
     */
    private void loadData() {
        if (application.getZhiyueModel().getUser() == null) {
            VendorQueryTask vendorQueryTask = new VendorQueryTask(getActivity());
            vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

                        @Override
                        public void success() {
                        }

                    });
            vendorQueryTask.execute();
        }

        if (application.getZhiyueModel().getAppClips() == null) {
            new AppClipsLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                    application.isNav(), application.isFixNav(), false)
                    .setCallback(new AppClipsLoader.Callback() {

                        @Override
                        public void handle(final Exception e, ClipMetaList appClips) {
                            // A failure with an exception is reported to ZhiyueEventTrace with its
                            // message; a null list with no exception is not reported.
                            if (e != null || appClips == null) {

                                if (e != null) {
                                    if (e instanceof NetworkUnusableException || e instanceof HttpException) {
                                        ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - " + e.getMessage());
                                    } else {
                                        ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - " + e.getMessage());
                                    }
                                }

                            }
                        }

                    }).execute();
        }
    }

    @Override
    public void reload(final CardLink.ShowType showType, final String title, final IReLoadableMainActivity.DataType dataType, final String id,
                       final String subId, final int type, final boolean favoriteEntry, final boolean fromMenu,
                       final boolean main, final List<ClipMeta.Tag> tags, final boolean needReEntry, final Map<String, String> data) {

        // Each call builds a new Reloader and hands every argument to it unchanged.
        Reloader reloader = new Reloader(activity);
        reloader.reload(showType, title, dataType, id, subId, type, favoriteEntry, fromMenu, main, tags, needReEntry, data);

    }


    @Override
    public boolean isCreated() {
        return this.created;
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object intentArg) {
        super.onCreate(savedInstanceState, intentArg);

        // Records the user id before any refresh, so the first onResume does not see a change of
        // user.
        currentUserId = zhiyueModel.getUserId();

        // The header is built before the list controller, because the controller takes
        // getHeaderView() as its top view.
        initHeadline();//add headline

        initMenu();

        initAd();

        // The list controller binds rows by their type, asks for layouts by type and template, and
        // sends pull-to-refresh to update and end-of-list to loadMoreItems.
        LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.main_list);
        listController = new GenericLoadMoreListController<Object>(getActivity(), listView, getHeaderView(), new SimpleSetViewCallBack<Object>() {
            @Override
            public void setData(View convertView, Object data, GenericListController.ViewStamp stamp) {
                // The rows are exactly what insertAds produces: CardMetaAtom articles and
                // FeedAdMeta ads.
                if (data instanceof CardMetaAtom) {
                    setArticleData(convertView,stamp,(CardMetaAtom) data);
                } else if (data instanceof FeedAdMeta) {
                    setAdData(convertView,stamp,(FeedAdMeta)data);
                }
            }
        }, new GenericLoadMoreListController.LoadCallBack() {
            @Override
            public void loadNew(boolean isScrolling) {
                // The isScrolling flag from the load callback is passed straight through as
                // update's forceRemote.
                update(isScrolling);
            }

            @Override
            public void loadMore(List<Object> dataList) {
                // The current rows are not used here, because the manager keeps its own paging
                // state.
                loadMoreItems();
            }
        }) {
            @Override
            protected int getLayoutItemId(Object data) {
                // Ads choose a layout by template: 1 and 2 have their own layouts, and 3, 4 and 5
                // share one. Any other template returns 0. Every non-ad row uses the article
                // layout.
                int id = 0;

                if (data instanceof FeedAdMeta) {
                    FeedAdMeta meta = (FeedAdMeta) data;
                    int template = meta.getTemplate();
                    if (template == 1) {
                        id = R.layout.feed_ad_item_1;
                    } else if (template == 2) {
                        id = R.layout.feed_ad_item_2;
                    } else if (template == 3 || template == 4 || template == 5) {
                        id = R.layout.feed_ad_item_3_4;
                    }
                } else {
                    id = R.layout.nav_district_menu_feed_item;
                }

                return id;
            }

            @Override
            public GenericListController.BaseHolderView genericHolderView(View convertView, int id) {

                // The article layout gets a full holder that covers both footers, the main one and
                // the _ext one, because setArticleData chooses between them for each row.
                if (id == R.layout.nav_district_menu_feed_item) {
                    PortalItemHolderView holder = new PortalItemHolderView();

                    holder.ndmfi_ll_images = (LinearLayout) convertView.findViewById(R.id.ndmfi_ll_images);
                    holder.ndmfi_ll_image_count = (LinearLayout) convertView.findViewById(R.id.ndmfi_ll_image_count);
                    holder.ndmfi_fl_image_1 = (FrameLayout) convertView.findViewById(R.id.ndmfi_fl_image_1);
                    holder.ndmfi_riv_1 = (ImageView) convertView.findViewById(R.id.ndmfi_riv_1);
                    holder.ndmfi_tv_images_count = (TextView) convertView.findViewById(R.id.ndmfi_tv_images_count);

                    holder.ndmfi_fl_user_avatar = (FrameLayout) convertView.findViewById(R.id.ndmfi_fl_user_avatar);
                    holder.ndmfi_tv_user_name = (TextView) convertView.findViewById(R.id.ndmfi_tv_user_name);
                    holder.ndmfi_tv_clip_name = (TextView) convertView.findViewById(R.id.ndmfi_tv_clip_name);
                    holder.ndmfi_riv_user_avatar = (ImageView) convertView.findViewById(R.id.ndmfi_riv_user_avatar);
                    holder.ndmfi_tv_comments_count = (TextView) convertView.findViewById(R.id.ndmfi_tv_comments_count);

                    holder.ndmfi_tv_title = (TextView) convertView.findViewById(R.id.ndmfi_tv_title);
                    holder.ndmfi_tv_title_flag = (TextView) convertView.findViewById(R.id.ndmfi_tv_title_flag);
                    holder.ndmfi_tv_content = (TextView) convertView.findViewById(R.id.ndmfi_tv_content);
                    holder.ndmfi_rl_footer_root = (RelativeLayout) convertView.findViewById(R.id.ndmfi_rl_footer_root);

                    holder.ndmfi_fl_user_avatar_ext = (FrameLayout) convertView.findViewById(R.id.ndmfi_fl_user_avatar_ext);
                    holder.ndmfi_tv_user_name_ext = (TextView) convertView.findViewById(R.id.ndmfi_tv_user_name_ext);
                    holder.ndmfi_tv_clip_name_ext = (TextView) convertView.findViewById(R.id.ndmfi_tv_clip_name_ext);
                    holder.ndmfi_riv_user_avatar_ext = (ImageView) convertView.findViewById(R.id.ndmfi_riv_user_avatar_ext);
                    holder.ndmfi_tv_comments_count_ext = (TextView) convertView.findViewById(R.id.ndmfi_tv_comments_count_ext);
                    holder.ndmfi_rl_footer_root_ext = (RelativeLayout) convertView.findViewById(R.id.ndmfi_rl_footer_root_ext);

                    holder.ndmfi_view_bottom=convertView.findViewById(R.id.ndmfi_view_bottom);

                    return holder;
                } else {
                    // Each ad layout looks up only the views it contains: templates 1 and 2 look
                    // up the user, clip, comment, title and image views, and the shared layout
                    // looks up only iv.
                    AdItemHolderView holder = new AdItemHolderView();

                    if (id == R.layout.feed_ad_item_1) {
                        holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
                        holder.text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
                        holder.text_clip_name = (TextView) convertView.findViewById(R.id.text_clip_name);
                        holder.image_user_avatar = (ImageView) convertView.findViewById(R.id.image_user_avatar);
                        holder.text_comments_count = (TextView) convertView.findViewById(R.id.text_comments_count);
                        holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                    } else if (id == R.layout.feed_ad_item_2) {
                        holder.text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
                        holder.text_clip_name = (TextView) convertView.findViewById(R.id.text_clip_name);
                        holder.image_user_avatar = (ImageView) convertView.findViewById(R.id.image_user_avatar);
                        holder.text_comments_count = (TextView) convertView.findViewById(R.id.text_comments_count);
                        holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
                        holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                    } else if (id == R.layout.feed_ad_item_3_4) {
                        holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                    }

                    return holder;
                }
            }
        };

        // The footer stays hidden until the first page shows whether more pages exist.
        listController.resetFooter(false);
        initSearchView(listView);

        AppResource appResource = application.getZhiyueModel().getAppResource();
        // The header resources are fetched again if none are cached or if app startup did not
        // succeed.
        if (appResource == null || !this.application.isAppStartupSuccess()) {
            reloadAppRes();
        }

        // The clip id logged here comes from metaData, which setMetaData sets, not from intentArg.
        // MainAttatchedEventController then gets this controller as both reloader and article
        // opener, and tries to jump to the target named in the MainMeta.
        if (intentArg != null && intentArg instanceof MainMeta) {
            getMenuAction().logEnterClip(metaData.getClipId());
            attachedVenderCheckCallback =
                    new AttachedVenderCheckCallback(getActivity(), REQUEST_LOGIN_FOR_CHAT_FLAG,
                            REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);
            MainAttatchedEventController attatchedEventController =
                    new MainAttatchedEventController((MainMeta) intentArg, getActivity(), this, this, attachedVenderCheckCallback);
            attatchedEventController.tryJump();
            Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());
        }

        // Set last, so isCreated is true only after all views and listeners exist.
        created = true;
        return true;
    }

    /**
     * Gives the search bar the theme's nav background colour (0 if the attribute is missing) at
     * alpha 13, then adds click targets and the scroll and pull listeners that change that alpha
     * and swap the bar's two layouts.
     */
    private void initSearchView(final LoadMoreListView listView) {
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.cuttColorNavBg});

        final int navBg = typedArray.getColor(0, 0);
        final View searchLine = findViewById(R.id.search_container);

        searchLine.setBackgroundColor(navBg);

        // The alpha changes made later are applied to this background drawable, which changes only
        // the bar's background opacity and not its children.
        final Drawable drawable = searchLine.getBackground();
        drawable.setAlpha(13);

        // Both search entries open the search screen with an empty query and no transition
        // animation; the three message entries below all go to gotoVipMessageCenter.
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareSearchActivity.start(getActivity(), "");
                getActivity().overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.tv_dml_search_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareSearchActivity.start(getActivity(), "");
                getActivity().overridePendingTransition(0,0);
            }
        });

        findViewById(R.id.tv_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoVipMessageCenter();
            }
        });

        findViewById(R.id.tv_dml_extract_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoVipMessageCenter();
            }
        });

        // Binds the user-center message count to the cue_number button, which also opens the
        // message center.
        BadgeRegister.resisterUserCenterMessage(getActivity(), (Button) findViewById(R.id.cue_number));

        findViewById(R.id.cue_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoVipMessageCenter();
            }
        });

        // The two layouts of the search bar; isExtract records which one is active.
        final View viewIn=findViewById(R.id.rl_dml_in);
        final View viewExtract=findViewById(R.id.rl_dml_extract);

        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The bar reacts to scrolling only in the RESET state, that is, while no pull or
                // refresh is in progress.
                if (listView.getState() == PullToRefreshBase.State.RESET) {
                    searchLine.setVisibility(View.VISIBLE);

                    View headerView = getHeaderView();
                    View headlineRoot = headerView.findViewById(R.id.headline_root);

                    // The header's top turns negative as the list scrolls up. height is the part
                    // of the headline that lies below the bar.
                    int top = headerView.getTop();
                    int height = headlineRoot.getHeight() - searchLine.getHeight();

                    if (top < 0) {
                        int alpha;

                        // The alpha rises from about 12 to 255 as the header scrolls through
                        // height. Example: height 400 and top -200 give (0.05 + 0.5 * 0.95) * 255
                        // = 133.9, so 133; a top beyond -400 gives 255. When top is 0 or more, the
                        // alpha is left as it is.
                        if (Math.abs(top) > height) {
                            alpha = 255;
                        } else {
                            alpha = (int) ((0.05 + (-top * 1.0f / height * 0.95)) * 255);
                        }
                        drawable.setAlpha(alpha);
                    }

                    // Once the header has scrolled more than 150 px up, viewExtract slides out and
                    // viewIn takes its place; scrolling back within 150 px reverses this.
                    // isExtract lets each crossing trigger the switch only once.
                    if(top<-150){
                        if(viewExtract.getVisibility()==View.VISIBLE&&isExtract) {

                            // Slides viewExtract one width to the right while it fades from 1 to
                            // 0; because start < end, methodIn then hides viewExtract and shows
                            // viewIn.
                            methodIn(viewExtract, 0, 1, viewIn, 1, 0);

                            isExtract = false;
                        }

                    }else{
                        if(viewIn.getVisibility()==View.VISIBLE&&!isExtract) {
                            // viewExtract is made visible before it animates back in from one
                            // width right, fading from 0.5 to 1; because start > end, methodIn
                            // keeps it visible and hides viewIn.
                            viewExtract.setVisibility(View.VISIBLE);
                            viewIn.setVisibility(View.GONE);

                            methodIn(viewExtract, 1, 0, viewIn, 0.5f, 1);

                            isExtract = true;
                        }

                    }
                }
            }

        });

        // The bar is hidden while a refresh runs, and every pull-state change resets the
        // background alpha to its starting 13. The scroll listener makes the bar visible again
        // once the state is back to RESET.
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.REFRESHING) {
                    searchLine.setVisibility(View.GONE);
                }
                drawable.setAlpha(13);
            }
        });
    }

    /**
     * Only view is animated: it moves horizontally between start and end, measured in widths of
     * the view itself, and fades between aStart and aEnd over 200 ms. The direction chooses the
     * final visibility: start > end leaves view shown and inView gone, and otherwise view is gone
     * and inView shown.
     */
    private void methodIn(final View view, final float start, final float end, final View inView, float aStart, float aEnd){
        TranslateAnimation animIn= new TranslateAnimation(Animation.RELATIVE_TO_SELF,start,Animation.RELATIVE_TO_SELF,end,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);

        AlphaAnimation alphaAnimationIn=new AlphaAnimation(aStart,aEnd);

        AnimationSet animationSet=new AnimationSet(true);
        animationSet.addAnimation(animIn);
        animationSet.addAnimation(alphaAnimationIn);
        animationSet.setDuration(200);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if(start>end) {
                    view.setVisibility(View.VISIBLE);
                    inView.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.GONE);
                    inView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animationSet);
    }

    /**
     * true while the viewExtract layout is active, which matches the header's starting position at
     * the top.
     */
    boolean isExtract=true;

    /**
     * Opens the message center for a logged-in user. An anonymous user goes to the login screen
     * with REQUEST_LOGIN_FOR_VIPCENTER, and onActivityResult calls this method again after a
     * successful login. An exception while starting the message center is caught.
     */
    private void gotoVipMessageCenter(){
        VenderLoader.AnonymousCheckCallback cb = new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onNotAnonymous(Object context) {
                try {
                    VipMessageCenterActivity.startForResult(getActivity(), FixNavActivity.REQUEST_GO_VIP_MESSAGE_CENTER);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAnonymous(Object context) {
                VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_VIPCENTER,
                        TraceActionCommiterBuilder.RegEntryType.MESSAGELIST, "0");
            }
        };

        VenderLoader.checkAnonymous(application.getZhiyueModel(),
                ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, cb, null, application.isNav(), application.isFixNav());
    }

    /**
     * Fills an ad row from its template, then sets the row's click action from template and type.
     * An impression is reported with action "1" each time the row is bound, and a click with
     * action "2".
     */
    private void setAdData(View convertView, GenericListController.ViewStamp stamp, FeedAdMeta data) {
        final int adId = data.getId();

        // This runs on every bind, so a row that is scrolled away and back, or recycled, reports
        // the impression again.
        sendAdView("" + adId, "1");

        AdItemHolderView holder = (AdItemHolderView) convertView.getTag();

        if (data != null) {
            int template = data.getTemplate();
            final VoArticleDetail article = data.getArticle();
            final ClipInfo clip = data.getClip();
            ArticleStatBvo stat = null;
            // The comment count comes from the ad's article stats; without an article the count
            // text keeps whatever the view already showed.
            if (article != null) {
                stat = article.getStat();
            }

            if (template == 1) {
                ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(data.getLogo(), holder.image_user_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());

                holder.text_user_name.setText(data.getBrand());
                holder.text_title.setText(data.getTitle());

                if (clip != null) {
                    holder.text_clip_name.setText(String.format(getString(R.string.portal_item_clip_source), clip.getName()));
                } else {
                    holder.text_clip_name.setText("");
                }

                if (stat != null) {
                    holder.text_comments_count.setText("" + stat.getComments());
                }

                // The image view's height is set before loading so that the image is requested at
                // screen width by the same height.
                holder.iv.getLayoutParams().height = AD1_IMAGE_HEIGHT;
                ImageLoaderZhiyue.getInstance().displayImageSize(holder.iv, data.getPic(),
                        ImageLoaderZhiyue.SizeModel.widthScreen, AD1_IMAGE_HEIGHT);
            } else if (template == 2) {
                ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(data.getLogo(), holder.image_user_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());

                holder.text_user_name.setText(data.getBrand());
                holder.text_title.setText(data.getTitle());

                if (clip != null) {
                    holder.text_clip_name.setText(String.format(getString(R.string.portal_item_clip_source), clip.getName()));
                } else {
                    holder.text_clip_name.setText("");
                }

                if (stat != null) {
                    holder.text_comments_count.setText("" + stat.getComments());
                }

                ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(data.getPic(), holder.iv, ImageLoaderZhiyue.getSquareLoadingImageOptions());

                // measure(0, 0) uses UNSPECIFIED specs, which gives the name's natural height. The
                // bottom padding puts that text in the middle of a 25 dp band. Example at density
                // 3 with a 45 px text: (75 - 45) / 2 = 15 px of padding, then 60 - 15 = 45 px for
                // view_bottom. When padding is 0 or less, nothing changes.
                holder.text_user_name.measure(0,0);

                int padding=(int)(25*application.getDisplayMetrics().density-holder.text_user_name.getMeasuredHeight())/2;


                if(padding>0) {
                    convertView.findViewById(R.id.ndmfi_ll_images).setPadding(0, 0, 0, padding);

                    int padding1 = (int) (20 * application.getDisplayMetrics().density)-padding;

                    if(padding1>0) {
                        convertView.findViewById(R.id.view_bottom).getLayoutParams().height = padding1;
                    }
                }
            } else if (template == 3 || template == 4) {
                holder.iv.getLayoutParams().height = AD3_IMAGE_HEIGHT;
                ImageLoaderZhiyue.getInstance().displayImageSize(holder.iv, data.getPic(),
                        ImageLoaderZhiyue.SizeModel.widthScreen, AD3_IMAGE_HEIGHT);

            } else if (template == 5) {
                holder.iv.getLayoutParams().height = AD5_IMAGE_HEIGHT;
                ImageLoaderZhiyue.getInstance().displayImageSize(holder.iv, data.getPic(),
                        ImageLoaderZhiyue.SizeModel.widthScreen, AD5_IMAGE_HEIGHT);
            }

            final int type = data.getType();
            final String link = data.getLink();

            // The previous listener is removed because rows are recycled. Template 5 rows, and
            // template 1 to 3 rows whose type is neither 0 nor 1, therefore stay unclickable.
            convertView.setOnClickListener(null);

            if (template == 1 || template == 2 || template == 3) {

                // Type 0 opens the ad's link in InternalBrowser under the "url" extra. Type 1
                // builds a card from the ad's article and opens the article screen with the
                // article's own like, share, link and comment flags.
                if (type == 0) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendAdView(""+adId,"2");

                            Intent i = new Intent(getActivity(), InternalBrowser.class);
                            i.putExtra("url", link);
                            getActivity().startActivity(i);
                        }
                    });

                } else if (type == 1) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendAdView("" + adId, "2");

                            // With no article there is nothing to open, but the click has already
                            // been reported above.
                            if (article == null)
                                return;

                            CardMetaBuilder cardMetaBuilder = zhiyueModel.getCardMetaBuilder();
                            CardMetaAtom cardMetaAtom = cardMetaBuilder.buildCardMeta(article);

                            boolean showLink = cardMetaAtom.getArticle().getHref() == 1;
                            boolean needShare = cardMetaAtom.getArticle().getShare() != 0;
                            boolean needComment = cardMetaAtom.getArticle().getCmtAble() == 1;
                            boolean needLike = cardMetaAtom.getArticle().getLikeAble() == 1;
                            int action = cardMetaAtom.getArticle().getAction();
                            String clipId = article.getClipId();

                            ZhiyueApplication.instance.getDataStatistic().setCurrentArticle("article_link");//文章阅读数据统计

                            ArticleActivityFactory.start(getActivity(), application.getAppChName(), cardMetaAtom, needLike, needShare, showLink,
                                    needComment, true, clipId, action);
                        }
                    });
                }
            } else if (template == 4) {
                // Template 4 always opens the article, whatever the ad's type.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendAdView("" + adId, "2");

                        if (article == null)
                            return;
                            CardMetaBuilder cardMetaBuilder = zhiyueModel.getCardMetaBuilder();
                            CardMetaAtom cardMetaAtom = cardMetaBuilder.buildCardMeta(article);

                            boolean showLink = cardMetaAtom.getArticle().getHref() == 1;
                            boolean needShare = cardMetaAtom.getArticle().getShare() != 0;
                            boolean needComment = cardMetaAtom.getArticle().getCmtAble() == 1;
                            boolean needLike = cardMetaAtom.getArticle().getLikeAble() == 1;
                            int action = cardMetaAtom.getArticle().getAction();
                            String clipId = article.getClipId();

                            ZhiyueApplication.instance.getDataStatistic().setCurrentArticle("article_link");//文章阅读数据统计

                            ArticleActivityFactory.start(getActivity(), application.getAppChName(), cardMetaAtom, needLike, needShare, showLink,
                                    needComment, true, clipId, action);
                    }
                });
            }
        }
    }

    /**
     * Fills an article row: a title flag, the cover image, one of two footer layouts, author, clip
     * source and comment count, and a click that records a view stamp before opening the article.
     * Rows are recycled, so each branch resets the visibility, padding and listeners that the
     * other branch changes.
     */
    private void setArticleData(View convertView, final GenericListController.ViewStamp stamp, final CardMetaAtom data) {
        final PortalItemHolderView holderView = (PortalItemHolderView) convertView.getTag();

        final Article article = data.getArticle();

        if (data != null && article != null) {

            // A share-score flag takes priority over the pinned flag; with neither, the flag view
            // is hidden.
            if(article.getShareExtScore()==1){
                holderView.ndmfi_tv_title_flag.setVisibility(View.VISIBLE);
                holderView.ndmfi_tv_title_flag.setText(getString(R.string.text_share_item_list));
                holderView.ndmfi_tv_title_flag.setBackgroundResource(R.drawable.bg_feed_share);
                holderView.ndmfi_tv_title_flag.setTextColor(Color.parseColor("#ff6f53"));
                holderView.ndmfi_tv_title.setText(article.getTitle());
            }else if (article.getPin() > 0) {
                holderView.ndmfi_tv_title_flag.setVisibility(View.VISIBLE);
                holderView.ndmfi_tv_title_flag.setText(getString(R.string.flag_top));
                holderView.ndmfi_tv_title_flag.setBackgroundResource(R.drawable.bg_feed_pin);
                holderView.ndmfi_tv_title_flag.setTextColor(Color.parseColor("#52a7e1"));
                holderView.ndmfi_tv_title.setText(article.getTitle());
            } else {
                holderView.ndmfi_tv_title_flag.setVisibility(View.GONE);
                holderView.ndmfi_tv_title.setText(article.getTitle());
            }

            // The cover is the image in the content's image map whose key is the article's image
            // id. The image box is shown whenever an image id is set, even when the map has no
            // entry for it.
            if (StringUtils.isNotBlank(article.getImageId())) {
                HashMap<String, ImageInfo> imageMap = article.getContent().getImages();
                ImageInfo imageInfo = imageMap == null ? null : imageMap.get(article.getImageId());

                if (imageInfo != null) {
                    holderView.ndmfi_ll_images.setVisibility(View.VISIBLE);

                    if (imageInfo != null && StringUtils.isNotBlank(imageInfo.getImageId())) {
                        holderView.ndmfi_fl_image_1.setVisibility(View.VISIBLE);
                        ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imageInfo, holderView.ndmfi_riv_1, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                    } else {
                        holderView.ndmfi_fl_image_1.setVisibility(View.INVISIBLE);
                    }

                    // The count is the size of the whole image map. Example: 3 images shows "3"
                    // with the count badge; 1 image keeps the badge invisible but still takes its
                    // space.
                    int size = article.getContent().getImages() == null ? 0 : article.getContent().getImages().size();
                    holderView.ndmfi_tv_images_count.setText(String.valueOf(size));

                    if (size > 1) {
                        holderView.ndmfi_ll_image_count.setVisibility(View.VISIBLE);
                    } else {
                        holderView.ndmfi_ll_image_count.setVisibility(View.INVISIBLE);
                    }
                }

                holderView.ndmfi_ll_images.setVisibility(View.VISIBLE);

                // Setting the width to the layout height makes the image box square, with a 15 dp
                // left margin.
                holderView.ndmfi_ll_images.getLayoutParams().width = holderView.ndmfi_ll_images.getLayoutParams().height;

                ((RelativeLayout.LayoutParams) holderView.ndmfi_ll_images.getLayoutParams()).setMargins(
                        (int) (15 * application.getDisplayMetrics().density),
                        0, 0, 0);
            } else {
                // Without an image id, the box is collapsed to zero width and margin so the text
                // can use the full row.
                holderView.ndmfi_ll_images.setVisibility(View.GONE);

                holderView.ndmfi_ll_images.getLayoutParams().width = 0;

                ((RelativeLayout.LayoutParams) holderView.ndmfi_ll_images.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

            // These locals start out pointing at the main footer; the else branch below points
            // them at the _ext footer, so the code after it fills whichever footer is shown.
            FrameLayout fl_user_avatar = holderView.ndmfi_fl_user_avatar;
            TextView tv_user_name = holderView.ndmfi_tv_user_name;
            ImageView riv_user_avatar = holderView.ndmfi_riv_user_avatar;
            TextView tv_clip_name = holderView.ndmfi_tv_clip_name;
            TextView tv_comments_count = holderView.ndmfi_tv_comments_count;

            // A summary, or the lack of an image, selects the main footer with the summary and a
            // 2-line title. Only an image with no summary selects a 3-line title and the _ext
            // footer.
            if (StringUtils.isNotBlank(article.getSummary()) || StringUtils.isBlank(article.getImageId())) {
                holderView.ndmfi_tv_content.setText(article.getSummary());
                holderView.ndmfi_tv_content.setVisibility(View.VISIBLE);

                holderView.ndmfi_tv_title.setMaxLines(2);

                holderView.ndmfi_rl_footer_root.setVisibility(View.VISIBLE);
                holderView.ndmfi_rl_footer_root_ext.setVisibility(View.GONE);

                // The padding and bottom spacer are cleared here because a recycled row may carry
                // values set by the other branch.
                holderView.ndmfi_ll_images.setPadding(0, 0, 0, 0);
                holderView.ndmfi_view_bottom.getLayoutParams().height=0;
            } else {
                holderView.ndmfi_tv_content.setVisibility(View.GONE);
                holderView.ndmfi_tv_title.setMaxLines(3);
                holderView.ndmfi_rl_footer_root.setVisibility(View.GONE);
                holderView.ndmfi_rl_footer_root_ext.setVisibility(View.VISIBLE);

                fl_user_avatar = holderView.ndmfi_fl_user_avatar_ext;
                tv_user_name = holderView.ndmfi_tv_user_name_ext;
                riv_user_avatar = holderView.ndmfi_riv_user_avatar_ext;
                tv_clip_name = holderView.ndmfi_tv_clip_name_ext;
                tv_comments_count = holderView.ndmfi_tv_comments_count_ext;

                // The same centring as for template 2 ads: half of (25 dp minus the name's height)
                // becomes the image box's bottom padding, and 20 dp minus that padding becomes the
                // spacer height, each applied only when positive.
                tv_user_name.measure(0,0);

                int padding=(int)(25*application.getDisplayMetrics().density-tv_user_name.getMeasuredHeight())/2;

                if(padding>0) {

                    holderView.ndmfi_ll_images.setPadding(0, 0, 0, padding);

                    int padding1 = (int) (20 * application.getDisplayMetrics().density)-padding;

                    if(padding1>0) {
                        holderView.ndmfi_view_bottom.getLayoutParams().height = padding1;
                    }
                }
            }

            // With a creator, the name and avatar open the user's profile only when the creator
            // has a non-blank user id; otherwise both clicks are cleared.
            if (article.getCreator() != null) {
                fl_user_avatar.setVisibility(View.VISIBLE);
                tv_user_name.setVisibility(View.VISIBLE);
                riv_user_avatar.setVisibility(View.VISIBLE);

                tv_user_name.setText(article.getCreator().getName());

                ImageLoaderZhiyue.getInstance().displayImagePortrait25to25Dp(article.getCreator().getAvatar(),
                        riv_user_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoActivityFactory.start(getActivity(), article.getCreator().getUserId(), article.getCreator().getAvatar(), article.getCreator().getName(), false);

                    }
                };

                if (StringUtils.isNotBlank(article.getCreator().getUserId())) {
                    riv_user_avatar.setOnClickListener(clickListener);
                    tv_user_name.setOnClickListener(clickListener);
                } else {
                    riv_user_avatar.setOnClickListener(null);
                    tv_user_name.setOnClickListener(null);
                }
            } else {
                tv_user_name.setVisibility(View.VISIBLE);
                riv_user_avatar.setVisibility(View.VISIBLE);
                fl_user_avatar.setVisibility(View.VISIBLE);

                tv_user_name.setText(R.string.admin_name);

                ImageLoaderZhiyue.getInstance().displayImage("drawable://" + R.drawable.home_notice_avatar,
                        riv_user_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());

                riv_user_avatar.setOnClickListener(null);
                tv_user_name.setOnClickListener(null);
            }

            // The clip source is shown only when the card's clip has a non-blank name; otherwise
            // it turns INVISIBLE, so the footer keeps its layout.
            if (data.getClip() != null && data.getClip().getMeta() != null && StringUtils.isNotBlank(data.getClip().getMeta().getName())) {
                final ClipMeta clipMeta = data.getClip().getMeta();
                tv_clip_name.setVisibility(View.VISIBLE);
                tv_clip_name.setText(String.format(getString(R.string.portal_item_clip_source), clipMeta.getName()));
                tv_clip_name.setOnClickListener(null);

                // Only column types outside the listed cases get a click that opens the clip; the
                // listed types, and a null column type, leave the label unclickable.
                if (clipMeta.getColumnType() != null) {
                    switch (clipMeta.getColumnType()) {
                        case user:
                            break;
                        case chatting:
                            break;
                        case shareApp:
                            break;
                        case order:
                            break;
                        case contrib:
                            break;
                        case sp:
                            break;
                        case feed:
                            break;
                        case post:
                            break;
                        case group:
                            break;
                        default:
                            tv_clip_name.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The statistic is first set to "sq_article", and product and
                                    // group sub-types then replace it with their own key, before
                                    // the clip is opened.
                                    ZhiyueApplication.instance.getDataStatistic().setCurrentSq("sq_article", clipMeta.getItemId());

                                    switch (ClipMeta.toSubType(clipMeta.getSub())) {
                                        case NEW_PRODUCT:
                                        case PRODUCT:
                                            ZhiyueApplication.instance.getDataStatistic().setCurrentSq("sq_street", clipMeta.getItemId());
                                            break;
                                        case GROUP:
                                            ZhiyueApplication.instance.getDataStatistic().setCurrentSq("sq_group", clipMeta.getItemId());
                                            break;
                                        default:
                                            break;
                                    }

                                    menuAction.gotoClip(clipMeta, true);
                                }
                            });
                            break;

                    }
                }
            } else {
                tv_clip_name.setVisibility(View.INVISIBLE);
                tv_clip_name.setOnClickListener(null);
            }

            // A zero count shows empty text instead of "0".
            if (article.getStat().getCommentCount() == 0) {
                tv_comments_count.setText(null);
            } else {
                tv_comments_count.setText(Integer.toString(article.getStat().getCommentCount()));
            }

            // The pinned rows are counted over the whole current list at bind time; the click
            // below uses this count to number non-pinned articles.
            int cnt = 0;
            for (Object obj : listController.getData()) {
                if (obj instanceof CardMetaAtom) {
                    CardMetaAtom atom = (CardMetaAtom) obj;

                    if(atom!=null&&atom.getArticle()!=null&&atom.getArticle().getPin() > 0){
                        cnt ++;
                    }
                }
            }

            final int finalPinCount=cnt;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean showLink = article.getHref() == 1;
                    boolean needShare = article.getShare() != 0;
                    boolean needComment = article.getCmtAble() == 1;
                    boolean needLike = article.getLikeAble() == 1;
                    String clipId = article.getClipId();
                    int action = article.getAction();

                    ZhiyueApplication.instance.getDataStatistic().setCurrentArticle("article_link");//文章阅读数据统计
                    ViewArticleCommiter.ViewArticleStamp viewArticleStamp;
                    // Pinned articles are numbered by position + 1. Other rows subtract the pin
                    // count: with 2 pins, a row at position 4 gets 4 + 1 - 2 = 3.
                    if (article.getPin() > 0) {
                        int index = stamp.getPosition() + 1;
                        viewArticleStamp = ViewArticleCommiter.buildPinArticleStamp(ViewArticleCommiter.ArticleClip.HOME_PAGE.getValue(), data.getArticleId()
                                , index, ViewArticleCommiter.getCatByArticle(article));
                    } else {
                        int index = stamp.getPosition() + 1 - finalPinCount;
                        viewArticleStamp = ViewArticleCommiter.buildClipArticleStamp(ViewArticleCommiter.ArticleClip.HOME_PAGE.getValue(), data.getArticleId()
                                , index, ViewArticleCommiter.getCatByArticle(article));
                    }
                    StatisticalUtil.articleViewCommit(viewArticleStamp);
                    ArticleActivityFactory.start(getActivity(), application.getAppChName(), data, needLike, needShare, showLink,
                            needComment, false, clipId, action);
                }
            });
        }
    }

    /**
     * Created in onCreate; update, loadMoreItems, setArticleData and onReEntry all use it.
     */
    GenericLoadMoreListController listController;

    /**
     * Reports an ad action on a background task ("1" when a row is bound, "2" on a click); the
     * callback ignores both the result and any error.
     */
    private void sendAdView(final String adId, final String action) {
        new GenericAsyncTask<String>() {

            @Override
            protected void query(Result result) throws Exception {
                zhiyueModel.adView(adId, action);
            }
        }
                .setCallback(new GenericAsyncTask.Callback<String>() {

                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void handle(Exception e, String result, int newCount) {

                    }
                }).execute();
    }

    /**
     * The constructor already sets menuAction, so this fallback, which uses this controller as the
     * reloader, runs only if the field has been cleared.
     */
    public MenuAction getMenuAction() {
        if (menuAction == null) {
            menuAction = new MenuAction(getActivity(), this, REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH,
                    REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
        }
        return menuAction;
    }

    /**
     * When onCreate receives a MainMeta, it reads metaData.getClipId(), so this must be called
     * before onCreate in that case.
     */
    public void setMetaData(MainMeta metaData) {
        this.metaData = metaData;
    }

    public MainMeta getMetaData() {
        return metaData;
    }

    private MainMeta metaData;
    /**
     * When the last exit notice was shown, in milliseconds; onKeyDown compares against it.
     */
    long tmpTime = 0;

    /**
     * When finishOnBack is false, a back press shows an exit notice and a second press within 2 s
     * finishes. Example: presses at 0 ms and 1500 ms exit, while a press at 2500 ms only shows the
     * notice again. When finishOnBack is true, the key is left unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!((ZhiyueApplication) getApplication()).finishOnBack()) {
                if (System.currentTimeMillis() - tmpTime > 2000) {
                    Notice.notifyReadyToExit(getActivity());
                    tmpTime = System.currentTimeMillis();
                } else {
                    ((ZhiyueApplication) getApplication()).finish(getActivity());
                }
                handled = true;
            }
        }

        return handled;
    }


    @Override
    public void gotoClip(final String clipId, final boolean isRemoteMsg) {
        // Without a loaded clip list, nothing happens. If the id is not in the list, getClip's
        // result, possibly null, still goes to menuAction.
        ClipMetaList app = application.getZhiyueModel().getAppClips();

        if (app == null) {
            return;
        }

        ClipMeta meta = null;

        meta = app.getClip(clipId);

        menuAction.gotoClip(meta, isRemoteMsg);
    }

    @Override
    public void gotoArticle(final CardMetaAtom cardMeta) {
        boolean showLink = cardMeta.getArticle().getHref() == 1;
        boolean needShare = cardMeta.getArticle().getShare() != 0;
        boolean needComment = cardMeta.getArticle().getCmtAble() == 1;
        boolean needLike = cardMeta.getArticle().getLikeAble() == 1;
        int action = cardMeta.getArticle().getAction();

        // If the article has no clip id, the card's own clip meta supplies it.
        String clipId = cardMeta.getArticle().getClipId();

        if (StringUtils.isBlank(clipId) && cardMeta.getClip() != null && cardMeta.getClip().getMeta() != null) {
            clipId = cardMeta.getClip().getMeta().getId();
        }

        // If the article screen cannot be started, an error notice is shown.
        if (!ArticleActivityFactory.start(getActivity(), application.getAppChName(), cardMeta, needLike, needShare, showLink, needComment, true, clipId, action)) {
            Notice.notice(getActivity(), R.string.error_article_data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes are this class's constants; RESULT_CODE_LOGIN is the login screen's success
        // value, not Activity.RESULT_OK.
        if ((requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG) && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            // 我的-登录成功
            attachedVenderCheckCallback.onNotAnonymous(null);
        } else if (requestCode == REQUEST_FOR_REGION) {
            // A region result always clears waitRegionResult. The feed is refreshed only when the
            // result is OK and the application reports a region change, and the flag is then reset
            // so that onResume does not refresh a second time.
            waitRegionResult = false;
            if (resultCode == Activity.RESULT_OK && application.isRegionChanged()) {
                update(true);
                application.setRegionChanged(false);
            }
        } else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
            TougaoAutoSaveActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
        } else if (requestCode == ACTIVITY_REQUESTCODE_POINT_SHOP_PHONE && resultCode == Activity.RESULT_OK) {

            // After the point-shop step, a logged-in user with no phone must bind one first
            // (request 201); with a phone, the score mall opens at menuAction's point URL.
            User user = application.getZhiyueModel().getUser();
            if (user != null) {
                if (TextUtils.isEmpty(user.getPhone())) {
                    VipBindPhoneActivity.startForResult(activity, ACTIVITY_REQUESTCODE_BIND_PHONE, "", "bind");
                } else {
                    ScoreMallBrowserFactory.start(activity, "", menuAction.getPointUrl());
                }
            }

        } else if (requestCode == ACTIVITY_REQUESTCODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            ScoreMallBrowserFactory.start(activity, "", menuAction.getPointUrl());
        } else if ((requestCode == REQUEST_LOGIN_FOR_VIPCENTER) && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            gotoVipMessageCenter();
        }
    }

    boolean waitRegionResult = false;

    /**
     * Resumes the headline carousel and forces a full refresh when the region has changed (then
     * clears the flag) or when the user id differs from the one seen at the last refresh.
     */
    @Override
    public void onResume(Object deliver, boolean needLoad) {
        mainListHeadLine.onResume();
        if (!waitRegionResult) {

        }
        if (application.isRegionChanged()) {
            update(true);
            application.setRegionChanged(false);
        } else if (!StringUtils.equals(currentUserId, zhiyueModel.getUserId())) {
            update(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the headline carousel together with the screen.
        mainListHeadLine.onPause();
    }

    @Override
    public void finish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Lazily inflates the header; update sets headerView to null to force a new inflation.
     */
    private View getHeaderView() {
        if (headerView != null) {
            return headerView;
        }

        headerView = View.inflate(getActivity(), R.layout.nav_district_menu_pager_with_headline, null);

        return headerView;
    }

    protected void initAd() {

    }


    /**
     * The pager is given the list's inner ListView as its request-event view, and a new
     * DistrictSplitMenuPapersController builds the menu pages into it, using nav for the page
     * indicator. Each call replaces the controller.
     */
    protected void initMenu() {
        UninterceptableViewPager paper = (UninterceptableViewPager) getHeaderView().findViewById(
                R.id.nav_grid_pager);
        LinearLayout nav = (LinearLayout) getHeaderView().findViewById(R.id.nav_footer);
        paper.setRequestEventView(((LoadMoreListView) findViewById(R.id.main_list)).getRefreshableView());
        // 分页
        paperController = new DistrictSplitMenuPapersController(activity, paper,
                nav, menuAction);
    }


    MainListHeadLine mainListHeadLine;

    /**
     * Fixes the headline area at 155 dp (about 465 px at density 3), builds the carousel at full
     * screen width, adds it to the header and fills it at once from the cached app resource
     * through onGotAppResource.
     */
    protected void initHeadline() {
        ViewGroup head = (ViewGroup) getHeaderView().
                findViewById(R.id.headline_root);
        float ratioHeadline = 0.5307F;
        int height = DensityUtil.dp2px(getActivity(), 155);
        head.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        mainListHeadLine = new MainListHeadLine(getActivity(),
                application.getDisplayMetrics().widthPixels, ratioHeadline, 4000, new MainListHeadLine.Listerner() {
            @Override
            public void onPageScrollStateChanged(int state, int currentIndex) {

            }

            @Override
            public void onPageClick(final CardMetaAtom headLineCma, int i) {
                // The share flag is taken as getShare() == 1 here, while feed rows use getShare()
                // != 0.
                boolean like = headLineCma.getArticle().getLikeAble() == 1;
                boolean share = headLineCma.getArticle().getShare() == 1;
                int action = headLineCma.getArticle().getAction();
                String articleTitle = headLineCma.getArticle().getTitle();
                boolean showLink = headLineCma.getArticle().getHref() == 1;
                boolean needcomment = headLineCma.getArticle().getCmtAble() == 1;
                String clip = headLineCma.getArticle().getClipId();
                if (StringUtils.isBlank(clip) && headLineCma.getClip() != null && headLineCma.getClip().getMeta() != null) {
                    clip = headLineCma.getClip().getMeta().getId();
                }

                // The headline view stamp uses the page index plus one.
                StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(ViewArticleCommiter.HeadLineClip.HOME_PAGE
                        , headLineCma.getArticle().getId(), i + 1, ViewArticleCommiter.getCatByArticle(headLineCma.getArticle())));

                ArticleActivityFactory.start(getActivity(), application.getAppChName(), headLineCma, like, share, showLink, needcomment, true, clip, action);

            }
        });

        head.addView(mainListHeadLine.getView());
        mainListHeadLine.getPager().setRequestEventView(((LoadMoreListView) findViewById(R.id.main_list)).getRefreshableView());

        AppResource appResource = application.getZhiyueModel().getAppResource();
        onGotAppResource(appResource);
    }

    /**
     * Shows or hides the empty-state panel inside the header; update and loadMoreItems pass in
     * whether the list has no rows.
     */
    private void setNoneItem(boolean setVisible) {
        if (setVisible) {
            getHeaderView().findViewById(R.id.lay_portal_item_none).setVisibility(View.VISIBLE);
        } else {
            getHeaderView().findViewById(R.id.lay_portal_item_none).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header for one of three cases: headlines present, so the carousel is shown and the
     * background image hidden; no headlines but a navi title image, so that image is loaded and
     * the area shown; neither, so the whole headline area is hidden.
     */
    private void onGotAppResource(AppResource appResource) {
        ImageView imgBg = (ImageView) getHeaderView().findViewById(R.id.nav_grid_bg);
        ViewGroup head = (ViewGroup) getHeaderView().findViewById(R.id.headline_root);

        if (appResource == null || appResource.getHeadLines() == null || appResource.getHeadLines().size() <= 0) {
            mainListHeadLine.getView().setVisibility(View.GONE);
            imgBg.setVisibility(View.VISIBLE);

            if (appResource == null || StringUtils.isBlank(appResource.getNaviTitleImg())) {
                head.setVisibility(View.GONE);
            } else {
                scopedImageFetcher.loadImage(appResource.getNaviTitleImg(), imgBg);
                head.setVisibility(View.VISIBLE);
            }

            return;
        }

        List<HeadLine> headlines = appResource.getHeadLines();

        mainListHeadLine.setData(headlines);
        imgBg.setVisibility(View.GONE);
        mainListHeadLine.getView().setVisibility(View.VISIBLE);

        head.setVisibility(View.VISIBLE);
    }

    private void onAdGotAppRes(AppResource appResource) {
        if (appResource != null) {
            appResource.getAd();
        }
    }

    /**
     * Fetches the app resource again; an error is only logged, and a success sets up the header
     * again through onGotAppResource.
     */
    private void reloadAppRes() {
        new AppResLoader(application).setCallback(
                new AppResLoader.Callback() {

                    @Override
                    public void handle(Exception e, final AppResource appResource) {
                        if (e != null) {
                            Log.e(TAG, e);
                        } else {
                            onGotAppResource(appResource);
                            onAdGotAppRes(appResource);
                        }
                    }

                }).execute();
    }

    /**
     * On returning to the screen, starts a pull-to-refresh unless data is already loading or
     * refreshing.
     */
    @Override
    public void onReEntry() {
        super.onReEntry();

        if (!listController.isDataLoading() && !listController.isRefreshing()) {
            listController.setRefreshing();
        }
    }
}
