/*
 * Applies a filter chosen in the community filter dialog. Two of the types open their own screens
 * and leave the list alone. For any other type it writes the filter name into the header title and
 * starts ContribListLoader. The load's callbacks then drive the refresh indicator and fill the
 * ListViewController.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;

/**
 * Carries out a filter choice: "全部动态" opens the contribution messages and "黑名单" the block
 * list; any other filter loads that list of posts and shows its name in the title.
 */
public class SwitchListener implements CommunityFilterDialogController.OnSwitchListener {
	final String userId;
	final SwitchContext switchContext;
	/**
	 * Its context field must hold an Activity, because onSwitch casts it in order to start
	 * screens.
	 */
	final CommunityItemView.Context context;
	final ContribListLoader loader;

	public SwitchListener(String userId, SwitchContext switchContext, CommunityItemView.Context context,
			ContribListLoader loader) {
		this.userId = userId;
		this.switchContext = switchContext;
		this.context = context;
		this.loader = loader;
	}

	@Override
	public void onSwitch(final ContribProvider.ContribType contribType, boolean forRemote) {
		Activity activity = (Activity) context.context;
		// These two types are screens, not lists, so they return before the title or list is
		// touched.
		switch (contribType) {
		case ALL_MESSAGE:
			ContribMessageActivity.start(activity, false);
			return;
		case BLACK_LIST:
			activity.startActivity(new Intent(activity, BlockListActivity.class));
			return;
		default:
			break;
		}

		// The name is derived from the title saved in SwitchContext before any switch, not from
		// the current text.
		switchContext.titleView.setText(CommunityFilterDialogController.mapFilterName(contribType, switchContext.title));
		final ListViewController listViewController = switchContext.listViewController;
		listViewController.setRefreshView();
		// forRemote chooses a server load over local-first.
		loader.loadNew(userId, forRemote ? ContentProviderTemplateMethod.ExcuteType.REMOTE
				: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, contribType, new ContribListLoader.Callback() {
					@Override
					public void onBeginLoadContrib() {
						switchContext.refreshView.setRefreshing();
					}

					@Override
					public void handle(ContentProviderTemplateMethod.ExcuteType ioType, ContribListLoader.Result result) {
						// The pull-to-refresh state is cleared before the result is checked, so it
						// ends on failure too.
						listViewController.onRefreshComplete();
						if (result.e != null) {
							Notice.noticeException(context.context, result.e);
							// 失败也要确定当前类型，下拉刷新时才能重新加载
							listViewController.setData(contribType, null, -1);
							return;
						}
						// On success the list is shown from offset 0 and the refresh time is
						// updated. The failure path passes null with -1 and does not update the
						// time.
						listViewController.setData(contribType, result.contribList, 0);
						listViewController.updateRefreshTime();
					}
				});
	}
}
