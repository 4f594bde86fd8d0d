package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Applies the user's own actions on an article (agree, star, like) to the article held on the
 * device, after the server accepted them, so every screen showing it agrees with the server.
 */
public class ArticleManager {

    final ZhiyueApi api;

    public ArticleManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * Gives the article an all-off stat with 0 when it has none, so the setters below never see
     * null. The new stat stays on the article.
     */
    private static UserStat grabUserStat(Article article) {
        UserStat userStat = article.getUserStat();
        if (userStat == null) {
            userStat = new UserStat(0, false, false, false, false);
            article.setUserStat(userStat);
        }
        return userStat;
    }

    /**
     * Agreeing puts the user first in the article's agree list and adds one to the count; taking
     * it back removes the user and subtracts one, never below 0. Setting the state it already has
     * changes nothing.
     */
    public static void setUserAgree(Article article, boolean agreed, User user) {
        if (article == null) {
            return;
        }
        UserStat userStat = grabUserStat(article);
        // Repeating the current state returns here, so one action never changes the count or the
        // list twice.
        if (userStat.isAgreed() == agreed) {
            return;
        }
        userStat.setAgreed(agreed);

        ArticleStat stat = article.getStat();
        if (stat != null) {
            // Clamped at 0: taking back an agree when the count is 0 leaves 0, not -1.
            int agrees = stat.getAgrees() + (agreed ? 1 : -1);
            stat.setAgrees(agrees < 0 ? 0 : agrees);
        }

        // Without a user, only the flag and the count change. The agree list is left alone.
        if (user == null) {
            return;
        }
        List<AgreeUser> agreeUsers = article.getAgreeUsers();
        if (agreed) {
            // The new list is set on the article below, so the first agree works on an article
            // that has none.
            if (agreeUsers == null) {
                agreeUsers = new ArrayList<AgreeUser>();
            }
            AgreeUser agreeUser = new AgreeUser();
            agreeUser.setUserId(user.getId());
            agreeUser.setAvatar(user.getAvatar());
            agreeUsers.add(0, agreeUser);
            article.setAgreeUsers(agreeUsers);
        } else if (agreeUsers != null) {
            // Removes every entry with the user's id, not only the first.
            Iterator<AgreeUser> it = agreeUsers.iterator();
            while (it.hasNext()) {
                if (StringUtils.equals(it.next().getUserId(), user.getId())) {
                    it.remove();
                }
            }
        }
    }

    public static void setUserStar(Article article, boolean starred) {
        if (article == null) {
            return;
        }
        // Starring changes only the user's flag; no count is kept here.
        grabUserStat(article).setStarred(starred);
    }

    /**
     * liked is 1 for a like, -1 for a dislike and 0 for neither. Only the user's own mark
     * changes; the counts are the server's.
     */
    public static void setUserLikedOnly(Article article, int liked) {
        if (article == null) {
            return;
        }
        grabUserStat(article).setLiked(liked);
    }
}
