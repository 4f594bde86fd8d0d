/*
 * Keeps an in-memory list of ShareWX records matched by article id. Callers can add records, drop
 * all records or those for one article, test whether an article has a record, set an error code on
 * its records, and look one up by article id, with or without a type. One ReentrantReadWriteLock
 * guards the list: add and both clears take the write lock, so they run alone, while the lookups
 * share the read lock and can run side by side. Article ids are compared with StringUtils.equals.
 */
package com.dormevio.zhiyue.android.utils.Share;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ShareSNSManager {
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    /**
     * Starts with room for ten records and grows as needed; records stay in the order they were
     * added, which the single-argument findErrCode relies on.
     */
    List<ShareWX> data = new ArrayList<ShareWX>(10);

    public void clear() {
        rwLocker.writeLock().lock();
        if (data != null && data.size() > 0) {
            data.clear();
        }
        rwLocker.writeLock().unlock();
    }

    public void clear(String articleId) {
        rwLocker.writeLock().lock();
        // Removing through the iterator lets the scan drop every record with this article id,
        // duplicates included, without a ConcurrentModificationException.
        Iterator<ShareWX> it = data.iterator();
        while (it.hasNext()) {
            if (StringUtils.equals(articleId, it.next().getArticleId())) {
                it.remove();
            }
        }
        rwLocker.writeLock().unlock();
    }

    public boolean existItem(String articleId) {
        try {
            rwLocker.readLock().lock();
            for (ShareWX item : data)
                if (StringUtils.equals(articleId, item.getArticleId()))
                    return true;
        } finally {
            rwLocker.readLock().unlock();
        }
        return false;
    }

    public void resetItem(String articleId, Integer errCode) {
        try {
            rwLocker.readLock().lock();
            for (ShareWX item : data)
                if (StringUtils.equals(articleId, item.getArticleId()))
                    item.setErrCode(errCode + "");
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Returns the first record whose article id and type both match, or null when none does.
     */
    public ShareWX findErrCode(String articleId, String type) {
        try {
            rwLocker.readLock().lock();
            for (ShareWX item : data) {
                if (StringUtils.equals(articleId, item.getArticleId())) {
                    if (StringUtils.equals(type, item.getType())) {
                        return item;
                    }
                }
            }
        } finally {
            rwLocker.readLock().unlock();
        }
        return null;
    }

    public ShareWX findErrCode(String articleId) {
        List<ShareWX> items = new ArrayList<ShareWX>();
        try {
            rwLocker.readLock().lock();
            for (ShareWX item : data) {
                if (StringUtils.equals(articleId, item.getArticleId())) {
                    items.add(item);
                }
            }
            // Picks the newest match: if records with ids A, B, A were added in that order, the
            // second A is returned. Returning inside try still releases the lock in finally.
            return items.size() > 0 ? items.get(items.size() - 1) : null;
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    public void addItem(ShareWX item) {
        rwLocker.writeLock().lock();
        data.add(item);
        rwLocker.writeLock().unlock();
    }

}
