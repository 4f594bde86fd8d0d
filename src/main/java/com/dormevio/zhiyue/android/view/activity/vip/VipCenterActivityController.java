/*
 * Drives the signed-in user's personal center screen, either as its own activity or embedded in a
 * host view. onCreate binds the header, avatar, score and sign-in views and fills them from the
 * current User in ZhiyueModel; it stops early, leaving created false, when no real user is logged
 * in. onResume then picks one of three paths: anonymous user leads to the logout callback, an
 * application-flagged user change leads to a direct redraw, and otherwise a server reload runs if
 * the last load is ten or more minutes old. After that it rebuilds the function grid and the
 * more-item list. refresh and load re-check the user id after the async reload, so an account
 * switched on the server ends in a forced logout. onActivityResult feeds rename, description and
 * sign-in results back into the same model and views.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserShareMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.http.SnsAuthHandler;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.UserShareInfo;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreItemMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceMyStorageActivity;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.utils.VerticalScrollViewController;
import com.dormevio.zhiyue.android.view.activity.vip.account.MyWalletActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.badge.BadgeType;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 */
public class VipCenterActivityController extends ActivityController {
    /**
     * Result code this controller sets in finish when the user changed; it is also the code
     * expected back from the description-edit and rename screens.
     */
    public final static int OK_RESULT = 1;
    Activity activity;
    ZhiyueApplication application;
    SlidingMenu menu;
    GridViewForEmbed vipFuncitonsGrid;
    ArrayList<MoreItemMeta> metas;
    VipFunctionsAdapter adapter;
    ZhiyueModel zhiyueModel;
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    /**
     * Default request codes. The embedded constructor offsets login, edit-desc and rename by
     * REQUESTCODE_BASE (base 100 gives 102, 107, 108), while the sign-in code stays 9 in both
     * modes.
     */
    private int REQUEST_CODE_LOGIN = 2;
    private int ACTIVITY_REQUESTCODE_EDIT_DESC = 7;
    private int ACTIVITY_REQUESTCODE_RENAME = 8;
    private int ACTIVITY_REQUEST_CODE_SIGNIN = 9;
    /**
     * Set in onResume after a successful redraw for a changed user; finish reads it to decide
     * whether to report OK_RESULT.
     */
    boolean user_changed = false;
    private ImageView mImageViewUserAvatar;
    private TextView mTextViewTitle, mTextViewScore, mTextViewSign;
    private VerticalScrollView scrollView;
    private VerticalScrollViewController scrollController;
    ScoreGetDialog scoreDialog;
    private TextView tvRename;
    /**
     * True only for the single-argument constructor; it makes the finish button visible and is
     * handed to the scroll controller.
     */
    private boolean fromActivity;
    /**
     * Becomes true only after onCreate gets past the logged-in check, so isCreated stays false
     * when onCreate returned early.
     */
    boolean created = false;

    @Override
    public boolean isCreated() {
        return created;
    }

    /**
     * Reports true exactly when the base class's userAnonymous() is false.
     */
    @Override
    public boolean checkin() {
        return !userAnonymous();
    }

    /**
     * Standalone-activity form: no base view is passed, and the request codes keep their default
     * values.
     */
    public VipCenterActivityController(Activity activity) {
        super(activity, null);
        fromActivity = true;
    }

    /**
     * Embedded form: shifts three request codes by the caller's base so results routed through the
     * host can be told apart from the host's own codes.
     */
    public VipCenterActivityController(Activity activity, View baseView, int REQUESTCODE_BASE) {
        super(activity, baseView);
        fromActivity = false;
        REQUEST_CODE_LOGIN = REQUESTCODE_BASE + REQUEST_CODE_LOGIN;
        ACTIVITY_REQUESTCODE_EDIT_DESC = REQUESTCODE_BASE + ACTIVITY_REQUESTCODE_EDIT_DESC;
        ACTIVITY_REQUESTCODE_RENAME = REQUESTCODE_BASE + ACTIVITY_REQUESTCODE_RENAME;
    }

