/*
 * Shows portal regions in a list with three row kinds: an empty placeholder, an optional search
 * row at position 0, and one row per region. For each region row, ViewHolder sets the name, the
 * distance and the checked state. For a region other than currRegionId, its click asks for
 * confirmation and then calls RegionAsyncTask.portalSetRegion. The callback either starts another
 * app through SquareSplashActivityFactory, or returns the region as JSON in the activity result
 * and reloads clips. It then dismisses the dialog or finishes the activity. The search row opens
 * PortalRegionSearchDialog, which gives results to a second adapter through setList.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.GuideDialog;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选项列表适配器
 */
public class PortalRegionListAdapter extends BaseAdapter {
	/**
	 * Row kinds returned by getItemViewType; getViewTypeCount reports 3, so these values must stay
	 * within 0..2.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEAD_EMPTY = 1;
	public static final int TYPE_HEAD_SEARCH = 2;
	private LayoutInflater layoutInflater;
	private List<PortalRegion> portalRegionList;
	private ZhiyueApplication application;
	private Activity activity;
	private MainMeta mainMeta;
	/**
	 * When true, position 0 is the search row and list index k is shown at position k + 1.
	 */
	private final boolean needSearchItem;
	/**
	 * The row whose id equals this is drawn highlighted with a check mark and gets no click
	 * listener.
	 */
	private String currRegionId;
	/* 用于区分从列表还是搜索后的列表显示两个不同的"无小镇"提示文字 */
	private boolean fromSearch;
	/*
	 * dialog用于选择后消毁对应的弹窗[Dialog不同于Activity，不消毁不会返回原来的页面]
	 * (用于从搜索进来的,返回时消毁该搜索对应的Dialog)
	 */
	private Dialog dialog;

