/*
 * Holds one page of an article's comments: normal items, hot items, grab winners, author list, a
 * next-page cursor, a total and a like count. Authors are joined onto comments by creator id only
 * at the moment setUsers or setHot runs. For comments to receive their author info, setItems must
 * therefore come before setUsers, and setUsers before setHot.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ArticleComments {

    List<ArticleComment> items;
    List<ArticleComment> hot;
    List<GrabWinnerMeta> winners;
    List<UserInfo> users;
    /**
     * Kept as text; getLongNext turns it into a number.
     */
    String next;
    String total;
    int likes;

    /**
     * Leaves items null, so size and get throw until setItems is called.
     */
    public ArticleComments() {
    }

    public ArticleComments(List<ArticleComment> items) {
        // A null argument becomes an empty list, so size and get work at once.
        this.items = (items != null ? items : new ArrayList<ArticleComment>(0));
    }

    public int size() {
        return items.size();
    }

    public ArticleComment get(int position) {
        return items.get(position);
    }

    public List<ArticleComment> getItems() {
        return items;
    }

    public void setItems(List<ArticleComment> items) {
        this.items = items;
    }

    public String getTotal(){
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNext() {
        return next;
    }

    /**
     * Long.valueOf throws NumberFormatException for null, empty or non-numeric text, and each of
     * these yields -1. For example, "1234" gives 1234 and "abc" gives -1.
     */
    public long getLongNext() {
        long next = -1;
        try {
            next = Long.valueOf(this.next);
        } catch (NumberFormatException ex) {
        }
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
        // 将user数据绑定到对应的评论上
        Map<String, UserInfo> userInfoMap = new TreeMap<String, UserInfo>();
        // Users with a blank id are skipped. If two users share an id, the later one in the list
        // wins in the TreeMap.
        if (users != null) {
            for (UserInfo userInfo : users) {
                if (StringUtils.isNotBlank(userInfo.getUserId())) {
                    userInfoMap.put(userInfo.getUserId(), userInfo);
                }
            }
        }
        if (items != null) {
            for (ArticleComment meta : items) {
                // Only comments with a non-blank user image id are bound, and only when their
                // creator id matches a listed user. Other comments keep whatever user they already
                // had.
                if (StringUtils.isNotBlank(meta.getUserImageId())) {
                    UserInfo userInfo = userInfoMap.get(meta.getCreater());
                    if (userInfo != null) {
                        meta.setUser(userInfo);
                    }
                }
            }
        }
    }

    /**
     * @return the likes
     */
    public int getLikes() {
        return likes;
    }

    /**
     * @param likes the likes to set
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * @return the winners
     */
    public List<GrabWinnerMeta> getWinners() {
        return winners;
    }

    /**
     * @param winners the winners to set
     */
    public void setWinners(List<GrabWinnerMeta> winners) {
        this.winners = winners;
    }

    /**
     * @return the hot
     */
    public List<ArticleComment> getHot() {
        return hot;
    }

    /**
     * @param hot the hot to set
     */
    public void setHot(List<ArticleComment> hot) {
        this.hot = hot;

        // The same join as setUsers, applied to the hot list and using the users field as it
        // stands when this runs.
        Map<String, UserInfo> userInfoMap = new TreeMap<String, UserInfo>();
        if (users != null) {
            for (UserInfo userInfo : users) {
                if (StringUtils.isNotBlank(userInfo.getUserId())) {
                    userInfoMap.put(userInfo.getUserId(), userInfo);
                }
            }
        }
        if (hot != null) {
            for (ArticleComment meta : hot) {
                if (StringUtils.isNotBlank(meta.getUserImageId())) {
                    UserInfo userInfo = userInfoMap.get(meta.getCreater());
                    if (userInfo != null) {
                        meta.setUser(userInfo);
                    }
                }
            }
        }
    }


}
