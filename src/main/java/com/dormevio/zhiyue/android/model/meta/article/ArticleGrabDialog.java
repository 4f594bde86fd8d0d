/*
 * Shows a full-screen dialog with the amount won in a grab, offering a share button and a close
 * button. show inflates the layout, binds the views through initView, fills in the amount, owner
 * and word text, then wires both buttons. Either button can lead to onShare, which picks a share
 * image, builds a GrabShareInfo and opens the platform share dialog. After a share, the grab is
 * recorded as shared for the current user and the activity callback fires. Closing can instead ask
 * for one last share when extra-time rights remain.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.grab.GrabShareMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinMeta;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.GrabShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ArticleGrabDialog {
    final Activity activity;
    final SafeDialog dialog;
    final ZhiyueApplication zhiyueApplication;
    String appName;

    /**
     * The activity's application must be a ZhiyueApplication, as it is cast here. A single
     * SafeDialog is created once and reused by every call to show.
     */
    public ArticleGrabDialog(Activity activity,
                             ShareActionActivityCallback callback) {

        this.activity = activity;
        this.callback = callback;
        this.zhiyueApplication = (ZhiyueApplication) activity.getApplication();
        this.appName = zhiyueApplication.getAppChName();
        dialog = new SafeDialog(activity, R.style.signin_dialog);
    }

    /**
     * Notified after every share result in onShare; may be null.
     */
    ShareActionActivityCallback callback;

    /**
     * These view fields stay null until initView runs inside show, so nothing may touch them
     * before the first show.
     */
    GifImageView downMoney;

    ImageView btnClose;

    LinearLayout layDialog;
    TextView tvWinMoney;
    TextView tvMoneyOwner;
    TextView tvGrabWord;
    Button btnShare;

    /**
     * meta supplies the share info for both buttons and winMeta supplies the amount. remainTimes
     * and extraTimes decide whether closing asks for a final share. meta and its share info must
     * be non-null, since the button text is read before any check.
     */
    public void show(final GrabWinMeta meta, final Article article, GrabWinMeta winMeta, final int remainTimes, final int extraTimes, final CloseActivityCallback closeCallback) {
        // The window is stretched to fill the screen before the content view is attached.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        View view = View.inflate(activity, R.layout.dialog_article_grab, null);
        initView(view);

        // The amount is shown divided by 100. For example, 150 becomes 150.0 and displays as
        // "1.5", while 200 displays as "2.0".
        Double money = Double.valueOf("" + winMeta.getAmount());
        tvWinMoney.setText(""+money / 100);

        if (StringUtils.isNotBlank(article.getOwner())) {
            tvMoneyOwner.setText(article.getOwner());
        }
        // Words longer than 20 characters show the extra spacer layout; shorter or missing words
        // hide it.
        if (article.getCmtWords() != null && article.getCmtWords().length() > 20) {
            view.findViewById(R.id.zhanwei_lay).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.zhanwei_lay).setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(article.getCmtWords())) {
            tvGrabWord.setText(article.getCmtWords());
        }
        if (StringUtils.isNotBlank(meta.getShareInfo().getButton())) {
            btnShare.setText(meta.getShareInfo().getButton());
        }

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A share starts only when share info is present; otherwise the click does
                // nothing.
                if (meta != null && meta.getShareInfo() != null) {
                    onShare(article, meta.getShareInfo());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (closeCallback != null) {
                    closeCallback.onCloseActivityDo();
                }
                zhiyueApplication.getUserSettings().getSharedGrab(article.getId(),
                        zhiyueApplication.getZhiyueModel().getUserId());
                //如果有加时权益且最后一次倒计时已结束，需要弹框
                if (meta.getShareInfo().getExtraTime() > 0 && extraTimes > 0 && remainTimes == 0) {
                    // Example: share info extra time 5, extraTimes 1 and remainTimes 0 dismiss the
                    // dialog and ask once more for a share. If any of the three conditions fails,
                    // the dialog is only dismissed.
                    dialog.dismiss();
                    CuttDialog.createConfirmDialog(
                            activity,
                            activity.getLayoutInflater(),
                            "最后一次分享增加中奖机会\n错过就不再有,且抢且珍惜",
                            "",
                            "果断分享",
                            "忍痛放弃",
                            false, new CuttDialog.ConfirmCallback() {
                                // Confirming starts the share flow with the same share info, even
                                // though the win dialog is already dismissed.
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    GrabShareMeta shareMeta = meta.getShareInfo();
                                    // 分享相关信息
                                    onShare(article, shareMeta);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            }, null);
                } else {
                    dialog.dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The content is attached only after both listeners are wired, and a touch outside the
        // dialog cancels it.
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The animation view is made visible only once the dialog is showing.
        downMoney.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        downMoney = (GifImageView) view.findViewById(R.id.giv_diaoqian);
        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        layDialog = (LinearLayout) view.findViewById(R.id.lay_text);
        tvWinMoney = (TextView) view.findViewById(R.id.grab_win_money);
        tvMoneyOwner = (TextView) view.findViewById(R.id.grab_hongbao_owner);
        tvGrabWord = (TextView) view.findViewById(R.id.grab_miling);
        btnShare = (Button) view.findViewById(R.id.btn_share);
    }

    /**
     * The share text comes from the share info's title and the share title from its desc.
     */
    protected void onShare(final Article article, GrabShareMeta shareMeta) {
        String shareText = shareMeta.getTitle();
        String title = shareMeta.getDesc();
        String url = shareMeta.getUrl();

        List<ImageInfo> uriList;
        // Image order: the share info's own image, then the article's main image id, then all
        // content images. The last branch needs the article content to be loaded.
        if (StringUtils.isNotBlank(shareMeta.getImage())) {
            uriList = ShareInfo.buildSingleImageList(shareMeta.getImage());
        } else if (StringUtils.isNotBlank(article.getImageId())) {
            uriList = ShareInfo.buildSingleImageList(article.getImageId());
        } else {
            uriList = article.getContent().getImageInfos();
        }
        ShareInfo shareInfo = new GrabShareInfo(shareText, article.getId(), title, 0, url,
                uriList, zhiyueApplication.getBaseAppParams().appChName(), true);

        //规范，分享的图片都用第一张
        if (uriList != null && !uriList.isEmpty()) {
            // Only the first image is resolved to a URL through the content transform and used as
            // the share image.
            ImageInfo img = uriList.get(0);
            String imgUri = zhiyueApplication.getArticleContentTransform().getImageUrl(img.getImageId(), img);
            shareInfo.setImageUrl(imgUri);
        }

        ShareTargetList shareTargetList = new ShareTargetList(activity);
        List<ShareButton> shareToSNSButtonsG = shareTargetList.getArticleSahreList();


        CuttDialog.createShareToSNSDialog(zhiyueApplication,
                activity,
                activity.getLayoutInflater(),
                "",
                204,
                20, 26, 20, 26, 0,
                shareToSNSButtonsG,
                5, 0, 0, 45,
                3, 20, 3, shareInfo,
                3,
                new ShareToSNSAction.ShareActionDialogCallback() {
                    @Override
                    public void onBackDialogDo(boolean isShared, String platformName) {
                        // The win dialog closes only after a successful share to a platform other
                        // than "3" or "4". For those two, or for a share that did not complete, it
                        // stays open. In every case the grab is marked shared and the callback
                        // fires.
                        if (!StringUtils.equals(platformName, "3") && !StringUtils.equals(platformName, "4") && isShared) {
                            dialog.dismiss();
                        }

                        zhiyueApplication.getUserSettings().setSharedToGrab(article.getId(),
                                zhiyueApplication.getZhiyueModel().getUserId(), true
                        );
                        if (callback != null) {
                            callback.onBackActivityDo();
                        }
                    }
                }
        );
    }

    /**
     * Closes the win dialog directly, without the close-button logic or its callbacks.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Implemented by the host to react after each share attempt.
     */
    public interface ShareActionActivityCallback {
        void onBackActivityDo();
    }

    /**
     * Called first when the close button is pressed, before the dialog is dismissed.
     */
    public interface CloseActivityCallback {
        void onCloseActivityDo();
    }

}
