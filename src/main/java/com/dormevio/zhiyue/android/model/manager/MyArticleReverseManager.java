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
    HashSet<String> articleReverse;

    public MyArticleReverseManager(ZhiyueApi api, UserManager userManager) {
        this.api = api;
        this.userManager = userManager;
    }

    /**
     * Reads the current user's set when it is not held yet, or when the user changed.
     */
    public synchronized HashSet<String> grabMyArticleReverse() throws DataParserException, IOException {
        String currentUserId = userManager.getUserId();
        if (articleReverse == null || userId == null || !userId.equals(currentUserId)) {
            HashSet<String> stored = currentUserId == null ? null : api.getUserArticleReverse(currentUserId);
            articleReverse = stored != null ? stored : new HashSet<String>();
            userId = currentUserId;
        }
        return articleReverse;
    }

    private HashSet<String> held() {
        if (articleReverse == null) {
            articleReverse = new HashSet<String>();
        }
        return articleReverse;
    }

    public synchronized boolean isArticleReverse(String articleId) {
        return articleReverse != null && articleReverse.contains(articleId);
    }

    public synchronized void setArticleReverse(String articleId) {
        held().add(articleId);
    }

    public synchronized void resetArticleReverse(String articleId) {
        held().remove(articleId);
    }

    public synchronized void saveMyArticleReverse() {
        api.storeUserArticleReverse(userId != null ? userId : userManager.getUserId(), articleReverse);
    }

    public synchronized void clear() {
        articleReverse = null;
        userId = null;
    }
}