	/**
	 * A null list is replaced by an empty one, so getCount and getView never dereference null;
	 * dialog stays null here, so a selection made under a FixNavActivity dismisses nothing.
	 */
	public PortalRegionListAdapter(List<PortalRegion> portalRegionList, LayoutInflater layoutInflater,
			ZhiyueApplication application, Activity activity, MainMeta mainMeta, boolean needSearchItem,
			String currRegionId) {
		this.portalRegionList = portalRegionList;
		if (this.portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.layoutInflater = layoutInflater;
		this.application = application;
		this.activity = activity;
		this.mainMeta = mainMeta;
		this.needSearchItem = needSearchItem;
		this.currRegionId = currRegionId;
		this.fromSearch = false;
	}

	/**
	 * 有dialog进来的,需要消毁对应的搜索功能
	 * 
	 * @param portalRegionList
	 * @param layoutInflater
	 * @param application
	 * @param activity
	 * @param mainMeta
	 * @param needSearchItem
	 * @param currRegionId
	 * @param dialog
	 */
	public PortalRegionListAdapter(List<PortalRegion> portalRegionList, LayoutInflater layoutInflater,
			ZhiyueApplication application, Activity activity, MainMeta mainMeta, boolean needSearchItem,
			String currRegionId, Dialog dialog) {
		this.portalRegionList = portalRegionList;
		if (this.portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.layoutInflater = layoutInflater;
		this.application = application;
		this.activity = activity;
		this.mainMeta = mainMeta;
		this.needSearchItem = needSearchItem;
		this.currRegionId = currRegionId;
		this.fromSearch = false;
		// The callback dismisses this dialog only when the activity is a FixNavActivity; otherwise
		// it finishes the activity.
		this.dialog = dialog;
	}

	/**
	 * Keeps the given list reference, not a copy, and stores fromSearch, which decides whether the
	 * empty row shows its text.
	 */
	public void setList(List<PortalRegion> portalRegionList, boolean fromSearch) {
		this.portalRegionList = portalRegionList;
		if (this.portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.fromSearch = fromSearch;
		notifyDataSetChanged();
	}

	/**
	 * Swaps in a new list instead of clearing the old one, so a list obtained through getList is
	 * left untouched; an already empty list triggers no refresh.
	 */
	public void clear() {
		if (portalRegionList != null && portalRegionList.size() > 0) {
			portalRegionList = new ArrayList<PortalRegion>();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live backing list, so changes to it appear only after notifyDataSetChanged.
	 */
	public List<PortalRegion> getList() {
		return portalRegionList;
	}

	@Override
	public int getCount() {
		int count;
		// An empty list still yields one row, the placeholder; otherwise the search row adds one,
		// e.g. 3 regions give 4 rows with it and 3 without.
		if (portalRegionList.size() != 0) {
			if (needSearchItem) {
				count = portalRegionList.size() + 1;
			} else {
				count = portalRegionList.size();
			}
		} else {
			count = 1;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// The empty check comes first, so with no regions row 0 is the placeholder even when
		// needSearchItem is true.
		if (position == 0 && (portalRegionList == null || portalRegionList.size() == 0)) {
			return TYPE_HEAD_EMPTY;
		} else if (position == 0 && needSearchItem) {
			return TYPE_HEAD_SEARCH;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public Object getItem(int i) {
		// Always null, so rows read regions from portalRegionList directly rather than through
		// this method.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		int type = getItemViewType(i);
		PortalRegion portalRegionItem = null;
		switch (type) {
		case TYPE_HEAD_EMPTY:
			// Header rows are inflated anew on every call and ignore the recycled view.
			view = layoutInflater.inflate(R.layout.region_empty_item, null);
			// The no-region text shows only for search results; INVISIBLE keeps its space in the
			// layout.
			if (fromSearch)
				view.findViewById(R.id.no_region_text).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.no_region_text).setVisibility(View.INVISIBLE);
			break;
		case TYPE_HEAD_SEARCH:
			view = layoutInflater.inflate(R.layout.region_search_item, null);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each click builds a new search dialog carrying mainMeta and the current
						// region id.
						PortalRegionSearchDialog portalRegionSearchDialog = new PortalRegionSearchDialog(
								layoutInflater, application, activity);
						portalRegionSearchDialog.createSearchDialog(mainMeta, currRegionId);
					}
				});
			}
			break;
		default:
			// Shifts past the search row: with it, position 3 maps to list index 2.
			if (needSearchItem) {
				portalRegionItem = portalRegionList.get(i - 1);
			} else {
				portalRegionItem = portalRegionList.get(i);
			}
			ViewHolder holder = null;
			// Recycled views are reused only if they carry a ViewHolder tag; header views have
			// none and are replaced.
			if (view == null || !(view.getTag() instanceof ViewHolder)) {
				view = createView();
			}
			holder = (ViewHolder) view.getTag();
			holder.setData(portalRegionItem);
		}
		return view;
	}

	public void onResume() {

	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onPause() {
	}

	/**
	 * Inflates a region row and stores its ViewHolder as the tag, which getView casts back.
	 */
	private View createView() {
		View view = layoutInflater.inflate(R.layout.region_list_item, null);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * 城市选项数据结构
	 */
	class ViewHolder {
		/**
		 * Looks up the child views once so that recycled rows skip findViewById.
		 */
		public ViewHolder(View view) {
			this.view = view;
			name = (TextView) view.findViewById(R.id.text_name);
			layItem = view.findViewById(R.id.move_area);
			image_checked = (ImageView) view.findViewById(R.id.image_checked);
			distance = (TextView) view.findViewById(R.id.text_distance);
		}

		View view;
		TextView name;
		View layItem;
		ImageView image_checked;
		TextView distance;

		/**
		 * Rebinds every field and listener on each call, because recycled rows still hold the
		 * previous region's state.
		 */
		public void setData(final PortalRegion item) {
			name.setText(item.getName());
			// Only a positive distance is shown, with a meter suffix (350 becomes "350米"); zero or
			// negative hides the text.
			if (item.getDistance() > 0) {
				distance.setText(item.getDistance() + "米");
				distance.setVisibility(View.VISIBLE);
			} else {
				distance.setVisibility(View.GONE);
			}

			// Runs with the result of portalSetRegion; a null region means the change failed and
			// only a notice is shown.
			final RegionAsyncTask.PortalRegionCallback actionCallBack = new RegionAsyncTask.PortalRegionCallback() {
				@Override
				public void handle(PortalRegion portalRegion) {
					if (portalRegion == null) {
						Notice.notice(activity, R.string.set_region_failed);
					} else {
						{
							boolean bSwitchApp = false;
							/* 大城市直接切换城市，不用切换应用。其他情况是属阔区域的，要判断切换的是不是本城市 appId是不是一样，不一样才要切换 */
							if (application.getBaseAppParams().appType().equals(AppParams.AppType.REGION)) {
								bSwitchApp = true;
							}
							// Switches apps only for a REGION base app and a different app id. It
							// stores the new sub-app id, starts the splash for that app, sets
							// result code 10, and ends the current context if it is a sub-app.
							// appContext and isSubApp are read before the splash starts.
							if (bSwitchApp
									&& !StringUtils.equals(application.getAppId(), portalRegion.getAppId())) {//切换应用
								application.getUserSettings().setSubAppid(portalRegion.getAppId());
								AppContext appContext = application.getAppContext();
								boolean isSubApp = application.isSubApp();
								SquareSplashActivityFactory.start(activity, portalRegion.getAppId());
								activity.setResult(10);
								if (isSubApp) {
									appContext.onTerminate();
									appContext.finish();
								}
							} else {
								// Same app: the region is sent back as JSON in the PORTAL_REGION
								// extra, which becomes an empty string if serialization fails.
								Intent intent = new Intent();
								String jsonStr = "";
								try {
									jsonStr = JsonWriter.writeValue(portalRegion);
								} catch (JsonFormaterException e) {
									e.printStackTrace();
								}
								intent.putExtra("PORTAL_REGION", jsonStr);
								activity.setResult(Activity.RESULT_OK, intent);
								application.setRegionChanged(true);

								try {
									// Reloads clips remote-first with an empty callback; any
									// exception from building or starting the loader is dropped.
									AppClipsLoader appClipsLoader = new AppClipsLoader(application.getZhiyueModel(),
											ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, application.isNav(),
											application.isFixNav(), true).setCallback(new AppClipsLoader.Callback() {
												@Override
												public void handle(Exception ex, ClipMetaList clipMetaList) {
												}
											});
									appClipsLoader.execute();
								} catch (Exception e1) {
								}

							}
							// A FixNavActivity stays open: the search dialog, if any, is dismissed
							// and the region id is forwarded to the guide dialog when it is added.
							if (activity instanceof FixNavActivity) {
								if (dialog != null)
									dialog.dismiss();
								FixNavActivity fixNavActivity = (FixNavActivity) activity;
								/* 第一次进入时直接去新人引导模式部选择城市 */
								GuideDialog guideDialog = fixNavActivity.getGuideDialog();
								if (guideDialog != null && guideDialog.isAdded()) {
									guideDialog.select(portalRegion.getId());
								}
							} else {
								activity.finish();
							}
						}
					}
				}
			};
			// The current region cannot be chosen again: its listener is cleared, and this branch
			// must run on every bind because the row may be recycled.
			if (StringUtils.equals(PortalRegionListAdapter.this.currRegionId, item.getId())) {
				layItem.setOnClickListener(null);
				name.setTextColor(activity.getResources().getColor(R.color.iOS7_c0));
				image_checked.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(activity.getResources().getColor(R.color.font_black));
				image_checked.setVisibility(View.GONE);
				layItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A region with a blank app id ignores the click entirely.
						if (StringUtils.isBlank(item.getAppId())) {
							/* AppId空，不作选择,什么都不操作 */
						} else {
							// Sub-app path, taken when the base app is not PORTAL or the app
							// params have regions disabled.
							if (application.isSubApp()
									&& (!application.getBaseAppParams().appType().equals(AppParams.AppType.PORTAL)
											|| !application.getAppParams().isRegionEnabled())) {
								// 子应用走这里处理切换
								if (StringUtils.equals(application.getAppId(), item.getAppId())) {
									// 切换本城市，但不是总城，切到总城
									AppContext parentAppContext = application.getAppContext().getParentContext();
									// Uses the parent context's model when there is one, else this
									// app's own model.
									ZhiyueModel zhiyueModel = null;
									if (parentAppContext == null) {
										// 上级app不可用
										zhiyueModel = application.getZhiyueModel();
									} else {
										zhiyueModel = parentAppContext.getZhiyueModel();
									}
									// The request is sent only after the user confirms, and its
									// result goes to actionCallBack.
									final RegionAsyncTask asyncTask = new RegionAsyncTask(zhiyueModel, application);
									CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View view) {
											asyncTask.portalSetRegion(item.getId(), actionCallBack);
										}
									};
									// The confirmation text includes the region name via
									// String.format.
									CuttDialog.createConfirmDialog(activity, layoutInflater,
											activity.getString(R.string.region_confirm_title),
											String.format(activity.getString(R.string.region_confirm), item.getName()),
											activity.getString(R.string.region_confirm_btn), true, callback);
								} else {
									// 切换应用
									AppContext parentAppContext = application.getAppContext().getParentContext();
									ZhiyueModel zhiyueModel = null;
									if (parentAppContext == null) {
										// 上级app不可用
										zhiyueModel = application.getZhiyueModel();
									} else {
										zhiyueModel = parentAppContext.getZhiyueModel();
									}
									final RegionAsyncTask asyncTask = new RegionAsyncTask(zhiyueModel, application);
									CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View view) {
											asyncTask.portalSetRegion(item.getId(), actionCallBack);
										}
									};
									// Another app's region gets the generic app-change
									// confirmation without the region name.
									CuttDialog.createConfirmDialog(activity, layoutInflater,
											activity.getString(R.string.region_confirm_title),
											activity.getString(R.string.region_app_change_confirm),
											activity.getString(R.string.region_confirm_btn), true, callback);
								}
							} else {
								// Non-sub-app path: the request always uses this app's own model.
								final RegionAsyncTask asyncTask = new RegionAsyncTask(application.getZhiyueModel(),
										application);
								CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										asyncTask.portalSetRegion(item.getId(), actionCallBack);
									}
								};
								CuttDialog.createConfirmDialog(activity, layoutInflater,
										activity.getString(R.string.region_confirm_title),
										String.format(activity.getString(R.string.region_confirm), item.getName()),
										activity.getString(R.string.region_confirm_btn), true, callback);
							}
						}
					}
				});
			}
		}
	}
}
