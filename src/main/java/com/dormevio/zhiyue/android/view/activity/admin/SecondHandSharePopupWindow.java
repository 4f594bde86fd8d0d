/*
 * Full-screen popup shown after a second-hand post, offering share buttons that ShareToSNSAction
 * builds into a four-column grid. The constructor inflates the layout, wires the buttons and the
 * close icon, and sets a transparent background. showPop toggles it open or shut. The title and
 * description depend on the trade type, and finishing a share or tapping close dismisses it.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;

public class SecondHandSharePopupWindow extends PopupWindow implements View.OnClickListener {

    Activity activity;

    public SecondHandSharePopupWindow(Activity activity, ShareInfo shareInfo ,int tradeType, int request_code_bind_sina) {
        this.activity = activity;

        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_secondhand_share_pop, null);

        initContentView(contentView,shareInfo,tradeType,request_code_bind_sina);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // ColorDrawable(0) is fully transparent, and the popup covers the whole window at
        // match-parent width and height.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initContentView(View contentView,ShareInfo shareInfo ,int tradeType, int request_code_bind_sina){
        ImageView iv_lshsp_close = (ImageView) contentView.findViewById(R.id.iv_lshsp_close);
        GridView gv_lshsp_btn = (GridView) contentView.findViewById(R.id.gv_lshsp_btn);
        TextView tv_lshsp_titel = (TextView) contentView.findViewById(R.id.tv_lshsp_titel);
        TextView tv_lshsp_desc = (TextView) contentView.findViewById(R.id.tv_lshsp_desc);

        gv_lshsp_btn.setNumColumns(4);

        ShareTargetList shareTargetList = new ShareTargetList(activity);

        ShareToSNSAction shareToSNSAction = new ShareToSNSAction(activity, (ZhiyueApplication) activity.getApplication(),
                shareInfo, 0, null, request_code_bind_sina);
        shareToSNSAction.initButton(gv_lshsp_btn, shareTargetList.getSecondHandShareList(), new ShareToSNSAction.ShareActionComplete() {
            @Override
            public void onComplete() {
                SecondHandSharePopupWindow.this.dismiss();
            }
        });

        iv_lshsp_close.setOnClickListener(this);

        // Trade type 0 shows the sale texts; any other value shows the want texts.
        if (tradeType == 0) {
            tv_lshsp_titel.setText(R.string.text_secondhand_sale_post_success);
            tv_lshsp_desc.setText(R.string.text_secondhand_sale_share_desc);
        } else {
            tv_lshsp_titel.setText(R.string.text_secondhand_want_post_success);
            tv_lshsp_desc.setText(R.string.text_secondhand_want_share_desc);
        }
    }
    public void showPop(View parent){
        // Calling this while the popup is showing closes it instead of showing it twice; otherwise
        // it opens at offset 0,0 in the parent's window.
        if (SecondHandSharePopupWindow.this.isShowing()) {
            SecondHandSharePopupWindow.this.dismiss();
        } else {
            SecondHandSharePopupWindow.this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_lshsp_close:
                dismiss();
                break;
        }
    }
}
