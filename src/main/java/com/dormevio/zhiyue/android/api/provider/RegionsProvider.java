package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import org.apache.http.HttpException;

/**
 * The region the user chose, kept as JSON in the user settings. The application reads the same
 * setting at start to open the chosen region's app.
 */
public class RegionsProvider {

	static final String TAG = "RegionsProvider";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;

	public RegionsProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
	}

	/**
	 * A region that cannot be written is only logged; the previous choice stays.
	 */
	public void storeSelected(PortalRegion region) {
		try {
			// Any failure here, in writing the JSON or in saving the setting, is caught below, so
			// callers never see an exception.
			systemManagers.getUserSettings().setSelectedRegion(JsonWriter.writeValue(region));
		} catch (Exception e) {
			Log.d(TAG, "store region failed: " + e.getMessage());
		}
	}

	/**
	 * Returns null when no region was chosen yet.
	 */
	public PortalRegion readSelected() throws HttpException, DataParserException {
		String json = systemManagers.getUserSettings().getSelectedRegion();
		// Null, empty or whitespace-only settings all count as "no region chosen".
		if (StringUtils.isBlank(json))
			return null;
		// A stored value that no longer parses reaches the caller as DataParserException.
		return zhiyueService.getMetaParser().toPortalRegion(json);
	}
}
