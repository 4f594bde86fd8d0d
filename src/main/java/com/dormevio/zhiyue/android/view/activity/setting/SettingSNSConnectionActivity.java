/*
 * Shows the user's social-account bindings in a list and reports the binding state back to whoever
 * started the screen. onCreate builds the SNSBindAdapter directly from vendors already held by
 * ZhiyueModel, or else runs an InnerVenderLoader whose onPostExecute builds or refreshes that
 * adapter. The four request codes go to the adapter, and onActivityResult reacts to results
 * carrying them by refreshing the list and reloading vendors from the remote source. finish always
 * sets HAS_BINDED or NO_BINDED from the model's vendors before closing.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.BrowserBase;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SettingSNSConnectionActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	private ZhiyueModel zhiyueModel;
	private ZhiyueApplication zhiyueApplication;
	private TextView vHeaderTitle;
	private static final String TAG = "SettingSNSConnectionActivity";

	/**
	 * Result codes sent by finish; 2 and 3 stay apart from Activity.RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public static final int HAS_BINDED = 2; // 已绑定
	public static final int NO_BINDED = 3;// 未绑定

	/**
	 * Request codes handed to every SNSBindAdapter built here; onActivityResult only acts on
	 * results carrying one of these four values.
	 */
	private final static int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO = 1;
	private final static int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 2;
	private final static int ACTIVITY_REQUESTCODE_BIND_QQ = 3;
	private final static int ACTIVITY_REQUESTCODE_BIND_RENREN = 4;
	/**
	 * Loads vendors in the background, then either closes the screen or builds or refreshes the
	 * list adapter.
	 */
	public class InnerVenderLoader extends VenderLoader {

		/**
		 * When true, a finished load closes the activity if autoClose allows it; onCreate passes
		 * false and the reload after a successful bind passes true.
		 */
		final boolean closeWindowOnSuccess;

		public InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType excuteType,
				boolean closeWindowOnSuccess) {
			super(SettingSNSConnectionActivity.this.zhiyueModel, excuteType,
					SettingSNSConnectionActivity.this.zhiyueApplication.isNav(),
					SettingSNSConnectionActivity.this.zhiyueApplication.isFixNav());
			this.closeWindowOnSuccess = closeWindowOnSuccess;
		}

		@Override
		protected void onPostExecute(Vendors voVendors) {
			super.onPostExecute(voVendors);
			// Because autoClose defaults to true, a load built with closeWindowOnSuccess true ends
			// the activity after both start and startForResult launches, and the result then comes
			// from finish.
			if ((closeWindowOnSuccess)
					&& autoClose(SettingSNSConnectionActivity.this.getIntent())) {
				finish();
			} else {
				// 更新view
				SNSBindAdapter adapter = (SNSBindAdapter) listView.getAdapter();
				// The adapter is only created once vendors exist, which covers the case where
				// onCreate found none; an existing adapter is just told its data changed.
				if ((adapter == null) && (SettingSNSConnectionActivity.this.zhiyueModel.getVendors() != null)) {
					adapter = new SNSBindAdapter(SettingSNSConnectionActivity.this.zhiyueApplication,
							SettingSNSConnectionActivity.this.zhiyueModel,
							SettingSNSConnectionActivity.this.getActivity(),
							ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO,
							ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
							ACTIVITY_REQUESTCODE_BIND_QQ,
							ACTIVITY_REQUESTCODE_BIND_RENREN, null);
					listView.setAdapter(adapter);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	private ListView listView;
	
	public static void start(Context context){
		context.startActivity(new Intent(context,SettingSNSConnectionActivity.class));
	}
	
	public static void startForResult(Activity activity,int req){
		Intent intent=new Intent(activity,SettingSNSConnectionActivity.class);
		intent.putExtra(AUTU_CLOSE, true);
		activity.startActivityForResult(intent, req);
	}
	
	

	/**
	 * Intent extra key read by autoClose; startForResult sets it to true.
	 */
	static final String AUTU_CLOSE = "AUTO_CLOSE";

	/**
	 * Returns true when the extra is absent, so only an explicit false keeps the screen open after
	 * a reload.
	 */
	public static boolean autoClose(Intent intent) {
		return intent.getBooleanExtra(AUTU_CLOSE, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sns_connection);

		// init header
		super.setHeaderTitle(R.string.title_activity_setting_sns_connection);
		super.initSlidingMenu();
		
		listView = (ListView) findViewById(R.id.sns_list);
		listView.setVisibility(View.VISIBLE);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		Vendors vendors = zhiyueModel.getVendors();
		// With cached vendors the list is built now; otherwise the loader runs and its
		// onPostExecute builds the list once vendors are loaded.
		if (vendors != null) {
			SNSBindAdapter adapter = new SNSBindAdapter(zhiyueApplication,
					zhiyueModel, getActivity(),
					ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO,
					ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
					ACTIVITY_REQUESTCODE_BIND_QQ,
					ACTIVITY_REQUESTCODE_BIND_RENREN, null);
			listView.setAdapter(adapter);
		} else {
			// LOCAL_FIRST load with closeWindowOnSuccess false, so this first load only fills the
			// list and never closes the screen.
			VenderLoader loader = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
					false);
			NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, new Void[0]);
		}

		// agree
		TextView agree = (TextView) findViewById(R.id.bind_sns_agree);
		agree.setText(Html
				.fromHtml("绑定账号的行为表明您同意我们的<font color='#0000FF'><u>使用协议</u></font>"));
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				InternalBrowserFactory.start(SettingSNSConnectionActivity.this,
						"使用协议", "http://vendor.example/app/mp", false, false, null, true);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	public void finish() {
		// The result has to be set before super.finish to reach the caller; when no vendors are
		// loaded the screen reports NO_BINDED.
		Vendors vendors = zhiyueModel.getVendors();
		if(vendors!=null){
			setResult((vendors.hasBinded()) ? HAS_BINDED : NO_BINDED);
		}else{
			setResult( NO_BINDED);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_QQ
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
			if (resultCode == Activity.RESULT_OK) {
				// The list is refreshed from current model data at once, then a REMOTE reload with
				// close-on-success runs; when it completes it may finish the activity, which
				// returns HAS_BINDED or NO_BINDED.
				SNSBindAdapter adapter = (SNSBindAdapter) listView.getAdapter();
				if ((adapter == null)&&(zhiyueModel.getVendors()!=null)) {
					adapter = new SNSBindAdapter(zhiyueApplication, zhiyueModel,
							getActivity(), ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO,
							ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
							ACTIVITY_REQUESTCODE_BIND_QQ,
							ACTIVITY_REQUESTCODE_BIND_RENREN, null);
					listView.setAdapter(adapter);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				NBSAsyncTaskInstrumentation.execute((AsyncTask) new InnerVenderLoader(
						ContentProviderTemplateMethod.ExcuteType.REMOTE, true), new Void[0]);
				notice(R.string.bind_success);
				
				((ZhiyueApplication) getApplication()).onUserChanged();
			} else if (resultCode == BrowserBase.RESULT_AUTH_DUPLICATE) {
				// A duplicate-authorization result opens AuthDeduplicateDialog; any other non-OK
				// code, including a cancel, falls through to the failure notice.
				new AuthDeduplicateDialog(getActivity()).show();
			} else {
				notice("绑定失败");
			}
		}
	}

}
