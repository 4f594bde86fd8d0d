/*
 * Bottom popup with a cyclic five-row wheel of IdNameMeta names and OK/Cancel buttons. The
 * constructor builds the window with an empty adapter; showPop supplies the list, picks a starting
 * row, dims the host activity and shows the popup; OK passes the entry at the wheel's current
 * index to the listener, and dismissal restores the activity's brightness. showPop must run before
 * OK is pressed, since only it sets datas.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelSelectPopupwindow extends PopupWindow implements View.OnClickListener {
    private OnWheelSelectListener onWheelSelectListener;
    private WheelView wheelView;
    private List<IdNameMeta> datas;
    private Activity activity;

    public void setOnWheelSelectListener(OnWheelSelectListener onWheelSelectListener) {
        this.onWheelSelectListener = onWheelSelectListener;
    }

    public WheelSelectPopupwindow(Activity activity) {
        this.activity = activity;
        View contentView = activity.getLayoutInflater().inflate(R.layout.pop_radius_wheel, null);
        initContentView(contentView);
        setContentView(contentView);
        // Width fills the screen, height wraps the wheel layout.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Transparent background so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setAnimationStyle(R.style.popupwindow_animation2);
    }

    private void initContentView(View contentView) {
        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        wheelView = (WheelView) contentView.findViewById(R.id.wheel_radius);
        setWheelBackground(wheelView);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        ListWheelAdpter adapter = new ListWheelAdpter(activity, new ArrayList<IdNameMeta>());
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(5);
        // Cyclic scrolling wraps from the last item back to the first.
        wheelView.setCyclic(true);
    }

    private void setWheelBackground(WheelView wheelView) {
        wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        wheelView.setWheelForeground(R.drawable.wheel_val_holo);
        // Shadow fades from opaque white through half-transparent to fully transparent white.
        wheelView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
    }

    public void showPop(View parent, ArrayList<IdNameMeta> datas) {
        // A second call while showing is ignored, keeping the current list and selection.
        if (isShowing()) {
            return;
        }
        this.datas = datas;
        wheelView.setViewAdapter(new ListWheelAdpter(activity, datas));
        // Starts three rows before the end: with 10 items the wheel opens on index 7.
        wheelView.setCurrentItem(datas.size() - 3);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Lowering the activity window alpha to 0.7 dims it behind the popup; the dismiss listener
        // sets it back to 1 whichever way the popup closes.
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });

        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_ok:
                if (onWheelSelectListener != null) {
                    // The listener is optional; without it OK just closes the popup.
                    onWheelSelectListener.onSelect(datas.get(wheelView.getCurrentItem()));
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Text adapter that shows each entry's name in the item layout's tv_wheel_name view.
     */
    class ListWheelAdpter extends AbstractWheelTextAdapter {
        public ArrayList<IdNameMeta> datas;

        protected ListWheelAdpter(Context context, ArrayList<IdNameMeta> datas) {
            super(context, R.layout.layout_wheel_text, NO_RESOURCE);
            this.datas = datas;
            setItemTextResource(R.id.tv_wheel_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Out-of-range indexes and null entries yield null text instead of throwing.
            if (datas != null && index >= 0 && index < datas.size()) {
                IdNameMeta entity = datas.get(index);
                if (entity != null)
                    return entity.getName();
                else
                    return null;
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            // A null list counts as empty.
            return (datas == null) ? 0 : datas.size();
        }
    }


    /**
     * Callback receiving the entry chosen with OK.
     */
    public interface OnWheelSelectListener {

        void onSelect(IdNameMeta selectItem);
    }
}
