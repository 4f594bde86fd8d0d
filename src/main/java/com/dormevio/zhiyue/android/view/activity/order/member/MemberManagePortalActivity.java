/*
 * Entry screen for the member feature of one item, showing either an edit layout or an open layout
 * depending on whether the feature is enabled. enabled and desc come from the Intent on first
 * creation and from saved state after recreation, and show() builds the screen from them. Editing
 * and opening both launch MemberFunctionActivity for a result. onActivityResult stores the new
 * desc after an edit and, after a successful open, switches to the enabled layout by calling show
 * again. The item ID is always read from the launching Intent.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MemberManagePortalActivity extends FrameActivityBase {

    static final String ITEMID = "ITEMID";
    /**
     * The stored key string is "JOINED"; onActivityResult uses the same key to read the returned
     * enabled flag.
     */
    static final String ENABLED = "JOINED";
    static final String TYPE = "TYPE";
    static final String DESC = "DESC";
    /**
     * Request codes tell onActivityResult whether an edit or an open screen returned.
     */
    static final int REQUEST_EDIT = 1;
    static final int REQUEST_OPEN = 2;

    String desc;
    boolean enabled;

    public static void start(Activity activity, String itemId, boolean enabled, String desc) {
        Intent intent = new Intent(activity, MemberManagePortalActivity.class);
        intent.putExtra(ITEMID, itemId);
        intent.putExtra(ENABLED, enabled);
        intent.putExtra(DESC, desc);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_manage);
        initSlidingMenu(true);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_func);
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        // Saved state takes priority over the Intent, so a desc or enabled value changed by
        // onActivityResult survives recreation.
        if (savedInstanceState != null) {
            enabled = savedInstanceState.getBoolean(ENABLED);
            desc = savedInstanceState.getString(DESC);
        } else {
            enabled = getIntent().getBooleanExtra(ENABLED, false);
            desc = getIntent().getStringExtra(DESC);
        }
        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DESC, desc);
        outState.putBoolean(ENABLED, enabled);
    }

    /**
     * Called from onCreate and after a successful open; each call sets the visibility of both
     * layouts and attaches listeners again. The listeners read the enabled and desc fields when
     * tapped, so a desc updated by an edit is passed on without calling show again.
     */
    private void show() {
        final String itemId = getIntent().getStringExtra(ITEMID);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        if (enabled) {
            ((TextView) findViewById(R.id.text_guide)).setText(R.string.member_guide_yes);
            findViewById(R.id.lay_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_open).setVisibility(View.GONE);
            findViewById(R.id.lay_function).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    MemberFunctionActivity.startForResult(getActivity(), itemId, enabled, desc, REQUEST_EDIT);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            findViewById(R.id.lay_member).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    MemberListActivity.start(getActivity(), itemId);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            findViewById(R.id.lay_edit).setVisibility(View.GONE);
            findViewById(R.id.lay_open).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_guide)).setText(R.string.member_guide_no);
            // Only the action text inside the open layout responds to taps, not the whole layout.
            findViewById(R.id.lay_open).findViewById(R.id.text_action_name).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    MemberFunctionActivity.startForResult(getActivity(), itemId, enabled, desc, REQUEST_OPEN);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_EDIT: {
            if (resultCode == RESULT_OK && data != null) {
                // Only desc changes here; the layout is not rebuilt.
                desc = data.getStringExtra(DESC);
            }
            break;
        }
        case REQUEST_OPEN: {
            if (resultCode == RESULT_OK && data != null) { // 开通成功后刷新界面
                // If the result lacks the flag, the value from the launching Intent is used. For
                // example, a screen launched with false and given no flag gets false, and nothing
                // changes.
                boolean oldEnable = getIntent().getBooleanExtra(ENABLED, false);
                boolean enable = data.getBooleanExtra(ENABLED, oldEnable);
                // Only a switch to enabled rebuilds the screen; a false result leaves the open
                // layout in place.
                if (enable) {
                    desc = data.getStringExtra(DESC);
                    enabled = enable;
                    show();
                }
            }
            break;
        }
        }
    }
}
