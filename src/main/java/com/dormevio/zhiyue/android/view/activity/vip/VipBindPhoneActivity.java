/*
 * Binds a mobile number to the current user in a step screen built on VipStepsActivity. onCreate
 * fills the SMS fields, wires the verify, send and finish buttons, and runs the base class's
 * header, agreement and step setup. Two text watchers keep the verify button visible only while
 * both the number and the code are well formed. A verify tap checks the code either locally
 * against a cached SMS reply or through memberVerify, and stores the number and code in
 * contextDatas. bindPhone then calls memberBind, and on success returns both values to the caller
 * with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.TreeMap;

/**
 * The fields used here that are not declared in this class, such as task, contextDatas,
 * mapPhoneVerify, currentStep, stepButtonIds and the sms fields, are inherited from
 * VipStepsActivity or its ancestors.
 */
public class VipBindPhoneActivity extends VipStepsActivity {
    static final String PROCESS = "PROCESS";
    static final String DESC = "DESC";

    /**
     * PROCESS is always put, even when it is null, while DESC is put only when it is non-blank, so
     * onCreate leaves the hint hidden when no description is passed.
     */
    public static void startForResult(Activity from, int requestCode, String desc, String process) {
        Intent intentLogin = new Intent(from, VipBindPhoneActivity.class);
        intentLogin.putExtra(PROCESS, process);
        if (StringUtils.isNotBlank(desc))
            intentLogin.putExtra(DESC, desc);
        from.startActivityForResult(intentLogin, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base onCreate
        // runs.
        smsType = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_steps);

        // smsStep starts at "start" and becomes "editdetail" only once the code has been verified,
        // just before the bind request.
        smsProcess = getIntent().getStringExtra(PROCESS);
        smsStep = "start";

        // 初始化相关应用变量
        application = (ZhiyueApplication) getApplication();
        task = new MemberAsyncTask(application.getZhiyueModel());
        // Holds PHONE_NUM and VERIFY_CODE between verification and the bind request; bindPhone
        // reads both from here.
        contextDatas = new TreeMap<String, String>();
        verifyHot = application.getVerifyHot();

        // 批量初始化具体views的id，便于构造控制
        stepViewIds = new int[2];
        // Index 0 is the phone-verify panel and index 1 the reset-password panel, and
        // stepButtonIds below uses the same order, so stepButtonIds[currentStep] is that step's
        // action button.
        stepViewIds[0] = R.id.vip_register_manager_phone_verify;
        stepViewIds[1] = R.id.vip_reset_password_manager;
        // 设置界面中手机号的样式
        EditText etPhone = (EditText) findViewById(R.id.phone_num_new);
        ViewUtils.formatPhoneNum(etPhone);
        // Must run after formatPhoneNum is applied, because the watchers read the formatted text
        // and revert it before validating.
        step1InputChangeListen();
        String desc = getIntent().getStringExtra(DESC);
        // The hint is shown only for a non-blank description; otherwise it keeps its layout
        // default.
        if (StringUtils.isNotBlank(desc)) {
            TextView textHint = (TextView) findViewById(stepViewIds[0])
                    .findViewById(R.id.text_hint_register_phone);
            textHint.setText(desc);
            ((TextView) (findViewById(stepViewIds[0])
                    .findViewById(R.id.text_hint_register_phone)))
                    .setVisibility(View.VISIBLE);
        }

        stepButtonIds = new int[2];
        stepButtonIds[0] = R.id.btn_phone_verify;
        ((Button) (findViewById(stepButtonIds[0]))).setOnClickListener(bindphoneListener);
        // The send layout is visible only while the number is valid, so sendSmsListener is
        // reachable only then.
        this.findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
        stepButtonIds[1] = R.id.btn_finish;
        ((Button) findViewById(stepButtonIds[1])).setOnClickListener(newPasswordListener);

        // 设置为第一步
        currentStep = -1;

        // 设置界面title和右键
        super.initHeader1Btn(R.string.vip_bind_phone_num, 0);
        // Kept in a field alongside the header set up above, for use by the base class.
        headerTitleResId = R.string.vip_bind_phone_num;
        super.initSlidingMenu();

        // Runs the base class's header button, image code, agreement and step setup in this order,
        // after the step ids and listeners above exist, since goNextStep works on those arrays.
        setupBtnRight();

        // 设置输入用图形验证码
        callForVerifyCode();

        // 获取默认的用户使用协议
        showAgreement(true);

        // 判断预置条件并操作相应的步骤
        goNextStep();

        setViewHideSoftInput();

        recoverSavedInstanceState(savedInstanceState);

        // When the voice-code setting is "1", both the active and the inactive send labels switch
        // to the voice-code text.
        voiceCode = ZhiyueApplication.getApplication().getVoiceCode();
        TextView mTextViewSend = (TextView) findViewById(R.id.text_verify_send);
        TextView mTextViewUnSend = (TextView) findViewById(R.id.text_verify_unsend);
        if ("1".equalsIgnoreCase(voiceCode)) {
            mTextViewSend.setText(R.string.btn_send_verify_voice_code);
            mTextViewUnSend.setText(R.string.btn_send_verify_voice_code);
        }
    }

