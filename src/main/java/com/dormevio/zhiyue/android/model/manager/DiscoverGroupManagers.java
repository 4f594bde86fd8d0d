package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

/**
 * The chat groups one may discover and join.
 */
public class DiscoverGroupManagers {

    final ZhiyueApi api;

    public DiscoverGroupManagers(ZhiyueApi api) {
        this.api = api;
    }
}
