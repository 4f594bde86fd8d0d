/*
 * Drives a chat list screen. onCreate sets up the header, the back button and the message-center
 * entry, then calls checkReload, which takes the user's cached chat tasks or loads them in the
 * background to decide whether the discover entry shows. onResume either shows an IM reconnect bar
 * when the user has no IM token, or attaches the RongCloud conversation list and, if args name a
 * target, opens that private or group chat. The jump runs on its own thread and, unless skipCreate
 * is set, waits on pauseJump2ChattingLock while a task load started by reload is still in
 * progress.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.ChattingTaskLoader;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserInfoLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.slidingmenu.lib.SlidingMenu;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class ChattingTaskListActivityController extends ActivityController {

    /**
     * Default request codes 1 to 4. The three-argument constructor replaces them, and because they
     * are static every instance then uses the last values set.
     */
    static int REQUEST_DISCOVERY = 1;
    static int REQUEST_GROUP_INFO = 2;
    static int REQUEST_CHAT = 3;
    static int REQUEST_PERSON_CHAT = 4;

    ZhiyueModel zhiyueModel;

    ChattingMessageManagers managers;
    ChattingTasksWithDiscover chattingTasks;
    ChattingListRongCloudActivity.Meta meta;

    /**
     * Set to true only at the end of onCreate, after a non-blank user id was found.
     */
    boolean created = false;
    // While the task list is loading, jumping to a requested chat waits on this lock
    private final Object pauseJump2ChattingLock = new Object();
    /**
     * Guarded by pauseJump2ChattingLock. It is true from a load's onBeginLoad until its handle
     * callback runs.
     */
    private boolean pauseJump2Chatting = false;

    SlidingMenu menu;

    /**
     * Passes a null root and keeps whatever request codes are currently in the static fields.
     */
    public ChattingTaskListActivityController(Activity activity) {
        super(activity, null);
    }

    /**
     * Offsets the four request codes from requestCodeBase. For example, a base of 100 gives
     * discovery 101, group info 102, chat 103 and person chat 104.
     */
    public ChattingTaskListActivityController(Activity activity, View root, int requestCodeBase) {
        super(activity, root);
        REQUEST_DISCOVERY = requestCodeBase + 1;
        REQUEST_GROUP_INFO = requestCodeBase + 2;
        REQUEST_CHAT = requestCodeBase + 3;
        REQUEST_PERSON_CHAT = requestCodeBase + 4;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public boolean checkin() {
        // Only non-anonymous users may enter this screen.
        return !userAnonymous();
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object args) {
        super.onCreate(savedInstanceState, args);
        if (isNeedSlideMenu()) {
            menu = new MenuSetter(getActivity()).initSlidingMenu(0);
        }
        // args must be a ChattingListRongCloudActivity.Meta. Its title is read a few lines below,
        // so null args fail there.
        meta = (ChattingListRongCloudActivity.Meta) args;

        View finish = findViewById(R.id.btn_back);
        if (isNeedFinish()) {
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the header title does not
            // shift.
            finish.setVisibility(View.INVISIBLE);
        }
        String title = meta.title;
        TextView header = (TextView) findViewById(R.id.header_title);
        header.setText(title);

        TextView nickContact = (TextView) findViewById(R.id.chatted_class_name);
        nickContact.setText(R.string.find_familiar);

        // In the DISTRICT fixed-navigation layout the message entry and its badge are removed. In
        // every other layout, both the entry and the badge open VipMessageCenterActivity.
        if (((ZhiyueApplication) getApplication()).getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
            findViewById(R.id.messages).setVisibility(View.GONE);
            findViewById(R.id.cue_number).setVisibility(View.GONE);
        } else {
            findViewById(R.id.messages).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipMessageCenterActivity.start(getActivity());
                }
            });

            BadgeRegister.resisterUserCenterMessage(getActivity(), (Button) findViewById(R.id.cue_number));
            findViewById(R.id.cue_number).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VipMessageCenterActivity.start(getActivity());
                }
            });
        }


        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
        zhiyueModel = zhiyueApplication.getZhiyueModel();
        String userId = zhiyueModel.getUserId();
        // Returns before checkReload, so no tasks are loaded and created stays false.
        if (StringUtils.isBlank(userId)) {
            return false;
        }

        checkReload();
        this.created = true;

        return true;
    }

    /**
     * Chat tasks are cached per user in the managers returned for the user id. A cached value sets
     * the discover entry at once, and a null value starts an asynchronous reload. A blank user id
     * does nothing.
     */
    private void checkReload() {
        String userId = zhiyueModel.getUserId();
        if (!StringUtils.isBlank(userId)) {
            managers = zhiyueModel.getChattingMessageManagers().getManagers(userId);
            chattingTasks = managers.getChattingTasks();
            if (chattingTasks != null) {
                setDiscoverVisible(chattingTasks.hasDiscover());
            } else {
                reload();
            }
        }
    }

    /**
     * Shows the header progress bar while ChattingTaskLoader runs and brackets the load with the
     * pause flag, so that pending jump threads in onResume hold off until the result arrives.
     */
    private void reload() {
        final ProgressBar progress = (ProgressBar) findViewById(R.id.header_progress);
        new ChattingTaskLoader(zhiyueModel, zhiyueModel.getUserId()).setCallback(new ChattingTaskLoader.Callback() {
            @Override
            public void onBeginLoad() {
                synchronized (pauseJump2ChattingLock) {
                    pauseJump2Chatting = true;
                }
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(ChattingTasksWithDiscover result, Exception ex) {
                // The flag is cleared and waiters are woken before ex is checked, so a failed load
                // also releases them.
                synchronized (pauseJump2ChattingLock) {
                    pauseJump2Chatting = false;
                    pauseJump2ChattingLock.notifyAll();
                }
                progress.setVisibility(View.GONE);
                if (ex == null) {
                    // A null result without an exception leaves the previous chattingTasks and the
                    // current discover visibility unchanged.
                    if (result != null) {
                        chattingTasks = result;
                        setDiscoverVisible(result.hasDiscover());
                    }
                } else {
                    Notice.notice(getActivity(), "加载任务失败");
                }
            }
        }).execute();
    }

    /**
     * When hasDiscover is false the entry is GONE and no click listener is attached.
     */
    private void setDiscoverVisible(boolean hasDiscover) {
        View discover = findViewById(R.id.find);
        discover.setVisibility(hasDiscover ? View.VISIBLE : View.GONE);
        if (hasDiscover) {
            discover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tasks from the managers again at click time instead of using the
                    // chattingTasks field. If they hold exactly one discover it opens directly;
                    // otherwise, or if the tasks are null, the discover list opens.
                    ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity.getApplication();
                    ZhiyueModel zhiyueModel = zhiyueApplication.getZhiyueModel();
                    String userId = zhiyueModel.getUserId();
                    ChattingMessageManagers managers = zhiyueModel.getChattingMessageManagers().getManagers(userId);
                    ChattingTasksWithDiscover chattingTasks = managers.getChattingTasks();
                    if (chattingTasks != null && chattingTasks.hasOnlyOneDiscover()) {
                        DiscoverActivityFactory.startForResult(getActivity(), chattingTasks.getTheOnlyOnDiscover(), REQUEST_DISCOVERY);
                    } else {
                        DiscoverListActivity.start(getActivity(), REQUEST_DISCOVERY);
                    }
                }
            });
        }
    }

    @Override
    public void onResume(Object args, final boolean skipCreate) {
        // onResume can run on a controller whose onCreate never set the model, so the model is
        // fetched here when missing.
        if (zhiyueModel == null) {
            ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
            zhiyueModel = zhiyueApplication.getZhiyueModel();
        }
        // With no user, onResume changes nothing.
        if (zhiyueModel.getUser() != null) {
            // A blank IM token means the chat service cannot connect. The reconnect bar asks the
            // server for a new token when clicked.
            if (StringUtils.isBlank(zhiyueModel.getUser().getImToken())) {
                findViewById(R.id.lay_reconnect).setVisibility(View.VISIBLE);
                findViewById(R.id.text_reconnect_im).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new GenericAsyncTask<VoActionResult>() {
                            @Override
                            protected void query(Result result) throws Exception {
                                result.result = zhiyueModel.updateUserImToken();
                            }
                        }.setCallback(new GenericAsyncTask.Callback<VoActionResult>() {
                            @Override
                            public void handle(Exception e, VoActionResult result, int special) {
                                findViewById(R.id.header_progress).setVisibility(View.GONE);
                                if (e != null) {
                                    notice(getString(R.string.action_fail) + e.getMessage());
                                } else if (result == null || result.getResult() != 0) {
                                    notice(getString(R.string.action_fail));
                                } else {
                                    // Success also needs a non-blank message. A zero result with a
                                    // blank message leaves the reconnect bar visible and shows no
                                    // notice.
                                    if (e == null && result.getResult() == 0 && StringUtils.isNotBlank(result.getMessage())) {
                                        findViewById(R.id.lay_reconnect).setVisibility(View.GONE);
                                        // Repeats the normal-path steps that the missing token had
                                        // skipped: load tasks and attach the conversation list.
                                        checkReload();
                                        enterFragment();
                                    }
                                }
                            }

                            @Override
                            public void onBegin() {
                                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            }
                        }).execute();
                    }
                });
            } else {
                findViewById(R.id.lay_reconnect).setVisibility(View.GONE);
                checkReload();
                enterFragment();
                // args carry an optional chat target to open once the list is shown.
                if (args != null) {
                    final ChattingListRongCloudActivity.Meta m = (ChattingListRongCloudActivity.Meta) args;
                    final String userOrGroupId = m.targetId;
                    final boolean isGroup = m.isGroup();
                    if (StringUtils.isNotBlank(userOrGroupId)) {
                        try {
                            // The parse only checks that the id is numeric. A non-numeric or
                            // overflowing id, such as "12345678901234567890", throws
                            // NumberFormatException, which the empty catch below absorbs, so no
                            // chat is opened.
                            Long.parseLong(userOrGroupId);
                            // A separate thread lets the wait below block without stalling the UI
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // When skipCreate is true the jump goes ahead without waiting
                                    // for a task load.
                                    if (!skipCreate) {
                                        synchronized (pauseJump2ChattingLock) {
                                            // The loop re-checks the flag after every wake-up. An
                                            // interrupt is ignored and the thread keeps waiting
                                            // until the flag is false.
                                            while (pauseJump2Chatting) {
                                                try {
                                                    pauseJump2ChattingLock.wait();
                                                } catch (InterruptedException e) {
                                                }
                                            }
                                        }
                                    }
                                    ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
                                    ZhiyueModel zhiyueModel = zhiyueApplication.getZhiyueModel();
                                    zhiyueModel.getUserId();
                                    // Group targets take their title from the loaded GroupMeta,
                                    // falling back to "群聊" when none is returned. Private targets
                                    // use the user's name, falling back to "消息" on error or a null
                                    // user.
                                    if (isGroup) {
                                        MpAsyncTask asynTask = new MpAsyncTask(zhiyueModel);
                                        asynTask.loadGroupMeta(userOrGroupId, new MpAsyncTask.MpGroupCallback() {
                                            @Override
                                            public void onBegin() {
                                            }

                                            @Override
                                            public void handle(Exception e, GroupMeta groupMeta) {
                                                if (groupMeta != null) {
                                                    RongCloudWrapper.startGroupChatting(getActivity(), userOrGroupId, groupMeta.getName());
                                                } else {
                                                    RongCloudWrapper.startGroupChatting(getActivity(), userOrGroupId, "群聊");
                                                }
                                            }

                                            @Override
                                            public void handle(Exception e, ActionMessage result) {
                                            }
                                        });
                                    } else {
                                        // LOCAL_FIRST asks the loader to try locally stored user
                                        // info before the network.
                                        new UserInfoLoader(zhiyueModel, userOrGroupId, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST).setCallback(new UserInfoLoader.Callback() {
                                            @Override
                                            public void onBeginLoad() {

                                            }

                                            @Override
                                            public void handle(Exception ex, User result) {
                                                if (ex == null && result != null) {
                                                    RongCloudWrapper.startPrivateChatting(getActivity(), userOrGroupId, result.getName());
                                                } else {
                                                    RongCloudWrapper.startPrivateChatting(getActivity(), userOrGroupId, "消息");
                                                }
                                            }
                                        }).execute();
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores meta so that ChattingActivityFactory can rebuild the screen's arguments after
        // recreation.
        ChattingActivityFactory.onSaveInstanceState(meta, outState);
    }

    /**
     * Configures the conversation list fragment declared in the layout under
     * R.id.conversationlist. If the layout lacks it, fragment is null and setUri fails.
     */
    private void enterFragment() {
        ConversationListFragment fragment = (ConversationListFragment) ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.conversationlist);
        Uri uri = Uri.parse("rong://" + ZhiyueApplication.getApplication().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .build();
        fragment.setUri(uri);

    }

    @Override
    public void onReEntry() {
        // Re-entry adds nothing beyond the base controller's handling. Tasks and the conversation
        // list are refreshed in onResume instead.
        super.onReEntry();
    }
}
