/*
 * Uploads content in the background through the caller's Callback, after checking the network.
 * Each outcome becomes an ActionMessage: -1 for no network, a network error or a null result, -2
 * for a data error, -3 for a RuntimeException. There is no retry. The optional UploadCallback
 * hears uploading, success and failure from inside doInBackground. Callback receives the final
 * flag and message in onPostExecute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import org.apache.http.HttpException;

public class PostInfoTask extends AsyncTask<Void, Void, Void> {

    Callback callback;
    /**
     * 上传结果处理
     */
    ActionMessage actionMessage = null;

    boolean successUploaded = false;
    ZhiyueApplication application;
    UploadCallback uploadCallback;

    public PostInfoTask(Callback callback, UploadCallback uploadCallback) {
        this.callback = callback;
        this.uploadCallback = uploadCallback;
        application = ZhiyueApplication.getApplication();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // UploadCallback is optional. uploading() is called before the network check.
        if (uploadCallback != null) {
            uploadCallback.uploading();
        }

        try {

            if (application.getSystemManager().netWorkable()) {
                actionMessage = callback.upload();

            } else {
                //无网络
                actionMessage = new ActionMessage(-1, "无法连接到网络，请检查网络配置");
                // A return inside try still runs finally, so the no-network case also reaches
                // processMessage and uploadFail().
                return null;
            }

        } catch (HttpException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-1, "网络错误");
            return null;

        } catch (DataParserException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-2, "数据错误");
            return null;

        } catch (RuntimeException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-3, "未知错误");
            return null;

        } finally {
            // A null from callback.upload() becomes -1 "上传失败".
            if (actionMessage == null) {
                actionMessage = new ActionMessage(-1, "上传失败");
            }

            successUploaded = processMessage(actionMessage);

            if (!successUploaded) {
                if (uploadCallback != null) {
                    uploadCallback.uploadFail();
                }
            }
        }

        return null;
    }


    /**
     * A code of 0 or more is success, and uploadSuccess receives the message. For example, code 0
     * succeeds while -2 fails.
     */
    private boolean processMessage(ActionMessage actionMessage) {
        boolean success = false;

        if (actionMessage != null) {
            int code = actionMessage.getCode();
            if (code >= 0) {
                success = true;

                if (uploadCallback != null) {
                    uploadCallback.uploadSuccess(actionMessage);
                }
            }
        }

        return success;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The callback is used without a null check and runs after every upload, including
        // failures.
        callback.onPostExecute(successUploaded, actionMessage);
    }

    public interface Callback {
        ActionMessage upload() throws HttpException, DataParserException;

        void onPostExecute(boolean successUploaded, ActionMessage actionMessage);
    }

    public interface UploadCallback {
        void uploading();

        void uploadSuccess(ActionMessage actionMessage);

        void uploadFail();
    }
}
