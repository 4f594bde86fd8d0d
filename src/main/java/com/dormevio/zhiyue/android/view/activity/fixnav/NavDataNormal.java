/*
 * Supplies the fixed navigation bar's display data: for each clip column type it gives a title
 * string, a pair of selected and unselected icons, and the navigation type the item opens. The
 * table is built once in a static block and shared by every instance, so all controllers return
 * the very same NavData objects. Callers look entries up through getNavData, take the separate
 * "more" entry from getMoreNavData, and call init on each item view, which hides its divider line.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavData;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavDataController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavItemView;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.SelectableRes;

import java.util.HashMap;

public class NavDataNormal implements NavDataController {
    /**
     * Keyed by column type and filled once when the class loads; any instance's getter hands out
     * this one shared map.
     */
    static HashMap<ClipMeta.ColumnType, NavData> navDatas = new HashMap<ClipMeta.ColumnType, NavData>();
    static NavData moreNavData;

    /**
     * Returns the static map itself, not a copy, so a caller that puts or removes entries changes
     * the lookups of every NavDataNormal.
     */
    public HashMap<ClipMeta.ColumnType, NavData> getNavDatas() {
        return navDatas;
    }

    @Override
    public NavData getMoreNavData() {
        return moreNavData;
    }

    static {
        // Each entry pairs a title resource with a SelectableRes built from the selected icon and
        // then the unselected icon, plus the NavType used to pick the page.
        navDatas.put(ClipMeta.ColumnType.article, new NavData(R.string.nav_fix_article, new SelectableRes(R.drawable.nav_fix_article_select, R.drawable.nav_fix_article_cancel), NavType.ARTICLE));
        navDatas.put(ClipMeta.ColumnType.contrib, new NavData(R.string.nav_fix_community, new SelectableRes(R.drawable.nav_fix_community_select, R.drawable.nav_fix_community_cancel), NavType.COMMUNITY));
        navDatas.put(ClipMeta.ColumnType.usercenter, new NavData(R.string.nav_fix_vip_profile, new SelectableRes(R.drawable.nav_fix_vip_select, R.drawable.nav_fix_vip_cancel), NavType.VIPCENTER));
        navDatas.put(ClipMeta.ColumnType.chatting, new NavData(R.string.nav_fix_chatting, new SelectableRes(R.drawable.nav_fix_chatting_select, R.drawable.nav_fix_chatting_cancel), NavType.CHATTING));
        navDatas.put(ClipMeta.ColumnType.user, new NavData(R.string.nav_fix_mylike, new SelectableRes(R.drawable.nav_fix_like_select, R.drawable.nav_fix_like_cancel), NavType.MYLIKE));
        navDatas.put(ClipMeta.ColumnType.privated, new NavData(R.string.nav_fix_privated, new SelectableRes(R.drawable.nav_fix_privated_select, R.drawable.nav_fix_privated_cancel), NavType.PRIVATED));
        navDatas.put(ClipMeta.ColumnType.plugin, new NavData(R.string.nav_fix_plugin, new SelectableRes(R.drawable.nav_fix_plugin_select, R.drawable.nav_fix_plugin_cancel), NavType.PLUGIN));
        navDatas.put(ClipMeta.ColumnType.search, new NavData(R.string.nav_fix_search, new SelectableRes(R.drawable.nav_fix_search_select, R.drawable.nav_fix_search_cancel), NavType.SEACH));
        navDatas.put(ClipMeta.ColumnType.post, new NavData(R.string.nav_fix_post, new SelectableRes(R.drawable.nav_fix_tougao_select, R.drawable.nav_fix_tougao_cancel), NavType.POST));
        navDatas.put(ClipMeta.ColumnType.qr, new NavData(R.string.nav_fix_qrscan, new SelectableRes(R.drawable.nav_fix_qrappscan_select, R.drawable.nav_fix_qrappscan_cancel), NavType.QRSCAN));
        navDatas.put(ClipMeta.ColumnType.order, new NavData(R.string.nav_fix_new_shop, new SelectableRes(R.drawable.nav_fix_order_select, R.drawable.nav_fix_order_cancel), NavType.ORDER));
        navDatas.put(ClipMeta.ColumnType.square, new NavData(R.string.title_square, new SelectableRes(R.drawable.nav_fix_district_square_select, R.drawable.nav_fix_district_square_cancel), NavType.SQUARE));
        navDatas.put(ClipMeta.ColumnType.sp, new NavData(R.string.spcat_title, new SelectableRes(R.drawable.nav_fix_sp_select, R.drawable.nav_fix_sp_cancel), NavType.SP));
        // servicearound reuses the sp title and icons, so the two items look the same and differ
        // only by NavType.
        navDatas.put(ClipMeta.ColumnType.servicearound, new NavData(R.string.spcat_title, new SelectableRes(R.drawable.nav_fix_sp_select, R.drawable.nav_fix_sp_cancel), NavType.SERVICEAROUND));
        navDatas.put(ClipMeta.ColumnType.shareApp, new NavData(R.string.nav_fix_share_app, new SelectableRes(R.drawable.nav_fix_shareapp_select, R.drawable.nav_fix_shareapp_cancel), NavType.SHAREAPP));
        // The "more" item is kept outside the map, so it never turns up in a column-type lookup.
        moreNavData = new NavData(R.string.nav_fix_more, new SelectableRes(R.drawable.nav_fix_more_select, R.drawable.nav_fix_more_cancel), NavType.MORE);
    }

    @Override
    public NavData getNavData(ClipMeta.ColumnType type) {
        // A null type falls back to article; a type with no entry, such as street or group, yields
        // null from HashMap.get, so callers must handle a null result.
        ClipMeta.ColumnType t = type == null ? ClipMeta.ColumnType.article : type;
        return navDatas.get(t);
    }

    @Override
    public void init(NavItemView itemView) {
        // Every item view that this controller sets up has its divider line set to GONE.
        itemView.showLine(View.GONE);
    }

    @Override
    public void swithTo(NavItemView itemView) {

    }

    @Override
    public void swithFrom(NavItemView itemView) {

    }
}
