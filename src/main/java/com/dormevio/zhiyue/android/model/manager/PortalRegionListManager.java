package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The regions ("站点") a portal app offers: the list near the device, a search by name, and the
 * user's choice, which the server and the device both keep.
 */
public class PortalRegionListManager {

    /**
     * Page size sent with every list and search request, kept as a string because the api takes
     * strings.
     */
    public static final String PAGE_SIZE = "20";

    final ZhiyueApi api;
    final UserManager userManager;

    public PortalRegionListManager(ZhiyueApi api, UserManager userManager) {
        this.api = api;
        this.userManager = userManager;
    }

    /**
     * offset is the cursor of the page before, null or "0" for the first page.
     */
    public PortalRegions getPortalRegions(String appId, String deviceId, String lbs, String offset)
            throws HttpException, DataParserException {
        // A null offset asks for the first page, the same as "0".
        return api.getPortalRegions(appId, deviceId, lbs, offset == null ? "0" : offset, PAGE_SIZE);
    }

    public PortalRegions searchPortalRegions(String keyword, String appId, String deviceId, String lbs,
            String offset) throws HttpException, DataParserException {
        return api.searchPortalRegions(keyword, appId, deviceId, lbs, offset == null ? "0" : offset, PAGE_SIZE);
    }

    /**
     * Tells the server the user's region; the answer also becomes the signed-in user's region.
     */
    public PortalRegion setRegion(String regionId) throws HttpException, DataParserException, IOException,
            NetworkUnusableException, JsonFormaterException {
        PortalRegion region = api.portalSetRegion(regionId);
        User user = userManager.getUser();
        // The signed-in user's region changes only when the server answered with a region; with
        // nobody signed in the answer is just returned.
        if (region != null && user != null) {
            user.setRegion(region);
        }
        return region;
    }

    /**
     * The region chosen on this device, or else the signed-in user's; null when neither is known.
     */
    public PortalRegion getSelectedRegion() throws HttpException, DataParserException {
        // The choice stored on the device wins over the one kept with the user.
        PortalRegion region = api.portalgetRegionFromLocal();
        if (region == null) {
            User user = userManager.getUser();
            region = user == null ? null : user.getRegion();
        }
        return region;
    }
}
