/*
 * Keeps one user's article list in an on-disk ACache under the key "dongtai" plus the user id,
 * fetching from the API only when needed. loadDongtaiListNew serves the cached list and fetches
 * the first page only when the cache is missing or empty. loadDongtaiListMore requests the page
 * after the cached cursor and appends it to the cached list. A read-write lock guards these cache
 * updates: getPosts takes the read lock, while callers of putPosts must already hold the write
 * lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.utils.ACache;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OtherCenterDongtaiManager {
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    ZhiyueApi api;
    Map<String, VoArticles> postDatas = new TreeMap<String, VoArticles>();
    ACache postCache;

    public OtherCenterDongtaiManager(ZhiyueApi api) {
        this.api = api;
        postCache = ACache.get(ZhiyueApplication.getApplication().getApplicationContext());
    }

    public VoArticles loadDongtaiListNew(String userId, String count, String originalSrc)
            throws HttpException, IOException,
            DataParserException, NetworkUnusableException {

        VoArticles userPosts = getPosts(userId);
        // A missing or empty cache triggers a remote fetch that starts at cursor "0".
        if (userPosts == null || userPosts.size() <= 0) {
            userPosts = api.getUserPosts(userId,"0" ,count, ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,originalSrc);
            try {
                rwLocker.writeLock().lock();
                // An empty result is not cached, so the next call fetches again.
                if (userPosts != null && userPosts.size() > 0) {
                    // putPosts takes no lock of its own, so this write relies on the write lock
                    // held here.
                    putPosts(userId,userPosts);
                }
            } catch (Throwable e) {
                // a failed cache write still returns the loaded posts
                rwLocker.writeLock().unlock();
                return userPosts;
            }
            rwLocker.writeLock().unlock();
        }
        return userPosts;
    }

    public int loadDongtaiListMore(String userId ,String count, String originalSrc)
            throws HttpException,
            DataParserException, NetworkUnusableException, IOException {

        // Stays 0 on every path that does not append a page.
        int i = 0;
        VoArticles preUserPosts = getPosts(userId);
        if(preUserPosts==null){
            // Nothing is cached yet, so the first page is loaded instead, and the method still
            // returns 0.
            loadDongtaiListNew(userId,count,originalSrc);
        }else{
        // A cursor of zero or less means no further page, so no request is made and 0 is returned.
        if(preUserPosts.getLongNext()>0){
            VoArticles curUserPosts = api.getUserPosts(userId
                    , preUserPosts.getNext(),  ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,originalSrc);

            try {
                rwLocker.writeLock().lock();
                // Reads the cache again under the write lock, because the entry may have changed
                // during the network call; a thread holding the write lock may also take the read
                // lock inside getPosts.
                preUserPosts = getPosts(userId);
                if (curUserPosts != null && preUserPosts != null) {
                    // For example, 20 cached items plus a 20-item page give a stored list of 40,
                    // and i becomes 40.
                    preUserPosts.getItems().addAll(curUserPosts.getItems());
                    // Moves the cursor forward to the new page's cursor so the next call requests
                    // the page after it.
                    preUserPosts.setNext(curUserPosts.getNext());
                    putPosts(userId,preUserPosts);
                }
                if (preUserPosts != null) {
                    i = preUserPosts.size();
                }
            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        }
        return i;

    }

    public VoArticles getPosts(String userId) {
        rwLocker.readLock().lock();
        try {
            if(StringUtils.isBlank(key(userId))){
                return null;
            }
            return (VoArticles) postCache.getAsObject(key(userId));
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    public void putPosts(String userId, VoArticles list) {
        if(StringUtils.isBlank(key(userId))){
            return;
        }
        postCache.put(key(userId), list);
    }

    public void clean(String userId) {
        rwLocker.writeLock().lock();
        try {
            if(StringUtils.isBlank(key(userId))){
                return;
            }
            postCache.remove(key(userId));
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * The prefix keeps these entries apart from other keys, so user "42" is stored under
     * "dongtai42".
     */
    private String key(String userId) {
        return "dongtai"+userId;
    }

}
