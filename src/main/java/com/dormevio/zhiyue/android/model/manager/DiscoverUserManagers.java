package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.utils.LocationDetecter;

/**
 * The users one may discover, some of them by where the device is.
 */
public class DiscoverUserManagers {

    final ZhiyueApi api;
    final LocationDetecter locationDetecter;

    public DiscoverUserManagers(ZhiyueApi api, LocationDetecter locationDetecter) {
        this.api = api;
        this.locationDetecter = locationDetecter;
    }
}
