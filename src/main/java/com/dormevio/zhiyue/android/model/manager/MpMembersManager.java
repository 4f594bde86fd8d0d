package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The members of the chat groups, page after page.
 */
public class MpMembersManager {

    static final String PAGE_SIZE = "20";

    final ZhiyueApi api;

    public MpMembersManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * The members shown so far (old, null for none) followed by the next page; null when there is
     * no further page.
     */
    public DiscoverUsers loadMore(String groupId, DiscoverUsers old) throws HttpException, DataParserException {
        // When old has no more pages the result is null, and the caller keeps what it shows.
        if (old != null && old.noMore()) {
            return null;
        }
        // With no old list, paging starts at "0".
        DiscoverUsers page = api.getMpMembers(groupId, old == null ? "0" : old.getNext(), PAGE_SIZE);
        // With no old items the page is returned as it came; otherwise the old items go first.
        if (page == null || old == null || old.getItems() == null) {
            return page;
        }
        // For example, 20 shown plus a page of 20 gives 40 items, with the new page's next.
        List<VoUserMe> items = new ArrayList<VoUserMe>(old.getItems());
        if (page.getItems() != null) {
            items.addAll(page.getItems());
        }
        page.setItems(items);
        return page;
    }
}
