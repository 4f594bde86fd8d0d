package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import org.apache.http.HttpException;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.utils.LocationDetecter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users one may discover, some of them by where the device is. Each discover type keeps
 * the users loaded so far, page after page.
 */
public class DiscoverUserManagers {

    final ZhiyueApi api;
    final LocationDetecter locationDetecter;
    final Map<String, DiscoverUsers> loaded = new HashMap<String, DiscoverUsers>();

    public DiscoverUserManagers(ZhiyueApi api, LocationDetecter locationDetecter) {
        this.api = api;
        this.locationDetecter = locationDetecter;
    }

    /**
     * isNew loads the first page of the type (the device's position is read again), otherwise
     * the next page is appended. Returns every user loaded so far for the type; when there is no
     * next page nothing is asked and the users held are returned.
     */
    public DiscoverUsers query(String type, boolean isNew) throws HttpException, DataParserException {
        DiscoverUsers current;
        // Only the map access is locked; the request and the position lookup run outside the lock.
        synchronized (this) {
            current = loaded.get(type);
        }
        if (isNew || current == null) {
            // Paging restarts at "0". Only a first load passes isNew to detect, which is how the
            // position is read again.
            DiscoverUsers first = api.getDiscoverUsers(type, "0", locationDetecter.detect(isNew));
            // Missing items become an empty list so later pages can be appended to it.
            if (first != null && first.getItems() == null) {
                first.setItems(new ArrayList<VoUserMe>());
            }
            synchronized (this) {
                loaded.put(type, first);
            }
            return first;
        }
        // The end of paging is decided by noMore here, not by a check on next.
        if (current.noMore()) {
            return current;
        }
        // Later pages pass false to detect.
        DiscoverUsers page = api.getDiscoverUsers(type, current.getNext(), locationDetecter.detect(false));
        synchronized (this) {
            // A new list replaces the old one rather than growing it, so a list a caller already
            // holds stays as it was.
            List<VoUserMe> items = new ArrayList<VoUserMe>();
            if (current.getItems() != null) {
                items.addAll(current.getItems());
            }
            if (page != null && page.getItems() != null) {
                items.addAll(page.getItems());
            }
            current.setItems(items);
            current.setNext(page == null ? null : page.getNext());
        }
        return current;
    }

    public synchronized DiscoverUsers get(String type) {
        return loaded.get(type);
    }
}
