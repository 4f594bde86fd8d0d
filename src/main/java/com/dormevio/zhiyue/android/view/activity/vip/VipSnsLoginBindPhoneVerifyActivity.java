/*
 * Drives a screen where the user types a phone number, requests an SMS or voice verification code,
 * and submits that code to bind the phone. The send button calls sendSms, which stores the phone
 * number and server result in currentPhoneNum and currentSmsResult and starts a 60-second resend
 * countdown kept in remainSeconds and advanced by onEachSecond. On submit, if the entered number
 * matches currentPhoneNum and a result is held, the code is checked locally against that result's
 * hash; otherwise MemberAsyncTask.memberVerify checks it remotely. A match opens
 * VipSnsLoginBindPhonePasswordActivity for a result, and its RESULT_OK is passed back up. If the
 * held result names another user, a conflict panel replaces the verify panel, and the back key and
 * header button then return to the verify panel.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

/**
 * The layout has two panels, lay_verify_phone and lay_conflicted; initBindPhone and
 * showPhoneConflicted each show one and hide the other, and goBack decides what to do by checking
 * which one is visible.
 */
public class VipSnsLoginBindPhoneVerifyActivity extends FrameActivity {

    /**
     * sendSms counts a result of 0 or this value as a successful send and keeps the result.
     * Whether the conflict panel appears is decided later, on submit, by whether getOthUser is
     * non-null.
     */
    static final int CODE_PHONE_CONFLICTED = 79;
    /**
     * Extra key on the result intent sent back with RESULT_CODE_PHONE_NUM_LOGIN; it carries
     * currentPhoneNum.
     */
    static final String PHONE_NUM = "PHONE_NUM";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so the last send
     * result and the typed number survive recreation of the activity.
     */
    static final String CURRENT_SMS_RESULT = "CURRENT_SMS_RESULT";
    static final String INPUT_PHONE_NUM = "INPUT_PHONE_NUM";
    static final String CURRENT_PHONE_NUM = "CURRENT_PHONE_NUM";

    /**
     * SMS_TYPE is the first argument of every memberSendSms call. SMS_SEND is always its third
     * argument, and the send click's confirm dialog also passes it as the voice-code argument when
     * the user taps the positive button.
     */
    static final int SMS_TYPE = 1;
    static final String SMS_SEND = "1";

    /**
     * onActivityResult only reacts to this request code, paired with RESULT_OK.
     */
    static final int REQUEST_CODE_SNS_SET_PASSWORD = 100;

    /**
     * Returned to the caller when the user, in the conflict panel for an account of the same app,
     * chooses to log in with the phone number.
     */
    static final int RESULT_CODE_PHONE_NUM_LOGIN = 100;
    /**
     * Intent extra key; its value becomes targetId.
     */
    static final String TARGET_ID = "TARGET_ID";
    ZhiyueApplication application;
    /**
     * Read from the launching intent and forwarded unchanged to memberVerify and to the password
     * screen.
     */
    String targetId;

    /**
     * The number the last successful send was made for. The local code check runs only when it
     * equals the number currently in the field.
     */
    String currentPhoneNum;

    /**
     * Hotline number from the application; when blank, the call-for-code link is hidden.
     */
    String verifyHot;

    /**
     * Countdown value shared by startCodeResendWait and onEachSecond. Setting it to 0 ends a
     * running countdown at the next tick: that tick shows 0, decrements to -1, and swaps the wait
     * layout back to the send layout.
     */
    int remainSeconds;

    /**
     * Holds the message and verify values that checkVerifyCode hashes against, plus the optional
     * conflicting user. While it is null, every submit goes to the remote check.
     */
    VoSendSmsResult currentSmsResult;
    /**
     * 验证码发送次数
     */
    private int verifyCodeClickCount = 0;

