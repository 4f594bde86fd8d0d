/*
 * Lets a merchant keep the current shop phone or switch to a new mobile number verified by SMS
 * code, and returns the chosen mobile plus an optional fixed-line number to the caller as an
 * activity result. onCreate wires two mutually exclusive radio buttons that lock or unlock the
 * new-number inputs, and show() wires the send-code and save buttons. A successful SMS send caches
 * the server reply per phone in mapPhoneVerify and starts a per-second countdown on the send
 * button driven by remainSeconds. On save, the entered code is checked locally against that cached
 * reply when it carries a verify value, otherwise by a member-verify request.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商户中心--修改电话号码页面
 */
public class ServiceProductEditChangePhoneActivity extends BaseServiceActivity {

    /**
     * Intent extra key used both for the incoming phone and for the returned phone.
     */
    public static String PHONE_NUM = "PHONE_NUM";

    public static String PHONE_PUBLIC = "PHONE_PUBLIC";

    /**
     * Result extra key for the fixed-line number, always taken from the fixed-line field, possibly
     * empty.
     */
    public static String PHONE_FIXED = "PHONE_FIXED";

    /**
     * Request code for the bind-phone screen; onActivityResult matches on it to refresh the
     * displayed phone.
     */
    private static final int REQUESTCODE_BIND_PHONE = 10;


    private TextView tv_laspp_phone_num;


    static int REQUEST_CHECK_PHONE = 1;


    private Button btSend;

    //手机号
    private AutoHideSoftInputEditView etPhone;
    //    固定电话
    private AutoHideSoftInputEditView etFixed;

    private AutoHideSoftInputEditView etCode;

    private RadioButton rbOld;
    private RadioButton rbNew;


    private TextView tvPhone;
    private LinearLayout llNew;
    private TextView tvBind;

    private RelativeLayout rl_laspp_change_phone;
    private String phoneNum;


