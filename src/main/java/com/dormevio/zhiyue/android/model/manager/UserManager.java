/*
 * Keeps the current User and mediates account operations against ZhiyueApi. queryUser fetches the
 * signed-in user's record, stores it, saves its id in UserSettings, hands any navigation data to
 * AppClipManager, and opens the IM connection for a non-anonymous user with an IM token. The two
 * bind methods do similar work from a bind response; when it carries a token they install it on
 * the api and call handleTokenChanged, which refreshes the app key and salt and then registers the
 * push client id. Contact is cached once contactUpdate runs, and most other methods forward
 * directly to the api.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserManager {

    /**
     * Written by queryUser under userLocker and by setUser under vendorLocker; read by getUser
     * under userLocker.
     */
    User user;
    /**
     * 读写锁
     */
    ReentrantReadWriteLock userLocker = new ReentrantReadWriteLock();
    ReentrantReadWriteLock vendorLocker = new ReentrantReadWriteLock();

    final ZhiyueApi api;

    UserSettings userSettings;
    AppClipManager appClipManager;

    /**
     * Null until contactUpdate stores a reply; once set, contactGet returns it without a request.
     */
    Contact contact;

    /**
     * Only stored and returned; no lock is taken.
     */
    String weiXinToken;

    public UserManager(ZhiyueApi api, UserSettings userSettings, AppClipManager appClipManager) {
        this.api = api;
        this.userSettings = userSettings;
        this.appClipManager = appClipManager;
        this.contact = null;
    }

    /**
     * Wraps the fetched record in a new User without storing it, so the current user is left as it
     * is.
     */
    public User getUser(String userId, ContentProviderTemplateMethod.ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        VoUserMe voUserMe = api.getUser(userId, type);
        return voUserMe != null ? new User(voUserMe) : null;
    }

    /**
     * Holds the write lock across the network call, so getUser readers wait until the new user is
     * stored. If the api returns null, the previously stored user, possibly null, is returned.
     * navi and fixNav pass straight into ClipMetaList.
     */
    public User queryUser(ContentProviderTemplateMethod.ExcuteType type, boolean navi, boolean fixNav) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        try {
            userLocker.writeLock().lock();

            VoUserMe voUserMe = api.userMe(type);
            if (voUserMe != null) {
                this.user = new User(voUserMe);
                userSettings.setUserId(user.getId());
                // 初始化获取 客户端配置管理对象
                if (voUserMe.getNavi() != null) {
                    appClipManager.setAppClips(new ClipMetaList(voUserMe.getNavi(), navi, fixNav));
                }
                // The connect callbacks do nothing, so the outcome of the IM connection does not
                // affect the returned user.
                if (!user.isAnonymous()) {
                    if (StringUtils.isNotBlank(user.getImToken())) {
                        RongCloudWrapper.connect(user.getImToken(), user, new RongCloudWrapper.ConnectCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }
            }
            return user;
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    /**
     * A null argument is ignored; otherwise the user id is also written to UserSettings.
     */
    public void setUser(User user) {
        try {
            vendorLocker.writeLock().lock();

            if (user != null) {
                this.user = user;
                userSettings.setUserId(user.getId());
            }
        } finally {
            vendorLocker.writeLock().unlock();
        }
    }

    public User getUser() {
        try {
            userLocker.readLock().lock();
            return user;
        } finally {
            userLocker.readLock().unlock();
        }
    }

    public String getUserId() {
        User user = getUser();
        return user != null ? user.getId() : null;
    }

    /**
     * Returns null when no user is stored.
     */
    public Vendors getVendors() {
        try {
            vendorLocker.readLock().lock();
            return user != null ? user.getVendors() : null;
        } finally {
            vendorLocker.readLock().unlock();
        }
    }

    /**
     * token is passed to the api as both the fourth and the sixth argument. All local updates run
     * only when the reply does not ask for phone binding. The token step runs even when the reply
     * has no user record, and the IM connection then uses whichever user was already stored.
     */
    public BindUser userBind(String provider, String user, String openId, String token, String expireTime) throws HttpException, DataParserException {
        BindUser bindUser = api.userBind(provider, user, openId, token, expireTime, token);

        if (bindUser != null && !bindUser.isNeedBindPhone()) {
            VoUserMe voUserMe = bindUser.getMe();
            if (voUserMe != null) {
                User newUser = new User(voUserMe);
                setUser(newUser);
            }

            if (StringUtils.isNotBlank(bindUser.getToken())) {
                api.setNewToken(bindUser.getToken());
                handleTokenChanged();
            }

            if (this.user != null && !this.user.isAnonymous()) {
                if (StringUtils.isNotBlank(this.user.getImToken())) {
                    RongCloudWrapper.connect(this.user.getImToken(), this.user, new RongCloudWrapper.ConnectCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }
        return bindUser;
    }

    /**
     * Unlike userBind, the token and IM steps sit inside the check for a user record, so a reply
     * without one changes nothing locally.
     */
    public BindUser wxuserBind(String provider, String openId, String name, String avatar, String unionid) throws HttpException, DataParserException {
        BindUser bindUser = api.userBind(provider, openId, name, avatar, unionid);

        if (bindUser != null && !bindUser.isNeedBindPhone()) {
            VoUserMe voUserMe = bindUser.getMe();
            if (voUserMe != null) {
                User user = new User(voUserMe);
                setUser(user);

                if (StringUtils.isNotBlank(bindUser.getToken())) {
                    api.setNewToken(bindUser.getToken());
                    handleTokenChanged();
                }

                if (!user.isAnonymous()) {
                    if (StringUtils.isNotBlank(user.getImToken())) {
                        RongCloudWrapper.connect(user.getImToken(), user, new RongCloudWrapper.ConnectCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }
            }
        }
        return bindUser;
    }

    public WxAccessToken getWxAccessToken(String appId, String secret, String code,
                                          String grant_type) throws HttpException, DataParserException {
        return api.getWxAccessToken(appId, secret, code, grant_type);
    }

    public WxUserInfo getWxUserInfo(String access_token, String openid)
            throws HttpException, DataParserException {
        return api.getWxUserInfo(access_token, openid);
    }

    /**
     * Checks in order: the cached contact, then the anonymous lookup when no user is stored, then
     * the per-user LOCAL_FIRST lookup. Results of the lookups are not cached here.
     */
    public Contact contactGet() throws HttpException, DataParserException, IOException, NetworkUnusableException {
        return contact != null ? contact
                : user == null ? api.contactGet() : api.contactGet(user.getId(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
    }

    public Contact contactUpdate(String name, String address, String phone)
            throws HttpException, DataParserException, IOException, NetworkUnusableException, JsonFormaterException {
        // Stores the reply even when it is null, which sends the next contactGet back to the api.
        contact = api.contactUpdate(name, address, phone);
        return contact;
    }

    /**
     * Any exception is caught. If the api call throws, setShop is skipped, and an exception when
     * no user is stored is swallowed as well.
     */
    public void updateUserShop(int count) {
        try {
            api.updateUserShop(count);
            getUser().setShop(count);
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as updateUserShop, for the score.
     */
    public void updateUserScore(VoScore score) {
        try {
            api.updateUserScore(score);
            getUser().setScore(score);
        } catch (Exception e) {
        }
    }

    public String getWeiXinToken() {
        return weiXinToken;
    }

    public void setWeiXinToken(String weiXinToken) {
        this.weiXinToken = weiXinToken;
    }

    public VoUserSign userSign() throws DataParserException, HttpException {
        return api.userSign();
    }

    /**
     * 用户签到提醒
     *
     * @param action
     */
    public ActionMessage userSignRemind(String action) throws DataParserException, HttpException {
        return api.userSignRemind(action);
    }

    public List<UserSignLog> getUserSignLogs(String days) throws DataParserException, HttpException {
        return api.getUserSignLogs(days);
    }

    public VoScore getUserSorce() throws DataParserException, HttpException {
        return api.getUserSorce();
    }

    public Map<String, String> getUserSignLog(String month) throws DataParserException, HttpException {
        return api.getUserSignLog(month);
    }

    public VoUserSign userSupplementSign(boolean auto, String days, String day) throws DataParserException, HttpException {
        return api.userSupplementSign(auto, days, day);
    }

    public VoUserSign userSignInfo() throws DataParserException, HttpException {
        return api.userSignInfo();
    }

    /**
     * Calls getTokenInShop before postPushCid, so the key and salt it installs are already set
     * when commitToken runs. Exceptions propagate; otherwise it returns true.
     */
    public boolean handleTokenChanged() throws HttpException, DataParserException {
        this.getTokenInShop();
        this.postPushCid();
        return true;
    }

    /**
     * The api's key and salt change only for code 0 with a non-blank app key and salt; in every
     * case the reply is returned unchanged.
     */
    public TokenMeta getTokenInShop() throws HttpException, DataParserException {
        TokenMeta meta = api.getTokenInShop();
        if (meta != null && meta.getCode() == 0) {
            if (meta.getData() != null && StringUtils.isNotBlank(meta.getData().getApp_key()) && StringUtils.isNotBlank(meta.getData().getSalt())) {
                api.setNewAppKey(meta.getData().getApp_key());
                api.setNewSalt(meta.getData().getSalt());
            }
        }
        return meta;
    }

    public void postPushCid() throws HttpException, DataParserException {
        ZhiyueApplication application = ZhiyueApplication.getApplication();

        // BAIDU sends the last Baidu cid with btype "1", GETUI sends the last cid with an empty
        // btype, and any other type leaves cid blank, so nothing is committed.
        AppParams.PushType type = application.getBaseAppParams().getPushType();
        String cid = "";
        String btype = "";
        switch (type) {
            case BAIDU:
                cid = application.getBaseUserSettings().getLastBaiduCid();
                btype = "1";
                break;
            case GETUI:
                cid = application.getBaseUserSettings().getLastCid();
                break;
        }
        // A blank cid, for example before any push id has been recorded, skips the commit.
        if (StringUtils.isNotBlank(cid)) {
            api.commitToken(cid, btype);
        }
    }

    //*****************************************与我的钱包相关的Api*****************************************//
    public WalletMeta myWallet() throws HttpException, DataParserException {
        return api.myWallet();
    }
}
