/*
 * Shows a membership introduction for one order item and lets the user join or leave, with an
 * owner contact card in the user-center variant. The launch intent doubles as the screen's state:
 * initView reads the item id, joined flag, intro and owner details from it. After a successful
 * join or unjoin, the code writes the new flag back into that intent and calls initView again to
 * redraw. Joining needs a signed-in user, so anonymous users are sent to VipLoginActivity, and
 * onActivityResult resumes with join. The overridden finish returns the final joined flag and the
 * item id.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 查看-会员信息：订购/取消会员信息等接口
 */
public class MemberFunctionViewActivity extends FrameActivityBase {

    /**
     * Extra keys for the launch and result intents; ITEMID and JOINED are public so callers can
     * read the returned extras.
     */
    public static final String ITEMID = "ITEMID";
    public static final String JOINED = "JOINED";
    static final String UCENTER = "UCENTER";
    static final String DESC = "DESC";
    static final String SHOP = "SHOP";
    static final String PHONE = "PHONE";

    /**
     * Request code that links the login screen started from the join button to the check in
     * onActivityResult.
     */
    protected static final int REQUEST_CODE_LOGIN_FOR_MEMBER = 9;

    /**
     * Mirrors the JOINED extra as last read by initView; finish reports this value.
     */
    boolean joined;
    boolean isUserCenter;
    String intro = "";

    /**
     * Launcher for the non-user-center case; it passes empty owner name and phone because the
     * owner card is shown only when isUserCenter is true.
     */
    public static void start(Activity activity, String itemId, boolean joined, String intro, int REQUEST_CODE_MEMBER) {
        startForResult(activity, itemId, joined, false, intro, "", "", REQUEST_CODE_MEMBER);
    }

