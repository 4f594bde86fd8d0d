/*
 * Guides the user to set an avatar: the whole content view opens a picture dialog, and the chosen
 * image comes back through onActivityResult. A taken or picked photo goes to ImageCrop with
 * REQUEST_CODE_CHANGE_AVATAR. The cropped bitmap in the result extras is then uploaded by
 * ChangeAvatarTask, and its callback updates the round image and avatorr. initPicture must run
 * before any click, because the click handler and the result handling both use the controller it
 * creates.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置头像引导
 */
public class FragmentGuidePortrait extends FragmentGuideBase {
    /**
     * The three request codes are distinct, so each can pick its own branch in onActivityResult.
     */
    public static final int TAKE_PICTURE_FLAG = 207;
    public static final int PEEK_PICTURE_FLAG = 208;
    public static final int REQUEST_CODE_CHANGE_AVATAR = 209;
    PictureDialogController pictureDialogController;
    PictureDialogBuilder pictureDialogBuilder;
    private RoundImageView avatarImageView;
    /**
     * Avatar value returned by a successful upload; stays null until an upload succeeds with a
     * bitmap.
     */
    private String avatorr;

    @Override
    protected void inflateContent(FrameLayout flContainer, TextView title) {
        super.inflateContent(flContainer, title);

        title.setText("设置头像让更多人记住你");
        View view = View.inflate(getActivity(), R.layout.content_fragment_portrait, null);

        // The whole content view acts as the button that opens the picture dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                pictureDialogBuilder.show(false, 1, new ArrayList(0));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        avatarImageView = (RoundImageView) view.findViewById(R.id.riv_cfp_portrait);
        ZhiyueModel model = ZhiyueApplication.getApplication().getZhiyueModel();
        // The current avatar is shown only when the model, the user and a non-empty avatar value
        // are all present; otherwise the layout's default image remains.
        if (null != model) {
            User user = model.getUser();
            if (null != user) {
                String avator = user.getAvatar();
                if (!TextUtils.isEmpty(avator)) {
                    ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avator, avatarImageView);
                }
            }
        }

        initPicture();

        // The content is a centered square of 130 dp on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dp2px(getActivity(), 130), DensityUtil.dp2px(getActivity(), 130));
        params.gravity = Gravity.CENTER;
        flContainer.addView(view, params);
    }

    private void initPicture() {
        // The controller receives TAKE_PICTURE_FLAG and PEEK_PICTURE_FLAG, so camera and gallery
        // results return with those codes.
        pictureDialogController = new PictureDialogController(getActivity(), ZhiyueApplication.getApplication().getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
        pictureDialogBuilder = new PictureDialogBuilder(getActivity(), pictureDialogController);
    }

    /**
     * Gives the guide the avatar value from the last successful upload, or null.
     */
    public String getAvatorr() {
        return avatorr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the activity is finishing or the fragment is detached are
        // ignored.
        if (null == getActivity() || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // A successful take or pick is converted to image drafts, and each one is sent to a 120 x
        // 120 crop that reports back under REQUEST_CODE_CHANGE_AVATAR.
        if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) && resultCode == Activity.RESULT_OK) {
            List<ImageDraftImpl> inputedImages = (pictureDialogController.onActivityResult(requestCode, resultCode, data));
            if (null != inputedImages) {
                for (ImageDraftImpl imageInfo : inputedImages) {
                    if (null != imageInfo) {
                        ImageCrop.cropImageUri(getActivity(), Uri.fromFile(new File(imageInfo.getPath())), 120, 120, REQUEST_CODE_CHANGE_AVATAR);
                    } else {
                        Notice.notice(getActivity(), "选择图片失败");
                    }
                }
            }

        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    // The cropped image arrives as a Parcelable bitmap under the extras key
                    // "data".
                    Bitmap bitmap = bundle.getParcelable("data");
                    ChangeAvatarTask task = new ChangeAvatarTask(
                            ZhiyueApplication.getApplication().getZhiyueModel(), bitmap, ZhiyueApplication.getApplication().getSystemManager().getAppImageDir(), false).setCallback(new ChangeAvatarTask.ChangeAvatarCallback() {
                        @Override
                        public void handle(Bitmap bitmap, String message, String avator, Exception e) {
                            // An exception takes priority, then a non-blank server message; only
                            // when both are absent is the upload a success.
                            if (null != e) {
                                Notice.noticeException(getActivity(), e);
                            } else if (StringUtils.isNotBlank(message)) {
                                Notice.notice(getActivity(), "上传图片失败：" + message);
                            } else {
                                if (bitmap != null) {
                                    avatarImageView.setImageBitmap(bitmap);
                                    avatorr = avator;
                                }
                                // onUserChanged runs on every success, even when no bitmap came
                                // back to display.
                                ZhiyueApplication.getApplication().onUserChanged();
                                Notice.notice(getActivity(), "上传图片成功");
                            }
                        }
                    });
                    Void[] params = new Void[0];
                    // Both branches run the task with an empty argument array; an AsyncTask goes
                    // through the tracing wrapper.
                    if (!(task instanceof AsyncTask)) {
                        task.execute(params);
                    } else {
                        NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
                    }
                    // Returning here skips the crop-failure notice below.
                    return;
                }
            }
            Notice.notice(getActivity(), "截取图片失败");

        }
    }
}
