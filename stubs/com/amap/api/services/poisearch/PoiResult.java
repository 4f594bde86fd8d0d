// Stand-in for the AMap search SDK's result page (com.amap.api.services.poisearch.PoiResult).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final int pageCount;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** How many pages of the query's page size the whole answer fills. */
	public int getPageCount() {
		return pageCount;
	}
}