    /**
     * The two watchers mirror each other, because either field can be edited last: each re-checks
     * the other field, so the verify button shows only when the number is a mobile number and the
     * code is well formed.
     */
    private void step1InputChangeListen() {
        ((EditText) findViewById(R.id.phone_num_new))
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Validated after ViewUtils.revertPhoneNum, the same conversion the verify
                        // click applies, so the button state and the click agree on what counts as
                        // a valid number.
                        String input = ViewUtils.revertPhoneNum(s.toString());
                        if (StringUtils.isMobileNumber(input)) {
                            findViewById(R.id.lay_verify_send).setVisibility(
                                    View.VISIBLE);
                            findViewById(R.id.lay_verify_unsend)
                                    .setVisibility(View.GONE);
                            String verifyCode = ((EditText) findViewById(R.id.input_verify_code)).getText().toString();
                            if (StringUtils.isVerifyCode(verifyCode)) {
                                findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                                findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.lay_verify_send).setVisibility(
                                    View.GONE);
                            findViewById(R.id.lay_verify_unsend)
                                    .setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                            findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                        }
                    }
                });

        ((EditText) findViewById(R.id.input_verify_code)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isVerifyCode(s.toString())) {
                    // The code is well formed, so the number, reverted the same way as in the
                    // other watcher, decides the button state.
                    String input = ViewUtils.revertPhoneNum(((EditText) findViewById(R.id.phone_num_new)).getText().toString());
                    if (StringUtils.isMobileNumber(input)) {
                        findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                        findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
                    findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Enables btn_create_detail only when all three inputs are non-blank, swapping its background
     * to match its clickable state.
     */
    private void inputIsNotEmpty(String name, String password1, String password2) {
        if (StringUtils.isNotBlank(name)
                && StringUtils.isNotBlank(password1)
                && StringUtils.isNotBlank(password2)) {
            findViewById(R.id.btn_create_detail).setBackgroundResource(
                    R.drawable.bg_btn_login_press);
            findViewById(R.id.btn_create_detail).setClickable(true);
        } else {
            findViewById(R.id.btn_create_detail).setBackgroundResource(
                    R.drawable.bg_btn_login_unpress);
            findViewById(R.id.btn_create_detail).setClickable(false);
        }
    }

    /**
     * Requires PHONE_NUM and VERIFY_CODE in contextDatas, which bindphoneListener stores before
     * calling, and currentStep to index stepButtonIds so the failure branch can re-enable that
     * step's button.
     */
    private void bindPhone() {
        // Only the number, the code and the application's nav flags carry values; the other
        // arguments are empty strings or null.
        task.memberBind(contextDatas.get("PHONE_NUM"), "", null,
                contextDatas.get("VERIFY_CODE"), "", application.isNav(),
                application.isFixNav(), new MemberAsyncTask.Callback() {

                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void handle(Exception ex, ActionMessage message) {
                        // A non-zero code counts as failure like an exception or a null reply; the
                        // button disabled by the click is re-enabled so the user can retry.
                        if (ex != null || message == null
                                || (message.getCode() != 0)) {
                            String errMsg = (message != null && StringUtils
                                    .isNotBlank(message.getMessage())) ? message
                                    .getMessage() : getString(R.string.error_unknown);
                            ((Button) findViewById(stepButtonIds[currentStep]))
                                    .setClickable(true);
                            notice(errMsg);// 网络异常。
                        } else {
                            // The user-changed hook runs first, and the cached user's phone is
                            // then updated locally, so the current session sees the new number
                            // without a reload.
                            application.onUserChanged();

                            User user = application.getZhiyueModel().getUser();
                            if (user != null) {
                                user.setPhone(contextDatas.get("PHONE_NUM"));
                            }

                            Intent intent = new Intent();
                            intent.putExtra("PHONE_NUM", contextDatas.get("PHONE_NUM"));
                            intent.putExtra("VERIFY_CODE", contextDatas.get("VERIFY_CODE"));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            // Ends any running resend countdown before the result is reported and
                            // the finishing dialog is tried.
                            finishCheckCodeResendWait();
                            traceSMS(true);
                            tryDialogAndFinish();
                        }
                    }

                    // This overload ignores AppStartup replies; only the ActionMessage overload
                    // above acts on the bind result.
                    @Override
                    public void handle(Exception ex, AppStartup message) {
                    }
                });
    }

    /**
     * Validates the number and the code format, then verifies the code and chains into bindPhone,
     * so a bind is only attempted after a successful verification.
     */
    View.OnClickListener bindphoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String phoneNum = ViewUtils
                    .revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
                            .getText().toString());
            if (!StringUtils.isMobileNumber(phoneNum)) {
                notice(R.string.error_mobile_num_format);
                return;
            }
            String verifyMessage = ((AutoHideSoftInputEditView) findViewById(R.id.input_verify_code))
                    .getText().toString();
            if (!StringUtils.isVerifyCode(verifyMessage)) {
                notice(R.string.error_verify_code_format);
                return;
            }

            // 如果输入验证码格式正确，进行验证
            ((Button) findViewById(stepButtonIds[currentStep]))
                    .setClickable(false);
            // The step button was just disabled; every failure below re-enables it, and only a
            // successful bind leaves it disabled.
            contextDatas.put("VERIFY_CODE", verifyMessage);
            // Without a cached reply that carries both a message and a verify value, the code is
            // checked by the server; otherwise it is checked locally, with no request.
            VoSendSmsResult message = mapPhoneVerify.get(phoneNum);
            if (message == null || StringUtils.isBlank(message.getMessage())
                    || StringUtils.isBlank(message.getVerify())) {
                // 如果没有验证码返回,则调取云阅接口
                task.memberVerify(phoneNum, verifyMessage,
                        new GenericAsyncTask.Callback<MemberVerifyMeta>() {

                            @Override
                            public void onBegin() {
                            }

                            @Override
                            public void handle(Exception ex,
                                               MemberVerifyMeta message, int flag) {
                                if (ex != null || message == null
                                        || message.getCode() != 0) {
                                    String errMsg = (message != null && StringUtils
                                            .isNotBlank(message.getMessage())) ? message
                                            .getMessage() : getString(R.string.error_unknown);
                                    ((Button) findViewById(stepButtonIds[currentStep]))
                                            .setClickable(true);
                                    notice(errMsg);// 网络异常。
                                    return;
                                }

                                // 验证成功,保存手机号 并且调取回调接口绑定手机号
                                contextDatas.put("PHONE_NUM", phoneNum);
                                // The number is stored only after the server accepts the code, so
                                // a failed verification never reaches bindPhone.
                                smsStep = "editdetail";
                                bindPhone();
                            }
                        });
            } else {
                // 有返回,则验证是否正确
                if (checkVerifyCode(verifyMessage, message.getMessage(),
                        message.getVerify())) {
                    // 验证成功,保存手机号
                    contextDatas.put("PHONE_NUM", phoneNum);
                    // Local success takes the same path as the server branch: the number is
                    // stored, the step advances and the bind request goes out.
                    smsStep = "editdetail";
                    bindPhone();
                } else {
                    ((Button) findViewById(stepButtonIds[currentStep]))
                            .setClickable(true);
                    // A local mismatch re-enables the button above and shows a notice, with no
                    // request made.
                    notice(R.string.error_check_verify_code);
                }
            }
        }
    };

}
