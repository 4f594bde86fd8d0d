/*
 * Maps column types to the display data of the navigation items, each entry holding a label
 * string, a selected/unselected drawable pair and a NavType. The map is filled once in a static
 * block and shared by every instance. supportedType is a separate list: mapped types such as
 * square, servicearound, shareApp and street are not on it, and listed types such as normal, feed
 * and setting have no entry, so getNavData returns null for them. The controller callbacks only
 * set the visibility of an item's divider line, and hideColumnsNotSupport strips splitter columns
 * from a clip list in place.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavData;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavDataController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavItemView;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.SelectableRes;

import java.util.HashMap;
import java.util.Iterator;

public class NavDataDistrict implements NavDataController {

	/**
	 * Static and returned directly by getNavDatas, so a change made through any instance is seen
	 * by all.
	 */
	static HashMap<ColumnType, NavData> navDatas = new HashMap<ColumnType, NavData>();
	/**
	 * Entry for the More item, kept apart from the per-type map.
	 */
	static NavData moreNavData;

	/**
	 * Returns true for the listed column types and false for null or any other type. The null
	 * check comes first because a switch on a null enum throws NullPointerException.
	 */
	public static boolean supportedType(ColumnType type) {
		if (null == type) {
			return false;
		}
		switch (type) {
		case normal:
		case plugin:
		case feed:
		case user:
		case article: // 全部文章
		case contrib: // 来自用户
		case search: // 搜索
		case usercenter: // 个人中心
        case chatting: // 邻居
		case privated: // 私信
		case post: // 发表
		case qr: // 扫一扫
		case order:
        case sp: // SP 插件
		case setting: // 设置
		case publish: // 发布
		case group:
		case grab: //抢单
			return true;
		}
		return false;
	}

	static {
		navDatas.put(ColumnType.article, new NavData(R.string.nav_fix_article,
				new SelectableRes(R.drawable.nav_fix_article_select,
						R.drawable.nav_fix_article_cancel), NavType.ARTICLE));

		navDatas.put(ColumnType.contrib, new NavData(
				R.string.nav_fix_community_district, new SelectableRes(
						R.drawable.nav_fix_district_community_select,
						R.drawable.nav_fix_district_community_cancel),
				NavType.COMMUNITY));

		navDatas.put(ColumnType.usercenter, new NavData(
				R.string.nav_fix_user_center, new SelectableRes(
						R.drawable.nav_fix_district_vip_select,
						R.drawable.nav_fix_district_vip_cancel),
				NavType.VIPCENTER));

		navDatas.put(ColumnType.chatting, new NavData(R.string.nav_fix_neighbor,
				new SelectableRes(R.drawable.nav_fix_district_chatting_select,
						R.drawable.nav_fix_district_chatting_cancel),
				NavType.CHATTING));

		navDatas.put(ColumnType.user, new NavData(R.string.nav_fix_mylike,
				new SelectableRes(R.drawable.nav_fix_district_like_select,
						R.drawable.nav_fix_district_like_cancel),
				NavType.MYLIKE));

		navDatas.put(ColumnType.privated, new NavData(
				R.string.nav_fix_privated, new SelectableRes(
						R.drawable.nav_fix_district_privated_select,
						R.drawable.nav_fix_district_privated_cancel),
				NavType.PRIVATED));

		navDatas.put(ColumnType.plugin, new NavData(R.string.nav_fix_plugin,
				new SelectableRes(R.drawable.nav_fix_district_plugin_select,
						R.drawable.nav_fix_district_plugin_cancel),
				NavType.PLUGIN));

		navDatas.put(ColumnType.search, new NavData(R.string.nav_fix_search,
				new SelectableRes(R.drawable.nav_fix_district_search_select,
						R.drawable.nav_fix_district_search_cancel),
				NavType.SEACH));

		navDatas.put(ColumnType.post, new NavData(R.string.nav_fix_post,
				new SelectableRes(R.drawable.nav_fix_district_tougao_select,
						R.drawable.nav_fix_district_tougao_cancel),
				NavType.POST));

		navDatas.put(ColumnType.qr, new NavData(R.string.nav_fix_qrscan,
				new SelectableRes(
						R.drawable.nav_fix_district_qrappscan_select,
						R.drawable.nav_fix_district_qrappscan_cancel),
				NavType.QRSCAN));

		navDatas.put(ColumnType.order, new NavData(R.string.nav_fix_new_shop,
				new SelectableRes(R.drawable.nav_fix_order_select,
						R.drawable.nav_fix_order_cancel), NavType.ORDER));

		navDatas.put(ColumnType.square, new NavData(R.string.title_square,
                new SelectableRes(R.drawable.nav_fix_district_square_select,
						R.drawable.nav_fix_district_square_cancel),
                NavType.SQUARE));

		navDatas.put(ColumnType.sp, new NavData(R.string.spcat_title,
                new SelectableRes(R.drawable.nav_fix_sp_select,
						R.drawable.nav_fix_sp_cancel), NavType.SP));

        // Shares the SP label and icons with ColumnType.sp; only the NavType differs.
        navDatas.put(ColumnType.servicearound, new NavData(R.string.spcat_title,
                new SelectableRes(R.drawable.nav_fix_sp_select,
                        R.drawable.nav_fix_sp_cancel), NavType.SERVICEAROUND));

		navDatas.put(ColumnType.shareApp, new NavData(R.string.nav_fix_share_app,
				new SelectableRes(R.drawable.nav_fix_shareapp_select, R.drawable.nav_fix_shareapp_cancel),
				NavType.SHAREAPP));

		navDatas.put(ColumnType.street, new NavData(R.string.nav_fix_street,
				new SelectableRes(R.drawable.nav_fix_street_select, R.drawable.nav_fix_street_cancel),
				NavType.STREET));

		// Reuses the street label and icons, with NavType.GROUP.
		navDatas.put(ColumnType.group, new NavData(R.string.nav_fix_street,
				new SelectableRes(R.drawable.nav_fix_street_select, R.drawable.nav_fix_street_cancel),
				NavType.GROUP));

		moreNavData = new NavData(R.string.nav_fix_more, new SelectableRes(
				R.drawable.nav_fix_district_more_select,
				R.drawable.nav_fix_district_more_cancel), NavType.MORE);
	}

	public HashMap<ColumnType, NavData> getNavDatas() {
		return navDatas;
	}

	@Override
	public NavData getMoreNavData() {
		return null;
	}

	/**
	 * Removes the line from the layout at set-up; the switch callbacks later make it INVISIBLE,
	 * which keeps its space.
	 */
	@Override
	public void init(NavItemView navItemView) {
		navItemView.showLine(View.GONE);
	}

	/**
	 * Selecting an item and leaving it both set the line INVISIBLE, so none of this controller's
	 * callbacks make it visible.
	 */
	@Override
	public void swithTo(NavItemView navItemView) {
		navItemView.showLine(View.INVISIBLE);
	}

	@Override
	public void swithFrom(NavItemView navItemView) {
		navItemView.showLine(View.INVISIBLE);
	}

	/**
	 * A null type falls back to square, and a type with no entry gives null.
	 */
	@Override
	public NavData getNavData(ColumnType type) {
		if (type == null){
            type = ColumnType.square;
        }
		return navDatas.get(type);
	}

    /** 屏蔽栏目分割线 */
    public void hideColumnsNotSupport(ClipMetaList clipMetaList) {
        // Uses an explicit iterator so that splitters can be dropped during the walk through
        // it.remove(). Removing from the list inside a for-each loop would not allow this.
        Iterator<ClipMeta> it = clipMetaList.iterator();
        while (it.hasNext()) {
            ClipMeta clipMeta = it.next();
            if(clipMeta.getColumnType()  == ColumnType.splitter){
                it.remove();
            }
        }
    }
}