    /**
     * Order matters here: the model and image fetcher are set first, initView caches the views
     * that loadUserInfo writes to, and the header listeners are attached only when a real user is
     * present.
     */
    @Override
    public boolean onCreate(Bundle savedInstanceState, Object obj) {
        super.onCreate(savedInstanceState, obj);

        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();
        if (isNeedSlideMenu()) {
            MenuSetter menuSetter = new MenuSetter(getActivity());
            menu = menuSetter.initSlidingMenu();
        }
        zhiyueScopedImageFetcher = application.createScopedImageFetcher();
        initView();
        // loadUserInfo returns false for a null or anonymous user; the early return then skips the
        // share and settings listeners and leaves created false.
        boolean info = loadUserInfo();
        if (!info) {
            // 未登录情况
            return false;
        }
        // Sharing acts only for a logged-in user who has share metadata; the avatar becomes a
        // single-entry image list, and the first entry's URL is resolved through the article
        // content transform.
        findViewById(R.id.header_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                User user = zhiyueModel.getUser();
                // An anonymous or missing user falls into this empty branch, so the click does
                // nothing.
                if (user == null || user.isAnonymous()) {
                } else {
                    if (user.getShareUser() != null) {
                        UserShareMeta shareMeta = user.getShareUser();
                        String title = shareMeta.getTitle();
                        String content = shareMeta.getText();
                        String url = shareMeta.getUrl();
                        List<ImageInfo> lii = ShareInfo.buildSingleImageList(user.getAvatar());
                        ShareInfo shareInfo = new UserShareInfo(title, user.getId(), content, 0, url, lii, application.getBaseAppParams()
                                .appChName());
                        // The image URL is set on shareInfo only when the built list has at least
                        // one entry.
                        if (lii != null && !lii.isEmpty()) {
                            ImageInfo info = lii.get(0);
                            shareInfo.setImageUrl(application.getArticleContentTransform().getImageUrl(info.getImageId(), info));
                        }
                        List<ShareButton> lb = new ShareTargetList(getActivity()).getArticleSahreList();
                        CuttDialog.createShareToSNSDialog(application, getActivity(), getActivity().getLayoutInflater(), "", 204, 20,
                                26, 20, 26, 0, lb, 5, 0, 0, 45, 3, 20, 3, shareInfo, 4, null, null, 1, false, "", "");
                    } else {
                        notice("未获取到分享信息");
                    }
                }
            }
        });
        findViewById(R.id.header_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                // 动画替换
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);
            }
        });
        // In DISTRICT fixed-navigation mode the settings button is hidden while app clips are
        // still null; in every other mode it is forced visible.
        if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
            ClipMetaList clipMetaList = zhiyueModel.getAppClips();
            if (clipMetaList == null) {
                findViewById(R.id.header_setting).setVisibility(View.INVISIBLE);
            }
        } else {
            findViewById(R.id.header_setting).setVisibility(View.VISIBLE);
        }
        created = true;

        // The header background must be a ColorDrawable, or the cast below throws; its color is
        // reapplied with setBackgroundColor before the scroll controller takes over the header.
        ViewGroup header = (ViewGroup) findViewById(R.id.header_vip);
        scrollView = (VerticalScrollView) findViewById(R.id.vsv_personal);
        ColorDrawable drawable = (ColorDrawable) header.getBackground();
        header.setBackgroundColor(drawable.getColor());
        if (fromActivity) {
            findViewById(R.id.header_finish).setVisibility(View.VISIBLE);
        }
        // The controller receives the header, the standalone flag and the scroll view together, so
        // all three must be resolved before this line.
        scrollController = new VerticalScrollViewController(header, fromActivity, scrollView);
        return true;
    }

    /**
     * Runs on every resume and creates a new adapter each time, which also resets the adapter's
     * once-only badge counters.
     */
    private void setVipFunctions() {
        List<ClipMeta> clipMetas = initFunctionData();
        vipFuncitonsGrid = (GridViewForEmbed) findViewById(R.id.vip_me_grid);
        adapter = new VipFunctionsAdapter(clipMetas);
        vipFuncitonsGrid.setAdapter(adapter);
        findViewById(R.id.bg_line).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the user's own function list object when it has entries; otherwise it returns a
     * fresh empty list, including for null or anonymous users.
     */
    private List<ClipMeta> initFunctionData() {
        User user = zhiyueModel.getUser();
        List<ClipMeta> functions = new ArrayList<ClipMeta>();
        if (user != null && !user.isAnonymous()) {
            if (null != user.getFunctions() && user.getFunctions().size() > 0) {
                functions = user.getFunctions();
            }
        }

        return functions;
    }

    /**
     * Caches the four views that loadUserInfo, onResume and the sign-in callbacks update; it must
     * run before any of them.
     */
    private void initView() {
        mTextViewSign = (TextView) findViewById(R.id.tv_vip_sign);
        mTextViewTitle = (TextView) findViewById(R.id.header_title);
        mImageViewUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mTextViewScore = (TextView) findViewById(R.id.btn_user_score);
    }

    /**
     * Nick status 1 opens the rename screen at once in mode 1 and hides the tip. Status 2 shows a
     * tip that opens it in mode 2 on click. Any other status hides the tip. Because onResume calls
     * this every time, status 1 reopens the screen until onActivityResult resets it to 0 after an
     * OK rename.
     */
    private void sugestRename(final User user) {
        tvRename = (TextView) findViewById(R.id.tv_vpc_illegal_nickname_tip);
        final String name = user.getName();
        if (user.getNickStatus() == 1) {
            VipInfoRenameActivity.start(getActivity(), name, 1, ACTIVITY_REQUESTCODE_RENAME);
        }
        if (user.getNickStatus() == 2) {
            tvRename.setVisibility(View.VISIBLE);
            tvRename.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VipInfoRenameActivity.start(getActivity(), name, 2, ACTIVITY_REQUESTCODE_RENAME);
                }
            });
        } else {
            tvRename.setVisibility(View.GONE);
        }
    }

    /**
     * Badge text rule: zero or negative hides the button, 1 to 99 shows the number, and 100 or
     * more shows "99+" (for example, 150 becomes "99+").
     */
    public void setCueNumber(Button cue_number, int num) {
        if (num <= 0) {
            cue_number.setVisibility(View.INVISIBLE);
        } else if (num < 100) {
            cue_number.setVisibility(View.VISIBLE);
            cue_number.setText(num + "");

        } else {
            cue_number.setVisibility(View.VISIBLE);
            cue_number.setText("99+");
        }
    }

    private void initShops() {

    }

    /**
     * Captures the user id before the async reload so load can detect an account switch that
     * happened during the request; the callback ignores both the exception and the result and
     * always calls load.
     */
    private void refresh() {
        final String userId = zhiyueModel.getUserId();
        new UserScore(zhiyueModel).loadUser(application.isNav(), application.isFixNav(), new GenericAsyncTask.Callback<User>() {

            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception ex, User object, int totalCount) {
                load(userId);
            }
        });
    }

    /**
     * If the id is unchanged, the views are redrawn and the load time is stamped. If it differs,
     * the user is logged out, an alert is shown, and closing the alert runs logoutSuccessCallback.
     */
    private void load(final String userId) {
        // 同步完成之后应该判断用户是否相同
        if (StringUtils.equals(userId, zhiyueModel.getUserId())) {
            loadUserInfo();
            // Stored per user id; onResume compares it against the current time to throttle
            // refresh.
            application.getUserSettings().setLastVipCenterLoadUserTime(zhiyueModel.getUserId(), System.currentTimeMillis());
        } else {

            // 先登出，再登录
            VipLogout vipLogout = new VipLogout(getActivity());
            // The logout outcome and exception are not inspected; the alert appears whatever the
            // result.
            vipLogout.setCallback(new Login.Callback() {

                @Override
                public void onResult(AppStartup result, Exception ex) {
                    CuttDialog.createAlertDialog(getActivity(), getActivity().getLayoutInflater(),
                            getString(R.string.profile_user_log_out_in_server), "", getString(R.string.btn_close), false, false,
                            new CuttDialog.ConfirmCallback() {

                                @Override
                                public void onClick(View view) {
                                    logoutSuccessCallback.onSuccess();
                                }
                            });
                }
            });
            vipLogout.execute();
        }
    }

    private void gotoMyLike() {
        MyCollectionActivity.start(getActivity());
    }

    /**
     * Default behavior opens the login screen for a result and then finishes the current activity;
     * a host can replace it through the setter.
     */
    LogoutSuccessCallback logoutSuccessCallback = new LogoutSuccessCallback() {

        @Override
        public void onSuccess() {
            VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN);
            getActivity().finish();
        }
    };

    /**
     * Passing null makes onResume skip the logout step on its two anonymous paths.
     */
    public void setLogoutSuccessCallback(LogoutSuccessCallback logoutSuccessCallback) {
        this.logoutSuccessCallback = logoutSuccessCallback;
    }

    /**
     * Each resume handles exactly one of three cases: anonymous user (logout callback),
     * application-flagged user change (synchronous redraw), or the staleness check. The rename
     * check, function grid, more list, score line and notice routing then run for every
     * non-anonymous resume.
     */
    @Override
    public void onResume(Object obj, boolean backwards) {
        if (zhiyueModel.isUserAnonymous()) { // 切换账号，未登录
            if (logoutSuccessCallback != null)
                logoutSuccessCallback.onSuccess();
        } else {
            // A flagged change is redrawn straight from the model without a server reload; the
            // flag is cleared only after a successful redraw.
            if (application.isUserChanged()) {
                if (!loadUserInfo()) {
                    notice("用户为匿名，请重新登录");
                    if (logoutSuccessCallback != null)
                        logoutSuccessCallback.onSuccess();
                    return;
                }
                user_changed = true;
                application.clearUserChanged();
            } else {
                long lastLoadTime = application.getUserSettings().getLastVipCenterLoadUserTime(zhiyueModel.getUserId());
                // 60 * 1000 * 10 is 600000 ms, so a load 9 minutes old is kept and one 10 minutes
                // old triggers refresh. A stored 0 means this user was never loaded and always
                // triggers refresh.
                if (lastLoadTime == 0 || (System.currentTimeMillis() - lastLoadTime) >= (60 * 1000 * 10)) {
                    refresh();
                }
            }
            // Runs against the model's current state; any refresh started above finishes later and
            // redraws through load.
            sugestRename(zhiyueModel.getUser());
            setVipFunctions();
            // Rebuilt on each resume from the app's more-clips, leaving out clips whose type is
            // publish.
            metas = new ArrayList<MoreItemMeta>();
            ClipMetaList clips = zhiyueModel.getAppClips();

            // When app clips are not loaded yet, the more list stays empty.
            ArrayList<ClipMeta> nclips = clips != null ? clips.getMoreClip() : new ArrayList<ClipMeta>();
            for (ClipMeta clip : nclips) {
                MoreItemMeta meta = new MoreItemMeta(clip);
                if (meta.getType() == ClipMeta.ColumnType.publish) {
                    // 发布栏目不放入列表
                } else
                    metas.add(meta);
            }
            // Shows 0 when the user has no score object; the sign-in dialog callback later parses
            // this exact "label: number" format.
            if (zhiyueModel.getUser() != null)
                mTextViewScore.setText(getString(R.string.profile_score) + ": "
                        + (zhiyueModel.getUser().getScore() != null ? zhiyueModel.getUser().getScore().getScore() : 0));
            // Navigation metadata can ask to open a notice target. COUPON opens coupons,
            // SYSTEM_MESSAGE falls through to the same message-center case as comment replies, and
            // an unknown type (null) does nothing.
            if (null != obj && obj instanceof VipCenterActivity.Meta) {
                VipCenterActivity.Meta meta = (VipCenterActivity.Meta) obj;
                if (meta.hasNotice) {
                    NoticeType type = NoticeType.getNoticeType(meta.type);
                    if (type != null) {
                        switch (type) {
                            case COUPON:
                                MyCouponActivity.start(getActivity());
                                break;
                            case SYSTEM_MESSAGE:
                                // 与评论回复一样进入消息中心
                            case SYSTEM_COMMENT_REPLY:
                                VipMessageCenterActivity.start(getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void requestShops() {
    }

    /**
     * Sets a result only after a user change; otherwise the activity's result is left untouched.
     */
    @Override
    public void finish() {
        if (user_changed) {
            Intent result = new Intent();
            getActivity().setResult(OK_RESULT, result);
        }
    }

    @Override
    public void onDestroy() {
        // Recycles images held by image views under the body layout when the screen is destroyed.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.body));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Lighter redraw covering only the address/days line and the avatar; a null or anonymous user
     * leaves the views unchanged.
     */
    public void updateUserInfo() {
        User user = zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            return;
        }
        updateAddressAndTime(user);
        ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(zhiyueModel.getUser().getAvatar(), mImageViewUserAvatar);
    }

    /**
     * Fills every user-derived view and attaches the listeners that depend on the user. It returns
     * false without touching views for a null or anonymous user and true otherwise.
     */
    private boolean loadUserInfo() {
        User user = zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            return false;
        }
        String name = user.getName();
        // 名称超过规定长度，自动截取
        if (StringUtils.isNotBlank(name) && name.length() > 10) {
            name = name.substring(0, 10) + "...";
        }

        mTextViewTitle.setText(name);
        ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(user.getAvatar(), mImageViewUserAvatar);
        mImageViewUserAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VipInfoActivityV2.start(getActivity());
            }
        });
        TextView textViewLV = (TextView) findViewById(R.id.tv_vip_lv_text);
        textViewLV.setText(user.getUserLevelName());
        ImageView imageViewLV = (ImageView) findViewById(R.id.iv_vip_lv);
        if (StringUtils.isNotBlank(user.getUserLevelImage())) {
            ImageLoaderZhiyue.getInstance().displayImagePortrait18to12Dp(user.getUserLevelImage(), imageViewLV);
        }
        // Gender "1" selects the male icon and "2" the female icon; any other value leaves the
        // icon as laid out.
        if (StringUtils.equals(user.getGender(), "1")) {
            ImageView sex = (ImageView) findViewById(R.id.img_vip_me_sex);
            sex.setImageDrawable(getResources().getDrawable(R.drawable.vip_me_sex_man));
        } else if (StringUtils.equals(user.getGender(), "2")) {
            ImageView sex = (ImageView) findViewById(R.id.img_vip_me_sex);
            sex.setImageDrawable(getResources().getDrawable(R.drawable.vip_me_sex_woman));
        }
        updateAddressAndTime(user);
        // 底部的描述文本
        initUserDesc();
        mTextViewScore.setText(getString(R.string.profile_score) + ": " + (user.getScore() != null ? user.getScore().getScore() : 0));
        mTextViewScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VipScoreMallActivity.start(getActivity());
            }
        });

        // Initial sign state: already signed today gives the done style with white text, anything
        // else (including no score object) gives the undone style.
        if (user.getScore() != null && user.getScore().IsSignedToday()) {
            mTextViewSign.setText(getString(R.string.profile_signed));
            mTextViewSign.setBackgroundResource(R.drawable.shape_score_done);
            mTextViewSign.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mTextViewSign.setText(getString(R.string.profile_sign_score));
            mTextViewSign.setBackgroundResource(R.drawable.shape_score_undone);
            mTextViewSign.setTextColor(Color.parseColor("#f26641"));
        }
        // A click opens the sign-in page when already signed; otherwise it calls the sign API and
        // updates the button from the response.
        mTextViewSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the User object captured when loadUserInfo ran, which the success path
                // updates through setUserSign when it is still the model's user.
                if (user.getScore() != null && user.getScore().IsSignedToday()) {
                    VipSignInActivity.start(getActivity(), false, ACTIVITY_REQUEST_CODE_SIGNIN);
                } else {
                    new UserScore(zhiyueModel).userSign(new GenericAsyncTask.Callback<VoUserSign>() {

                        @Override
                        public void onBegin() {
                            mTextViewSign.setText(getString(R.string.profile_signing));
                        }

                        @Override
                        public void handle(Exception e, VoUserSign result, int totalCount) {
                            // A non-null result with a nonzero code shows the server's message; an
                            // exception or null result shows the generic failure text. Either way
                            // the button returns to the undone background with the failure label.
                            if (e != null || result == null || result.getCode() != 0) {
                                if (result != null && result.getCode() != 0) {
                                    Notice.notice(getActivity(), result.getMessage());
                                } else {
                                    Notice.notice(getActivity(), R.string.profile_signe_failed);
                                }
                                mTextViewSign.setBackgroundResource(R.drawable.shape_score_undone);
                                mTextViewSign.setText(getString(R.string.profile_signe_failed));
                                return;
                            }
                            mTextViewSign.setBackgroundResource(R.drawable.shape_score_done);
                            mTextViewSign.setTextColor(Color.parseColor("#ffffff"));
                            mTextViewSign.setText(R.string.profile_signed);
                            // Stores the new score and sign record in the model so the next redraw
                            // and the already-signed check see today's sign-in.
                            User user = application.getZhiyueModel().getUser();
                            if (user != null) {
                                application.getZhiyueModel().getUserManager().updateUserScore(result.getUserScore());
                                user.setUserSign(result);
                            }
                            // The dialog callback strips the "label: " prefix from the score text
                            // and adds the sign score, so "Score: 120" with 5 earned becomes
                            // "Score: 125", then opens the sign-in page in mode true.
                            scoreDialog = new ScoreGetDialog(getActivity(), new ScoreGetDialog.Callback() {
                                @Override
                                public void handle() {
                                    String scoreStr = mTextViewScore.getText().toString().replace(getString(R.string.profile_score) + ": ", "");
                                    int scoreInt = Integer.valueOf(scoreStr).intValue();
                                    scoreInt = scoreInt + result.getSignScore();
                                    mTextViewScore.setText(getString(R.string.profile_score) + ": " + scoreInt);
                                    // 跳转到签到页面
                                    VipSignInActivity.start(getActivity(), true, ACTIVITY_REQUEST_CODE_SIGNIN);
                                }
                            });
                            // The dialog, and therefore the score bump and navigation, happens
                            // only when the sign earned more than 0 points.
                            if (result.getSignScore() > 0) {
                                scoreDialog.show(Integer.toString(result.getSignScore()));
                            }
                        }
                    });
                }
            }
        });

        // Shortcut rows for my comments, my posts and my collection; the comments list is keyed by
        // the current user id at click time.
        findViewById(R.id.tv_vip_mycomments).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                VipMessageActivity.start(getActivity(), PersonalAdapter.Type.my_comment, getResources().getString(R.string.vip_message_mycomments),
                        zhiyueModel.getUserId());
            }
        });
        findViewById(R.id.tv_vip_myPosts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DynamicActivity.start(getActivity());
            }
        });
        findViewById(R.id.tv_vip_mycollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMyLike();
            }
        });

        return true;
    }

    /**
     * On any exception while formatting days since creation, a notice is shown and days stays "",
     * so the line ends right after the label. A non-blank region is placed in front, separated by
     * "/".
     */
    private void updateAddressAndTime(User user) {
        TextView addressAndTime = (TextView) findViewById(R.id.vip_me_addr_and_days);
        String days = "";
        try {
            days = DateUtils.formatBetweenDays(user.getCreateTime());
        } catch (Exception e) {
            notice("常驻此地天数获取失败");
        }
        if (StringUtils.isNotBlank(user.getRegionName())) {
            addressAndTime.setText(user.getRegionName() + "/常驻此地:" + days);
        } else {
            addressAndTime.setText("常驻此地:" + days);
        }
    }

    /**
     * The caller must ensure a non-null user. A blank description or the placeholder "暂无简介" hides
     * the view; any other text is shown and opens the profile screen on click.
     */
    private void initUserDesc() {
        User user = zhiyueModel.getUser();
        TextView desc = (TextView) findViewById(R.id.user_desc);
        final String text = user.getDesc();
        if (StringUtils.isNotBlank(text)) {
            if (StringUtils.equals("暂无简介", text)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(text);
                desc.setVisibility(View.VISIBLE);
                desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VipInfoActivityV2.start(getActivity());
                    }
                });
            }
        } else {
            desc.setVisibility(View.GONE);
        }
    }

    /**
     * For the two share request codes, resultCode 0 shows the share-interrupted notice, and any
     * other code is forwarded to the Tencent SDK with no listener. The checks after that are
     * independent of this block.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 分享的回调
        if (requestCode == 10103 || requestCode == 10104) {
            if (resultCode == 0)
                notice(getString(R.string.text_share_break_off));
            else
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }

        // An OK description edit redraws the description, and an OK rename sets nick status 0 so
        // sugestRename stops opening the rename screen. A sign-in result with any code triggers a
        // server refresh.
        if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC && resultCode == OK_RESULT) {
            initUserDesc();
        } else if (requestCode == ACTIVITY_REQUESTCODE_RENAME && resultCode == OK_RESULT) {
            zhiyueModel.getUser().setNickStatus(0);
        } else if (requestCode == ACTIVITY_REQUEST_CODE_SIGNIN) {
            refresh();
        }
    }

    /**
     * Scrolls back to the top when the screen is entered again; the null check covers an onCreate
     * that returned before scrollView was set.
     */
    @Override
    public void onReEntry() {
        super.onReEntry();
        if (scrollView != null)
            scrollView.scrollTo(0, 0);
    }

    /**
     * Hook run when the screen must fall back to the login flow: anonymous resume, failed redraw
     * after a change, or a user mismatch after reload.
     */
    public interface LogoutSuccessCallback {
        public void onSuccess();
    }

    /**
     * Grid adapter for the user's function entries. Each cell is as tall as a quarter of the
     * screen width, and the counters i and y make the order and service badge registrations happen
     * at most once per adapter instance.
     */
    class VipFunctionsAdapter extends BaseAdapter {
        List<ClipMeta> list;
        AbsListView.LayoutParams layoutParams;
        int i = 0;
        int y = 0;
        boolean cast = false;

        public VipFunctionsAdapter(List<ClipMeta> list) {
            super();
            this.list = list;
            this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            int screenDpi = application.getSystemManager().getDisplayMetrics().widthPixels;
            // Integer division happens before the widening to double, so a 1079-pixel width gives
            // 269 and 1080 gives 270.
            double uniW = screenDpi / 4;
            layoutParams.height = (int) uniW;
        }

        public void setList(List<ClipMeta> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, so getView is not asked for items.
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused cells keep their inflated layout, and the same shared layoutParams instance
            // is applied to every cell.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.vip_center_function_item, null);
            }
            convertView.setLayoutParams(layoutParams);
            TextView functionName = (TextView) convertView.findViewById(R.id.tv_vip_function);
            ImageView functionIcon = (ImageView) convertView.findViewById(R.id.ico_vip_function);
            ImageView tag = (ImageView) convertView.findViewById(R.id.tag_img);// 邀请
            Button cueNumber = (Button) convertView.findViewById(R.id.cue_number);
            ImageView functionCircle = (ImageView) convertView.findViewById(R.id.cue_round);
            if (list != null && list.size() > 0) {
                final ClipMeta clipMeta = list.get(position);
                final ClipMeta.ColumnType type = clipMeta.getColumnType();
                functionName.setText(clipMeta.getName());
                // The invite tag is reset on every bind so a recycled cell does not keep it; only
                // the invite type turns it back on.
                tag.setVisibility(View.GONE);
                ImageLoaderZhiyue.getInstance().displayImagePortrait25to25Dp(clipMeta.getIcon(), functionIcon);
                if (type != null) {
                    switch (type) {
                        case vip_center_order:// 我的订单
                            // Registers the order badge only when the order entry sits at position
                            // 0, and only on the first bind of this adapter.
                            if (position == 0 && i == 0) {
                                i++;
                                BadgeRegister.resisterUserCenterOrders(getActivity(), cueNumber);
                            }
                            break;
                        case vip_center_more:// 更多
                            BadgeRegister.resisterUserCenterMore(getActivity(), functionCircle);
                            break;
                        case vip_center_grab:// 抢红包
                            BadgeRegister.registerVipCenterGrab(getActivity(), functionCircle);
                            break;
                        case vip_center_invite:// 邀请
                            tag.setVisibility(View.VISIBLE);
                            break;
                        case vip_center_service:// 我的服务
                            // Same once-only rule as orders, but for the service entry at position
                            // 2.
                            if (position == 2 && y == 0) {
                                y++;
                                BadgeRegister.registerVipCenterService(getActivity(), cueNumber, BadgeType.vip_center_services);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The view-clip statistic is committed on every click, including for entries whose
                // type is null, before the type decides where to go.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewClipCommiter.ViewClipStamp stamp = new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.VIP_CENTER, clipMeta);
                        StatisticalUtil.clipViewCommit(stamp);
                        if (type == null) {
                            return;
                        }
                        switch (type) {
                            case vip_center_grab:// 抢红包
                                MyGrabActivity.start(getActivity());
                                break;
                            case vip_center_invite:// 邀请
                                String title = getActivity().getString(R.string.invite_title);
                                // Reads the invite link from the user's admin URLs at click time.
                                InternalBrowserFactory.start(getActivity(), zhiyueModel.getUser().getAdminUrls().getInvateUrl(), title);
                                break;
                            case vip_center_more:// 更多
                                MoreActivity.start(getActivity());
                                break;
                            case plugin:// 插件
                                if (StringUtils.isNotBlank(clipMeta.getUrl())) {
                                    InternalBrowserFactory.start(getActivity(), clipMeta.getUrl(), clipMeta.getName());
                                }
                                break;
                            case qr:// 二维码
                                QrScanActivityFactory.start(getActivity(), "", "");
                                break;
                            case shareApp:// 分享应用
                                ShareAppController shareAppController = new ShareAppController(getActivity(), 11, 12, 13);
                                shareAppController.shareAppInfo();
                                break;
                            case vip_center_wallet:// 钱包
                                MyWalletActivity.start(getActivity());
                                break;
                            case vip_center_secondHand:// 二手
                                MySecondHandActivity.start(getActivity());
                                break;
                            case vip_center_order:// 我的订单
                                OrderPlacedListActivity.start(getActivity(), "1", 0);
                                break;
                            case vip_center_service:// 我的服务 上传点击信息
                                // Opens storage only when the auth handler is an SnsAuthHandler
                                // with a non-blank app key and salt; a blank key or salt shows the
                                // expiry notice. The click commit on the next line is sent for
                                // this type in every case.
                                if (zhiyueModel != null) {
                                    if (zhiyueModel.getUser() != null) {
                                        if (zhiyueModel.getAuthHandler() != null) {
                                            if (zhiyueModel.getAuthHandler() instanceof SnsAuthHandler) {
                                                SnsAuthHandler sns = (SnsAuthHandler) zhiyueModel.getAuthHandler();
                                                if (StringUtils.isBlank(sns.getApp_key()) || StringUtils.isBlank(sns.getSalt())) {// 过期
                                                    Notice.notice(getActivity(), "身份过期，请重新登录");
                                                } else {
                                                    ServiceMyStorageActivity.start(getActivity());
                                                }
                                            }
                                        }
                                    }
                                }
                                new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall("", 0 + "");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
