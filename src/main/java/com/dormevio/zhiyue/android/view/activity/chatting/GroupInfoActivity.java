/*
 * Shows a chat group's profile screen and lets the user join, leave, open the group chat and
 * toggle push notifications for it. The group arrives either as a full GroupMeta in the launching
 * intent, or as only an id with optional name, avatar and joined flag; in the second case a
 * placeholder meta is built and the full one is fetched through MpAsyncTask. Every network
 * callback replaces or changes the shared groupMeta field and then re-runs the show-options
 * methods, so the visible sections follow groupMeta's visible, apply and push values. When the
 * screen closes, finish compares the starting values saved in onCreate with the current ones and
 * returns them to the caller as the activity result.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.widget.ScrollShowBackgroundController;

public class GroupInfoActivity extends FrameActivityBase {

    /**
     * Extra keys of the result intent that finish builds for the caller.
     */
    public static final String GROUP_ID = "groupid";
    public static final String VISIBLE_CHANGED = "visiblechange";
    public static final String VISIBLE_STATE = "visible";
    public static final String APPLY_STATE = "apply";
    public static final String PUSH_STATE = "push";

    /**
     * Request code passed to the login screen and matched in onActivityResult, so that a
     * successful login goes on to send the join request.
     */
    public static int REQUEST_LOGIN = 1;

    /**
     * Current group state read by every UI method and callback; loadGroupInfo replaces it
     * wholesale on success, while the join, leave and push callbacks change it in place.
     */
    GroupMeta groupMeta;

    ZhiyueScopedImageFetcher imageFetcher;

    ZhiyueModel zhiyueModel;

    /**
     * Values of visible, push and apply when the screen opened, used only by finish to compute
     * VISIBLE_CHANGED; -1 means the value was not known at that time.
     */
    int oldVisible;
    int oldPush;
    int oldApply;

    /**
     * Reloads the group, including name, description and avatar, when a broadcast arrives with the
     * action built in registeReceiver; it reads the id from groupMeta, which onCreate sets before
     * registering.
     */
    BroadcastReceiver groupInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (groupMeta != null) {
                loadGroupInfo(groupMeta.getId(), false);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_info);
        initSlidingMenu();

        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        imageFetcher = application.createScopedImageFetcher();
        zhiyueModel = application.getZhiyueModel();

        groupMeta = GroupInfoActivityFactory.getGroupMeta(getIntent());
        // The controller is started with the screen width in pixels taken from the system
        // manager's display metrics.
        new ScrollShowBackgroundController(findViewById(R.id.group_info_scroll),
                findViewById(R.id.group_info_scroll_img), findViewById(R.id.group_background),
                findViewById(R.id.group_intro)).start(((ZhiyueApplication) getApplication()).getSystemManager()
                .getDisplayMetrics().widthPixels);

        // Only the id and the optional intent extras are known here, so apply and push start at
        // -1, and the fetch below runs with showedStaticInfo false so it also fills name,
        // description, member count and avatar.
        if (groupMeta == null) { // 未知群组信息
            groupMeta = new GroupMeta();
            groupMeta.setApply(-1);
            groupMeta.setPush(-1);
            oldVisible = -1;// 未知
            oldPush = -1;
            oldApply = -1;
            groupMeta.setId(GroupInfoActivityFactory.getGroupId(getIntent()));
            // The fetch is asynchronous; the name, avatar and joined flag set below form the
            // placeholder shown meanwhile, and a successful reply replaces groupMeta entirely.
            loadGroupInfo(groupMeta.getId(), false);
            ((TextView) findViewById(R.id.members_num)).setText("");

            // 点进来,如果有值，就按照相应的显示
            if (GroupInfoActivityFactory.hasGroupJoined(getIntent())) {
                groupMeta.setVisible(GroupInfoActivityFactory.getGroupJoined(getIntent()) ? 1 : 0);
            } else {
                // 未知状态
                groupMeta.setVisible(-1);
            }

            groupMeta.setName(GroupInfoActivityFactory.getGroupName(getIntent()));
            groupMeta.setImageId(GroupInfoActivityFactory.getAvatar(getIntent()));
            groupMeta.setDesc("");
            // 显示初始的
            showOptionsUnknowJoined();
        } else {
            oldVisible = groupMeta.getVisible();
            oldPush = groupMeta.getPush();
            oldApply = groupMeta.getApply();

            // Draws name, description, member count and avatar straight from the meta the caller
            // passed in.
            resetOptionalAttributes(groupMeta);
            // A negative push on a joined group means the push setting is unknown, so the settings
            // rows are hidden and the group is fetched with showedStaticInfo true, which updates
            // only push and join state. Example: visible 1 and push -1 take this branch; visible 0
            // and push -1 call resetPushConfig(-1), which shows the switch unchecked.
            if (groupMeta.getPush() < 0 && groupMeta.getVisible() > 0) {
                findViewById(R.id.group_settings).setVisibility(View.GONE);
                findViewById(R.id.push_setting).setVisibility(View.GONE);
                ((CheckBox) findViewById(R.id.push_switch)).setVisibility(View.GONE);
                loadGroupInfo(groupMeta.getId(), true);
            } else {
                resetPushConfig(groupMeta.getPush());
            }

            showJoinRelatedInfo();
        }

        ((CheckBox) findViewById(R.id.push_switch)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the requested new
                // state; groupMeta's push changes only after the server reports success, and on
                // failure the box keeps its new checked state.
                doSetPush(((CheckBox) v).isChecked());

            }
        });

        // An avatar is loaded only when an image id exists; a blank name shows the loading text
        // until a fetch fills it in.
        if (StringUtils.isNotBlank(groupMeta.getImageId())) {
            loadAvatar(groupMeta);
        }
        if (StringUtils.isNotBlank(groupMeta.getName())) {
            TextView groupNameView = (TextView) findViewById(R.id.group_name);
            groupNameView.setText(groupMeta.getName());
        } else {
            ((TextView) findViewById(R.id.group_name)).setText(R.string.loading);
        }

        if (StringUtils.isNotBlank(groupMeta.getDesc())) {
            setGroupDesc(groupMeta.getDesc());
        } else {
            setGroupDesc("");
        }

        findViewById(R.id.btn_header_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registeReceiver();
    }

    /**
     * A blank description hides the view instead of leaving an empty line.
     */
    private void setGroupDesc(String desc) {
        if (StringUtils.isBlank(desc)) {
            ((TextView) findViewById(R.id.group_desc)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.group_desc)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.group_desc)).setText(desc);
        }
    }

    @Override
    public void finish() {

        // The result is always RESULT_OK. VISIBLE_CHANGED is true when any of visible, push or
        // apply differs from its starting value; for example, a screen opened with oldVisible -1
        // whose fetch sets visible to 1 reports a change even if the user did nothing.
        Intent intent = new Intent();
        intent.putExtra(GROUP_ID, groupMeta.getId());
        intent.putExtra(VISIBLE_CHANGED, groupMeta.getVisible() != oldVisible || oldPush != groupMeta.getPush()
                || oldApply != groupMeta.getApply());
        intent.putExtra(VISIBLE_STATE, groupMeta.getVisible());
        intent.putExtra(APPLY_STATE, groupMeta.getApply());
        intent.putExtra(PUSH_STATE, groupMeta.getPush());
        this.getActivity().setResult(Activity.RESULT_OK, intent);
        super.finish();
        // The receiver is unregistered here, and again in onDestroy if the activity is
        // destroyed without finish being called.
        unRegisteReceiver();
    }

    @Override
    protected void onDestroy() {
        unRegisteReceiver();
        super.onDestroy();
    }

    /**
     * Values other than 1 and 0, such as -1, leave the sections as they are.
     */
    private void showJoinRelatedInfo() {
        if (groupMeta.getVisible() == 1) {
            showOptionsJoined();
        } else if (groupMeta.getVisible() == 0) {
            showOptionsNotJoined();
        }
    }

    /**
     * Only needPush above 0 checks the box, so 0 and -1 both show it unchecked; it also makes the
     * settings rows visible again after onCreate may have hidden them.
     */
    private void resetPushConfig(int needPush) {
        ((CheckBox) findViewById(R.id.push_switch)).setChecked(needPush > 0);
        ((CheckBox) findViewById(R.id.push_switch)).setVisibility(View.VISIBLE);
        findViewById(R.id.group_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.push_setting).setVisibility(View.VISIBLE);
    }

    /**
     * Name, description and avatar are compared by reference with groupMeta's and redrawn only
     * when they differ. The member count is shown as members/max, for example 12 and 50 give
     * "12/50". The click listener captures meta, so the member list opens with the meta passed
     * here.
     */
    private void resetOptionalAttributes(final GroupMeta meta) {
        if (meta.getName() != groupMeta.getName()) {
            ((TextView) findViewById(R.id.group_name)).setText(meta.getName());
        }

        if (meta.getDesc() != groupMeta.getDesc()) {
            setGroupDesc(meta.getDesc());
        }

        ((TextView) findViewById(R.id.members_num)).setText(meta.getMembers() + "/" + meta.getMax());

        findViewById(R.id.members_list).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupPeopleInfoActivityFactory.start(getActivity(), meta);
            }
        });

        if (meta.getImageId() != groupMeta.getImageId()) {
            loadAvatar(meta);
        }
    }

    private void loadAvatar(GroupMeta meta) {
        ImageView avatarView = (ImageView) findViewById(R.id.group_avatar);
        imageFetcher.loadCroppedAvatar(meta.getImageId(), 0, 0, avatarView);
    }

    /**
     * Group type 0 also shows the section shared with members. Apply 1 shows the waiting text and
     * -1 the rejection text; any other apply value leaves that text view as it was.
     */
    private void showOptionsNotJoined() {
        findViewById(R.id.show_if_joined).setVisibility(View.GONE);
        findViewById(R.id.show_if_not_joined).setVisibility(View.VISIBLE);
        if (groupMeta.getType() == 0) {
            findViewById(R.id.show_if_joined_or_public).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.show_if_joined_or_public).setVisibility(View.GONE);
        }

        if (groupMeta.getApply() == 1) {
            ((TextView) findViewById(R.id.text_wait_approve)).setText(R.string.group_apply_wait_approve);
            findViewById(R.id.text_wait_approve).setVisibility(View.VISIBLE);
        } else if (groupMeta.getApply() == -1) {
            ((TextView) findViewById(R.id.text_wait_approve)).setText(R.string.group_apply_approve_reject);
            findViewById(R.id.text_wait_approve).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_join).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                User user = zhiyueModel.getUser();
                // A missing or anonymous user is sent to login first, and onActivityResult resumes
                // the join on success.
                if (user == null || user.isAnonymous()) {
                    VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN);
                    return;
                }

                doApply();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login retries the join; a cancelled login does nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            doApply();
        }
    }

    private void showOptionsUnknowJoined() {
        findViewById(R.id.show_if_not_joined).setVisibility(View.GONE);
        findViewById(R.id.show_if_joined).setVisibility(View.GONE);
        findViewById(R.id.show_if_joined_or_public).setVisibility(View.GONE);
    }

    /**
     * Shows the member sections and binds the leave and chat buttons; the chat listener reads
     * groupMeta when clicked, so it uses the latest name and id.
     */
    private void showOptionsJoined() {

        findViewById(R.id.show_if_not_joined).setVisibility(View.GONE);
        findViewById(R.id.show_if_joined_or_public).setVisibility(View.VISIBLE);
        findViewById(R.id.show_if_joined).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doDelete();

            }
        });

        findViewById(R.id.btn_chat).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChattingActivityFactory.startGroupChatting(getActivity(), groupMeta.getName(), groupMeta.getId());

            }
        });
    }

    /**
     * On success the push controls are always reset, which shows the settings rows. With
     * showedStaticInfo false the name, description, member count and avatar are redrawn too.
     * groupMeta is replaced before showJoinRelatedInfo so the sections follow the fetched visible
     * value. On failure a notice is shown. The progress indicator shown in onBegin is hidden in
     * both cases.
     */
    private void loadGroupInfo(String groupId, final boolean showedStaticInfo) {
        new MpAsyncTask(zhiyueModel).loadGroupMeta(groupId, new MpAsyncTask.MpGroupCallback() {

            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, ActionMessage result) {
                // Passes the action-message form of the reply on to the base callback unchanged.
                super.handle(e, result);
            }

            @Override
            public void handle(Exception e, GroupMeta meta) {
                if (meta != null) {
                    resetPushConfig(meta.getPush());

                    if (!showedStaticInfo) {
                        resetOptionalAttributes(meta);
                    }

                    groupMeta = meta;
                    showJoinRelatedInfo();
                } else {
                    Notice.notice(getActivity(), R.string.group_info_fail);
                }

                findViewById(R.id.header_progress).setVisibility(View.GONE);

            }

        });

    }

    /**
     * Code 0 marks the group as not joined and switches to the not-joined section. Any other code
     * appends the server message after a colon to the failure text, and with no message at all the
     * exception's message is appended instead, when there is one.
     */
    private void doDelete() {
        new MpAsyncTask(zhiyueModel).delete(groupMeta.getId(), "2", new MpAsyncTask.Callback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception e, ActionMessage message) {

                String errmsg = getActivity().getString(R.string.group_exit_fail);
                if (message != null) {
                    if (message.getCode() == 0) {
                        groupMeta.setVisible(0);
                        showOptionsNotJoined();
                        errmsg = getActivity().getString(R.string.group_exit_success);
                    } else {
                        if (message.getMessage() != null) {
                            errmsg += ":" + message.getMessage();
                        }
                    }
                } else {
                    if (e != null) {
                        errmsg += ":" + e.getMessage();
                    }
                }

                Notice.notice(getActivity(), errmsg);
            }
        });

    }

    private void doApply() {
        new MpAsyncTask(zhiyueModel).apply(groupMeta.getId(), new MpAsyncTask.Callback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception e, ActionMessage message) {
                String errmsg = getActivity().getString(R.string.group_apply_fail);
                if (message != null) {
                    if (message.getCode() == 0) {
                        // Type 0 joins at once: visible becomes 1, a push-on request is sent, and
                        // the switch is checked without waiting for that reply. Other types stay
                        // not joined with apply 1, which shows the waiting text.
                        if (groupMeta.getType() == 0) {
                            groupMeta.setVisible(1);
                            doSetPush(true);
                            resetPushConfig(1);
                            showOptionsJoined();
                            errmsg = getActivity().getString(R.string.group_apply_success);
                        } else {
                            groupMeta.setVisible(0);
                            groupMeta.setApply(1);
                            showOptionsNotJoined();
                            errmsg = getActivity().getString(R.string.group_apply_wait_approve);
                        }
                    } else {
                        if (message.getMessage() != null) {
                            errmsg += ":" + message.getMessage();
                        }
                    }
                } else {
                    if (e != null) {
                        errmsg += ":" + e.getMessage();
                    }
                }

                Notice.notice(getActivity(), errmsg);

            }
        });

    }

    /**
     * Sends "1" or "0" for the push flag. Success only updates groupMeta's push and returns before
     * any notice. A failure shows the unknown-error text with the server or exception detail
     * appended after a colon.
     */
    private void doSetPush(final boolean push) {
        new MpAsyncTask(zhiyueModel).mpSetPush(groupMeta.getId(), push ? "1" : "0", new MpAsyncTask.Callback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception e, ActionMessage message) {

                String errmsg = getActivity().getString(R.string.error_unknown);
                if (message != null) {
                    if (message.getCode() == 0) {
                        groupMeta.setPush(push ? 1 : 0);
                        return;
                    } else {
                        if (message.getMessage() != null) {
                            errmsg += ":" + message.getMessage();
                        }
                    }
                } else {
                    if (e != null) {
                        errmsg += ":" + e.getMessage();
                    }
                }

                Notice.notice(getActivity(), errmsg);

            }
        });

    }

    /**
     * The action joins "GroupInfo", the app id and the group id, the same form sendGroupExitIntent
     * builds, so only broadcasts for this app and group reach this screen.
     */
    private void registeReceiver() {
        if (groupMeta != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GroupInfo" + ((ZhiyueApplication) getApplication()).getAppId() + groupMeta.getId());
            registerReceiver(groupInfoReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field after unregistering makes the later call from onDestroy skip the
     * unregister once finish has already done it.
     */
    private void unRegisteReceiver() {
        if (groupInfoReceiver != null) {
            unregisterReceiver(groupInfoReceiver);
            groupInfoReceiver = null;
        }
    }

    /**
     * 发送群被退出的广播，广播的action包含groupId
     */
    public static void sendGroupExitIntent(ZhiyueApplication application, String groupId) {
        // This action string must match the one built in registeReceiver exactly, or an open
        // GroupInfoActivity for this group will not reload.
        Intent intent = new Intent("GroupInfo" + application.getAppId() + groupId);
        application.sendBroadcast(intent);
    }
}
