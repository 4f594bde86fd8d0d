/*
 * Wires the album screen's header buttons: cancel finishes with RESULT_CANCELED, and done hands
 * control to the Jumper, which decides what result to return. The views are looked up in the
 * constructor, so it must be built after setContentView.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

class AlbumHeaderController {

    public AlbumHeaderController(final Activity activity, final List<ImageDraftImpl> selectImgs, final Jumper jumper) {

        /* 返回按钮 */
        activity.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });

        /* 完成按钮 */
        activity.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumper.to();
            }
        });
    }

    /**
     * Called when the done button is tapped; the implementation sets the result and finishes the
     * activity.
     */
    public interface Jumper {
        void to();
    }

}
