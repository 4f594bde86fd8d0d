package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.ArrayList;

/**
 * The columns the shop street keeps under its "more" entries: one list for the selected shops and
 * one for the group buys.
 */
public class StreetMoreClipManager {

    /**
     * Both lists are null until set; the getters return the lists themselves, so changes by a
     * caller show here.
     */
    ArrayList<ClipMeta> selectMoreClips;
    ArrayList<ClipMeta> groupMoreClips;

    public StreetMoreClipManager() {
    }

    public ArrayList<ClipMeta> getSelectMoreClips() {
        return selectMoreClips;
    }

    public void setSelectMoreClips(ArrayList<ClipMeta> selectMoreClips) {
        this.selectMoreClips = selectMoreClips;
    }

    public ArrayList<ClipMeta> getGroupMoreClips() {
        return groupMoreClips;
    }

    public void setGroupMoreClips(ArrayList<ClipMeta> groupMoreClips) {
        this.groupMoreClips = groupMoreClips;
    }
}
