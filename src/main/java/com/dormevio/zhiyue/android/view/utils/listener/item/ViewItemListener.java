/*
 * Handles a tap on one menu item: looks up the item's ClipMeta by the position fixed at
 * construction, records the current statistics slot, and routes to an IMenuAction screen chosen by
 * the item's column type. Items with no column type stop after the statistics update. Types
 * without a dedicated case fall through to gotoClip, after the slot is re-recorded for product or
 * group sub types, and every routed click ends with a view commit tagged DISTRICT_MENU. Whether
 * the contribution list loads remotely depends on the signed-in user's unread contribution count
 * from AppCountsManager.
 */
package com.dormevio.zhiyue.android.view.utils.listener.item;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ViewItemListener  implements View.OnClickListener {
    private final IMenuAction menuAction;
    private final AbstractMenuAdapter abstractMenuAdapter;
    private final int position;
    private final Context context;
    private final AppCountsManager appCountsManager;
    private final ZhiyueModel zhiyueModel;
    public ViewItemListener(IMenuAction menuAction, AbstractMenuAdapter abstractMenuAdapter, int position, Context context, AppCountsManager appCountsManager, ZhiyueModel zhiyueModel) {
        this.menuAction=menuAction;
        this.abstractMenuAdapter=abstractMenuAdapter;
        this.position=position;
        this.context=context;
        this.appCountsManager=appCountsManager;
        this.zhiyueModel=zhiyueModel;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        final ClipMeta clipMeta = abstractMenuAdapter.getClipMeta(position);
        DataStatistic dataStatistic = ZhiyueApplication.instance.getDataStatistic();
        ZhiyueApplication.instance.getDataStatistic().getClass();
        // The slot is set to sq_article before the type is checked, so even items with a null
        // column type update it; the default branch may overwrite it.
        dataStatistic.setCurrentSq("sq_article",clipMeta.getItemId());
        // A null column type returns early, skipping both navigation and the view commit, but the
        // trace hook is still closed.
        if (clipMeta.getColumnType() == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;

        } else {
        	// isRemote is never changed, so feed, user and clip navigation always ask for remote
        	// data.
        	boolean isRemote = true;
            switch (clipMeta.getColumnType()) {
                case contrib:
                    menuAction.gotoContriblist(clipMeta,isRemoteContriblist());
                    break;
                case order:
                    menuAction.gotoPublishOrder();
                    break;
                case chatting:
                    menuAction.gotoChatting(null);
                    break;
                case post:
                    menuAction.gotoTougao();
                    break;
                case feed:
                    menuAction.gotoUserFeed(clipMeta, isRemote);
                    break;
                case user:
                    menuAction.gotoMyLike(clipMeta, isRemote);
                    break;
                case sp:
                    menuAction.gotoSp(clipMeta.getItemId(), clipMeta.getName());
                    break;
                case points:
                    menuAction.gotoPointsShop(clipMeta.getUrl(), 201, 200);
                    break;
                case shareApp:
                    menuAction.gotoShareApp(null);
                    break;
                case group:
                    menuAction.gotoGroup(clipMeta);
                    break;
                default:
                    // 上报当前Sq
                    switch (ClipMeta.toSubType(clipMeta.getSub())) {
                        case PRODUCT:
                        case NEW_PRODUCT:
                            DataStatistic dataStatistic1 = ZhiyueApplication.instance.getDataStatistic();
                            ZhiyueApplication.instance.getDataStatistic().getClass();
                            dataStatistic1.setCurrentSq("sq_street",clipMeta.getItemId());
                            break;
                        case GROUP:
                            DataStatistic dataStatistic2 = ZhiyueApplication.instance.getDataStatistic();
                            ZhiyueApplication.instance.getDataStatistic().getClass();
                            dataStatistic2.setCurrentSq("sq_group",clipMeta.getItemId());
                            break;
                        default:
                            break;
                    }
                        menuAction.gotoClip(clipMeta, isRemote);
                        break;
            }
            // sentcommit
            StatisticalUtil.clipViewCommit(new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.DISTRICT_MENU, clipMeta));
            NBSEventTraceEngine.onClickEventExit();
        }
    }
    /**
     * Returns true, meaning load remotely, for anonymous users and when no counts are cached; it
     * returns false only when a signed-in user's AppCounts exist with contribNewCount zero or
     * less, so a count of 0 gives false and a count of 3 gives true.
     */
    private boolean isRemoteContriblist() {
        boolean bool = true;
        if (!isUserAnonymous()) {
            AppCounts appCounts = appCountsManager.getAppCounts(zhiyueModel.getUserId());
            if (null != appCounts && appCounts.getContribNewCount() <= 0) {
                bool = false;
            }
        }
        return bool;
    }
    private boolean isUserAnonymous() {
        return this.zhiyueModel.isUserAnonymous();
    }
}
