package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

/**
 * The members of the chat groups.
 */
public class MpMembersManager {

    final ZhiyueApi api;

    public MpMembersManager(ZhiyueApi api) {
        this.api = api;
    }
}