    /**
     * Only PHONE_NUM is put into the intent here, so the activity reads other extras with their
     * defaults; the result arrives in the fragment's onActivityResult under the given requestCode.
     */
    public static void startForResult(Fragment fragment, String phone, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ServiceProductEditChangePhoneActivity.class);
        intent.putExtra(PHONE_NUM, phone);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_service_product_phone);

         // May be null or empty when no phone is bound; that case is handled after the listeners
         // are set.
         phoneNum = getIntent().getStringExtra(PHONE_NUM);

        ((TextView)findViewById(R.id.header_title)).setText(R.string.shop_phone);


        final int phonePublic = getIntent().getIntExtra(PHONE_PUBLIC, 0);


        tvPhone = (TextView) findViewById(R.id.tv_laspp_phone_num);
        tvBind = (TextView) findViewById(R.id.tv_laspp_bind_phone);
        tvPhone.setText(phoneNum);

        rbOld = (RadioButton) findViewById(R.id.rb_laspp_old);
        rbNew = (RadioButton) findViewById(R.id.rb_laspp_new);
        llNew = (LinearLayout) findViewById(R.id.ll_laspp_other_);
        etPhone = (AutoHideSoftInputEditView) findViewById(R.id.edit_phone_num);
        etCode = (AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info);
        etFixed = (AutoHideSoftInputEditView) findViewById(R.id.edit_verify_fixed_info);


        etPhone.setEnabled(false);
        etCode.setEnabled(false);

        // Each radio listener sets the other button to the opposite state, so exactly one option
        // stays checked even though they are wired by hand rather than by a group.
        rbOld.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking rbNew re-enters its own listener with false, which only flips rbOld
                // back to true, so the mutual calls settle after one round.
                rbNew.setChecked(!isChecked);
                if (isChecked) {
                    //锁定数据
                    etPhone.setEnabled(false);
                    etCode.setEnabled(false);
                    btSend.setEnabled(false);
                    btSend.setSelected(false);
                    llNew.setVisibility(View.GONE);
                }
            }
        });


        rbNew.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                rbOld.setChecked(!isChecked);

                if (isChecked) {
                    etPhone.setEnabled(true);
                    etCode.setEnabled(true);
                    btSend.setEnabled(true);
                    btSend.setSelected(true);
                    llNew.setVisibility(View.VISIBLE);
                }
            }
        });

        // Must run before the empty-phone branch below, because show() assigns btSend and
        // performClick on rbNew triggers a listener that dereferences it.
        show();

        // With no bound phone the new-number option is forced on and the old option made
        // unclickable until binding succeeds in onActivityResult.
        if (TextUtils.isEmpty(phoneNum)) {
            rbNew.performClick();
            tvPhone.setText("您还未绑定手机号");
            tvBind.setVisibility(View.VISIBLE);
            rbOld.setClickable(false);
        }


        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back under REQUESTCODE_BIND_PHONE.
                VipBindPhoneActivity.startForResult(getActivity(),REQUESTCODE_BIND_PHONE,null,"bind");
            }
        });

    }

    private void show() {
        btSend = (Button) findViewById(R.id.btn_send_verify_code);
        // Starts disabled; only the rbNew listener enables it.
        btSend.setEnabled(false);  //主要作为重新发送验证码以及起始倒数
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field through findViewById, which is the same view held in etPhone.
                final String phone = ((AutoHideSoftInputEditView) findViewById(R.id.edit_phone_num)).getText().toString();

                if (!StringUtils.isMobileNumber(phone)) {
                    Notice.notice(getActivity(), R.string.error_mobile_num_format);

                    return;
                }
                // Blocks a resend inside the wait window and restarts the countdown with the
                // remaining seconds instead of sending.
                if (!checkCodeResend(phone)) {
                    return;
                }

                OrderAsyncTask task = new OrderAsyncTask(ZhiyueApplication.getApplication().getZhiyueModel());
                task.smsCheck(phone, new GenericAsyncTask.Callback<VoSendSmsResult>() {
                    @Override
                    public void onBegin() {
                        // onBegin makes the button unclickable so a second tap cannot send another
                        // SMS while the request is in flight; handle restores it on every outcome.
                        btSend.setClickable(false);
                    }

                    @Override
                    public void handle(Exception ex, VoSendSmsResult result, int cancelCount) {
                        btSend.setClickable(true);
                        if (ex == null && result != null && result.getResult() == 0) {//短信发送成功
                            // Caching by phone lets the save step verify the code locally; a later
                            // successful send for the same phone replaces the earlier entry.
                            mapPhoneVerify.put(phone, result);
                            long time = Calendar.getInstance().getTimeInMillis();
                            // Records the send time per phone in user settings, which is what
                            // checkCodeResend reads, so the wait survives leaving the screen.
                            ZhiyueApplication.getApplication().getUserSettings().setLastSms(phone, time);
                            startCodeResendWait(60);
                        } else {
                            String errMsg;
                            if (result != null && StringUtils.isNotBlank(result.getMessage())) {
                                errMsg = result.getMessage();
                            } else {
                                errMsg = getActivity().getString(R.string.error_unknown);
                            }

                            Notice.notice(getActivity(), errMsg);
                            // Zeroing remainSeconds makes any running countdown reset the button
                            // on its next tick.
                            finishCheckCodeResendWait();
                        }
                    }
                });

            }
        });
        try {
            // Sets the private cursor drawable of the verify-code field by reflection; any
            // exception is swallowed, leaving the default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(findViewById(R.id.edit_verify_code_info), R.drawable.cursor_ico);
        } catch (Exception ignored) {
        }


        //保存
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Keeping the old number skips all validation and returns the displayed text as-is
                // together with the fixed-line field.
                if (rbOld.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra(PHONE_NUM, tvPhone.getText());
                    intent.putExtra(PHONE_FIXED, etFixed.getText().toString());
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    return;
                }
                final String phone = ((AutoHideSoftInputEditView) findViewById(R.id.edit_phone_num)).getText().toString();

                if (!StringUtils.isMobileNumber(phone)) {
                    Notice.notice(getActivity(), R.string.error_mobile_num_format);
                    return;
                }
                final String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info)).getText().toString();
                if (!StringUtils.isVerifyCode(verifyCode)) {
                    Notice.notice(getActivity(), R.string.error_verify_code_format);
                    return;
                }

                VoSendSmsResult smsResult = mapPhoneVerify.get(phone);

                // Falls back to server verification when this screen has no cached send for the
                // phone, or when the cached reply lacks a message or a verify value.
                if (smsResult == null || StringUtils.isBlank(smsResult.getMessage()) || StringUtils.isBlank(smsResult.getVerify())) {


                    MemberAsyncTask task = new MemberAsyncTask(ZhiyueApplication.getApplication().getZhiyueModel());
                    task.memberVerify(phone, verifyCode, new GenericAsyncTask.Callback<MemberVerifyMeta>() {

                        @Override
                        public void onBegin() {
                            // The save button stays unclickable after success because the activity
                            // finishes; only the failure path re-enables it.
                            v.setClickable(false);
                        }

                        @Override
                        public void handle(Exception ex, MemberVerifyMeta result, int cancelCount) {
                            if (ex == null && result != null && result.getCode() == 0) {//验证成功
                                Intent intent = new Intent();
                                intent.putExtra(PHONE_NUM, phone);
                                intent.putExtra(PHONE_FIXED, etFixed.getText().toString());
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            } else {
                                String errMsg;
                                if (result != null && StringUtils.isNotBlank(result.getMessage())) {
                                    errMsg = result.getMessage();
                                } else {
                                    errMsg = getString(R.string.error_unknown);
                                }
                                v.setClickable(true);
                                Notice.notice(getActivity(), errMsg);
                            }

                        }
                    });
                } else {
                    // Local check against the cached verify value; no network call is made in this
                    // branch.
                    if (!checkVerifyCode(verifyCode, smsResult.getVerify())) {
                        v.setClickable(true);
                        Notice.notice(getActivity(), R.string.error_check_verify_code);
                    } else {//验证码输入正确

                        Intent intent = new Intent();
                        intent.putExtra(PHONE_NUM, phone);
                        //固定电话
                        intent.putExtra(PHONE_FIXED, etFixed.getText().toString());
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }


            }
        });
    }

    /**
     * Called on send failure so the countdown, if running, ends at its next tick.
     */
    protected void finishCheckCodeResendWait() {
        remainSeconds = 0;
    }

    /**
     * Returns true when more than 55 seconds passed since the last recorded send for this phone.
     * Otherwise the remaining wait is computed against 60 seconds: with the last send 50 s ago,
     * (60000 − 50000) / 1000 = 10, so a 10-second countdown starts. Because the threshold is 55 s,
     * the computed wait is at least 5 seconds.
     */
    protected boolean checkCodeResend(String phone) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long lastTime = ZhiyueApplication.getApplication().getUserSettings().getLastSms(phone);
        boolean flag = false;
        if ((currentTime - lastTime) > 55 * 1000) {
            flag = true;
        } else {
            int time = (int) ((60 * 1000L - (currentTime - lastTime)) / 1000);
            Notice.notice(getActivity(), R.string.pay_order_custormer_waiting_verify_code);
            startCodeResendWait(time);
        }
        return flag;
    }

    /**
     * 验证码等待时间
     */
    int remainSeconds;

    /**
     * Shows the full wait immediately and greys the button; the first decrement happens one second
     * later in onEachSecond.
     */
    private void startCodeResendWait(int waitSeconds) {
        remainSeconds = waitSeconds;
        btSend.setText(String.format(getString(R.string.pay_registe_waitting_verify_code), remainSeconds));
        btSend.setBackgroundColor(Color.parseColor("#cccccc"));
        onEachSecond();
    }

    /**
     * Each tick posts one delayed runnable on a Handler bound to the calling thread's looper,
     * shows remainSeconds, then decrements it. Starting from 3, ticks show 3, 2, 1; after the tick
     * showing 1 the value reaches 0 and the button text and background are restored in the same
     * run.
     */
    private void onEachSecond() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btSend.setText(String.format(getString(R.string.pay_registe_waitting_verify_code), remainSeconds));
                remainSeconds--;
                if (remainSeconds <= 0) {
                    btSend.setText(R.string.pay_registe_send_verify_code);
                    btSend.setVisibility(View.VISIBLE);
                    btSend.setBackgroundResource(R.drawable.selector_grey_to_blue_rectangle);
                } else {
                    onEachSecond();
                }
            }
        }, 1000);
    }

    /**
     * The server's verify value is compared with the MD5 of the typed code concatenated with
     * itself, ignoring hex case; code "1234" is hashed as "12341234".
     */
    private boolean checkVerifyCode(String verifyCode, String checkCode) {
        String verifyCode_MD5 = MD5String.getMD5(verifyCode + verifyCode);
        return verifyCode_MD5.equalsIgnoreCase(checkCode);
    }

    /**
     * Accepts an optional prefix of 3–4 digits in parentheses, 3–4 digits followed by a hyphen, or
     * one whitespace character, followed by 7–14 digits; "010-12345678" matches, "12345" does not.
     */
    private boolean isPhone(String number) {
        boolean isValid = false;
        if (TextUtils.isEmpty(number))
            return false;
        try {
            String expression = "(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{7,14}";//电话
            CharSequence inputStr = number;
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (Exception e) {


        }
        return isValid;
    }

    /**
     * Holds only replies from sends made by this activity instance, keyed by the exact phone
     * string typed at send time, so editing the number after sending forces server verification on
     * save.
     */
    Map<String, VoSendSmsResult> mapPhoneVerify = new TreeMap<String, VoSendSmsResult>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful bind the phone is re-read from the model's current user rather than
        // from the returned intent.
        if(requestCode == REQUESTCODE_BIND_PHONE){
            if(resultCode == Activity.RESULT_OK){
                tvBind.setVisibility(View.GONE);
                User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
                phoneNum = user.getPhone();
                tvPhone.setText(phoneNum);
                // Re-enables the old option, which was made unclickable when no phone was bound.
                rbOld.setClickable(true);
            }
        }



    }

    @Override
    public void finish() {
        super.finish();
    }

}
