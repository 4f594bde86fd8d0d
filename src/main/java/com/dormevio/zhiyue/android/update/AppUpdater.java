/*
 * Downloads a new APK for the app and offers to install it, either behind a full-screen progress
 * dialog or quietly in the background. update claims a process-wide flag so only one download runs
 * at a time. It then starts an ApkDownloader task that writes the file through the model's stream
 * call and publishes progress in steps of at least 10 percent. When the task ends, the flag is
 * released and the file length is checked against the size the stream reported; a file that passes
 * goes to the callback, which installs at once or, for background downloads, asks first on the top
 * activity. Failures are logged as trace events and, for downloads started in the foreground,
 * shown as a notice.
 */
package com.dormevio.zhiyue.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.http.HttpUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUpdater {
    /**
     * Static, so every AppUpdater instance shares it; it is the guard that keeps two downloads
     * from running at once. update sets it through compareAndSet, and the download task clears it
     * in both onCancelled and onPostExecute.
     */
    static AtomicBoolean DOWNLOADING = new AtomicBoolean(false);
    final String newVersionUrl;
    final String newVersionDesc;
    final ZhiyueApplication zhiyueApplication;
    final ZhiyueModel zhiyueModel;
    final Activity activity;

    /**
     * True when no progress dialog is in use. It starts from the constructor argument, but the
     * dialog's background button flips it to true mid-download. After that, progress updates are
     * dropped and success takes the confirm-prompt branch.
     */
    boolean backgroundDownload;
    Dialog downloadingDialog;
    View dialogRoot;
    int remainSeconds = 1000;

    RemoteViews mRemoteView;
    private ApkDownloader downloaderTask;
    /**
     * Fixed in the constructor as the opposite of the initial backgroundDownload and never changed
     * afterwards. So a download the user started in the foreground still gets failure notices
     * after being sent to the background.
     */
    boolean mannual;

    /**
     * In the background success branch, true makes the prompt offer install or exit instead of
     * install alone.
     */
    boolean forceUpdate;

    /**
     * Set only by the dialog's cancel button; once true, the progress and success callbacks return
     * without touching the dialog or installing.
     */
    boolean canceled;

    public AppUpdater(String newVersionUrl, String newVersionDesc, boolean backgroundDownload, boolean forceUpdate, Activity activity) {
        super();
        this.newVersionUrl = newVersionUrl;
        this.newVersionDesc = newVersionDesc;
        this.zhiyueApplication = (ZhiyueApplication) activity.getApplication();
        this.zhiyueModel = zhiyueApplication.getZhiyueModel();
        this.backgroundDownload = backgroundDownload;
        this.mannual = !backgroundDownload;
        this.forceUpdate = forceUpdate;
        this.canceled = false;
        this.activity = activity;
        mRemoteView = new RemoteViews(zhiyueApplication.getApplicationContext().getPackageName(),
                R.layout.remote_view);
    }

    public void setDownloading(boolean isDownloading) {
        DOWNLOADING.set(isDownloading);
    }

    /**
     * Returns true only to the caller that moves the shared flag from false to true; every other
     * caller gets false until the flag is cleared again.
     */
    public boolean ifNotDownloadingThenSetDownloading() {
        return DOWNLOADING.compareAndSet(false, true);
    }

    /**
     * Does nothing at all when another download holds the flag, so a second call while one runs is
     * ignored without notice. downloadPath is the directory the APK is written into, not the file
     * name.
     */
    public void update(String downloadPath) {
        if (ifNotDownloadingThenSetDownloading()) {
            if (!this.backgroundDownload) {
                createDialog();
            }

            // Cancels any task this instance started earlier before the field is overwritten with
            // the new one.
            cancle();
            downloaderTask = new ApkDownloader(downloadPath);
            downloaderTask.setCallback(new DownloadCallback() {

                @Override
                public void onUpdateProgress(final int percentage) {
                    try {
                        // In background mode the dialog may be dismissed, so progress is ignored;
                        // the surrounding try also absorbs errors from missing views.
                        if (canceled || backgroundDownload) {
                            return;
                        }
                        ((TextView) dialogRoot.findViewById(R.id.text_percentage)).setText(""
                                + percentage);
                        ((ProgressBar) dialogRoot.findViewById(R.id.progressBar1))
                                .setProgress(percentage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(final File newApkFile) {
                    // Logged before the canceled check, so a finished download is traced even when
                    // the user cancelled.
                    ZhiyueEventTrace.updateApp(activity,"download success");
                    try {
                        if (canceled) {
                            return;
                        }
                        if (!backgroundDownload) {
                            if (downloadingDialog != null) {
                                downloadingDialog.dismiss();
                                downloadingDialog = null;
                            }
                            installApk(newApkFile);
                        } else {
                            // Prompts on whatever activity is on top now, since the one that
                            // started the download may be gone; with no top activity the install
                            // is skipped.
                            final Activity topActivity = ActivityManager.getInstance()
                                    .getTopActivity();
                            if (topActivity == null) {
                                return;
                            }
                            if (forceUpdate) {
                                CuttDialog.createConfirmDialog(topActivity,
                                        topActivity.getLayoutInflater(),
                                        topActivity.getString(R.string.btn_update),
                                        topActivity.getString(R.string.perform_update_after_download_force),
                                        topActivity.getString(R.string.perform_update_btn),
                                        topActivity.getString(R.string.perform_exit_btn), false,
                                        new CuttDialog.ConfirmCallback() {

                                            @Override
                                            public void onClick(View v) {
                                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                                installApk(newApkFile);
                                                NBSEventTraceEngine.onClickEventExit();
                                            }
                                        }, new CuttDialog.ConfirmCallback() {
                                            @Override
                                            public void onClick(View v) {
                                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                                // Exit choice for forced updates: the application
                                                // finishes the top activity instead of installing.
                                                zhiyueApplication
                                                        .finish(topActivity);
                                                NBSEventTraceEngine.onClickEventExit();
                                            }
                                        });

                            } else {
                                CuttDialog
                                        .createConfirmDialog(
                                                topActivity,
                                                topActivity.getLayoutInflater(),
                                                topActivity.getString(R.string.btn_update),
                                                topActivity.getString(R.string.perform_update_after_download),
                                                topActivity.getString(R.string.perform_update_btn),
                                                false, new CuttDialog.ConfirmCallback() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                                        installApk(newApkFile);
                                                        NBSEventTraceEngine.onClickEventExit();
                                                    }
                                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while dismissing, installing or building the prompt is
                        // only recorded as an install-failure trace event.
                        ZhiyueEventTrace.updateApp(activity,"install fail");
                    }
                }
            });
            downloaderTask.execute();
        }
    }

    /**
     * Builds and shows at once a full-screen dialog with cancel and send-to-background buttons.
     * update calls it before the task exists, so dialogRoot is ready before any progress arrives.
     */
    public void createDialog() {

        downloadingDialog = new Dialog(activity, R.style.common_dialog);
        downloadingDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        dialogRoot = activity.getLayoutInflater().inflate(R.layout.downloading_update, null);
        dialogRoot.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The flag is set before cancelling so that callbacks already queued stop touching
                // the dialog and skip the install.
                canceled = true;
                cancle();
                if (downloadingDialog != null) {
                    downloadingDialog.dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialogRoot.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Only switches mode and hides the dialog; the download keeps running and prompts
                // on the top activity when it is done.
                backgroundDownload = true;
                if (downloadingDialog != null) {
                    downloadingDialog.dismiss();
                }
                Notice.notice(activity, R.string.background_downloading_notice);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        if (activity instanceof Activity) {
            WindowManager windowManager = activity.getWindowManager();
            // The preview layout is given the display's full width and height as its minimum so
            // the dialog covers the screen.
            Display display = windowManager.getDefaultDisplay();
            ((LinearLayout) dialogRoot.findViewById(R.id.lay_preview))
                    .setMinimumHeight(display.getHeight());
            ((LinearLayout) dialogRoot.findViewById(R.id.lay_preview))
                    .setMinimumWidth(display.getWidth());
        }
        downloadingDialog.setContentView(dialogRoot);
        downloadingDialog.setCanceledOnTouchOutside(false);
        downloadingDialog.show();
    }

    /**
     * Asks the task to stop with interruption allowed; it does not set canceled or clear the
     * shared flag itself.
     */
    public void cancle() {
        if (downloaderTask != null) {
            downloaderTask.cancel(true);
        }
    }

    /**
     * Carries the outcome from the background work to onPostExecute: success stays false unless
     * getStream returns true, and exception holds whatever stopped the download.
     */
    private static class DownloadResult {
        File apkFile;
        Exception exception;
        boolean success;
    }

    private class ApkDownloader extends AsyncTask<Void, Integer, DownloadResult> {
        DownloadCallback callback;

        public ApkDownloader(String downloadPath) {
            super();
            this.downloadPath = downloadPath;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            callback.onUpdateProgress(values[0]);
        }

        public ApkDownloader setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        final String downloadPath;
        /**
         * old is the last percentage published and apkSize the total size last reported by the
         * stream, which onPostExecute uses to judge whether the file is complete.
         */
        int old = 0;
        int apkSize = 0;

        // Reports progress only in steps of at least 10 percent
        HttpUtils.GetStreamCallback streamCallback = new HttpUtils.GetStreamCallback() {
            @Override
            public void onUpdateProgress(int overall, int now) {
                apkSize = overall;
                // Turns bytes into a whole percentage: 300 of 2000 bytes gives 15, which is at
                // least 10 above an old of 0, so 15 is published and becomes old; a later 24 is
                // held back until 25 is reached.
                now = now * 100 / overall;
                if (now >= old + 10) {
                    old = now;
                    publishProgress(old);
                }
            }
        };

        @Override
        protected DownloadResult doInBackground(Void... params) {
            File path = new File(downloadPath);
            if (!path.exists()) {
                // mkdir creates only the last directory level, so the parent directory must
                // already exist.
                path.mkdir();
            }
            String apkFileName = downloadPath + File.separator + "newest.apk";
            File apkFile = new File(apkFileName);
            // Any earlier newest.apk is removed first so the new download starts from an empty
            // file.
            apkFile.delete();

            DownloadResult result = new DownloadResult();
            result.success = false;
            FileOutputStream fos = null;
            try {
                // A cancel that lands before this point returns with success false and no new file
                // created.
                if (isCancelled()) {
                    return result;
                }
                apkFile.createNewFile();
                fos = new FileOutputStream(apkFile);
                // The file is recorded before the stream call, so it is set even when the download
                // fails; onPostExecute checks success as well.
                result.apkFile = apkFile;
                result.success = zhiyueModel.getStream(newVersionUrl, fos,
                        streamCallback);
            } catch (IOException e) {
                result.exception = e;
            } catch (Exception e) {
                result.exception = e;
            } finally {
                // The stream is closed on every path so the file is complete on disk before
                // onPostExecute measures its length.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setDownloading(false);
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            super.onPostExecute(result);
            setDownloading(false);
            // The install path needs a successful stream, a callback, a file and a task that was
            // not cancelled; anything else goes to the failure branch.
            if (result.success && callback != null && result.apkFile != null
                    && !isCancelled()) {
                // A file shorter than the reported size by more than 1024 bytes counts as
                // truncated: with apkSize 5000000 the limit is 4998976, so a 4998000-byte file is
                // rejected while 4999500 passes. Length 0 fails the first test, so it goes on to
                // the callback.
                long len = FileUtils.getLength(result.apkFile);
//				版本更新文件损坏后增加提示
                if( len > 0 && len < apkSize - 1024){
                    if(downloadingDialog != null && downloadingDialog.isShowing()){
                        downloadingDialog.dismiss();
                    }

                    Activity topActivity = ActivityManager.getInstance().getTopActivity();
                    // The truncated-file notice is shown only for downloads started in the
                    // foreground.
                    if(mannual && topActivity != null) {
                        Notice.longNotice(topActivity , "\u4e0b\u8f7d\u7684\u5b89\u88c5\u5305\u4e0d\u5b8c\u6574\uff0c\u5efa\u8bae\u60a8\u91cd\u65b0\u4e0b\u8f7d");
                    }
                }else {
                    callback.onSuccess(result.apkFile);
                }
            } else {
                // The exception message, when there is one, is appended to the trace event after a
                // colon.
                String message = "";
                if(result.exception != null){
                    message = ":"+result.exception.getMessage();
                }
                ZhiyueEventTrace.updateApp(activity,"download apk failed" + message);
                if(downloadingDialog != null && downloadingDialog.isShowing()){
                    downloadingDialog.dismiss();
                }

                Activity topActivity = ActivityManager.getInstance().getTopActivity();
                if(mannual && topActivity != null){
                    Notice.longNotice(topActivity , "\u4e0b\u8f7d\u51fa\u73b0\u9519\u8bef\uff0c\u8bf7\u60a8\u91cd\u65b0\u4e0b\u8f7d");
                }
            }
        }

    }

    /**
     * Gets progress percentages from onProgressUpdate and the length-checked APK file from
     * onPostExecute.
     */
    public static interface DownloadCallback {
        public void onSuccess(File newApkFile);

        public void onUpdateProgress(int percentage);
    }

    /**
     * Hands the file to the system package installer through a file URI with the APK MIME type;
     * when the file is missing, nothing happens.
     */
    private void installApk(File apkfile) {
        if (apkfile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

}
