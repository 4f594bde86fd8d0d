/*
 * Shows the settings screen for one chat conversation. The target id, title and numeric
 * conversation type arrive as intent extras written by startForResult. onCreate asks
 * RongCloudWrapper for the conversation's current notification status and wires and enables the
 * push switch only once that answer arrives; each toggle then goes through doNotificationStatus.
 * The header button clears the conversation's messages after a confirm dialog. Group conversations
 * also get a member list entry and an exit button, which deletes through MpAsyncTask and then
 * finishes with RESULT_EXIT_GROUP.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.SwitchView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChattingSettingRongCloundActivity extends FrameActivityBase {
    /**
     * Restored from the CLEANED key in onCreate and written back under the same key in
     * onSaveInstanceState, so it survives activity recreation.
     */
    private boolean cleaned = false;
    String mTargetId = "";
    /**
     * Starts as PRIVATE and is replaced in onCreate from the CONVERSATIONTYPE extra.
     */
    Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;

    /**
     * Keys shared by startForResult, onCreate and onSaveInstanceState; the same names are used for
     * intent extras and for the saved bundle.
     */
    static final String TARGETID = "TARGETID";
    static final String TITLE = "TITLE";
    static final String CONVERSATIONTYPE = "CONVERSATIONTYPE";
    static final String CLEANED = "CLEANED";
    /**
     * Set just before finishing once the exit-group request has answered, so the caller that used
     * startForResult can react in its result handler.
     */
    static int RESULT_EXIT_GROUP = 100;

    /**
     * conversationType must be the integer from ConversationType.getValue(), because onCreate maps
     * it back with setValue; requestcode is passed unchanged to startActivityForResult.
     */
    public static void startForResult(Activity activity, String targetId, String title, int conversationType, int requestcode) {
        Intent intent = new Intent(activity, ChattingSettingRongCloundActivity.class);
        intent.putExtra(TARGETID, targetId);
        intent.putExtra(TITLE, title);
        intent.putExtra(CONVERSATIONTYPE, conversationType);
        activity.startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_setting);
        initSlidingMenu(false);

        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.chatting_setting);
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_header_right_in_generic)).setText(R.string.message_clean);
        (findViewById(R.id.btn_header_right_in_generic)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        (findViewById(R.id.btn_header_right_in_generic)).setVisibility(View.VISIBLE);

        // The flag is only restored when the activity is recreated; on a fresh start it stays
        // false.
        if (null != savedInstanceState) {
            cleaned = savedInstanceState.getBoolean(CLEANED, false);
        }
        mTargetId = getIntent().getStringExtra(TARGETID);
        // If the extra is missing, it falls back to PRIVATE's integer value, so the screen then
        // hides the group controls.
        int conversationTypeInt = getIntent().getIntExtra(CONVERSATIONTYPE, Conversation.ConversationType.PRIVATE.getValue());

        mConversationType = Conversation.ConversationType.setValue(conversationTypeInt);

        final String title = getIntent().getStringExtra(TITLE);
        ((SwitchView) findViewById(R.id.push_switch)).setEnabled(false);
        // The switch was disabled just above so it cannot be toggled before the status is known.
        // On success its state is true only for NOTIFY, the listener is attached only after that
        // state is set, and the switch is then enabled. On error it stays disabled and a get_fail
        // notice is shown.
        RongCloudWrapper.getConversationNotificationStatus(mConversationType, mTargetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                ((SwitchView) findViewById(R.id.push_switch)).setState(conversationNotificationStatus.equals(Conversation.ConversationNotificationStatus.NOTIFY));
                ((SwitchView) findViewById(R.id.push_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                    @Override
                    public void toggleToOn() {
                        // Turning the switch on means notifications are wanted, so false (not
                        // do-not-disturb) is passed.
                        doNotificationStatus(false);
                    }

                    @Override
                    public void toggleToOff() {
                        // Turning the switch off passes true, which doNotificationStatus maps to
                        // DO_NOT_DISTURB.
                        doNotificationStatus(true);
                    }
                });
                ((SwitchView) findViewById(R.id.push_switch)).setEnabled(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Notice.notice(getActivity(), R.string.get_fail);
            }
        });
        // Only group conversations show the member entry and the exit button; every other type
        // shows the v_cs_no_group view instead.
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            findViewById(R.id.rl_cs_group_member).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupPeopleInfoActivityFactory.start(getActivity(), mTargetId, title);
                }
            });
            findViewById(R.id.b_cs_exit_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDelete();
                }
            });
            findViewById(R.id.ll_cs_group).setVisibility(View.VISIBLE);
            findViewById(R.id.v_cs_no_group).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_cs_group).setVisibility(View.GONE);
            findViewById(R.id.v_cs_no_group).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Asks for confirmation, then clears this conversation's messages through RongCloudWrapper.
     * The header button is disabled while the request runs and re-enabled on either outcome, so a
     * second clear cannot start meanwhile.
     */
    private void showClearDialog() {
        CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.msg_clear), "",
                getString(R.string.msg_clear_confirm), getString(R.string.msg_clear_cancel), new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.btn_header_right_in_generic).setEnabled(false);
                        RongCloudWrapper.clearMessages(mConversationType, mTargetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                findViewById(R.id.btn_header_right_in_generic).setEnabled(true);
                                Notice.notice(getActivity(), R.string.action_success);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                findViewById(R.id.btn_header_right_in_generic).setEnabled(true);
                                Notice.notice(getActivity(), R.string.action_fail);
                            }
                        });
                    }
                });
    }

    /**
     * Asks for confirmation before leaving the group; the exit button stays disabled until
     * MpAsyncTask reports back through handle.
     */
    private void doDelete() {
        CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.exit_group), "",
                getString(R.string.msg_clear_confirm), getString(R.string.msg_clear_cancel), new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.b_cs_exit_group).setEnabled(false);
                        MpAsyncTask task = new MpAsyncTask(ZhiyueApplication.getApplication().getZhiyueModel());
                        task.delete(mTargetId, "2", new MpAsyncTask.Callback() {
                            @Override
                            public void onBegin() {

                            }

                            // A non-null actionMessage with code 0 counts as success and sends the
                            // group-exit intent for mTargetId. A nonzero code appends the message
                            // when it is not null. With no actionMessage, the exception's message
                            // is appended when e is non-null. For example, code 3 with message "x"
                            // shows the group_exit_fail text followed by ":x".
                            @Override
                            public void handle(Exception e, ActionMessage actionMessage) {
                                findViewById(R.id.b_cs_exit_group).setEnabled(true);
                                String errMsg = getActivity().getString(R.string.group_exit_fail);
                                if (actionMessage != null) {
                                    if (actionMessage.getCode() == 0) {
                                        errMsg = getActivity().getString(R.string.group_exit_success);
                                        GroupInfoActivity.sendGroupExitIntent((ZhiyueApplication) getApplication(), mTargetId);
                                    }else if(null != actionMessage.getMessage()){
                                        errMsg += ":" + actionMessage.getMessage();
                                    }
                                }else if(null != e){
                                    errMsg += ":" + e.getMessage();
                                }
                                Notice.notice(getActivity(), errMsg);

                                // The result code is set and the screen closes on every path,
                                // success or failure.
                                setResult(RESULT_EXIT_GROUP);
                                finish();
                            }
                        });
                    }

                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under CLEANED, the key onCreate reads back when savedInstanceState is non-null.
        outState.putBoolean(CLEANED, cleaned);
    }

    // isChecked == true switches the conversation to do-not-disturb
    private void doNotificationStatus(final boolean isChecked) {
        ((SwitchView) findViewById(R.id.push_switch)).setEnabled(false);
        // Defaults to NOTIFY; only isChecked true selects DO_NOT_DISTURB.
        Conversation.ConversationNotificationStatus conversationNotificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
        if (isChecked) {
            conversationNotificationStatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }
        // The switch stays disabled from just before this call until one of the callbacks
        // re-enables it, so status requests do not overlap.
        RongCloudWrapper.setConversationNotificationStatus(mConversationType, mTargetId, conversationNotificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                Notice.notice(getActivity(), R.string.action_success);
                ((SwitchView) findViewById(R.id.push_switch)).setEnabled(true);
                // The shown state follows the status that was requested: do-not-disturb shows off
                // and notify shows on.
                if (isChecked) {
                    ((SwitchView) findViewById(R.id.push_switch)).setState(false);
                } else {
                    ((SwitchView) findViewById(R.id.push_switch)).setState(true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the switch is re-enabled, but its state is not set here.
                Notice.notice(getActivity(), R.string.action_fail);
                ((SwitchView) findViewById(R.id.push_switch)).setEnabled(true);
            }
        });
    }
}
