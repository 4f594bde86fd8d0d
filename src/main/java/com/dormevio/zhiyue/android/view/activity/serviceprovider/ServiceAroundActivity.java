/*
 * Shows nearby services by hosting a ServiceAroundFragment whose settings come from intent extras.
 * Each start overload puts category ids and a filter string, plus optionally origin type,
 * description, order type and category names, into the intent, launches the activity and commits a
 * view statistic for the category ids. onCreate reads the filter, builds either a search header
 * (when FROM_TYPE equals FROM_TYPE_SEARCH) or a titled header with search and post buttons, and
 * then attaches the fragment. The search button forwards the typed text to the fragment, so the
 * fragment field must be set before it can be used.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;
import com.dormevio.zhiyue.android.view.fragment.subject.ServiceAroundFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 附近的服务
 * 
 */
public class ServiceAroundActivity extends BaseServiceActivity implements View.OnClickListener {
    
	public final static String SAA_CATE_ID = "saa_cate_id";
	public final static String SAA_CATE_NAME = "saa_cate_name";
	
	/**
	 * Holds FROM_TYPE_NORMAL or FROM_TYPE_SEARCH; when it is absent it reads as 0, which gets the
	 * normal header.
	 */
	public final static String FROM_TYPE = "from_type";
	
	public final static int FROM_TYPE_NORMAL = 1;
	public final static int FROM_TYPE_SEARCH = 2;
	
	public final static String SERVICE_ORDER_TYPE = "service_order_type";
	public final static String SERVICE_DESC = "desc";

	public static final String FILTER_NAME_ID = "filter_name_id";
	
	private EditText editText;
	
	private TextView headerTitle;
	

	/**
	 * Sets no FROM_TYPE, description or order type, so the normal header is shown and the fragment
	 * receives null for those values.
	 */
	public static void start(Activity activity,ArrayList<String> category_id,
    		String filter) {
		Intent intent = new Intent(activity, ServiceAroundActivity.class);
		intent.putStringArrayListExtra(SAA_CATE_ID, category_id);
		intent.putExtra(FILTER_NAME_ID,filter);
		activity.startActivity(intent);
		// The statistic is committed after startActivity on every launch, keyed by the category id
		// list.
		StatisticalUtil.clipViewCommit(new ViewClipCommiter.ServiceViewClipStamp(category_id));
	}
	public static void start(Activity activity,ArrayList<String> category_id,
    		String filter , int from_type) {
		Intent intent = new Intent(activity, ServiceAroundActivity.class);
		intent.putStringArrayListExtra(SAA_CATE_ID, category_id);
		intent.putExtra(FILTER_NAME_ID,filter);
		intent.putExtra(FROM_TYPE,from_type);
		activity.startActivity(intent);
		StatisticalUtil.clipViewCommit(new ViewClipCommiter.ServiceViewClipStamp(category_id));
	}
	
	public static void start(Activity activity, ArrayList<String> category_id,
                             String filter, String desc, String order_type, int from_type) {
        Intent intent = new Intent(activity, ServiceAroundActivity.class);
        intent.putStringArrayListExtra(SAA_CATE_ID, category_id);
        intent.putExtra(FILTER_NAME_ID, filter);
        intent.putExtra(FROM_TYPE, from_type);
        intent.putExtra(SERVICE_DESC, desc);
        intent.putExtra(SERVICE_ORDER_TYPE, order_type);
        activity.startActivity(intent);
        StatisticalUtil.clipViewCommit(new ViewClipCommiter.ServiceViewClipStamp(category_id));
    }
	
	/**
	 * The only overload that passes category names; the others leave SAA_CATE_NAME absent, so the
	 * fragment gets null names.
	 */
	public static void start(Activity activity,ArrayList<String> category_id,ArrayList<String> categoryNames,
    		String filter,String desc,String order_type , int from_type) {
		Intent intent = new Intent(activity, ServiceAroundActivity.class);
		intent.putStringArrayListExtra(SAA_CATE_ID, category_id);
		intent.putStringArrayListExtra(SAA_CATE_NAME, categoryNames);
		intent.putExtra(FILTER_NAME_ID,filter);
		intent.putExtra(FROM_TYPE,from_type);
		intent.putExtra(SERVICE_DESC,desc);
		intent.putExtra(SERVICE_ORDER_TYPE,order_type);
		activity.startActivity(intent);
		StatisticalUtil.clipViewCommit(new ViewClipCommiter.ServiceViewClipStamp(category_id));
	}
	
    /**
     * Read once in onCreate; it both prefills the search box and is passed to the fragment.
     */
    String filter;
    ServiceAroundFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_around);
		super.initSlidingMenu(false);
		filter = getIntent().getStringExtra(FILTER_NAME_ID);
		initHeader();
		fragmentInit();
	}
	
	private void initHeader() {
		// Any value other than 2, including FROM_TYPE_NORMAL and the missing default 0, gives the
		// titled header.
		int from_type = getIntent().getIntExtra(FROM_TYPE, 0);
		if(FROM_TYPE_SEARCH==from_type){
			setSearchHeader();
		}else{
			headerTitle = (TextView) findViewById(R.id.header_title);
			headerTitle.setText(R.string.around_service);
			findViewById(R.id.btn_header_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					ServiceSearchActivity.start(ServiceAroundActivity.this);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			findViewById(R.id.btn_header_post).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// A missing or anonymous user is sent to login with the service-post entry
					// type; otherwise the product editor opens with two empty strings.
					if (ZhiyueApplication.getApplication().getZhiyueModel().getUser() == null
							|| ZhiyueApplication.getApplication().getZhiyueModel()
									.getUser().isAnonymous()) {
						VipLoginActivity.start(ServiceAroundActivity.this,
								TraceActionCommiterBuilder.RegEntryType.CALLSERVICEPOST,"0");
					}else{
						ServiceProductEditActivity.start(ServiceAroundActivity.this,"","");
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
	public void setSearchHeader(){
		findViewById(R.id.rl_lsa_search_container).setVisibility(View.VISIBLE);
		// The standard header is hidden and the search bar takes its place, which is why back gets
		// its own button here.
		findViewById(R.id.header).setVisibility(View.GONE);
		editText = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// fragment is assigned in fragmentInit, which onCreate calls after initHeader; it
				// is set by the time a user can click.
				fragment.search(editText.getText().toString());
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		editText.setText(filter);
	}
	
	private void fragmentInit(){
		Intent intent = getIntent();
		ArrayList<String> list = intent.getStringArrayListExtra(SAA_CATE_ID);
		ArrayList<String> listNames = intent.getStringArrayListExtra(SAA_CATE_NAME);
		String order_type = intent.getStringExtra(SERVICE_ORDER_TYPE);
		String desc = intent.getStringExtra(SERVICE_DESC);
		// The new instance is built from the current extras, with a null list, name or string
		// passed through unchanged.
		fragment = ServiceAroundFragment.newInstance(list,listNames,filter,order_type,desc);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a recreation the fragment manager has already put the earlier fragment back into
		// the container; adding another would place two fragments there.
		if (fragmentManager.findFragmentById(R.id.fl_lsa_container) instanceof ServiceAroundFragment) {
			fragment = (ServiceAroundFragment) fragmentManager.findFragmentById(R.id.fl_lsa_container);
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment restored into the container is reused above; otherwise a new instance is
		// added to the container.
		transaction.add(R.id.fl_lsa_container, fragment).commitAllowingStateLoss();
	}
	
	/**
	 * Only the right header button is handled; it calls close(), and other ids fall through with
	 * no action.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_header_right_0:
			close();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	
}
