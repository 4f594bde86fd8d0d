package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

/**
 * The app's cover (start picture) side of the model.
 */
public class CoverManager {

    /**
     * Holds only the api. The class adds no behaviour of its own.
     */
    final ZhiyueApi api;

    public CoverManager(ZhiyueApi api) {
        this.api = api;
    }
}
