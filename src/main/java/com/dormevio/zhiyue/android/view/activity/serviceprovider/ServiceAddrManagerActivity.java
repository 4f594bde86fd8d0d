/*
 * Lists the user's service-account addresses and lets them either pick one or switch into a
 * management mode to add, edit, delete or set the default address. onCreate reads any earlier
 * choice from the intent into oldAddrMeta, then builds a ServiceAddrsController over the list view
 * with this activity's delete, default, select and loading callbacks, then loads the list off the
 * UI thread. Selection callbacks overwrite oldAddrMeta; after an edit or delete the list is
 * reloaded and the selection is matched again against the fresh data. finish puts that address
 * under KEY_ADDR_META with RESULTCODE_SELECT_ADDR, so callers of startForResult read it from the
 * result intent.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.controller.ServiceAddrsController;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 服务化云号地址管理
 * 
 */
public class ServiceAddrManagerActivity extends FrameActivity implements
		View.OnClickListener {

	private ZhiyueModel zhiyueModel;
	private TextView tvHeaderTitler;
	/**
	 * Flipped to true by the bottom button and back to false by the header back button; both
	 * handlers pick their action from it.
	 */
	private boolean switchManage = false; // false为选择地址模式，true为地址管理模式

	private ListView lvAddr;
	private TextView btnManage;

	public static final String KEY_ADDR_META = "com.dormevio.zhiyue.android.addrmeta";
	private ServiceAddrsController serviceAddrsController;
	private AddressDetailMeta addressDetailMeta;
	/**
	 * The address handed back to the caller on finish; null when the activity was opened without
	 * one or the reloaded list came back empty.
	 */
	private AddressDetailMeta oldAddrMeta;
	
	public final static int REQUESTCODE_SELECT_ADDR = 1;
	/**
	 * Set by finish on every exit instead of RESULT_OK, so the caller must compare against this
	 * code to read the selection.
	 */
	public final static int RESULTCODE_SELECT_ADDR = 11;

	/**
	 * Puts no KEY_ADDR_META extra, so oldAddrMeta starts as null.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ServiceAddrManagerActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The previous selection travels as a Serializable extra and may be null.
	 */
	public static void startForResult(Activity activity,
			AddressDetailMeta oldAddrMeta,int requestCode) {
		Intent intent = new Intent(activity, ServiceAddrManagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ADDR_META, oldAddrMeta);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_select);
		this.initSlidingMenu(false);
		this.zhiyueModel = ((ZhiyueApplication) getActivity().getApplication())
				.getZhiyueModel();
		// Null when launched through start(), because no extra was set.
		oldAddrMeta = (AddressDetailMeta) getIntent().getSerializableExtra(KEY_ADDR_META);
		initView();
		initTop(getString(R.string.addr_select));
		initList();
		initBottom(getString(R.string.addr_manage));
	}

	private void initView() {
		this.btnManage = (TextView) findViewById(R.id.tv_manage_btn);
		this.lvAddr = (ListView) findViewById(R.id.lv_addr);
		tvHeaderTitler = (TextView) findViewById(R.id.header_title);

		btnManage.setOnClickListener(this);
	}

	private void initTop(String title) {
		tvHeaderTitler.setText(title);
	}

	private void initBottom(String str) {
		btnManage.setText(str);
	}

	/**
	 * The controller must exist before loadAddrs runs, since the task's callback pushes the loaded
	 * list into it.
	 */
	private void initList() {
		serviceAddrsController = new ServiceAddrsController(getActivity(),
				lvAddr, onDeleteAddrListener, onDefaultAddrListener,
				onAddrSelectListener, loadingView);
		loadAddrs();
	}

	/**
	 * 加载服务化云号地址列表
	 */
	private void loadAddrs() {
		// listAddress runs in query off the UI thread; handle runs afterwards, hides the header
		// spinner and fills the list or shows a failure notice. This path leaves oldAddrMeta
		// unchanged.
		GenericAsyncTask<AddressDetailMetas> query = new GenericAsyncTask<AddressDetailMetas>() {

			@Override
			protected void query(GenericAsyncTask<AddressDetailMetas>.Result result)
					throws Exception {
				result.result = zhiyueModel.getServiceAccountManager()
						.listAddress();
			}
		}.setCallback(new GenericAsyncTask.Callback<AddressDetailMetas>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception ex, AddressDetailMetas result, int from) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (ex == null && result != null) {
					serviceAddrsController.setDatas(result.getData());
				} else {
					notice("获取数据失败");
				}
			}
		});
		query.execute();
	}
	/**
	 * Reloads the list like loadAddrs, then rebinds the selection. Example: selected id 5 is
	 * deleted and the new list holds ids 3 (default) and 7, so no id matches, isDel stays true and
	 * id 3 becomes the selection; with no default, the first entry (3) is taken; with an empty
	 * list the selection is null.
	 */
	private void afterDelorEditAddr(){
		GenericAsyncTask<AddressDetailMetas> query = new GenericAsyncTask<AddressDetailMetas>() {
			@Override
			protected void query(
					GenericAsyncTask<AddressDetailMetas>.Result result)
					throws Exception {
				result.result = zhiyueModel.getServiceAccountManager()
						.listAddress();
			}
		}.setCallback(new GenericAsyncTask.Callback<AddressDetailMetas>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception ex, AddressDetailMetas result, int from) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (ex == null && result != null) {
					serviceAddrsController.setDatas(result.getData());
					boolean isDel = true;
					if(result.getData()!=null&&result.getData().size()>0){
						for(AddressDetailMeta addressDetailMeta : result.getData()){
							// On a match the fresh server object replaces the old one, so changes
							// made in the editor show in what is returned. A null oldAddrMeta
							// never matches and falls through to the default.
							if(oldAddrMeta!=null&&addressDetailMeta.getAddress_id().equals(oldAddrMeta.getAddress_id())){
								oldAddrMeta = addressDetailMeta;
								isDel = false;
								break;
							}
						}
						if(isDel){
							oldAddrMeta = null;
							for(AddressDetailMeta addressDetailMeta : result.getData()){
								if(addressDetailMeta.isDefault()){
									oldAddrMeta = addressDetailMeta;
									break;
								}
							}
							if(oldAddrMeta==null){
								oldAddrMeta = result.getData().get(0);
							}
						}
					}else{
						oldAddrMeta = null;
					}
					setOldAddrMeta(oldAddrMeta);
				} else {
					notice("获取数据失败");
				}
			}
		});
		query.execute();
	}

	public AddressDetailMeta getOldAddrMeta() {
		return oldAddrMeta;
	}

	public void setOldAddrMeta(AddressDetailMeta oldAddrMeta) {
		this.oldAddrMeta = oldAddrMeta;
	}

	public AddressDetailMeta getAddressDetailMeta() {
		return addressDetailMeta;
	}

	public void setAddressDetailMeta(AddressDetailMeta addressDetailMeta) {
		this.addressDetailMeta = addressDetailMeta;
	}

	/**
	 * Passed to the controller so its own requests toggle the same header spinner that the list
	 * loads use.
	 */
	ILoadingView loadingView = new ILoadingView() {

		@Override
		public void showLoading() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void hideLoading() {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new address cannot invalidate the current selection, so a plain reload is enough.
		if (requestCode == AddrCreateActivity.REQUESTCODE_ADDR_CREATE) { // 添加新地址
			if (resultCode == RESULT_OK) {
				loadAddrs();
			}
		} else if (requestCode == AddrCreateActivity.REQUESTCODE_ADDR_EDIT) { // 编辑地址
			if (resultCode == RESULT_OK) {
				afterDelorEditAddr();
			}
		}
	}

	/**
	 * Records the choice only; the activity stays open and the choice goes back to the caller when
	 * finish runs.
	 */
	ServiceAddrsController.OnAddrSelectListener onAddrSelectListener = new ServiceAddrsController.OnAddrSelectListener() {
		@Override
		public void onSelect(AddressDetailMeta addressDetailMeta) {
			setOldAddrMeta(addressDetailMeta);
		}
	};

	ServiceAddrsController.OnDefaultAddrListener onDefaultAddrListener = new ServiceAddrsController.OnDefaultAddrListener() {

		@Override
		public void onSuccess() {
			// Changing the default removes no address, so a plain reload without re-matching the
			// selection is enough.
			loadAddrs();
			notice("设置成功");
		}

		@Override
		public void onFail(String errMsg) {
			if (StringUtils.isNotBlank(errMsg)) {
				notice(errMsg);
			} else {
				notice("设置默认地址失败");
			}
		}

	};

	ServiceAddrsController.OnDeleteAddrListener onDeleteAddrListener = new ServiceAddrsController.OnDeleteAddrListener() {
		@Override
		public void onDeleteSuccess() {
			// The deleted entry may be the selected one, so the selection must be matched again
			// against the remaining addresses.
			afterDelorEditAddr();
			notice("删除成功");
		}

		@Override
		public void onDeleteFail(String errMsg) {
			if (StringUtils.isNotBlank(errMsg)) {
				notice(errMsg);
			} else {
				notice("删除失败");
			}
		}
	};

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.tv_manage_btn:
			// In manage mode the button opens the create screen, whose result triggers a reload in
			// onActivityResult. In select mode it switches the list and relabels the button and
			// title.
			if (switchManage) {
				AddrCreateActivity.startForResult(getActivity(), AddrCreateActivity.REQUESTCODE_ADDR_CREATE);
			} else {
				serviceAddrsController.switchManage(true);
				switchManage = true;
				initBottom(getString(R.string.addr_create));
				initTop(getString(R.string.addr_manage));
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	public void btnActionHeaderLeft(View v) {
		// In manage mode, back returns to select mode and restores the labels; only in select mode
		// does it leave the activity.
		if (switchManage) {
			switchManage = false;
			serviceAddrsController.switchManage(false);
			initBottom(getString(R.string.addr_manage));
			initTop(getString(R.string.addr_select));
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Reuses the launching intent, so KEY_ADDR_META is overwritten with the current selection
		// before it is returned.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ADDR_META, getOldAddrMeta());
		intent.putExtras(bundle);
		setResult(RESULTCODE_SELECT_ADDR, intent);
		super.finish();
	}
}
