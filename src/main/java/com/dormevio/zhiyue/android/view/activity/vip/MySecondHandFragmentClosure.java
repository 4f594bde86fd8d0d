package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click handler that opens the app's second-hand clip feed from the fragment.
 */
class MySecondHandFragmentClosure implements View.OnClickListener{
    final MySecondHandFragment fragment;

    MySecondHandFragmentClosure(MySecondHandFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // Does nothing when the app defines no second-hand clip; the trace exit still runs before
        // returning so enter and exit stay paired.
        final ClipMeta clip = fragment.zhiyueModel.getAppClips().getSecondHandClip();
        if (clip == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        String clipId = clip.getId();
        String clipTitle = clip.getName();
        ClipMeta.ColumnType columnType = clip.getColumnType();
        // Uses the application default when the clip template maps to no show type.
        CardLink.ShowType showType = CardLink.ShowType.getType(clip.getTemplate(),
                fragment.zhiyueApplication.getDefaultShowType());

        // The privated flag is true only for private columns.
        new Reloader(fragment.getActivity()).reload(showType, clipTitle,
                IReLoadableMainActivity.DataType.CLIP_FEED, clipId,
                clip.getFirstTag(), clip.getSub(), clip.isLbs(),
                columnType == ClipMeta.ColumnType.privated,
 true,
                clip.getTags(), false, clip.getParams());
        NBSEventTraceEngine.onClickEventExit();
    }


}
