package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import org.apache.http.HttpException;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat groups one may discover and join. Each discover type keeps the groups loaded so
 * far, page after page.
 */
public class DiscoverGroupManagers {

    static final String PAGE_SIZE = "20";

    final ZhiyueApi api;
    final Map<String, GroupMetas> loaded = new HashMap<String, GroupMetas>();

    public DiscoverGroupManagers(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * isNew loads the first page of the type, otherwise the next page is appended. Returns every
     * group loaded so far for the type; when there is no next page nothing is asked and the
     * groups held are returned.
     */
    public GroupMetas query(String type, boolean isNew) throws HttpException, DataParserException {
        GroupMetas current;
        synchronized (this) {
            current = loaded.get(type);
        }
        // The map is read under the lock but the request runs outside it, so a slow load does not
        // block get() or queries for other types.
        if (isNew || current == null) {
            GroupMetas first = api.getDiscoverGroups(type, "0", PAGE_SIZE);
            // Missing items become an empty list, so later appends and callers can add to it
            // without a null check.
            if (first != null && first.getItems() == null) {
                first.setItems(new ArrayList<GroupMeta>());
            }
            synchronized (this) {
                loaded.put(type, first);
            }
            return first;
        }
        String next = current.getNext();
        // A blank next or "-1" means the server has no further page, so nothing is asked.
        if (StringUtils.isBlank(next) || "-1".equals(next)) {
            return current;
        }
        GroupMetas page = api.getDiscoverGroups(type, next, PAGE_SIZE);
        synchronized (this) {
            // A new list is built and set rather than adding in place, so a list a caller took
            // earlier from getItems does not change under it.
            List<GroupMeta> items = new ArrayList<GroupMeta>();
            if (current.getItems() != null) {
                items.addAll(current.getItems());
            }
            if (page != null && page.getItems() != null) {
                items.addAll(page.getItems());
            }
            current.setItems(items);
            // A null page leaves next null; the items loaded so far are kept.
            current.setNext(page == null ? null : page.getNext());
        }
        return current;
    }

    public synchronized GroupMetas get(String type) {
        return loaded.get(type);
    }
}
