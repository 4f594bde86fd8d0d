/*
 * Collects a mobile number and an SMS code, and returns the number to the caller with RESULT_OK
 * once the code is accepted. The send button validates the number and checks the per-number resend
 * window kept in user settings. It then requests an SMS through OrderAsyncTask, caches the reply
 * in mapPhoneVerify and starts a one-second countdown on the button. The save button checks the
 * code locally against the cached reply's verify value when one is present, and otherwise asks the
 * server through MemberAsyncTask.memberVerify. remainSeconds is the state shared between the
 * countdown ticks and the code that starts or ends a wait.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * 验证手机号,用于订单
 *
 */
public class VerifyPhoneActivity extends FrameActivityBase {

    /**
     * Seconds left in the resend countdown; each tick of onEachSecond shows it and then decrements
     * it, and finishCheckCodeResendWait sets it to zero so the next tick restores the button.
     */
    int remainSeconds;

    /**
     * Launches for a result with no extras; on success the caller receives RESULT_OK with the
     * verified number under PHONE_NUM.
     */
    public static void startForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, VerifyPhoneActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    public static final String PHONE_NUM = "PHONE_NUM";

    /**
     * Last successful SMS reply per phone number; a later successful send for the same number
     * replaces the entry, and the save button reads it to choose between the local hash check and
     * the server check.
     */
    Map<String, VoSendSmsResult> mapPhoneVerify = new TreeMap<String, VoSendSmsResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_phone);
        initSlidingMenu(true);

        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.pay_order_custormer_verify_phone);

        show();
    }

    /**
     * Only the base state is saved, so the countdown and mapPhoneVerify do not survive a
     * recreation of the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void show() {

        findViewById(R.id.btn_send_verify_code).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String phoneNum = ((AutoHideSoftInputEditView) findViewById(R.id.edit_phone_num))
                                .getText().toString();
                        if (!StringUtils.isMobileNumber(phoneNum)) {
                            Notice.notice(getActivity(),
                                    R.string.error_mobile_num_format);
                            return;
                        }

                        // Stops here while the last SMS to this number is at most 55 seconds old;
                        // checkCodeResend has then already shown a notice and started the
                        // countdown.
                        if (!checkCodeResend(phoneNum)) {
                            return;
                        }

                        // 执行短信提示回调
                        new OrderAsyncTask(ZhiyueApplication.getApplication()
                                .getZhiyueModel()).smsCheck(phoneNum,
                                new GenericAsyncTask.Callback<VoSendSmsResult>() {

                                    @Override
                                    public void onBegin() {
                                        // Blocks repeat taps while the request is in flight;
                                        // handle re-enables the button on every outcome.
                                        findViewById(R.id.btn_send_verify_code).setClickable(false);
                                    }

                                    @Override
                                    public void handle(Exception ex,
                                                       VoSendSmsResult message, int flag) {
                                        findViewById(R.id.btn_send_verify_code).setClickable(true);
                                        // A non-zero result counts as failure just like an
                                        // exception or a null reply; the server's message is shown
                                        // when it is non-blank, else the generic unknown-error
                                        // text.
                                        if (ex != null || message == null
                                                || message.getResult() != 0) {
                                            String errMsg = (message != null && StringUtils
                                                    .isNotBlank(message
                                                            .getMessage())) ? message
                                                    .getMessage() : getActivity()
                                                    .getString(R.string.error_unknown);

                                            Notice.notice(getActivity(), errMsg);// 网络异常。
                                            // Sets remainSeconds to zero so any countdown still
                                            // ticking from an earlier send ends on its next tick.
                                            finishCheckCodeResendWait();
                                            return;
                                        }

                                        // Only successful replies are cached; a failed send leaves
                                        // any earlier entry for this number in place.
                                        mapPhoneVerify.put(phoneNum, message);

                                        // The send time is stored per number in user settings,
                                        // outside this activity, and checkCodeResend reads it back
                                        // to enforce the resend wait.
                                        long now = Calendar.getInstance()
                                                .getTimeInMillis();
                                        // 用于屏蔽频繁获取短信
                                        ZhiyueApplication
                                                .getApplication()
                                                .getUserSettings()
                                                .setLastSms(phoneNum, now);
                                        startCodeResendWait(60);
                                    }
                                });

                    }
                });

        // Points the verify-code field's private cursor drawable at a custom icon through
        // reflection; any failure is swallowed, so the field keeps its default cursor.
        try {
            Field f = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set((AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info), R.drawable.cursor_ico);
        } catch (Exception ignored) {
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phoneNum = ((AutoHideSoftInputEditView) findViewById(R.id.edit_phone_num))
                        .getText().toString();
                if (!StringUtils.isMobileNumber(phoneNum)) {
                    Notice.notice(getActivity(),
                            R.string.error_mobile_num_format);
                    return;
                }
                final String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info))
                        .getText().toString();
                if (!StringUtils.isVerifyCode(verifyCode)) {
                    Notice.notice(getActivity(),
                            R.string.error_verify_code_format);
                    return;
                }

                // Without a cached reply that carries both a message and a verify value, the code
                // cannot be checked locally and the server is asked instead.
                VoSendSmsResult message = mapPhoneVerify.get(phoneNum);
                if (message == null || StringUtils.isBlank(message.getMessage())
                        || StringUtils.isBlank(message.getVerify())) {
                    // 如果没有验证码返回,则调取云阅接口
                    new MemberAsyncTask(ZhiyueApplication.getApplication()
                            .getZhiyueModel()).memberVerify(phoneNum,
                            verifyCode, new GenericAsyncTask.Callback<MemberVerifyMeta>() {

                                @Override
                                public void onBegin() {
                                    // Disabled only on this server path; handle re-enables it on
                                    // failure and leaves it disabled on success because the
                                    // activity finishes.
                                    v.setClickable(false);
                                }

                                @Override
                                public void handle(Exception ex,
                                                   MemberVerifyMeta message, int flag) {
                                    if (ex != null || message == null
                                            || message.getCode() != 0) {
                                        String errMsg = (message != null && StringUtils
                                                .isNotBlank(message.getMessage())) ? message
                                                .getMessage() : getString(R.string.error_unknown);
                                        v.setClickable(true);
                                        Notice.notice(getActivity(), errMsg);// 网络异常。
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra(PHONE_NUM, phoneNum);

                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                } else {
                    // 有返回,则验证是否正确
                    if (checkVerifyCode(verifyCode, message.getVerify())) {
                        Intent intent = new Intent();
                        intent.putExtra(PHONE_NUM, phoneNum);

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // The code is checked locally here, with no request made.
                        v.setClickable(true);
                        Notice.notice(getActivity(),
                                R.string.error_check_verify_code);
                    }
                }

            }
        });
    }

    /**
     * Ends the countdown on its next tick rather than at once; with no tick pending it only resets
     * the counter.
     */
    protected void finishCheckCodeResendWait() {
        this.remainSeconds = 0;
    }

    /**
     * 是否可以重新发送验证码
     */
    protected boolean checkCodeResend(String phoneNum) {
        // Resend is allowed once more than 55000 ms have passed since the last send. With the last
        // send 20 s ago, remains = (60000 - 20000) / 1000 = 40, so the button counts down from 40.
        long now = Calendar.getInstance().getTimeInMillis();
        long last = ZhiyueApplication.getApplication().getUserSettings()
                .getLastSms(phoneNum);
        if (now - last > (60 - 5) * 1000L) {
            return true;
        }

        int remains = (int) (((60 * 1000L) - (now - last)) / 1000);
        Notice.notice(getActivity(),
                R.string.pay_order_custormer_waiting_verify_code);
        startCodeResendWait(remains);
        return false;
    }

    /**
     * Shows the full count at once, greys the button and starts the tick chain; each call starts
     * its own chain, and all chains share remainSeconds.
     */
    private void startCodeResendWait(int _60sec) {
        remainSeconds = _60sec;
        ((Button) findViewById(R.id.btn_send_verify_code))
                .setText(String.format(
                        getString(R.string.pay_registe_waitting_verify_code),
                        _60sec));
        ((Button) findViewById(R.id.btn_send_verify_code))
                .setBackgroundColor(Color.parseColor("#ffDCDCDC"));
        onEachSecond();
    }

    private void onEachSecond() {
        // Each tick shows remainSeconds and then decrements it, reposting itself until the value
        // drops to zero or below, when the blue background and the send label return. Starting at
        // 3, the button reads 3 at first and after 1 s, 2 after 2 s, and the send label after 3 s,
        // because the last tick overwrites its own 1.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ((TextView) findViewById(R.id.btn_send_verify_code))
                        .setText(String.format(
                                getString(R.string.pay_registe_waitting_verify_code),
                                remainSeconds));
                remainSeconds--;
                if (remainSeconds <= 0) {
                    ((Button) findViewById(R.id.btn_send_verify_code))
                            .setBackgroundColor(Color.parseColor("#ff3da1ff"));
                    ((Button) findViewById(R.id.btn_send_verify_code))
                            .setText(R.string.pay_registe_send_verify_code);
                } else {
                    onEachSecond();
                }
            }
        }, 1000L);
    }

    /**
     * 校验验证码是否一致
     */
    private boolean checkVerifyCode(String verifyMessageMd5, String verifyCodeMd5) {
        // Hashes the typed code concatenated with itself, so "1234" is hashed as "12341234", and
        // compares the result case-insensitively with the verify value from the SMS reply.
        String md5 = MD5String.getMD5(verifyMessageMd5 + verifyMessageMd5);
        return md5.equalsIgnoreCase(verifyCodeMd5);
    }

}
