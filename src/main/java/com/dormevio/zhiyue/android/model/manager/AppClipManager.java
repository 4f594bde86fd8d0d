package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Keeps the app's columns (the navigation) and the group-buy columns. The columns come from
 * startup, from the user's own navigation, or from the server's column list; null means none are
 * known yet.
 */
public class AppClipManager {

    static final String TAG = "AppClipManager";

    /**
     * Guards appClips only; groupAppClips is read and written without it.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

    final ZhiyueApi api;

    ClipMetaList appClips;
    ClipMetaList groupAppClips;

    public AppClipManager(ZhiyueApi api) {
        this.api = api;
    }

    public ClipMetaList getAppClips() {
        try {
            rwLocker.readLock().lock();
            return appClips;
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * A null list is ignored, so the known columns are never dropped.
     */
    public void setAppClips(ClipMetaList appClips) {
        try {
            rwLocker.writeLock().lock();
            if (appClips != null) {
                this.appClips = appClips;
            }
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * The columns that came with startup become the current ones; a user navigation applied
     * afterwards replaces them again.
     */
    public void setStartupAppClips(ClipMetaList startupAppClips) {
        // The null rule of setAppClips applies, so a null startup list leaves the current columns.
        setAppClips(startupAppClips);
    }

    /**
     * Reads the column list as the type says and makes it the current one. Nothing readable is
     * an error, since no screen can be shown without columns.
     */
    public ClipMetaList queryAppClips(ContentProviderTemplateMethod.ExcuteType type, boolean navi, boolean fixNav)
            throws GetAppClipsFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
        // The type decides where the list is read from. A null result becomes
        // GetAppClipsFailedException; other failures pass through as their own exceptions.
        ClipMetaList clips = api.getAppClips(type, navi, fixNav);
        if (clips == null) {
            throw new GetAppClipsFailedException("no app clips");
        }
        setAppClips(clips);
        return clips;
    }

    /**
     * Takes a column list put together on the device (the user's column order) as the current one
     * and stores it. Returns whether it differed from the current list.
     */
    public boolean setComplierAppClips(ClipMetaList clips) {
        if (clips == null) {
            return false;
        }
        boolean changed;
        try {
            rwLocker.writeLock().lock();
            // Compared with ClipMetaList.equals. The new list is taken as current even when it is
            // equal.
            changed = appClips == null || !appClips.equals(clips);
            appClips = clips;
        } finally {
            rwLocker.writeLock().unlock();
        }
        // Storing happens after the write lock is released, and only a changed list is stored.
        if (changed) {
            api.storeAppClips(clips);
        }
        return changed;
    }

    /**
     * Asks the server for the column list and takes it when it differs from the current one.
     * Returns true only when the columns changed; a failed request changes nothing.
     */
    public boolean checkAndUpdateAppClips(boolean navi, boolean fixNav) {
        try {
            // The request runs before the lock is taken, so readers are not held up by the network
            // call.
            ClipMetaList remote = api.getAppClips(ContentProviderTemplateMethod.ExcuteType.REMOTE, navi, fixNav);
            if (remote == null) {
                return false;
            }
            try {
                rwLocker.writeLock().lock();
                // Unlike setComplierAppClips, a new server list is not stored here.
                if (appClips != null && appClips.equals(remote)) {
                    return false;
                }
                appClips = remote;
                return true;
            } finally {
                rwLocker.writeLock().unlock();
            }
        } catch (Exception e) {
            // Any failure, including network and parse errors, is only logged and counts as no
            // change.
            Log.d(TAG, "checkAndUpdateAppClips failed: " + e.getMessage());
            return false;
        }
    }

    public ClipMetaList getGroupAppClips() {
        return groupAppClips;
    }

    public void setGroupAppClips(ClipMetaList groupAppClips) {
        this.groupAppClips = groupAppClips;
    }
}
