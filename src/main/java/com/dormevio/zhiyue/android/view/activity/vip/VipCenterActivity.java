/*
 * Opens the VIP center screen for a result and carries an optional integer notice type, taken from
 * a Meta or from a push message, as an intent extra. onCreate rebuilds a Meta from that extra and
 * hands it to the controller, whose onCreate result decides whether the screen stays open. Resume,
 * finish, destroy and activity results are all forwarded to the controller. The Meta goes to the
 * controller only on the first resume and is then cleared, so later resumes pass null.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class VipCenterActivity extends FrameActivity {

    private static final String INTENT_TYPE = "INTENT_TYPE";

    /**
     * hasNotice says whether type means anything: the no-arg constructor leaves it false, and the
     * int constructor sets it true.
     */
    public static class Meta {
        boolean hasNotice = false;
        int type;

        public Meta() {
        }

        public Meta(int type) {
            hasNotice = true;
            this.type = type;

        }

    }

    public static void start(Activity activity, Meta meta, int requestCode) {
        Intent intent = new Intent(activity, VipCenterActivity.class);
        // A null Meta or one without a notice adds no extra. Meta(0) still sends 0, and onCreate
        // counts that as a notice.
        if (meta != null && meta.hasNotice) {
            intent.putExtra(INTENT_TYPE, meta.type);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, PushVO pushMsg, int requestCode) {
        Intent intent = new Intent(activity, VipCenterActivity.class);
        // pushMsg must not be null, and the extra is always added here, so the screen always sees
        // a notice.
        intent.putExtra(INTENT_TYPE, pushMsg.getType());
        activity.startActivityForResult(intent, requestCode);
    }

    VipCenterActivityController controller;

    Meta meta;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_personal_center);

        meta = new Meta();
        // The presence of the extra, not its value, decides hasNotice, so a type of 0 still counts
        // as a notice.
        meta.hasNotice = getIntent().hasExtra(INTENT_TYPE);
        if (meta.hasNotice) {
            meta.type = getIntent().getIntExtra(INTENT_TYPE, 0);
        }

        controller = new VipCenterActivityController(getActivity());

        // When the controller refuses, the screen finishes at once and the header button is never
        // wired.
        if (!controller.onCreate(savedInstanceState, meta)) {
            this.finish();
        } else
            findViewById(R.id.header_finish).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

    }

    @Override
    protected void onResume() {
        super.onResume();

        controller.onResume(meta, false);
        // Cleared after the first resume so later resumes do not replay the notice.
        meta = null;
    }

    @Override
    public void finish() {
        // The controller is told before the base finish, both for the header button and when
        // creation fails.
        controller.finish();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }
}
