/*
 * Adapter that shows a private copy of a clip list as MenuItemView rows in the menu and turns taps
 * into MenuAction calls. The selected row starts at the first clip whose id is "1001", or row 0 if
 * there is none, and menuView is told which view holds it. getView recycles a row view only when
 * it can be reused as is. Clicks are routed by the clip's column type: some types also close the
 * menu through the controller, and some update the selection.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.UserOtherCount;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	ZhiyueApplication application;
	List<ClipMeta> clipMetaList;
	Context context;
	MenuView menuView;
	MenuAction menuAction;
	MainMenuController controller;
	/**
	 * Position of the highlighted row; it stays 0 when no clip has id "1001".
	 */
	int selected = 0;

	public MainMenuAdapter(Context context, List<ClipMeta> list,
			MenuView menuView, MenuAction menuAction,
			MainMenuController controller) {
		this.context = context;
		clipMetaList = filter(list);
		application = (ZhiyueApplication) context.getApplicationContext();
		this.menuView = menuView;
		this.menuAction = menuAction;
		this.controller = controller;
		// Stops at the first match, so with duplicate ids the earliest position wins.
		for (int i = 0; i < clipMetaList.size(); i++) {
			ClipMeta clip = clipMetaList.get(i);
			if (StringUtils.equals(clip.getId(), "1001")) {
				selected = i;
				break;
			}
		}
	}

	/**
	 * Copies the list without removing any entries; a null list becomes an empty one, so getCount
	 * returns 0 instead of failing.
	 */
	private List<ClipMeta> filter(List<ClipMeta> list) {
		if (list == null) {
			list = new ArrayList<ClipMeta>(0);
		} else {
			list = new ArrayList<ClipMeta>(list);
		}
		return list;
	}

	/**
	 * The list is stored as given, but notifyDataSetChanged then replaces it with a copy, so later
	 * edits to the caller's list do not reach the adapter.
	 */
	public void resetClipMetas(List<ClipMeta> list) {
		this.clipMetaList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		clipMetaList = filter(clipMetaList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return clipMetaList.size();
	}

	@Override
	public Object getItem(int position) {
		return clipMetaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view's tag holds the clip it last showed.
		ClipMeta clip = clipMetaList.get(position);
		ClipMeta.ColumnType type = clip.getColumnType();
		if (convertView == null)
			convertView = createView(clip, type);
		ClipMeta oldClip = (ClipMeta) convertView.getTag();
		ClipMeta.ColumnType oldType = oldClip.getColumnType();
		// A view is rebuilt when its old clip sits at the selected position or its menu item type
		// differs. Example: selected = 2 and convertView last showed clip 2, so a new view is
		// made. The view given to setSelectedMenu is then never recycled into another row.
		if (clipMetaList.indexOf(oldClip) == selected
				|| MenuUtil.getMenuItemTypeByClip(type) != MenuUtil
						.getMenuItemTypeByClip(oldType)) {
			convertView = createView(clip, type);
		} else {
			MenuItemView itemView = (MenuItemView) convertView;
			itemView.setTitle(clip.getName());
			itemView.setDescription(clip.getDesc());
			itemView.setTag(clip);
			convertView = itemView;
		}
		setData((MenuItemView) convertView, clip, position);
		return convertView;
	}

	private MenuItemView createView(ClipMeta clip, ClipMeta.ColumnType type) {
		MenuItemView itemView = new MenuItemView(context,
				MenuUtil.getMenuItemTypeByClip(type));
		itemView.setTag(clip);
		return itemView;
	}

	private void registerBadge(MenuItemView view, ClipMeta clip) {
		BadgeRegister.registerMenuItemBadge(context, view, clip);
	}

	private void setData(MenuItemView view, ClipMeta clip, int index) {
		registerBadge(view, clip);
		view.setTitle(clip.getName());
		String desc = clip.getDesc();
		// The description line is shown only for non-blank text; otherwise it is hidden.
		if (StringUtils.isNotBlank(desc)) {
			view.showDesc();
			view.setDescription(desc);
		} else {
			view.hideDesc();
		}

		setClick(view, clip, index);
	}

	private void setClick(final MenuItemView view, final ClipMeta clip,
			final int index) {
		// 标记当前选中的菜单项
		if (index == selected) {
			menuView.setSelectedMenu(view);
		}
		final ClipMeta.ColumnType type = clip.getColumnType();
		// Splitters and clips with no column type get no click listener.
		if (type == null || type == ClipMeta.ColumnType.splitter)
			return;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				application.getZhiyueModel().getAppCountsManager();
				boolean remote = true;
				// These four types leave the highlighted row and the open menu as they are. Every
				// other type moves the selection to this row.
				if (type == ClipMeta.ColumnType.contrib
						|| type == ClipMeta.ColumnType.chatting
						|| type == ClipMeta.ColumnType.search
						|| type == ClipMeta.ColumnType.plugin) {
					// 这四类菜单点击后不改变选中状态
				} else {
					menuView.setSelectedMenu(view);
					selected = index;
				}
				// feed, user and the default clip case close the menu before navigating; the other
				// cases keep it open.
				switch (clip.getColumnType()) {
				case contrib:
					menuAction.gotoContriblist(clip, isRemoteContriblist());
					break;
				case chatting:
					menuAction.gotoChatting(null);
					break;
				case feed:
					controller.closeMenu();
					menuAction.gotoUserFeed(clip, remote);
					break;
				case user:
					controller.closeMenu();
					menuAction.gotoMyLike(clip, remote);
					break;
				case search:
					menuAction.gotoSearch();
					break;
				case post:
					menuAction.gotoTougao();
					break;
				case order:
					menuAction.gotoPublishOrder();
					break;
				case sp:
					menuAction.gotoSp(clip.getItemId(), clip.getName());
					break;
				case shareApp:
					menuAction.gotoShareApp(null);
					break;
				default:
					controller.closeMenu();
					menuAction.gotoClip(clip, remote);
					break;
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * 判断投稿列表是否远程读取
	 *
	 * @return true: 远程读取，忽略本地 false：本地读取
	 */
	private boolean isRemoteContriblist() {
		// Remote reading is chosen only for a logged-in user whose app counts exist and show new
		// contributions. Example: contribNewCount 3 gives true; 0, missing counts or an anonymous
		// user give false.
		boolean remote = false;
		// 计算投稿列表是否本地读取，如果目前没有新稿件，就本地读取
		if (!application.getZhiyueModel().isUserAnonymous()) {
			AppCounts appCounts = application.getZhiyueModel()
					.getAppCountsManager()
					.getAppCounts(application.getZhiyueModel().getUserId());
			if (appCounts != null) {
				UserOtherCount userOtherCount = new UserOtherCount(
						appCounts.getMpNewCount(), appCounts.getContribNewCount());
				if (userOtherCount.getContribs() > 0) {
					remote = true;
				}
			}
		}
		return remote;
	}
}