    /**
     * Launches this screen for a result, passing targetId as an extra. The caller then receives
     * RESULT_OK after a completed binding, or RESULT_CODE_PHONE_NUM_LOGIN with PHONE_NUM.
     */
    public static void startForResult(Activity activity, String targetId, int requestCode) {
        Intent intent = new Intent(activity, VipSnsLoginBindPhoneVerifyActivity.class);
        intent.putExtra(TARGET_ID, targetId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before initSlidingMenu and before any findViewById call, since
        // every later step looks views up by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_sns_login_bind_phone_verify);
        super.initSlidingMenu();
        // With SlidingMenu's TOUCHMODE_MARGIN, the menu can only be dragged open from the screen
        // edge, not from anywhere above the content.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        application = (ZhiyueApplication) getApplication();
        new VenderLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.REMOTE, application.isNav(),
                application.isFixNav()).setCallbak(new VenderLoader.Callbak() {

                    @Override
                    public void handle(Vendors vendors) {
                        User user = vendors.getUser();

                        user.getId();
                    }
                }).execute();

        verifyHot = application.getVerifyHot();
        targetId = getIntent().getStringExtra(TARGET_ID);

        // Empty by default, so a fresh start shows an empty phone field. After recreation it holds
        // the saved, unformatted number, which initBindPhone writes back into the field.
        String inputPhoneNum = "";
        // 恢复数据
        if (savedInstanceState != null) {
            currentPhoneNum = savedInstanceState.getString(CURRENT_PHONE_NUM);
            inputPhoneNum = savedInstanceState.getString(INPUT_PHONE_NUM);
            String smsResult = savedInstanceState.getString(CURRENT_SMS_RESULT);
            // A missing or unparsable saved result is swallowed and leaves currentSmsResult null,
            // which only sends the next submit down the remote verification path.
            try {
                currentSmsResult = JsonParser.getValueEx(smsResult, VoSendSmsResult.class);
            } catch (Exception e) {
            }
        }

        // 获得焦点
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread 500 ms after onCreate, when the layout is already in
                // place.
                ViewUtils.hideSoftInputMode((EditText) findViewById(R.id.phone_num_new), application, false);
            }

        }, 500);

        // The field shows a formatted number, so every read of it elsewhere goes through
        // ViewUtils.revertPhoneNum before validation or sending.
        ViewUtils.formatPhoneNum((EditText) findViewById(R.id.phone_num_new));

        // The watchers are attached before initBindPhone fills the field, so the prefilled number
        // fires afterTextChanged and sets the send and bind buttons to match it.
        inputChangeListen();
        // 显示授权协议
        showAgreement(true);

        // Sets up the call-for-code link once, from the verifyHot value read above.
        callForVerifyCode();

        // Must be read before the send click can run, because that click branches on voiceCode.
        voiceCode = ZhiyueApplication.getApplication().getVoiceCode();

        TextView mTextViewSend = (TextView) findViewById(R.id.text_verify_send);
        TextView mTextViewUnSend = (TextView) findViewById(R.id.text_verify_unsend);

        // When the setting equals "1", both the active and inactive send labels switch to the
        // voice-code string.
        if ("1".equalsIgnoreCase(voiceCode)) {
            mTextViewSend.setText(R.string.btn_send_verify_voice_code);
            mTextViewUnSend.setText(R.string.btn_send_verify_voice_code);
        }

        initBindPhone(inputPhoneNum);
    }

    /**
     * Shows a tappable "did not receive the code" line only when a hotline is configured. Tapping
     * it opens a confirm dialog, and confirming dials the hotline.
     */
    private void callForVerifyCode() {
        final TextView textCallForVerifycode = (TextView) findViewById(R.id.tv_vrpv_call_for_verifycode);
        if (StringUtils.isNotBlank(verifyHot)) {
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.vip_registe_unreceive_verifycode));
            // 设置文字的前景色，9代表高亮的开始位置，13代表高亮的结束位置，Spannable.SPAN_EXCLUSIVE_EXCLUSIVE代表在前面和后面输入的字符不应用颜色
            style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(
                    R.color.iOS7_d__district)), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textCallForVerifycode.setText(style);
            textCallForVerifycode.setVisibility(View.VISIBLE);

            textCallForVerifycode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(),
                            getString(R.string.call),
                            verifyHot,
                            getString(R.string.btn_ok), getString(R.string.btn_cancel), true,
                            new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    // Builds a tel: URI from the hotline so the dialer opens with
                                    // that number.
                                    ViewUtils.callTelephone(getActivity(), "tel:" + verifyHot);
                                }

                            }, null);
                }
            });
        } else {
            // Hides the link completely, so it takes no layout space, when no hotline is set.
            textCallForVerifycode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the password screen, including cancel, leaves this screen open so
        // the user can try again.
        if (requestCode == REQUEST_CODE_SNS_SET_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentPhoneNum may be null before the first successful send; putString stores null and
        // onCreate reads it back as null.
        outState.putString(CURRENT_PHONE_NUM, currentPhoneNum);
        // The typed number is saved unformatted, matching the form initBindPhone expects when it
        // refills the field.
        outState.putString(INPUT_PHONE_NUM, ViewUtils
                .revertPhoneNum(((AutoHideSoftInputEditView) (findViewById(R.id.phone_num_new))).getText().toString()));
        // Nothing is saved before the first send. A JSON write failure is swallowed, and after
        // recreation the activity then falls back to remote verification.
        if (currentSmsResult != null) {
            try {
                String smsResult = JsonWriter.writeValue(currentSmsResult);
                outState.putString(CURRENT_SMS_RESULT, smsResult);
            } catch (Exception e) {
            }
        }
    }

    // 正确手机号，正确验证码
    private void inputChangeListen() {

        ((EditText) findViewById(R.id.phone_num_new)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send layout and the enabled bind button depend on both fields. Example: a
                // valid number with a half-typed code shows the send layout but keeps the
                // greyed-out bind button, and an invalid number greys out both.
                if (StringUtils.isMobileNumber(ViewUtils.revertPhoneNum(s.toString()))) {
                    findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_verify_unsend).setVisibility(View.GONE);

                    if (StringUtils.isVerifyCode(((EditText) findViewById(R.id.input_verify_code)).getText().toString())) {
                        findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
                        findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.lay_verify_send).setVisibility(View.GONE);
                    findViewById(R.id.lay_verify_unsend).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                }
            }
        });

        ((EditText) findViewById(R.id.input_verify_code)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the phone watcher: the bind button becomes active only when the code
                // and the unformatted phone number are both valid.
                if (StringUtils.isVerifyCode(s.toString())) {
                    if (StringUtils.isMobileNumber(ViewUtils
                            .revertPhoneNum(((EditText) findViewById(R.id.phone_num_new)).getText().toString()))) {
                        findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
                        findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * With true, it sets the agreement text and makes the row open the login protocol page. With
     * false, it only hides the row.
     */
    private void showAgreement(boolean isShow) {
        if (isShow) {
            ((TextView) findViewById(R.id.text_bind_phone_agree)).setText("绑定表明您同意我们的");
            findViewById(R.id.bind_phone_agree).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the protocol page in the in-app browser, titled with the
                    // vip_login_protocol string.
                    InternalBrowserFactory.start(getActivity(), getString(R.string.vip_login_protocol),
                            "http://portal.example/app/mp", false, false, null, true);
                }
            });

        } else {
            findViewById(R.id.bind_phone_agree).setVisibility(View.GONE);
        }
    }

    /**
     * The cached voice-code dialog. Every way of closing it sets the field back to null, so the
     * next call builds a new dialog showing the number currently in the field.
     */
    private AlertDialog dialog;
    private String voiceCode;

    /**
     * 语音验证码弹出框
     */
    private void voiceCode(final String voiceCode) {
        // The phone number is captured when the dialog is built. A dialog that is still cached
        // keeps showing, and sending to, that earlier number.
        if (dialog == null) {
            final String phone = ViewUtils
                    .revertPhoneNum(((AutoHideSoftInputEditView) (findViewById(R.id.phone_num_new))).getText()
                            .toString());

            View view = View.inflate(getActivity(), R.layout.dialog_sms_layout, null);
            TextView phoneText = (TextView) view.findViewById(R.id.tv_dsl_phone);
            phoneText.setText(phone);

            TextView voiceText = (TextView) view.findViewById(R.id.tv_dsl_phone_notice);
            voiceText.setText(ZhiyueApplication.getApplication().getVoiceMsg());

            dialog = new AlertDialog.Builder(getActivity()).setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses the dialog, clears the cache, then sends the code to the captured
                    // number with the voice code given to this method.
                    dialog.dismiss();
                    VipSnsLoginBindPhoneVerifyActivity.this.dialog = null;
                    sendSms(phone, voiceCode);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VipSnsLoginBindPhoneVerifyActivity.this.dialog = null;
                }
            }).create();
            // Zero padding lets the custom dialog_sms_layout view fill the dialog body.
            dialog.setView(view, 0, 0, 0, 0);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    VipSnsLoginBindPhoneVerifyActivity.this.dialog = null;
                }
            });
        }
        // Shows either the dialog just built or the one still cached.
        dialog.show();
    }

    /**
     * Resets the screen to the verify panel: bind button labels, send and bind click handlers, the
     * phone field filled with phoneNum, an empty code field, and no countdown. onCreate calls it,
     * and so do goBack and the other-app conflict button, both with an empty number.
     */
    private void initBindPhone(String phoneNum) {
        setHeaderTitle(R.string.vip_bind_phone_num);

        ((Button) findViewById(R.id.btn_phone_verify)).setText(R.string.vip_sns_bind);
        ((Button) findViewById(R.id.btn_phone_verify_unclickable)).setText(R.string.vip_sns_bind);

        findViewById(R.id.lay_verify_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the keyboard for both fields before anything is validated or sent.
                ViewUtils.hideSoftInputMode(findViewById(R.id.phone_num_new), getActivity(), true);
                ViewUtils.hideSoftInputMode(findViewById(R.id.input_verify_code), getActivity(), true);
                final String phoneNum = ViewUtils.revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new)).getText()
                        .toString());

                // An invalid number shows an error and records a GETIDENTIFY trace with a
                // user-operation error code, without any network call.
                if (!StringUtils.isMobileNumber(phoneNum)) {
                    notice(R.string.error_mobile_num_format);
                    StatisticalUtil
                            .traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
                                    TraceActionCommiterBuilder.RegActionType.GETIDENTIFY,
                                    "",
                                    TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                    return;
                }

                // 判断是否语音验证码
                if ("1".equalsIgnoreCase(voiceCode)) {
                    voiceCode(voiceCode);
                } else {
                    // 点击1次按钮，弹出确认框，是否免费发送语音验证码
                    if (verifyCodeClickCount >= 1 && !StringUtils.isBlank(application.getVoiceMsg())) {
                        if (verifyCodeClickCount >= 1 && StringUtils.isNotBlank(application.getVoiceMsg())) {
                            CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(), "未收到验证码？是否使用免费的语音验证码？", null, "是", new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    sendSms(phoneNum, SMS_SEND);
                                }
                            }, new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    sendSms(phoneNum, "0");
                                }
                            });
                        }
                    } else {
                        // Non-voice mode on a first tap, or with no voice message configured:
                        // sends with the stored voiceCode.
                        sendSms(phoneNum, voiceCode);
                    }
                }

            }
        });

        // Submit handler: validates the number and the code, then checks the code locally or
        // remotely, and on success opens the password screen.
        findViewById(R.id.btn_phone_verify).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phoneNum = ViewUtils.revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new)).getText()
                        .toString());

                // Each validation failure shows a notice and records a CHECKIDENTIFY trace with a
                // user-operation error code.
                if (!StringUtils.isMobileNumber(phoneNum)) {
                    notice(R.string.error_mobile_num_format);
                    StatisticalUtil
                            .traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
                                    TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY,
                                    "0",
                                    TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                    return;
                }

                final String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.input_verify_code)).getText()
                        .toString();

                if (!StringUtils.isVerifyCode(verifyCode)) {
                    notice(R.string.error_verify_code_format);
                    StatisticalUtil
                            .traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
                                    TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY,
                                    "0",
                                    TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                    return;
                }

                // Local path: it applies only when the code was sent to this same number and a
                // send result is held. This branch always returns, so no network request is made.
                if (StringUtils.equals(currentPhoneNum, phoneNum) && currentSmsResult != null) {
                    // The button is made unclickable during the check. It is made clickable again
                    // when the code matches with no conflict, and when the code does not match; in
                    // the conflict branch it stays unclickable while the conflict panel is shown.
                    findViewById(R.id.btn_phone_verify).setClickable(false);
                    if (checkVerifyCode(verifyCode, currentSmsResult.getMessage(), currentSmsResult.getVerify())) {
                        finishCheckCodeResendWait();
                        // When the held result names an existing user, the conflict panel replaces
                        // the verify panel instead of moving on to the password screen.
                        if (currentSmsResult.getOthUser() != null) {
                            showPhoneConflicted(currentSmsResult.getOthUser());
                        } else {
                            VipSnsLoginBindPhonePasswordActivity.startForResult(getActivity(), targetId, currentPhoneNum,
                                    verifyCode, null, REQUEST_CODE_SNS_SET_PASSWORD);
                            findViewById(R.id.btn_phone_verify).setClickable(true);
                        }
                        StatisticalUtil
                                .traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
                                        TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY,
                                        "0",
                                        TraceActionCommiterBuilder.ERROR_CODE_OK));
                    } else {
                        findViewById(R.id.btn_phone_verify).setClickable(true);
                        notice(R.string.error_check_verify_code);
                        StatisticalUtil
                                .traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
                                        TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY,
                                        "0",
                                        TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                    }
                    return;
                }

                // Remote path, used when nothing was sent yet, the number changed since the last
                // send, or the send result was lost.
                new MemberAsyncTask(application.getZhiyueModel()).memberVerify(phoneNum, verifyCode, targetId,
                        new GenericAsyncTask.Callback<MemberVerifyMeta>() {

                            @Override
                            public void onBegin() {
                                // While the request runs, the greyed-out bind button and the
                                // header progress indicator replace the active button, which
                                // blocks a second submit.
                                findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                                findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void handle(Exception ex, MemberVerifyMeta message, int taskId) {
                                // Restores the active button and hides progress before checking
                                // the outcome, so the screen is usable again on both success and
                                // failure.
                                findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
                                findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
                                // Success needs no exception, a non-null reply and code 0; the
                                // user from the reply goes to the password screen.
                                if (ex == null && message != null && message.getCode() == 0) {
                                    finishCheckCodeResendWait();
                                    VipSnsLoginBindPhonePasswordActivity.startForResult(getActivity(), targetId,
                                            phoneNum, verifyCode, message.getUser(), REQUEST_CODE_SNS_SET_PASSWORD);
                                } else {
                                    // Shows the server's message when it is present and non-blank,
                                    // and the generic error_unknown text otherwise.
                                    String msg = message != null && StringUtils.isNotBlank(message.getMessage()) ? message
                                            .getMessage() : getString(R.string.error_unknown);
                                    notice(msg);
                                }
                                // The trace records the reply's code as text, or the unknown error
                                // code when there was no reply.
                                StatisticalUtil
                                        .traceActionCommit(TraceActionCommiterBuilder
                                                .buildRegActionStamp(
                                                        TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY,
                                                        "0",
                                                        (message != null) ? ("" + message.getCode())
                                                                : TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
                            }
                        });
            }
        });

        // Makes the verify panel the visible one, which goBack and onEachSecond both check.
        findViewById(R.id.lay_verify_phone).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_conflicted).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.phone_num_new)).setText(phoneNum);
        ((TextView) findViewById(R.id.input_verify_code)).setText("");
        // A value of 0 shows the send layout and hides the wait layout. Because it also resets
        // remainSeconds, a countdown that was running stops at its next tick.
        startCodeResendWait(0);
    }


    /**
     * Requests a code for phoneNum. SMS_SEND is always the third argument and the voiceCode
     * parameter is the fourth, so callers pick the voice option only through that parameter.
     */
    private void sendSms(final String phoneNum, final String voiceCode) {
        new MemberAsyncTask(application.getZhiyueModel()).memberSendSms(SMS_TYPE, phoneNum, SMS_SEND, voiceCode,
                new GenericAsyncTask.Callback<VoSendSmsResult>() {

                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        // The send layout is unclickable while the request runs and clickable
                        // again in handle, whatever the outcome.
                        findViewById(R.id.lay_verify_send).setClickable(false);
                    }

                    @Override
                    public void handle(Exception ex, VoSendSmsResult message, int taskId) {
                        findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
                        findViewById(R.id.lay_verify_send).setClickable(true);

                        // 发送一次验证码，次数加1
                        verifyCodeClickCount++;

                        // verifyCodeClickCount has already risen by this point, so a failed send
                        // also counts toward showing the voice-code prompt next time.
                        if (ex == null && message != null
                                && (message.getResult() == 0 || message.getResult() == CODE_PHONE_CONFLICTED)) {
                            ((EditText) findViewById(R.id.input_verify_code)).requestFocus();
                            ViewUtils.hideSoftInputMode(
                                    (EditText) findViewById(R.id.input_verify_code),
                                    getActivity(),
                                    false);

                            // These are the two values the local check on submit relies on. The
                            // send time is also stored per number in the user settings for
                            // checkCodeResend.
                            currentPhoneNum = phoneNum;
                            currentSmsResult = message;
                            long time = Calendar.getInstance().getTimeInMillis();
                            application.getUserSettings().setLastSms(phoneNum, time);
                            // Starts the 60-second wait before another code can be requested.
                            startCodeResendWait(60);
                        } else {
                            String msg = message != null && StringUtils.isNotBlank(message.getMessage()) ? message
                                    .getMessage() : getString(R.string.error_unknown);
                            notice(msg);
                            // After a failed send, the next tick of any running countdown ends it
                            // and brings back the send layout.
                            finishCheckCodeResendWait();
                        }
                        StatisticalUtil
                                .traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
                                        TraceActionCommiterBuilder.RegActionType.GETIDENTIFY,
                                        "",
                                        message != null ? ("" + message.getResult())
                                                : TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
                    }
                });
    }

    /**
     * Fills and shows the conflict panel for the other account that already uses currentPhoneNum,
     * and hides the verify panel.
     */
    private void showPhoneConflicted(VoUserMe othUser) {
        setHeaderTitle(R.string.vip_sns_conflicted_title);

        // Compares the application's app id with the other user's app id; the result picks the
        // button's label and action below.
        boolean sameApp = StringUtils.equals(application.getAppId(), othUser.getAppId());
        // The text is always built from the same-app string resource, filled with the phone number
        // and the app's Chinese name.
        SpannableStringBuilder style = new SpannableStringBuilder(String.format(getString(R.string.vip_sns_bind_phone_conflicted_same_app), currentPhoneNum, application.getAppChName()));
        // 设置文字的前景色，高亮范围为手机号部分，Spannable.SPAN_EXCLUSIVE_EXCLUSIVE代表在前面和后面输入的字符不应用颜色
        style.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.iOS7_f0__district)), 0, currentPhoneNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_vslbpv_regested_tip)).setText(style);

        // Same app: the button ends this screen with RESULT_CODE_PHONE_NUM_LOGIN and the number,
        // so the caller can offer phone login. Otherwise it returns to the verify panel with an
        // empty phone field.
        if (sameApp) {
            ((Button) findViewById(R.id.btn_phone_conflicted)).setText(R.string.vip_sns_conflicted_phone_login);
            ((Button) findViewById(R.id.btn_phone_conflicted)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(PHONE_NUM, currentPhoneNum);
                    setResult(RESULT_CODE_PHONE_NUM_LOGIN, intent);
                    finish();
                }
            });
        } else {
            ((Button) findViewById(R.id.btn_phone_conflicted)).setText(R.string.vip_sns_conflicted_other_phone_bind_btn);
            ((Button) findViewById(R.id.btn_phone_conflicted)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initBindPhone("");
                }
            });
        }

        // Loads the other user's avatar at 60x60 and shows their name next to it.
        ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(othUser.getAvatar(),
                (ImageView) findViewById(R.id.img_user_avatar));
        ((TextView) findViewById(R.id.text_user_name)).setText(othUser.getName());

        findViewById(R.id.lay_conflicted).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_verify_phone).setVisibility(View.GONE);
    }

    /**
     * Compares now with the last send time stored for this number. Example: 20 000 ms since the
     * last send is not over 58 000, so the wait is (60 000 - 20 000) / 1000 = 40 s, a notice is
     * shown, a 40-second countdown starts, and the method returns false. At 59 000 ms it returns
     * true.
     */
    protected boolean checkCodeResend(final String phoneNum) {
        long time = Calendar.getInstance().getTimeInMillis();
        long lastSmsSent = ((ZhiyueApplication) getApplication()).getUserSettings().getLastSms(phoneNum);
        boolean show = false;
        if (time - lastSmsSent > 58 * 1000) {
            show = true;
        } else {
            int waitSeconds = (int) ((60 * 1000 - (time - lastSmsSent)) / 1000);
            notice(R.string.msg_waiting_verify_code);
            startCodeResendWait(waitSeconds);
        }
        return show;

    }

    /**
     * A positive value shows the wait text at once and schedules the first tick. Zero or a
     * negative value shows the send layout and schedules nothing.
     */
    protected void startCodeResendWait(int seconds) {
        remainSeconds = seconds;
        if (remainSeconds <= 0) {
            findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_verify_wait).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lay_verify_send).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_verify_wait)).setText(String.format(getString(R.string.verify_code_waiting_second),
                    remainSeconds));
            findViewById(R.id.lay_verify_wait).setVisibility(View.VISIBLE);
            // Each call schedules one tick; the chain continues only through onEachSecond
            // rescheduling itself.
            onEachSecond();
        }
    }

    /**
     * 每秒刷新一次重发倒计时
     */
    public void onEachSecond() {
        // Each tick shows remainSeconds, then decrements it. Example: starting from 60, the first
        // tick one second later still shows 60, then remainSeconds becomes 59; the tick that shows
        // 1 sets it to 0 and swaps the layouts back.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the verify panel is gone, for example while the conflict panel is shown, the
                // tick does nothing and schedules no further tick, so the countdown ends there.
                if (findViewById(R.id.lay_verify_phone).getVisibility() != View.GONE) {
                    ((TextView) findViewById(R.id.text_verify_wait)).setText(String.format(
                            getString(R.string.verify_code_waiting_second),
                            remainSeconds));
                    remainSeconds--;
                    if (remainSeconds <= 0) {
                        findViewById(R.id.lay_verify_wait).setVisibility(View.GONE);
                        findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
                    } else {
                        onEachSecond();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Only the counter is reset; the layouts change at the next onEachSecond tick, or right away
     * if startCodeResendWait is called.
     */
    protected void finishCheckCodeResendWait() {
        remainSeconds = 0;
    }

    /**
     * Hashes the typed code followed by the server's message with MD5 and compares the hex text
     * with verify, ignoring case, so upper- and lower-case hex both match.
     */
    protected boolean checkVerifyCode(String inputVerifyCode, String message, String verify) {
        String checkCode = MD5String.getMD5(inputVerifyCode + message);
        return checkCode.equalsIgnoreCase(verify);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back on key-down and returns true, so the default finish on back never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        // The header's left button behaves exactly like the back key.
        goBack();
    }

    private void goBack() {
        // From the verify panel, back asks whether to abandon binding. From the conflict panel, it
        // returns to the verify panel with an empty phone field.
        if (findViewById(R.id.lay_verify_phone).getVisibility() == View.VISIBLE) {
            showDialogFinish();
        } else {
            initBindPhone("");
        }
    }

    private void showDialogFinish() {
        // Confirming finishes the activity without calling setResult here; cancelling just closes
        // the dialog.
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.vip_bing_phone_confirm_cancel),
                "", getString(R.string.btn_ok), getString(R.string.btn_cancel), false, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
    }
}
