/*
 * Drives a row of four sort and filter tabs above a service list and a popup of filter choices.
 * After construction, initTag must run before any tap: it labels the tabs, marks "closest" as
 * active and registers this object for clicks. A tap on a sort tab resets all tabs, highlights the
 * tapped one and calls the matching OnTagSelectListener method. The filter tab instead opens a
 * popup whose radio groups write codes into fliterParams, and its confirm button passes that map
 * to selectFliter. The context must be an Activity, because the popup dims that Activity's window.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Map;
import java.util.TreeMap;

public class ServiceFliterTagController implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    private View serviceFliterTagLayout;
    private View tag_closest;
    private View tag_latest;
    private View tag_popular;
    private View tag_fliter;
    private OnTagSelectListener onTagSelectListener;
    private PopupWindow popupWindow;
    private RadioGroup rg_gender;
    private RadioGroup rg_pro;
    private RadioGroup rg_serviced;
    private RadioGroup rg_mothed;

    /**
     * Codes are grouped by tens per filter dimension: 1x gender, 2x professional, 3x serviced, 4x
     * method, and the x2 value in each group means any.
     */
    private static final int VALUE_GENDER_MALE = 10;
    private static final int VALUE_GENDER_FEMALE = 11;
    private static final int VALUE_GENDER_ANY = 12;

    private static final int VALUE_PRO_YES = 20;
    private static final int VALUE_PRO_NO = 21;
    private static final int VALUE_PRO_ANY = 22;

    private static final int VALUE_SERVICED_YES = 30;
    private static final int VALUE_SERVICED_NO = 31;
    private static final int VALUE_SERVICED_ANY = 32;

    private static final int VALUE_MOTHED_TO_ME = 40;
    private static final int VALUE_MOTHED_TO_HIM = 41;
    private static final int VALUE_MOTHED_ANY = 42;

    private static final String KEY_GENDER = "gender";
    private static final String KEY_PRO = "pro";
    private static final String KEY_SERVICED = "serviced";
    private static final String KEY_MOTHED = "mothed";

    /**
     * Keyed by the KEY_ constants, and a TreeMap keeps the keys in alphabetical order. Only
     * dimensions the user has touched are present, e.g. picking female and to-me yields
     * {gender=11, mothed=40}. The map is a field that nothing here clears, so earlier choices
     * carry over into later popups.
     */
    private Map<String, Integer> fliterParams = new TreeMap<String, Integer>();

    /**
     * One callback per tab; selectFliter receives this controller's own map object, not a copy.
     */
    public static interface OnTagSelectListener {
        void selectClosest();

        void selectLatest();

        void selectPopular();

        void selectFliter(Map<String, Integer> fliterParams);
    }

    public ServiceFliterTagController(Context context, View serviceFliterTagLayout, OnTagSelectListener onTagSelectListener) {
        this.serviceFliterTagLayout = serviceFliterTagLayout;
        this.onTagSelectListener = onTagSelectListener;
        this.context = context;
    }

    /**
     * Only the closest tab gets its underline here; text colors stay at layout defaults until the
     * first tap.
     */
    public void initTag() {
        tag_closest = serviceFliterTagLayout.findViewById(R.id.tag_closest);
        tag_latest = serviceFliterTagLayout.findViewById(R.id.tag_latest);
        tag_popular = serviceFliterTagLayout.findViewById(R.id.tag_popular);
        tag_fliter = serviceFliterTagLayout.findViewById(R.id.tag_fliter);

        setTagName(tag_closest, "离我最近");
        setTagName(tag_latest, "最新发布");
        setTagName(tag_popular, "人气最高");
        setTagName(tag_fliter, "筛选");

        showTagLine(tag_closest, true);
        showTagLine(tag_latest, false);
        showTagLine(tag_popular, false);
        showTagLine(tag_fliter, false);

        tag_closest.setOnClickListener(this);
        tag_latest.setOnClickListener(this);
        tag_popular.setOnClickListener(this);
        tag_fliter.setOnClickListener(this);
    }

    private void setTagName(View root, String name) {
        TextView tagName = (TextView) root.findViewById(R.id.tag_name);
        tagName.setText(name);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden underline takes no space.
     */
    private void showTagLine(View root, boolean isShow) {
        View tagLine = root.findViewById(R.id.tag_line);
        if (isShow) {
            tagLine.setVisibility(View.VISIBLE);
        } else {
            tagLine.setVisibility(View.GONE);
        }
    }

    /**
     * colorId is a color resource id, resolved through the context's resources.
     */
    private void setTagNameColor(View root, int colorId) {
        TextView tagName = (TextView) root.findViewById(R.id.tag_name);
        tagName.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * Puts all four tabs in the unselected look, so onClick can then highlight exactly one.
     */
    private void cancelTagStatus() {
        showTagLine(tag_closest, false);
        showTagLine(tag_latest, false);
        showTagLine(tag_popular, false);
        showTagLine(tag_fliter, false);

        setTagNameColor(tag_closest, R.color.iOS7_a__district);
        setTagNameColor(tag_latest, R.color.iOS7_a__district);
        setTagNameColor(tag_popular, R.color.iOS7_a__district);
        setTagNameColor(tag_fliter, R.color.iOS7_a__district);
    }

    /**
     * Inflates a new focusable popup on every call and anchors it below the tapped tab. The host
     * window's alpha drops to 0.7 while it is shown, and the dismiss listener sets it back to 1.
     */
    private void showServiceFliterPop(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_service_fliter, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initPop(contentView);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 要为popwindow设置一个背景才有效
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
        popupWindow.showAsDropDown(view);

    }

    /**
     * Rebinds the radio group fields to the new popup's views, so the reference checks in
     * onCheckedChanged match the popup now on screen.
     */
    private void initPop(View contentView) {
        Button btn_confirm = (Button) contentView.findViewById(R.id.btn_confirm);
        rg_gender = (RadioGroup) contentView.findViewById(R.id.rg_gender);
        rg_pro = (RadioGroup) contentView.findViewById(R.id.rg_pro);
        rg_serviced = (RadioGroup) contentView.findViewById(R.id.rg_serviced);
        rg_mothed = (RadioGroup) contentView.findViewById(R.id.rg_mothed);

        rg_gender.setOnCheckedChangeListener(this);
        rg_pro.setOnCheckedChangeListener(this);
        rg_serviced.setOnCheckedChangeListener(this);
        rg_mothed.setOnCheckedChangeListener(this);

        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == rg_gender) {
            switch (checkedId) {
            case R.id.rb_male:
                fliterParams.put(KEY_GENDER, VALUE_GENDER_MALE);
                break;
            case R.id.rb_female:
                fliterParams.put(KEY_GENDER, VALUE_GENDER_FEMALE);
                break;
            case R.id.rb_gender_any:
                fliterParams.put(KEY_GENDER, VALUE_GENDER_ANY);
                break;
            default:
                break;
            }
        }

        if (group == rg_pro) {
            switch (checkedId) {
            case R.id.rb_pro_yes:
                fliterParams.put(KEY_PRO, VALUE_PRO_YES);
                break;
            case R.id.rb_pro_no:
                fliterParams.put(KEY_PRO, VALUE_PRO_NO);
                break;
            case R.id.rb_pro_any:
                fliterParams.put(KEY_PRO, VALUE_PRO_ANY);
                break;
            default:
                break;
            }
        }

        if (group == rg_serviced) {
            switch (checkedId) {
            case R.id.rb_serviced_yes:
                fliterParams.put(KEY_SERVICED, VALUE_SERVICED_YES);
                break;
            case R.id.rb_serviced_no:
                fliterParams.put(KEY_SERVICED, VALUE_SERVICED_NO);
                break;
            case R.id.rb_serviced_any:
                fliterParams.put(KEY_SERVICED, VALUE_SERVICED_ANY);
                break;
            default:
                break;
            }
        }

        if (group == rg_mothed) {
            switch (checkedId) {
            case R.id.rb_to_me:
                fliterParams.put(KEY_MOTHED, VALUE_MOTHED_TO_ME);
                break;
            case R.id.rb_to_him:
                fliterParams.put(KEY_MOTHED, VALUE_MOTHED_TO_HIM);
                break;
            case R.id.rb_mothed_any:
                fliterParams.put(KEY_MOTHED, VALUE_MOTHED_ANY);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.tag_closest:
            cancelTagStatus();
            showTagLine(tag_closest, true);
            setTagNameColor(tag_closest, R.color.iOS7_g__district);
            onTagSelectListener.selectClosest();
            break;
        case R.id.tag_latest:
            cancelTagStatus();
            showTagLine(tag_latest, true);
            setTagNameColor(tag_latest, R.color.iOS7_g__district);
            onTagSelectListener.selectLatest();
            break;
        case R.id.tag_popular:
            cancelTagStatus();
            showTagLine(tag_popular, true);
            setTagNameColor(tag_popular, R.color.iOS7_g__district);
            onTagSelectListener.selectPopular();
            break;
        case R.id.tag_fliter:
            // Selecting the filter tab does not notify the listener; that only happens on confirm.
            cancelTagStatus();
            showTagLine(tag_fliter, true);
            setTagNameColor(tag_fliter, R.color.iOS7_g__district);
            showServiceFliterPop(v);
            break;
        case R.id.btn_confirm:// 确定
            // popupWindow is set by showServiceFliterPop, and the confirm button only exists
            // inside that popup, so it is non-null here.
            onTagSelectListener.selectFliter(fliterParams);
            popupWindow.dismiss();
            break;
        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
