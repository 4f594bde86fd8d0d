/*
 * Edits the user's VIP description and keeps an unsent local draft per user id in UserSettings.
 * The launcher passes the current description unless it is blank or the placeholder "暂无简介".
 * onCreate fills the field with it and, if a draft is stored, offers to restore it after 100 ms.
 * The OK button submits the text through an ActionTask only when it differs from the original. The
 * finish() override asks whether to save a draft whenever the text changed or a submit is in
 * flight, and it sets EDIT_SUCCESS or EDIT_FAILED as the result code each time it runs.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class VipDescEditActivity extends FrameActivityBase {

    /**
     * These are result codes passed to setResult, not extras. No result data intent is set.
     */
    public final static int EDIT_SUCCESS = 1;
    public final static int EDIT_FAILED = 2;
    private final static String DESC = "desc";

    /**
     * 原始输入的数据
     */
    private String inputDesc;
    /**
     * 保存是否提交成功的标志。
     */
    private boolean editSuccess = false;

    /**
     * 提交中
     */
    private boolean commiting = false;

    /**
     * Blank text and the placeholder leave the DESC extra absent, so the editor's inputDesc
     * becomes null.
     */
    public static void startForResult(Activity activity, String desc, int requestCode) {
        Intent intent = new Intent(activity, VipDescEditActivity.class);

        if (StringUtils.isNotBlank(desc) && !StringUtils.equals(desc, "暂无简介"))
            intent.putExtra(DESC, desc);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getDesc(Intent intent) {
        return intent.getStringExtra(DESC);
    }

    /**
     * Both choices leave through finish(boolean), which calls the base finish directly so this
     * dialog is not shown again. Choice 0 saves the current text as a draft, and choice 1 clears
     * it.
     */
    private void noticeOnExist() {

        CharSequence[] items = new CharSequence[] { "保存", "放弃" };
        CuttListDialog.createDialog(getActivity(), (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), "是否保存本次修改",
                items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            finish(true);
                            dialog.dismiss();
                            break;
                        case 1:
                            finish(false);
                            dialog.dismiss();
                            break;
                        }
                    }
                }).show();
    }

    /**
     * The draft is keyed by the current user's id, and an empty string clears it.
     */
    private void storeUserDesc(String desc) {

        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String uid = app.getZhiyueModel().getUser().getId();
        UserSettings userSettings = app.getUserSettings();

        userSettings.setUserDesc(uid, desc);

    }

    private String getStoredUserDesc() {

        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String uid = app.getZhiyueModel().getUser().getId();
        UserSettings userSettings = app.getUserSettings();

        return userSettings.getUserDesc(uid);

    }

    @Override
    public void finish() {
        // The result is set before the change check, so it is already in place if the dialog takes
        // over. editSuccess becomes true only after a successful submit.
        setResult(editSuccess ? EDIT_SUCCESS : EDIT_FAILED);

        AutoHideSoftInputEditView desc = (AutoHideSoftInputEditView) findViewById(R.id.desc);
        String inputData = desc.getText().toString();
        // For example, a screen opened with "abc" and then edited to "abcd" shows the dialog. So
        // does a screen whose text is unchanged while a submit is still running.
        if (!commiting && StringUtils.equals(inputData, inputDesc))
            super.finish();
        else {
            // 当前正在提交，或者用户数据发生了变化

            noticeOnExist();

        }
    }

    /**
     * This skips the change check in the public finish(), so choosing from the dialog always
     * closes the screen.
     */
    private void finish(boolean storeDesc) {

        if (storeDesc) {

            AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
            // 用户选择保存，记录这个值。
            String desc = descView.getText().toString();
            storeUserDesc(desc);
        } else
            // 用户选择了放弃，清空
            storeUserDesc("");

        super.finish();
    }

    /**
     * "是" replaces the field, including any description passed in, with the stored draft. "否"
     * clears the draft. Both dismiss the dialog.
     */
    private void noticeLoadStoredDesc() {

        CharSequence[] items = new CharSequence[] { "是", "否" };
        CuttListDialog.createDialog(getActivity(), (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), "继续上次修改？",
                items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:

                            AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
                            descView.setText(getStoredUserDesc());
                            break;
                        case 1:
                            storeUserDesc("");
                            break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_desc);

        initSlidingMenu();

        // This is null when the caller had a blank description or the placeholder.
        inputDesc = VipDescEditActivity.getDesc(getIntent());
        if (StringUtils.isNotBlank(inputDesc)) {

            AutoHideSoftInputEditView desc = (AutoHideSoftInputEditView) findViewById(R.id.desc);
            desc.setText(inputDesc);
        }

        String storedUserDesc = getStoredUserDesc();
        // A draft is offered whenever one is stored, whether or not a description was passed in.
        if (StringUtils.isNotBlank(storedUserDesc)) {

            // 推迟一点时间再提示
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    noticeLoadStoredDesc();

                }
            }, 100);

        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
        // The hint label is bound to the field as a live counter with 50 as its length figure.
        ViewUtils.addTextCountUpdater(descView, (TextView) findViewById(R.id.text_count_hint), 50, getActivity());

        final ZhiyueApplication app = (ZhiyueApplication) getApplication();

        final ZhiyueModel zhiyueModel = app.getZhiyueModel();
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // commiting is set in onBegin, so a second tap during a submit only shows a
                // notice.
                if (commiting) {

                    Notice.notice(getActivity(), "正在提交，请稍候");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
                final String desc = descView.getText().toString();

                // Unchanged text sends no request.
                if (StringUtils.equals(desc, inputDesc)) {

                    Notice.notice(getActivity(), "未发生修改");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                new ActionTask<ActionMessage>() {

                    @Override
                    protected ActionMessage query() throws Exception {
                        return zhiyueModel.updateUserDesc(desc);
                    }

                }.setCallback(new ActionTask.ActionCallback<ActionMessage>() {

                    @Override
                    public void onBegin() {
                        // Marks the submit as in flight so that finish() and the OK button both
                        // see it.
                        commiting = true;
                    }

                    @Override
                    public void handle(Exception e, ActionMessage result) {

                        // The flag is cleared before the result is checked, so the finish() call
                        // below sees no submit in flight.
                        commiting = false;
                        if (e == null) {
                            // A code of 0 means success. Any other code shows the server message
                            // and keeps the screen open with the text intact.
                            if (result.getCode() == 0) {

                                // 修改成功，清除本地的缓存
                                storeUserDesc("");

                                editSuccess = true;
                                // After this, inputDesc equals the field text, so the next
                                // finish() passes the check: for example, with "abcd" it closes
                                // directly with EDIT_SUCCESS and no dialog.
                                inputDesc = desc;
                                Notice.notice(getActivity(), "修改成功");
                                finish();
                            } else
                                Notice.notice(getActivity(), "修改失败：" + result.getMessage());
                        } else {
                            // A failed request keeps both the field and any draft.
                            Notice.noticeException(getActivity(), e);
                        }
                    }
                }).execute();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // A press anywhere on the body hides the soft keyboard. Returning false lets the touch
        // continue to other handlers.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });

    }

}
