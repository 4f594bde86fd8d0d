/*
 * Declares the navigation callbacks that menu items can trigger, including opening clips, groups
 * and feeds, publishing, search, settings, login, chat, the points shop, sharing, plugins and VIP
 * pages.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;

/**
 * The controller passes its implementation into MenuAdapterContext, which the grid adapter on
 * every page receives.
 */
public interface IMenuAction {
    void gotoBindVip();

    void gotoGroup(ClipMeta appClip);

    void gotoTougao();

    void gotoPublishOrder();

    void gotoPublish();

    void gotoSearch();

    void gotoDraft();

    void gotoUserFeed(ClipMeta appClip, boolean retToRoot);

    void gotoSetting();

    void gotoLogin();

    void gotoSp(String code, String clientId);

    void gotoChatting(String origin);

    void gotoMyLike(ClipMeta appClip, boolean showName);

    void gotoContriblist(ClipMeta appClip, boolean retToRoot);

    void gotoPointsShop(String url, int status, int mPoints);

    void gotoShareApp(ShareAppController shareAppController);

    void gotoClip(ClipMeta clip, boolean showNav);

    void gotoPlugin(String id, String categoryName, String plugin_url, int catType);

    void gotoShowVipInfo(VipCenterActivity.Meta meta);
}
