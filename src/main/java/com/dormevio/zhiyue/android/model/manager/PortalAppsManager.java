/*
 * Holds the portal app list and the bookmark list, and keeps each app's marked flag in step with
 * the bookmarks. Bookmarks are read from local storage on first use, and getBookmarkApps never
 * returns null or a list without items, so the search helpers can loop over it at once. Each list
 * that comes in, whether a first page, more pages or search results, goes through markBookmarked,
 * which sets each app's flag from the bookmark ids. bookmark and unBookmark change only memory and
 * set bookmarksChanged. flushBookmarks writes to storage and clears that flag only when the write
 * succeeds.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppInfos;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The app square: the portal's app list, paged, and the apps the user bookmarked. Bookmarks live
 * on the device; changes are kept in memory and written out by flushBookmarks.
 */
public class PortalAppsManager {

    static final String TAG = "PortalAppsManager";
    /**
     * Sent to the server as a string with every page request.
     */
    static final String PAGE_SIZE = "20";

    final ZhiyueApi api;

    /**
     * Stays null until the first successful query; bookmarkApps stays null until the bookmarks are
     * first read.
     */
    PortalApps portalApps;
    BookmarkApps bookmarkApps;
    /**
     * Set by bookmark or unBookmark when something changed, and cleared only by a flush that
     * succeeds.
     */
    boolean bookmarksChanged;

    public PortalAppsManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * Loads the first page of the portal's apps as the type says; it becomes the held list.
     */
    public synchronized AppInfos queryPortalApps(ContentProviderTemplateMethod.ExcuteType type)
            throws NetworkUnusableException, IOException, HttpException, DataParserException {
        // A null reply keeps the old list, which is returned; before any success this returns
        // null.
        PortalApps apps = api.getPortalApps(type, "0", PAGE_SIZE);
        if (apps != null) {
            portalApps = apps;
            markBookmarked(portalApps.items());
        }
        return portalApps;
    }

    /**
     * Appends the next page to the held list and returns how many apps it brought.
     */
    public synchronized int queryMorePortalApps() throws NetworkUnusableException, IOException, HttpException,
            DataParserException {
        if (portalApps == null) {
            // This calls the synchronized queryPortalApps while already holding the same lock,
            // which works because Java locks are reentrant. With no list yet, the first page is
            // loaded with REMOTE and its size is returned.
            queryPortalApps(ContentProviderTemplateMethod.ExcuteType.REMOTE);
            return portalApps == null ? 0 : portalApps.items().size();
        }
        // No request is made once the server has said there is nothing more.
        if (!portalApps.hasMore()) {
            return 0;
        }
        // Following pages always use REMOTE_ONLY, while the type of the first page comes from the
        // caller.
        PortalApps more = api.getPortalApps(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, portalApps.getNext(),
                PAGE_SIZE);
        if (more == null) {
            return 0;
        }
        List<AppInfo> items = more.items();
        // Flags are set before the apps join the held list.
        markBookmarked(items);
        portalApps.items().addAll(items);
        portalApps.setNext(more.getNext());
        return items.size();
    }

    public AppInfos getPortalApps() {
        return portalApps;
    }

    public List<AppInfo> searchApp(String keyword, String offset) throws HttpException, DataParserException,
            UnsupportedEncodingException {
        // Search results are not held, only flagged against the bookmarks.
        List<AppInfo> apps = api.searchApp(keyword, offset);
        markBookmarked(apps);
        return apps;
    }

    /**
     * An app the device already knows (portal list or bookmarks) by its id or name; null when
     * none matches.
     */
    public synchronized AppInfo searchLocalApp(String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // Portal apps are checked before bookmarks, so when both match, the portal copy is
        // returned; the key may equal either the id or the name.
        for (AppInfo app : knownApps()) {
            if (key.equals(app.getId()) || key.equals(app.getName())) {
                return app;
            }
        }
        return null;
    }

    public synchronized AppInfo getAppInfo(String appId) {
        for (AppInfo app : knownApps()) {
            if (StringUtils.equals(appId, app.getId())) {
                return app;
            }
        }
        return null;
    }

