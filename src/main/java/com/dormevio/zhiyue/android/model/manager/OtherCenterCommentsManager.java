/*
 * Keeps a target user's comment lists in the app's ACache under a read-write lock. loadCommentsNew
 * fetches page "0" when nothing is cached and stores only non-empty results. loadCommentsMore
 * fetches the requested page, appends it to the cached list and writes the whole list back.
 * getComments rebuilds a typed list from the cached objects on every call, so callers never hold
 * the cached list itself.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.ACache;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OtherCenterCommentsManager {
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    Map<String, List<MyCommentBvo>> commentsData = new TreeMap<>();
    ZhiyueApi api;
    ACache commentsCache;

    public OtherCenterCommentsManager(ZhiyueApi api) {
        this.api = api;
        this.commentsCache = ACache.get(ZhiyueApplication.getApplication().getApplicationContext());
    }

    /**
     * A cached non-empty list is returned without a request. An empty fetched result is not
     * cached, so the next call asks the API again.
     */
    public List<MyCommentBvo> loadCommentsNew(String targetUserId, String size, String pageName) throws HttpException, DataParserException {
        List<MyCommentBvo> comm = this.getComments(targetUserId);
        if(comm == null || comm.size() <= 0) {
            comm = this.api.getUserComments(targetUserId, "0", size, pageName);

            this.rwLocker.writeLock().lock();
            try {
                if(comm != null && comm.size() > 0) {
                    this.putComments(targetUserId, comm);
                }
            } finally {
                this.rwLocker.writeLock().unlock();
            }
        }

        return comm;
    }

    /**
     * Returns the total number of cached comments after the append, not the size of the new page.
     * Example: 10 cached plus a page of 5 returns 15. When nothing was cached it loads the first
     * page instead and returns 0.
     */
    public int loadCommentsMore(String userId, String page, String size, String pageName) throws HttpException, DataParserException {
        int count = 0;
        List<MyCommentBvo> prevComm = this.getComments(userId);
        if(prevComm == null) {
            this.loadCommentsNew(userId, size, pageName);
        } else {
            List<MyCommentBvo> comm = this.api.getUserComments(userId, page, size, pageName);

            this.rwLocker.writeLock().lock();
            try {
                // The cached list is read again under the write lock, because another caller may
                // have changed it during the network request. ReentrantReadWriteLock lets the
                // write-lock holder also take the read lock inside getComments.
                prevComm = this.getComments(userId);
                if(comm != null && prevComm != null) {
                    prevComm.addAll(comm);
                    this.putComments(userId, prevComm);
                }

                if(prevComm != null) {
                    count = prevComm.size();
                }
            } finally {
                this.rwLocker.writeLock().unlock();
            }
        }

        return count;
    }

    public List<MyCommentBvo> getComments(String userId) {
        List<MyCommentBvo> tmCollection;
        this.rwLocker.readLock().lock();
        try {
            if(StringUtils.isBlank(this.key(userId))) {
                return null;
            }

            // Entries that are not MyCommentBvo are dropped, and a missing or empty cache entry
            // gives null rather than an empty list.
            List<Object> list = this.commentsCache.getAsList(this.key(userId));
            ArrayList<MyCommentBvo> comments = null;
            if(list == null || list.size() <= 0) {
                return comments;
            }

            comments = new ArrayList<>();
            Iterator<Object> iterator = list.iterator();

            while(iterator.hasNext()) {
                Object obj = iterator.next();
                if(obj instanceof MyCommentBvo) {
                    comments.add((MyCommentBvo)obj);
                }
            }

            tmCollection = comments;
        } finally {
            this.rwLocker.readLock().unlock();
        }

        return tmCollection;
    }

    /**
     * Replaces the user's whole cached list. It takes no lock itself; loadCommentsNew and
     * loadCommentsMore call it while holding the write lock.
     */
    public void putComments(String userId, List<MyCommentBvo> comments) {
        if(!StringUtils.isBlank(this.key(userId))) {
            this.commentsCache.put(this.key(userId), comments);
        }

    }

    public void clean(String userId) {
        this.rwLocker.writeLock().lock();

        try {
            if(StringUtils.isNotBlank(this.key(userId))) {
                this.commentsCache.remove(this.key(userId));
            }
        } finally {
            this.rwLocker.writeLock().unlock();
        }

    }

    /**
     * Example: user id 42 maps to the cache key "comments42".
     */
    private String key(String userId) {
        return "comments" + userId;
    }
}
