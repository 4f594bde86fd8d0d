/*
 * Shows a full-screen dialog for searching regions and lists the results with a
 * PortalRegionListAdapter that has no search row and is tied to the dialog. createSearchDialog
 * picks the model, using the parent's for a REGION sub-app. It creates asyncTask and adapter and
 * wires cancel, the search button and the enter key. search must run only after that setup, since
 * it uses those fields. Results go to adapter.setList with fromSearch true; an error shows a
 * failure view whose click searches again.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;

/**
 * 搜索城市弹窗显示逻辑
 */
public class PortalRegionSearchDialog {
	// 取列表中总的数量
	int resultItemCount = 0;
	RegionAsyncTask asyncTask;
	View root;
	LoadMoreListView listView;
	EditText  edit_key_word;
	LayoutInflater inflater;
	Activity activity;
	ZhiyueApplication application;
	PortalRegionListAdapter adapter;
	String lbs;
	ZhiyueModel zhiyueModel;
	/**
	 * Inflates the dialog layout once; createSearchDialog installs this root as the dialog
	 * content.
	 */
	public PortalRegionSearchDialog(LayoutInflater inflater, ZhiyueApplication application, Activity activity) {
		this.inflater = inflater;
		root = inflater.inflate(R.layout.dialog_search, null);
		this.application = application;
		this.activity = activity;
	}

	public void createSearchDialog(MainMeta mainMeta, String currRegionId) {
		final Dialog dialog = new Dialog(activity, R.style.region_search_dialog);
		// Stretches the dialog window to fill its parent before content is set.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		zhiyueModel = application.getZhiyueModel();
		// A REGION sub-app searches through the parent's model so that results can include other
		// cities; it falls back to its own model without a parent.
		if (application.getBaseAppParams().appType().equals(AppParams.AppType.REGION) && application.isSubApp()) {
			// 搜索当前区域时，要用上级model达到可以搜索到其他城市
			AppContext parentAppContext = application.getAppContext().getParentContext();
			if (parentAppContext == null) {
				// 上级app不可用
				zhiyueModel = application.getZhiyueModel();
			} else {
				zhiyueModel = parentAppContext.getZhiyueModel();
			}
		}
		asyncTask = new RegionAsyncTask(zhiyueModel, application);
		// needSearchItem is false, so positions map straight to list indexes; passing the dialog
		// lets a selection close it.
		adapter = new PortalRegionListAdapter(new ArrayList<PortalRegion>(), inflater, application,
				activity, mainMeta, false, currRegionId, dialog);
		listView = (LoadMoreListView) root.findViewById(R.id.region_item_list);
		// The listeners below capture this local view.
		final EditText edit_key_word = (EditText)root.findViewById(R.id.edit_key_word);
		listView.setAdapter(adapter);

		root.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		root.findViewById(R.id.text_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					search(edit_key_word, lbs,  adapter, true);
			}
		});
		edit_key_word.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bReturn = false;
				// Searches on an ENTER key-down, or on key code 5 with any action, and returns
				// true to consume the event.
				if ((KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)|| keyCode == 5) {
					bReturn = true;
					search(edit_key_word, lbs,  adapter, true);
				}
				return bReturn;
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager m = (activity).getWindowManager();
		// The root layout and the window are both sized to the display's width and height.
		Display d = m.getDefaultDisplay();

		((RelativeLayout)root.findViewById(R.id.lay_search)).setMinimumHeight(d.getHeight());
		((RelativeLayout)root.findViewById(R.id.lay_search)).setMinimumWidth(d.getWidth());
		dialog.setContentView(root);
		// Touching outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();

		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * Sends the edit box text together with the app id, device id and lbs; the adapter receives
	 * the results.
	 */
	private void  search(EditText  edit_key_word, String lbs, final PortalRegionListAdapter adapter, final boolean fromSearch) {
		asyncTask.searchPortalRegions(edit_key_word.getText().toString(),  application.getAppId(),
				application.getDeviceId_2(), lbs, new RegionAsyncTask.PortalRegionSearchCallback() {
					@Override
					public void onBegin() {
						// A new search takes down the failure view of an earlier one.
						root.findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
					}

					@Override
					public void handle(Exception e, PortalRegions portalRegions, int resultItemCount, boolean hasMore) {
						// On error the current list stays as it is and only the failure view is
						// shown.
						if (e != null) {
							showFailLoad();
							return;
						}
						// Marks the list as search results, so an empty result shows the no-region
						// text.
						adapter.setList(portalRegions.getItems(), fromSearch);
						adapter.notifyDataSetChanged();
					}
				});
	}

	// 显示加载失败
	private void showFailLoad() {

		// Tapping the failure view repeats the search with whatever text is now in the edit box.
		root.findViewById(R.id.lay_region_failed).setVisibility(View.VISIBLE);
		root.findViewById(R.id.lay_region_failed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search((EditText) root.findViewById(R.id.edit_key_word), lbs, adapter, true);
		}
		});
	}
}
