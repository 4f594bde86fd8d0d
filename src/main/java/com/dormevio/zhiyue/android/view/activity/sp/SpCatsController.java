/*
 * Shows a list of SP categories with a header refresh button, a liked-items button and an optional
 * back button. onCreate wires the views, adds a refresh footer and starts a query. The shared
 * callback fills the list with an SpCatsAdapter when the query, a refresh or a re-entry completes.
 * The adapter's clicked id is saved under OLD_POSITION and read back in onCreate. The callback
 * uses it as the list selection once data arrives.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Controller whose created flag turns true only after onCreate has finished wiring every view, so
 * isCreated reports false during setup.
 */
public class SpCatsController extends ActivityController {
	
	private static String OLD_POSITION = "SP_OLD_POSITION";
	private int oldPosition;
	ZhiyueModel zhiyueModel;
	boolean created = false;
	
	/**
	 * One callback is shared by the initial query and every refresh. It toggles the header
	 * progress and refresh views and rebuilds the list adapter each time.
	 */
	SpTask.SpCatsCallback callback = new SpTask.SpCatsCallback(){

		@Override
		public void onBegin() {
			// While a task runs, the progress indicator replaces the refresh button so the user
			// cannot start another request from the header.
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_header_refresh).setVisibility(View.GONE);
		}

		@Override
		public void handle(Exception e, SpCatList cats) {
			// Restores the header buttons before checking the outcome, so they return to normal on
			// both success and failure.
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_header_refresh).setVisibility(View.VISIBLE);
			if (e == null && cats != null) {
				final ListView list = (ListView) activity.findViewById(R.id.sp_cat_list);
				SpCatsAdapter adapter = new SpCatsAdapter(cats.getSons(),
						false, activity.getLayoutInflater(),getActivity());
				list.setAdapter(adapter);
				// Zero is the default top of the list, so only a positive saved value moves the
				// selection.
				if(oldPosition>0){
					list.setSelection(oldPosition);
				}
				new SpTask(zhiyueModel).updateSpCats(false, null);
			} else {
				notice(R.string.error_query_data_failed);
			}
		}
		
	};

	@Override
	public boolean isCreated() {
		return created;
	}
	
	
	public SpCatsController(Activity activity,View v,int requestCodeBase) {
		super(activity, v);
	}
	public SpCatsController(Activity activity) {
		super(activity, null);
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object args) {
		super.onCreate(savedInstanceState, args);
		
		if(isNeedSlideMenu()){
			MenuSetter menuSetter = new MenuSetter(getActivity());
			 menuSetter.initSlidingMenu(0);
		}


		// The title is set only when args carry SpCatsActivity metadata; otherwise the layout's
		// header title is left as it is.
		if (args instanceof SpCatsActivity.Meta) {
			SpCatsActivity.Meta m = (SpCatsActivity.Meta) args;

			TextView title = (TextView) findViewById(R.id.header_title);
			title.setText(m.title);
		}

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		zhiyueModel = app.getZhiyueModel();
		
		final ListView list = (ListView) activity.findViewById(R.id.sp_cat_list);
		View refreshView = activity.getLayoutInflater().inflate(
				R.layout.list_footer_item_for_refresh, null);
		// Adding a footer makes the ListView wrap any later adapter in a HeaderViewListAdapter,
		// which onSaveInstanceState relies on when it unwraps it.
		list.addFooterView(refreshView);

		loadData();
		
		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						onRefresh();
						NBSEventTraceEngine.onClickEventExit();
					}

				});
		
		findViewById(R.id.btn_header_right_0).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						gotoItemLikedList();
						NBSEventTraceEngine.onClickEventExit();
					}

				});
		
		// The callback reads oldPosition when it runs, so this restored value is used for data
		// delivered after this point.
		if(savedInstanceState!=null){
			this.oldPosition = savedInstanceState.getInt(OLD_POSITION);
		}
		
		// The back button is shown and finishes the activity only when isNeedFinish is true;
		// otherwise it is hidden.
		if(isNeedFinish()){
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					getActivity().finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}else{
			findViewById(R.id.btn_back).setVisibility(View.GONE);
		}
		
		
		created = true;
		return true;
	}

	private void onRefresh() {
		new SpTask(zhiyueModel).updateSpCats(true, callback);
	}

	private void gotoItemLikedList() {

		// Builds metadata for a private, non-main feed of the user's liked items, tagged with the
		// SP clip subtype and no clip id, then opens it.
		MainMeta m = new MainMeta();
		m.setTitle(activity.getString(R.string.spcat_liked_title));
		m.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		m.setShowType(((ZhiyueApplication) activity.getApplication()).getDefaultShowType());
		m.setClipId(null);
		m.setSub(ClipMeta.SubType.SP.ordinal());
		m.setMain(false);
		m.setPrivated(true);
		m.setLbs(false);

		MainActivityFactory.startMainFrameNotOnlyPush(activity, m);

	}

	private void loadData() {
		new SpTask(zhiyueModel).querySpCats(callback);
	}
	
	@Override
	public void onResume(Object args, boolean isFinish) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void finish() {
	}
	
	
	@Override
	public void onDestroy() {
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved when there is no activity or it is finishing, since no later restore
		// would use the value.
		if(activity==null||activity.isFinishing()){
			return;
		}
		ListView list = (ListView) activity.findViewById(R.id.sp_cat_list);
		if(list!=null&&list.getAdapter()!=null){
			// The footer added in onCreate means getAdapter returns the wrapper, so the
			// SpCatsAdapter must be taken from getWrappedAdapter.
			SpCatsAdapter a = (SpCatsAdapter)((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter();
			if(a!=null){
				int catsId = a.getClickedId();
				outState.putInt(OLD_POSITION, catsId);
			}
		}
	}
	

	/**
	 * Returning to this screen runs the same forced update as the refresh button, reusing the
	 * shared callback to redraw the list.
	 */
	@Override
	public void onReEntry() {
		super.onReEntry();
		onRefresh();
	}


}
