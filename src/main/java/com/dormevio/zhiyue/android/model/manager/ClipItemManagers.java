/*
 * Keeps one ClipItemManager for each pair of clip id and tag id in a concurrent map, and builds
 * each one lazily with the shared article, user, counts, card-builder and API objects. get and
 * remove only look up or drop entries. grab is the one place that creates managers, and it uses
 * the clip's template to decide whether article images load.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.concurrent.ConcurrentHashMap;

public class ClipItemManagers {
    /**
     * The key joins clip id and tag id, so the same clip under two tags gets two separate
     * managers.
     */
    ConcurrentHashMap<Key, ClipItemManager> data;
    final ArticleManager articleManager;
    final UserManager userManager;
    final AppCountsManager appCountsManager;
    final CardMetaBuilder cardMetaBuilder;
    final AppClipManager appClipManager;
    final ZhiyueApi api;

    public ClipItemManagers(int size, ArticleManager articleManager, UserManager userManager, AppCountsManager appCountsManager, AppClipManager appClipManager, CardMetaBuilder cardMetaBuilder, ZhiyueApi api) {
        this.articleManager = articleManager;
        this.userManager = userManager;
        this.appCountsManager = appCountsManager;
        this.cardMetaBuilder = cardMetaBuilder;
        this.appClipManager = appClipManager;
        this.api = api;
        this.data = new ConcurrentHashMap<>(size);
    }

    public void remove(String clipId, String tagid) {
        this.data.remove(new Key(clipId, tagid));
    }

    public ClipItemManager get(String clipId, String tagid) {
        return this.data.get(new Key(clipId, tagid));
    }

    /**
     * Synchronized so that two callers racing on a missing key cannot both build a manager and
     * have one overwrite the other. get and remove do not take this lock.
     */
    public synchronized ClipItemManager grab(String clipId, String tagid) {
        Key id = new Key(clipId, tagid);
        ClipItemManager manager = this.data.get(id);
        if(manager == null) {
            // Images load by default. They are turned off only when the clip is found and its
            // template maps to the forum, trade forum or second-hand show type. An unknown
            // template falls back to MAX, which is not in that list, so images stay on.
            boolean articleLoadImg = true;
            if(this.appClipManager != null && this.appClipManager.getAppClips() != null) {
                ClipMeta clip = this.appClipManager.getAppClips().getClip(clipId);
                if(clip != null) {
                    CardLink.ShowType type = CardLink.ShowType.getType(clip.getTemplate(), CardLink.ShowType.MAX);
                    if(type == CardLink.ShowType.FORUM || type == CardLink.ShowType.TRADE_FORUM || type == CardLink.ShowType.SECOND_HAND) {
                        articleLoadImg = false;
                    }
                }
            }

            manager = new ClipItemManager(this.api, this.articleManager, this.userManager, this.appCountsManager, this.cardMetaBuilder, clipId, articleLoadImg);
            this.data.put(id, manager);
        }

        return manager;
    }

    /**
     * Value key for the map. equals and hashCode both treat a null id as equal only to another
     * null, so a null tag id is a usable key.
     */
    private static class Key {
        public final String clipId;
        public final String tagId;

        private Key(String clipId, String tagId) {
            this.clipId = clipId;
            this.tagId = tagId;
        }

        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(o != null && this.getClass() == o.getClass()) {
                Key key = (Key)o;
                if(this.clipId != null) {
                    if(!this.clipId.equals(key.clipId)) {
                        return false;
                    }
                } else if(key.clipId != null) {
                    return false;
                }

                return this.tagId != null?this.tagId.equals(key.tagId):key.tagId == null;
            } else {
                return false;
            }
        }

        public int hashCode() {
            int result = this.clipId != null?this.clipId.hashCode():0;
            // Example: clip id "a" and a null tag id give 97 * 31 + 0 = 3007.
            result = result * 31 + (this.tagId != null?this.tagId.hashCode():0);
            return result;
        }
    }
}
