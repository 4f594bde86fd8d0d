/*
 * Runs the buyer contact section of an order preview screen. It fills the phone, name and address
 * fields in the activity, checks the phone through a dialog, and reads the fields back. initView
 * must run first: it either locks in a known phone or sets up the verify button. Each successful
 * check stores the phone in custormerPhone and swaps the button's listener. getUnfinishedFields
 * and getUserInput read the live field text at call time, but they take the phone only from
 * custormerPhone.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.CuttVerifyPhoneDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class OrderPreviewBuyerView {

    Activity activity;
    User user;
    String custormerPhone;
    /**
     * Created once and refilled by getUserInput on every call, so a map returned earlier changes
     * when getUserInput runs again.
     */
    TreeMap<String, String> userInput;
    boolean isSelf;
    boolean isToHome;

    public OrderPreviewBuyerView(Activity activity, User user,
                                 boolean isSelf, boolean isToHome) {
        this.activity = activity;
        this.user = user;
        this.userInput = new TreeMap<String, String>();
        this.isSelf = isSelf;
        this.isToHome = isToHome;
    }

    /**
     * A non-blank phone is treated as already verified. Name and address are prefilled from
     * userInput only when non-blank, and any other key in it, including a phone, is ignored.
     */
    public void initView(String custormerPhone,
                         Map<String, String> userInput) {
        initUserInfo(custormerPhone);
        if (userInput != null) {
            String addr = userInput.get("addr");
            if (StringUtils.isNotBlank(addr)) {
                ((EditText) activity.findViewById(R.id.edit_address)).setText(addr);
            }

            String name = userInput.get("name");
            if (StringUtils.isNotBlank(name)) {
                ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
            }
        }
    }

    /**
     * A blank phone leaves the field editable and makes the button open the verification dialog.
     */
    private void initUserInfo(String phone) {
        if (StringUtils.isBlank(phone)) {
            ((EditText) activity.findViewById(R.id.edit_phone)).setText("");
            ((EditText) activity.findViewById(R.id.edit_phone)).setEnabled(true);
            ((Button) activity.findViewById(R.id.btn_waitting_verify_code)).setText(R.string.pay_order_custormer_phone_verify);

            activity.findViewById(R.id.btn_waitting_verify_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    ZhiyueApplication.instance.getDataStatistic().actionId="5";
                    StatisticalUtil.collectGoodsEntrance("1",ZhiyueApplication.instance.getDataStatistic().serialNum,ZhiyueApplication.instance.getDataStatistic().entranceId,ZhiyueApplication.instance.getDataStatistic().goodId,ZhiyueApplication.instance.getDataStatistic().actionId);
                    // The text is read when the button is clicked, not when the listener is set,
                    // so edits made after initView are used.
                    doVerifyPhone(((EditText) activity.findViewById(R.id.edit_phone)).getText()
                            .toString());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            setVerifiedPhone(phone);
        }
    }

    private void doVerifyPhone(String newPhone) {
        // The second argument is true only for a non-blank phone: a typed number gives true and an
        // empty field gives false.
        new CuttVerifyPhoneDialog(activity, activity.getLayoutInflater(), new CuttVerifyPhoneDialog.PhoneVerifiedCallback() {
            @Override
            public void onPhoneVerified(String verifiedPhone) {
                // setVerifiedPhone sets the button to the modify label, and the verified label set
                // right after overrides it. The phone is then saved under the user's id as the
                // last buyer phone.
                setVerifiedPhone(verifiedPhone);
                ((Button) activity.findViewById(R.id.btn_waitting_verify_code)).setText(R.string.pay_order_custormer_phone_verified);

                ((ZhiyueApplication) activity.getApplication()).getUserSettings().setLastBuyerPhone(user.getId(), verifiedPhone);
            }
        }).createDialog(newPhone, StringUtils.isNotBlank(newPhone));
    }

    /**
     * Replaces the button's click listener, so after this call the button no longer sends the
     * field's text to the dialog.
     */
    private void setVerifiedPhone(String phone) {
        this.custormerPhone = phone;
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_phone)).setEnabled(false);
        ((Button) activity.findViewById(R.id.btn_waitting_verify_code)).setText(R.string.pay_order_custormer_phone_modify);

        activity.findViewById(R.id.btn_waitting_verify_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                ZhiyueApplication.instance.getDataStatistic().actionId="5";
                StatisticalUtil.collectGoodsEntrance("1",ZhiyueApplication.instance.getDataStatistic().serialNum,ZhiyueApplication.instance.getDataStatistic().entranceId,ZhiyueApplication.instance.getDataStatistic().goodId,ZhiyueApplication.instance.getDataStatistic().actionId);
                // An empty phone is passed, so changing the number opens the dialog without the
                // current one.
                doVerifyPhone("");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public String getCustormerPhone() {
        return custormerPhone;
    }

    /**
     * Returns the sorted keys of required fields that are still blank. The address is required
     * only when isToHome is set. Example: a verified phone, a blank name and a blank address with
     * isToHome false give just name.
     */
    public Set<String> getUnfinishedFields() {
        Set<String> unfinishiFileds = new TreeSet<String>();
        if (StringUtils.isBlank(custormerPhone)) {
            unfinishiFileds.add("tel");
        }

        String name = ((EditText) activity.findViewById(R.id.edit_name)).getText()
                .toString();
        if (StringUtils.isBlank(name)) {
            unfinishiFileds.add("name");
        }

        String addr = ((EditText) activity.findViewById(R.id.edit_address)).getText()
                .toString();
        if (StringUtils.isBlank(addr) && isToHome) {
            unfinishiFileds.add("addr");
        }

        return unfinishiFileds;
    }

    public TreeMap<String, String> getUserInput() {
        // Only non-blank values are added, under tel, name, addr and memo. A number typed but
        // never verified is left out, and an address is included even when isToHome is false.
        userInput.clear();

        if (StringUtils.isNotBlank(custormerPhone)) {
            userInput.put("tel", custormerPhone);
        }

        String name = ((EditText) activity.findViewById(R.id.edit_name)).getText()
                .toString();
        if (StringUtils.isNotBlank(name)) {
            userInput.put("name", name);
        }

        String addr = ((EditText) activity.findViewById(R.id.edit_address)).getText()
                .toString();
        if (StringUtils.isNotBlank(addr)) {
            userInput.put("addr", addr);
        }

        String memo = ((EditText) activity.findViewById(R.id.edit_comments)).getText()
                .toString();
        if (StringUtils.isNotBlank(memo)) {
            userInput.put("memo", memo);
        }
        return userInput;
    }
}