    public static void startForResult(Activity activity, String itemId, boolean joined, boolean isUserCenter,
                                      String intro, String ownerName, String ownerPhone, int REQUEST_CODE_MEMBER) {
        Intent intent = new Intent(activity, MemberFunctionViewActivity.class);
        intent.putExtra(ITEMID, itemId);
        intent.putExtra(JOINED, joined);
        intent.putExtra(UCENTER, isUserCenter);
        intent.putExtra(DESC, intro);
        intent.putExtra(SHOP, ownerName);
        intent.putExtra(PHONE, ownerPhone);
        activity.startActivityForResult(intent, REQUEST_CODE_MEMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login started for membership that reports success continues into join, which
        // still asks for confirmation; any other result leaves the screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_LOGIN means the login succeeded
        if (requestCode == REQUEST_CODE_LOGIN_FOR_MEMBER && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            join();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_function_view);

        initSlidingMenu(true);

        findViewById(R.id.header_progress).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_intro);

        initView();
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK; the item id is copied from the launch intent so the
        // caller can tell which item changed.
        Intent intent = new Intent();
        intent.putExtra(JOINED, joined);
        intent.putExtra(ITEMID, getIntent().getStringExtra(ITEMID));

        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Runs once from onCreate and again after each successful join or unjoin. Each run re-reads
     * the extras and resets visibility and click listeners, and setOnClickListener replaces the
     * previous listener instead of adding another.
     */
    void initView() {
        final String itemId = getIntent().getStringExtra(ITEMID);
        joined = getIntent().getBooleanExtra(JOINED, false);
        isUserCenter = getIntent().getBooleanExtra(UCENTER, false);
        intro = getIntent().getStringExtra(DESC);
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        if (StringUtils.isNotBlank(intro))
            ((TextView) findViewById(R.id.text_intro)).setText(intro);

        // Joined with isUserCenter shows the owner card; joined without it shows lay_first; in
        // both cases the unjoin button replaces the join button.
        if (joined) {
            if (isUserCenter) {
                findViewById(R.id.lay_first).setVisibility(View.GONE);
                View notFirst = findViewById(R.id.lay_not_first);
                notFirst.setVisibility(View.VISIBLE);
                // Owner details are read only here, since only the user-center layout shows them.
                final String ownerName = getIntent().getStringExtra(SHOP);
                final String ownerPhone = getIntent().getStringExtra(PHONE);
                ((TextView) notFirst.findViewById(R.id.text_shop_name)).setText(ownerName);
                ((TextView) notFirst.findViewById(R.id.text_shop_phone)).setText(ownerPhone);
                notFirst.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Calling needs an extra confirmation, and the formatted message embeds
                        // the owner's phone number.
                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.called_action_title),
                                String.format(getString(R.string.called_action_content), ownerPhone),
                                getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {

                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        // Builds a tel URI from the stored phone, so a phone of
                                        // 12345 dials tel:12345.
                                        ViewUtils.callTelephone(getActivity(), "tel:" + ownerPhone);
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                findViewById(R.id.lay_first).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_not_first).setVisibility(View.GONE);
            }

            findViewById(R.id.lay_join_button).setVisibility(View.GONE);
            findViewById(R.id.lay_unjoin_button).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lay_unjoin_button).findViewById(R.id.text_action_name))
                    .setText(R.string.member_unjoin);
            findViewById(R.id.lay_unjoin_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Leaving goes through a delete-style confirmation before any request is sent.
                    CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(),
                            getString(R.string.member_unjoin_confirm), null,
                            getString(R.string.member_unjoin_btn), new CuttDialog.ConfirmCallback() {

                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    new OrderAsyncTask(application.getZhiyueModel()).unjoinMember(itemId,
                                            new ActionTask.ActionCallback() {

                                                @Override
                                                public void onBegin() {
                                                    findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void handle(Exception exception,
                                                                   ActionMessage result) {
                                                    findViewById(R.id.header_progress).setVisibility(View.GONE);

                                                    // Failure is any exception, a missing result, or a
                                                    // result code other than 0; on failure the screen is
                                                    // left as it was.
                                                    if (exception != null || result == null || result.getCode() != 0) {
                                                        notice(R.string.action_fail);
                                                    } else {
                                                        // Writing the flag into the intent first is what
                                                        // makes initView redraw in the not-joined state and
                                                        // makes finish report false.
                                                        getIntent().putExtra(JOINED, false);
                                                        initView();
                                                    }
                                                }
                                            });
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            findViewById(R.id.lay_first).setVisibility(View.GONE);
            findViewById(R.id.lay_unjoin_button).setVisibility(View.GONE);
            findViewById(R.id.lay_join_button).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lay_join_button).findViewById(R.id.text_action_name))
                    .setText(R.string.member_join);
            findViewById(R.id.lay_join_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // A null user or an anonymous one must log in first. The confirm button opens
                    // the login screen for a result with REQUEST_CODE_LOGIN_FOR_MEMBER, and a
                    // successful return re-enters through onActivityResult.
                    User user = application.getZhiyueModel().getUser();
                    if (user == null || user.isAnonymous()) {
                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                getString(R.string.ask_login), getString(R.string.action_ask_login),
                                getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_MEMBER);
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                    } else {
                        join();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * Shared by the join button and the post-login path; it reads the item id from the intent at
     * call time and asks for confirmation before sending joinMember.
     */
    private void join() {
        final String itemId = getIntent().getStringExtra(ITEMID);
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                getString(R.string.member_join_confirm), null,
                getString(R.string.member_join_btn), true, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        new OrderAsyncTask(application.getZhiyueModel()).joinMember(itemId,
                                new ActionTask.ActionCallback() {

                                    @Override
                                    public void onBegin() {
                                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void handle(Exception exception, ActionMessage result) {
                                        findViewById(R.id.header_progress).setVisibility(View.GONE);

                                        // Same success test as unjoin: no exception, a non-null
                                        // result, and code 0.
                                        if (exception != null || result == null || result.getCode() != 0) {
                                            notice(R.string.action_fail);
                                        } else {
                                            // Setting JOINED to true before initView switches the
                                            // screen to the joined layout and makes finish report
                                            // the join.
                                            getIntent().putExtra(JOINED, true);
                                            initView();
                                        }
                                    }
                                });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
    }
}
