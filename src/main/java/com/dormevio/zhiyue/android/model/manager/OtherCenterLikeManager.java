/*
 * Keeps a user's liked-article pages in an on-disk ACache under "like" plus the user id.
 * loadLikeNew returns the cached page and fetches the first page only when nothing is cached.
 * loadLikeMore requests the page after the cached cursor and appends it. A read-write lock guards
 * the cache, with getLike taking the read lock and putLike and clean taking the write lock. The
 * append is applied only if the cached cursor has not moved while the request was running.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.utils.ACache;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OtherCenterLikeManager {
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    ZhiyueApi api;
    Map<String, ClipItemPage> likeDate = new TreeMap<String, ClipItemPage>();
    ACache likeCache;

    public OtherCenterLikeManager(ZhiyueApi api) {
        this.api = api;
        likeCache = ACache.get(ZhiyueApplication.getApplication().getApplicationContext());
    }

    public ClipItemPage loadLikeNew(String userId, String count, String originalSrc)
            throws HttpException, IOException,
            DataParserException, NetworkUnusableException {

        ClipItemPage myLike = getLike(userId);
        if (myLike == null || myLike.getArticles().size() <= 0) {
            // Fetches the first page starting at cursor "0"; an empty result is not cached.
            myLike = api.getUserLiked(userId, "0", ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,originalSrc);
            if (myLike != null && myLike.getArticles().size() > 0) {
                putLike(userId,myLike);
            }
        }
        return myLike;
    }

    public int loadLikeMore(String userId, String count, String originalSrc) throws HttpException,
            DataParserException, NetworkUnusableException, IOException {
        ClipItemPage preMyLike = getLike(userId);
        // Pages further only when cached articles exist; otherwise it falls back to a first-page
        // load.
        if (preMyLike!=null&&preMyLike.getArticles()!=null&&preMyLike.getArticles().size()>0) {
            // Remembers the cursor that was sent, so the check after the request can tell whether
            // another call has already appended this page.
            String requestedNext = preMyLike.getNext();
            ClipItemPage curMyLike = api.getUserLiked(userId,
                    requestedNext, ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,originalSrc);
            // Re-reads the cache after the network call and appends under the write lock, only
            // when the cached page still ends where this request started.
            rwLocker.writeLock().lock();
            try {
                preMyLike = getLike(userId);
                // The cursor comparison also matches when both cursors are null. If the cache
                // still ends at "40", where this request started, the page is appended. If another
                // call has already moved it to "60", this page is dropped, which avoids adding its
                // articles twice.
                if (preMyLike != null && preMyLike.getArticles() != null
                        && (requestedNext == null ? preMyLike.getNext() == null : requestedNext.equals(preMyLike.getNext()))
                        && curMyLike != null &&curMyLike.getArticles()!=null) {
                    preMyLike.getArticles().addAll(curMyLike.getArticles());
                    preMyLike.setNext(curMyLike.getNext());
                    // putLike takes the write lock again; the lock is reentrant, so the same
                    // thread can acquire it twice.
                    putLike(userId,preMyLike);
                }
            } finally {
                rwLocker.writeLock().unlock();
            }
        }else {
            loadLikeNew(userId,count,originalSrc);
        }
        // Returns the size of the cache as read again above. On the fallback path this is the
        // earlier null or empty value, so it returns 0 even after a first page loads.
        return preMyLike==null?0:preMyLike.getArticles()==null?0:preMyLike.getArticles().size();
    }



    public ClipItemPage getLike(String userId) {
        rwLocker.readLock().lock();
        try {
            if(StringUtils.isBlank(key(userId))){
                return null;
            }
            // The cached object is cast to ClipItemPage.
            return (ClipItemPage) likeCache.getAsObject(key(userId));
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    public void putLike(String userId, ClipItemPage myLike) {
        rwLocker.writeLock().lock();
        try {
            if(StringUtils.isBlank(key(userId))){
                return;
            }
            likeCache.put(key(userId), myLike);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public void clean(String userId) {
        rwLocker.writeLock().lock();
        try {
            if(StringUtils.isBlank(key(userId))){
                return;
            }
            likeCache.remove(key(userId));
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * User "42" maps to "like42", which keeps these entries apart from other prefixed keys.
     */
    private String key(String userId) {
        return "like"+userId;
    }

}
