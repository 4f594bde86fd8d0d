package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.io.IOException;
import java.util.HashSet;

/**
 * The articles the signed-in user reads in reverse order (newest reply first), kept per user on
 * the device. The set is read once per user and written back with saveMyArticleReverse.
 */
public class MyArticleReverseManager {

    final ZhiyueApi api;
    final UserManager userManager;

    String userId;
    /**
     * Null until the current user's set has been read.
     */
    public volatile HashSet<String> myArticleReverse;

    public MyArticleReverseManager(ZhiyueApi api, UserManager userManager) {
        this.api = api;
        this.userManager = userManager;
    }

    /**
     * Reads the current user's set when it is not held yet, or when the user changed.
     */
    public synchronized HashSet<String> grabMyArticleReverse() throws DataParserException, IOException {
        String currentUserId = userManager.getUserId();
        // The set is read again when none is held, when no user was recorded, or when the
        // signed-in user differs from the one it was read for.
        if (myArticleReverse == null || userId == null || !userId.equals(currentUserId)) {
            // With no signed-in user nothing is read. userId stays null, so the next call tries
            // again.
            HashSet<String> stored = currentUserId == null ? null : api.getUserArticleReverse(currentUserId);
            myArticleReverse = stored != null ? stored : new HashSet<String>();
            userId = currentUserId;
        }
        return myArticleReverse;
    }

    /**
     * Only called from synchronized methods. A set created here before any read belongs to no
     * recorded user.
     */
    private HashSet<String> held() {
        if (myArticleReverse == null) {
            myArticleReverse = new HashSet<String>();
        }
        return myArticleReverse;
    }

    public synchronized boolean isArticleReverse(String articleId) {
        // Before the set is read this answers false and does not touch storage.
        return myArticleReverse != null && myArticleReverse.contains(articleId);
    }

    public synchronized void setArticleReverse(String articleId) {
        held().add(articleId);
    }

    public synchronized void resetArticleReverse(String articleId) {
        held().remove(articleId);
    }

    public synchronized void saveMyArticleReverse() {
        // Falls back to the current user when no set has been read for anyone yet.
        api.storeUserArticleReverse(userId != null ? userId : userManager.getUserId(), myArticleReverse);
    }

    public synchronized void clear() {
        myArticleReverse = null;
        userId = null;
    }
}