    /**
     * The names and ids of the known apps, for the search box's suggestions.
     */
    public synchronized String[] getSearchFilter() {
        // The LinkedHashSet drops repeated words, such as an app that is both in the portal list
        // and bookmarked, and keeps the order in which words are first seen.
        LinkedHashSet<String> words = new LinkedHashSet<String>();
        for (AppInfo app : knownApps()) {
            if (StringUtils.isNotBlank(app.getName())) {
                words.add(app.getName());
            }
            if (StringUtils.isNotBlank(app.getId())) {
                words.add(app.getId());
            }
        }
        return words.toArray(new String[words.size()]);
    }

    /**
     * Called only from synchronized methods, since it reads both fields without a lock of its own;
     * the new list lets callers loop without touching the held lists.
     */
    private List<AppInfo> knownApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (portalApps != null && portalApps.items() != null) {
            apps.addAll(portalApps.items());
        }
        apps.addAll(getBookmarkApps().items());
        return apps;
    }

    /**
     * Reads the stored bookmarks the first time; afterwards the held ones are returned.
     */
    public synchronized BookmarkApps grabBookMarks() {
        // A failed read leaves bookmarkApps null; getBookmarkApps then tries again and falls back
        // to an empty list.
        if (bookmarkApps == null) {
            try {
                bookmarkApps = api.loadBookmarks(ContentProviderTemplateMethod.ExcuteType.LOCAL);
            } catch (Exception e) {
                Log.d(TAG, "read bookmarks failed: " + e.getMessage());
            }
        }
        return getBookmarkApps();
    }

    public synchronized BookmarkApps getBookmarkApps() {
        if (bookmarkApps == null) {
            try {
                bookmarkApps = api.loadBookmarks(ContentProviderTemplateMethod.ExcuteType.LOCAL);
            } catch (Exception e) {
                Log.d(TAG, "read bookmarks failed: " + e.getMessage());
            }
        }
        // The empty fallback does not set bookmarksChanged, so flushBookmarks does not write it
        // out unless a bookmark is later added.
        if (bookmarkApps == null) {
            bookmarkApps = new BookmarkApps();
        }
        if (bookmarkApps.getItems() == null) {
            bookmarkApps.setItems(new ArrayList<AppInfo>());
        }
        return bookmarkApps;
    }

    public synchronized void bookmark(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        appInfo.setMarked(true);
        // The flag is set even when the app is already bookmarked, so an app object from the
        // portal list gets marked without adding a duplicate.
        if (isBookmarked(appInfo.getId())) {
            return;
        }
        // New bookmarks go to the front, so the newest comes first.
        getBookmarkApps().getItems().add(0, appInfo);
        bookmarksChanged = true;
    }

    public synchronized void unBookmark(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        appInfo.setMarked(false);
        Iterator<AppInfo> it = getBookmarkApps().getItems().iterator();
        // Every entry with the id is removed, not only the first; bookmarksChanged is set only
        // when something was removed.
        while (it.hasNext()) {
            if (StringUtils.equals(it.next().getId(), appInfo.getId())) {
                it.remove();
                bookmarksChanged = true;
            }
        }
    }

    /**
     * Writes the bookmarks out when they changed since the last write.
     */
    public synchronized void flushBookmarks() {
        if (!bookmarksChanged || bookmarkApps == null) {
            return;
        }
        try {
            api.storeBookmarks(JsonWriter.writeValue(bookmarkApps));
            // The flag is cleared only after the store succeeds, so a failed write is tried again
            // at the next flush.
            bookmarksChanged = false;
        } catch (Exception e) {
            Log.d(TAG, "store bookmarks failed: " + e.getMessage());
        }
    }

    private boolean isBookmarked(String appId) {
        for (AppInfo app : getBookmarkApps().getItems()) {
            if (StringUtils.equals(app.getId(), appId)) {
                return true;
            }
        }
        return false;
    }

    private void markBookmarked(List<AppInfo> apps) {
        if (apps == null) {
            return;
        }
        // Makes sure the stored bookmarks have been read before ids are compared.
        grabBookMarks();
        for (AppInfo app : apps) {
            // Writes false as well as true, so an app that is no longer bookmarked loses an
            // earlier mark.
            app.setMarked(isBookmarked(app.getId()));
        }
    }
}
