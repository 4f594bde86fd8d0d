/*
 * Caches a user's second-hand article lists in a TreeMap keyed by type, loading pages of 20 items
 * from the API. loadNew fetches the first page (cursor "0") only when nothing non-empty is cached.
 * loadMore appends the next page using the cached list's cursor, and calls loadNew when nothing is
 * cached. The network calls run outside the lock, and only the map reads and merges take it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MySecondHandManager {
    private ZhiyueApi api;
    private static int SIZE = 20;
    private Map<String, ArticleMetas> mySecondHandMap;
    ReentrantReadWriteLock locker;

    public void clear() {
        this.mySecondHandMap.clear();
    }

    public void clear(String type) {
        this.mySecondHandMap.remove(type);
    }

    public MySecondHandManager(ZhiyueApi api) {
        this.mySecondHandMap = new TreeMap<>();
        this.locker = new ReentrantReadWriteLock();
        this.api = api;
    }

    /**
     * A non-empty cached list is returned as it is, with no request. A missing or empty one
     * triggers a fetch, and only a non-empty result is cached, so an empty answer is fetched again
     * next time.
     */
    public ArticleMetas loadNew(String userId, String type) throws HttpException, DataParserException {
        ArticleMetas metas = this.getMetas(type);
        if(metas == null || metas.getItems() == null || metas.getItems().size() <= 0) {
            metas = this.api.userMySecondHand(userId, type, "0", SIZE);

            try {
                this.locker.writeLock().lock();
                if(metas != null && metas.getItems() != null && metas.getItems().size() > 0) {
                    this.putMetas(type, metas);
                }
            } catch (Throwable e) {
                // a failure while caching still returns the loaded items
            } finally {
                this.locker.writeLock().unlock();
            }
        }

        return metas;
    }

    public int loadMore(String userId, String type) throws HttpException, DataParserException {
        int size = 0;
        ArticleMetas metas = this.getMetas(type);
        if(metas != null && metas.getItems() != null && metas.getItems().size() > 0) {
            // A negative cursor marks the end of the list, so no request is made and 0 is
            // returned.
            if(metas.getLongNext() < 0L) {
                return size;
            }

            ArticleMetas loadMetas = this.api.userMySecondHand(userId, type, metas.getNext(), SIZE);

            try {
                this.locker.writeLock().lock();
                // A page is merged when it has items or a non-blank cursor, so even an empty page
                // brings the end-of-list cursor into the cache. The return value is the number of
                // new items, not the total.
                if(loadMetas != null && loadMetas.getItems() != null && (loadMetas.getItems().size() > 0 || StringUtils.isNotBlank(loadMetas.getNext()))) {
                    metas.getItems().addAll(loadMetas.getItems());
                    metas.setNext(loadMetas.getNext());
                }

                if(loadMetas != null && loadMetas.getItems() != null) {
                    size = loadMetas.getItems().size();
                }
            } finally {
                this.locker.writeLock().unlock();
            }
        } else {
            metas = this.loadNew(userId, type);
            if(metas != null && metas.getItems() != null) {
                size = metas.getItems().size();
            }
        }

        return size;
    }

    public ArticleMetas getMetas(String type) {
        ArticleMetas metas;
        try {
            this.locker.readLock().lock();
            // A blank type is never stored, since putMetas skips it too, so it always reads as
            // null.
            if(StringUtils.isBlank(type)) {
                return null;
            }

            metas = this.mySecondHandMap.get(type);
        } finally {
            this.locker.readLock().unlock();
        }

        return metas;
    }

    private void putMetas(String type, ArticleMetas metas) {
        if(!StringUtils.isBlank(type)) {
            this.mySecondHandMap.put(type, metas);
        }

    }
}
