/*
 * Builds a top-anchored dialog with small, normal and large font size buttons, and keeps a static
 * table of font-size preference values for them. Either constructor, or initFontSize, fills that
 * table once from resources. getFontSize turns a button index 0, 1 or 2 into a stored value, and
 * matchIndex turns a stored value back into an index. Builder.create inflates the layout and wires
 * each button only when its listener was set; a click calls that listener with BUTTON_NEGATIVE,
 * BUTTON_NEUTRAL or BUTTON_POSITIVE, then highlights the button and dismisses. The button fields
 * are static, so every dialog instance shares them and each create() overwrites the ones it wires.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 字体大小选择对话框
 */
public class FontsizeDialog extends Dialog {

    /**
     * Static cache filled from the first context that reaches initFontSize; later calls keep it as
     * loaded. getFontSize and matchIndex need it filled first.
     */
    private static String[] fontSize;

    /**
     * Shared by every instance. A button stays null until a create() call with its listener wires
     * it.
     */
    private static Button fontsizeSmallBtn;
    private static Button fontsizeNormalBtn;
    private static Button fontsizeLargeBtn;

    public FontsizeDialog(Context context, int theme) {
        super(context, theme);
        initFontSize(context);
    }

    public FontsizeDialog(Context context) {
        super(context);
        initFontSize(context);
    }

    public static void initFontSize(Context context) {
        if (fontSize == null) {
            fontSize = context.getResources().getStringArray(R.array.pref_font_size_values);
        }
    }

    /**
     * Index 0, 1 and 2 highlight small, normal and large and reset the other two; any other value,
     * such as the builder's default -1, changes nothing. Highlighting needs all three static
     * buttons set.
     */
    private void setSelectedBtn(int which) {
        switch (which) {

            case 0:
                fontsizeSmallBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
                fontsizeNormalBtn.setBackgroundResource(R.drawable.btn_style0);
                fontsizeLargeBtn.setBackgroundResource(R.drawable.btn_style0);
                break;
            case 1:
                fontsizeSmallBtn.setBackgroundResource(R.drawable.btn_style0);
                fontsizeNormalBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
                fontsizeLargeBtn.setBackgroundResource(R.drawable.btn_style0);
                break;
            case 2:
                fontsizeSmallBtn.setBackgroundResource(R.drawable.btn_style0);
                fontsizeNormalBtn.setBackgroundResource(R.drawable.btn_style0);
                fontsizeLargeBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
                break;

            default:
                break;

        }

    }

    public static String getFontSize(int index) {
        // index must lie within the array read from resources.
        return fontSize[index];
    }

    public static int matchIndex(String prefValue) {
        // Scans in order and stops at the first equal value. -1 means prefValue matched none, and
        // a null prefValue also yields -1 because equals is called on the stored value.
        int index = -1;
        for (int i = 0; i < fontSize.length; i++) {
            if (fontSize[i].equals(prefValue)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, neutralButtonClickListener, negativeButtonClickListener;
        private View contentView;
        private final int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        /**
         * Used as the window's y offset; with TOP gravity it is the distance from the top edge, in
         * pixels.
         */
        private int marginTop = 40;

        /**
         * The default -1 leaves every button with its normal background.
         */
        private int selectedBtnIndex = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(android.content.DialogInterface.OnClickListener listener) {
            neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(android.content.DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }

        public Builder setMarginTop(int value) {
            marginTop = value;
            return this;
        }

        public Builder setSelectedBtn(int index) {
            selectedBtnIndex = index;
            return this;
        }

        public FontsizeDialog create() {
            LayoutInflater mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FontsizeDialog dialog = new FontsizeDialog(context, R.style.common_dialog);
            View layout = mLayoutInflater.inflate(R.layout.dialog_fontsize, null);
            // Width, height, gravity and y are set on the window's attribute object; only width
            // and height carry into the layout params built from it below.
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = gravity;
            lp.y = marginTop;
            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(lp));
            // 小号字体按钮
            if (negativeButtonClickListener != null) {
                fontsizeSmallBtn = (Button) layout
                        .findViewById(R.id.btn_fontsize_small);
                fontsizeSmallBtn
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // The listener runs first, while the dialog is still showing; then
                                // the button is highlighted and the dialog dismissed.
                                negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                dialog.setSelectedBtn(0);
                                dialog.dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
            }

            // 大号字体按钮
            if (positiveButtonClickListener != null) {
                fontsizeLargeBtn = (Button) layout
                        .findViewById(R.id.btn_fontsize_large);
                fontsizeLargeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        // Large maps to index 2 here and small to 0 above, while normal below uses
                        // 1, matching setSelectedBtn.
                        dialog.setSelectedBtn(2);
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            // 标准字体按钮
            if (neutralButtonClickListener != null) {
                fontsizeNormalBtn = (Button) layout
                        .findViewById(R.id.btn_fontsize_normal);
                fontsizeNormalBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        dialog.setSelectedBtn(1);
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

            }
            dialog.setContentView(layout);
            // Touching outside cancels the dialog without calling any button listener.
            dialog.setCanceledOnTouchOutside(true);

            // Applied after the buttons are looked up. An index of 0 to 2 needs all three buttons
            // wired, so all three listeners must have been set in this or an earlier create().
            dialog.setSelectedBtn(selectedBtnIndex);

            return dialog;
        }

    }

}
