/*
 * Lets the user search map points of interest by keyword and return a chosen place to the calling
 * activity as JSON. Pressing Enter in the search box stores the keyword and sets up or refreshes a
 * load-more list. The list's load callbacks call queryPoi, which runs an asynchronous map search.
 * The results arrive in onPoiSearched, which appends them to the shared poiItems list. Tapping a
 * row builds a LocationAddressInfoMeta, sets it as the result and finishes the activity.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppDistrict;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.LocationAddressInfoMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ServiceProductEditAddrSearchActivity extends ZhiyueActivity implements PoiSearch.OnPoiSearchListener{

	/**
	 * The caller receives the picked place in onActivityResult under request_code, with the JSON
	 * stored in the LOCATION_ADDRESS_INFO extra.
	 */
	public static void startForResult(Activity activity, int request_code) {
		Intent i = new Intent(activity,
				ServiceProductEditAddrSearchActivity.class);

		activity.startActivityForResult(i, request_code);
	}

	private LoadMoreListView lmlv_laspas_search_result;
	private EditText et_laspas_search_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_service_product_addr_search);

		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		lmlv_laspas_search_result = (LoadMoreListView) findViewById(R.id.lmlv_laspas_search_result);
		lmlv_laspas_search_result.setPullToRefreshEnabled(false);

		et_laspas_search_key = (EditText) findViewById(R.id.et_laspas_search_key);
		
		//获取默认城市，此为应用默认城市，并不是手机GPS等定位的
		new GenericAsyncTask<AppDistrict>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = ZhiyueApplication.getApplication()
						.getZhiyueModel().appAppDistrictInfo();

			}
		}.setCallback(new GenericAsyncTask.Callback<AppDistrict>() {

			@Override
			public void onBegin() {

			}

			@Override
			public void handle(Exception e, AppDistrict result, int msgno) {

				if (e == null && result != null && result.getData() != null
						&& StringUtils.isNotBlank(result.getData().getCity())) {

					defaultCity = result.getData().getCity();
				}

			}
		}).execute();

		et_laspas_search_key.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down half of Enter starts a search, so one press gives one query;
				// returning false lets the EditText handle the key as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					starQueryPoi();
				}

				return false;
			}
		});

	}

	/**
	 * The keyword captured when Enter was pressed; every page request reads it, so load-more keeps
	 * the same keyword even if the box is edited afterwards.
	 */
	String key;
	GenericLoadMoreListController loadMoreListController;
	/**
	 * Pages accumulate here across load-more calls; null means no results have been kept yet for
	 * the current search.
	 */
	ArrayList<PoiItem> poiItems;
	/**
	 * Zero-based page index of the request in flight, which onPoiSearched uses to decide whether
	 * more pages exist.
	 */
	int currentPage;
	static final int FIRS_PAGE_INDEX = 0;
	static final String LOCATION_ADDRESS_INFO = "LOCATION_ADDRESS_INFO";
	
	String defaultCity = "北京";

	/**
	 * 开始进行poi搜索
	 */
	private void queryPoi(int pageNum) {
		// A first-page request starts a new search, so results from the previous keyword are
		// dropped before the new ones arrive.
		if(pageNum == FIRS_PAGE_INDEX)
		{
			poiItems = null;
		}
		
		currentPage = pageNum;
		String types = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务" +
				"|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
		PoiSearch.Query query = new PoiSearch.Query(key, types, defaultCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型（传入空值则为全类型搜索），第三个参数表示poi搜索区域（空字符串代表全国）
		// With 10 results per page, page 2 covers results 21 to 30.
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(pageNum);// 设置查询页码
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	private void starQueryPoi() {
		key = et_laspas_search_key.getText().toString();
		// A blank keyword does nothing, so no empty query is sent.
		if (!StringUtils.isBlank(key)) {
			// The controller is created once; later searches reuse it and only ask it to refresh.
			if (loadMoreListController == null) {

				loadMoreListController = new GenericLoadMoreListController<PoiItem>(
						getActivity(), R.layout.poi_list_item,
						lmlv_laspas_search_result, null,
						new SimpleSetViewCallBack<PoiItem>() {

							@Override
							public void setData(View v, final PoiItem poiItem) {
								if (v != null && poiItem != null) {

									// The region text joins province, city and district names with
									// no separator, and it is reused for the returned address.
									final String area = poiItem.getProvinceName()
											+ poiItem.getCityName()
											+ poiItem.getAdName();

									TextView tv_pli_poi_where = (TextView) v
											.findViewById(R.id.tv_pli_poi_where);
									tv_pli_poi_where.setText(poiItem.getTitle());

									TextView tv_pli_poi_city = (TextView) v
											.findViewById(R.id.tv_pli_poi_city);
									tv_pli_poi_city.setText(area);

									v.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											NBSEventTraceEngine.onClickEventEnter(v, this);

											Intent result = new Intent();

											LocationAddressInfoMeta meta = new LocationAddressInfoMeta();

											meta.setName(poiItem.getTitle());
											// The returned address puts the region in front of the
											// place title.
											meta.setWhere(area
													+ poiItem.getTitle());

											meta.setLat(poiItem.getLatLonPoint()
													.getLatitude());
											meta.setLng(poiItem.getLatLonPoint()
													.getLongitude());

											// If JSON serialization throws, the result is still
											// RESULT_OK but has no LOCATION_ADDRESS_INFO extra.
											try {
												result.putExtra(
														LOCATION_ADDRESS_INFO,
														JsonWriter
																.writeValue(meta));
											} catch (Exception e) {
											}

											setResult(RESULT_OK, result);

											finish();
											NBSEventTraceEngine.onClickEventExit();
										}
									});

								}

							}
						}, new GenericLoadMoreListController.LoadCallBack() {

							@Override
							public void loadNew(boolean manualRefresh) {
								queryPoi(FIRS_PAGE_INDEX);
							}

							@Override
							public void loadMore(List<Object> lastItems) {
								// Loading more asks for the page after the last one requested; for
								// example, after page 0 it requests page 1.
								queryPoi(currentPage + 1);
							}
						});
				loadMoreListController.resetFooter(false);
			} else {
				loadMoreListController.setRefreshing();
			}

		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

		// The loading indicator is cleared for every callback, whether or not results came back.
		loadMoreListController.destoryLoading();

		// An empty or null result leaves the list and footer unchanged.
		if (result != null && result.getPois() != null
				&& result.getPois().size() > 0) {
			if (poiItems == null) {
				poiItems = new ArrayList<PoiItem>();
			}
			poiItems.addAll(result.getPois());
			loadMoreListController.setData(poiItems);
			// Pages count from zero, so with 3 pages the footer stays while currentPage is 0 or 1
			// and is removed after page 2.
			boolean hasMore = result.getPageCount() > currentPage + 1;
			loadMoreListController.resetFooter(hasMore);
		}

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

	}

}
