package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.apache.http.HttpException;

/**
 * Uploads an image to the image store: the app server hands out an upload token and key, the
 * file goes to the store under that key, and a picture taken sideways is then turned on the
 * server. The answer carries the image id in its message, code 0 meaning success.
 */
public class QiniuUploadManager {

    final ZhiyueApi api;

    public QiniuUploadManager(ZhiyueApi api) {
        this.api = api;
    }

    public ActionMessage upload(String filename, int degrees) throws HttpException, DataParserException {
        QiniuMeta qiniuMeta = api.getQiniuInfo();
        // Without a token the file is never sent; code 1 marks the failure.
        if (qiniuMeta == null || StringUtils.isBlank(qiniuMeta.getToken())) {
            return new ActionMessage(1, "上传失败");
        }
        QiniuUploadResult uploadResult = api.uploadQiniuImage(filename, qiniuMeta.getKey(), qiniuMeta.getToken());
        String imageId = uploadResult == null ? null : uploadResult.getKey();
        if (StringUtils.isBlank(imageId)) {
            return new ActionMessage(1, "上传失败");
        }
        // Multiples of 360, 0 and -360 included, need no turn.
        if (degrees % 360 != 0) {
            ActionMessage rotated = api.uploadRotate(imageId, String.valueOf(degrees), null);
            // A failed turn is not an error; the unturned image id is returned.
            if (rotated != null && rotated.getCode() == 0 && StringUtils.isNotBlank(rotated.getMessage())) {
                imageId = rotated.getMessage();
            }
        }
        return new ActionMessage(0, imageId);
    }
}
