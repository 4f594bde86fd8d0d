package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * Makes a column description from the brief column info a feed or page carries, for columns the
 * app's column list does not hold.
 */
public class ClipBuilder {

    private ClipBuilder() {
    }

    /**
     * Returns null for null info.
     */
    public static ClipMeta build(ClipInfo clipInfo) {
        if (clipInfo == null) {
            return null;
        }
        // Only id, name, image, type and template are carried over. Everything else stays as the
        // constructor sets it.
        ClipMeta clipMeta = new ClipMeta(clipInfo.getClipId(), clipInfo.getName(), clipInfo.getImage());
        clipMeta.setType(clipInfo.getType());
        clipMeta.setTemplate(clipInfo.getTemplate());
        return clipMeta;
    }
}
