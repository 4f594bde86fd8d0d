/*
 * Shows the members of one chat group as a paged list and lets the user open a member's profile or
 * start a private chat with them. onCreate reads the group id and name from the launching intent,
 * attaches an adapter that starts with no data, then starts the first load. Each load hands the
 * adapter's current DiscoverUsers to MpAsyncTask, and its callback puts the returned page into the
 * adapter. After every load, resetFooter reads that same adapter state to pick the footer: no
 * data, no more data, or a load-more trigger that calls load again.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class GroupPeopleInfoActivity extends ZhiyueSlideActivity {

    ZhiyueScopedImageFetcher scopedImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_peoples);
        initSlidingMenu();
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        scopedImageFetcher = app.createScopedImageFetcher();
        LayoutInflater layoutInflater = getLayoutInflater();

        // Avatar edge length in pixels, used for both width and height of the cropped avatar in
        // every row.
        int itemImgSize = app.getSystemManager().getDimensionPixelSize(R.dimen.chatting_task_item_img_size);
        String groupId = GroupPeopleInfoActivityFactory.getGroupId(getIntent());
        String groupName = GroupPeopleInfoActivityFactory.getGroupName(getIntent());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(groupName);
        final LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.dt);
        // The list is only refreshed from code, so a pull gesture does not reload it, and paging
        // goes through the load-more footer set up in resetFooter.
        listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        listView.cleareScrollListener();
        String noDataText = getFooterText();
        listView.setLoadMoreText(noDataText);
        listView.setNoDataText("暂无数据");

        // The adapter starts with null data, so getCount is 0 until the first load finishes.
        final GroupPeopleInfoAdapter adapter =
                new GroupPeopleInfoAdapter(getActivity(), layoutInflater, scopedImageFetcher, null, itemImgSize, app);
        listView.setAdapter(adapter);
        ZhiyueModel model = app.getZhiyueModel();
        // The load runs asynchronously, so the resetFooter call just after it still sees the
        // adapter's null data and shows "no data". The load callback calls resetFooter again once
        // real data arrives.
        load(model, listView, adapter, groupId);
        resetFooter(model, listView, adapter, groupId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scopedImageFetcher.setExitTasksEarly(true);
    }

    /**
     * Passes the adapter's current DiscoverUsers to loadMoreGroupMembers, so the data already held
     * is what the next request works from. The header spinner is shown in onBegin and hidden in
     * handle whatever the outcome.
     */
    private void load(final ZhiyueModel model, final LoadMoreListView listView, final GroupPeopleInfoAdapter adapter,
            final String groupId) {
        new MpAsyncTask(model).loadMoreGroupMembers(groupId, adapter.getDiscoverUsers(),
                new MpAsyncTask.MpMembersCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, DiscoverUsers discoverUsers) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        // A null result with no error keeps the old list and only shows a notice.
                        // An error also leaves the adapter as it was.
                        if (e == null) {
                            if (discoverUsers != null) {
                                adapter.setDiscoverUsers(discoverUsers);
                            } else {
                                notice("没了");
                            }
                        } else {
                            notice("加载失败");
                        }
                        // Runs after success, empty result and failure alike, so the footer and
                        // its load-more listener are set again after each attempt.
                        resetFooter(model, listView, adapter, groupId);
                    }
                });
    }

    /**
     * Picks one of three footer states from the adapter's data. Null data or an empty item list
     * gives setNoData. A non-empty list that reports noMore gives setNoMoreData. Any other
     * non-empty list gets a listener that loads the next page.
     */
    private void resetFooter(final ZhiyueModel model, final LoadMoreListView listView,
            final GroupPeopleInfoAdapter adapter, final String groupId) {
        DiscoverUsers discoverUsers = adapter.getDiscoverUsers();
        if (discoverUsers != null) {
            List<VoUserMe> items = discoverUsers.getItems();
            if (items != null && items.size() > 0) {
                if (discoverUsers.noMore()) {
                    listView.setNoMoreData();
                } else {
                    listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                        @Override
                        public boolean onLoadMore() {
                            // Blocks a second request while one is still in flight. Returning
                            // false tells the list that this trigger started no load.
                            if (!listView.isLoadingMore()) {
                                load(model, listView, adapter, groupId);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            } else {
                listView.setNoData();
            }
        } else {
            listView.setNoData();
        }
    }

    private String getFooterText() {
        return "下一批";
    }

    /**
     * Binds each VoUserMe row to a view with its avatar, name, description and send-message
     * button. The signed-in user's id is read once at construction and compared with each row's
     * user id.
     */
    static class GroupPeopleInfoAdapter extends BaseAdapter {

        final Context context;

        final LayoutInflater layoutInflater;

        final ZhiyueScopedImageFetcher scopedImageFetcher;

        final int avatarSize;

        DiscoverUsers discoverUsers;

        final String userId;

        GroupPeopleInfoAdapter(Context context, LayoutInflater layoutInflater,
                ZhiyueScopedImageFetcher scopedImageFetcher, DiscoverUsers discoverUsers, int avatarSize,
                ZhiyueApplication app) {
            this.context = context;
            this.layoutInflater = layoutInflater;
            this.scopedImageFetcher = scopedImageFetcher;
            this.avatarSize = avatarSize;
            this.discoverUsers = discoverUsers;
            this.userId = app.getZhiyueModel().getUserId();
        }

        public DiscoverUsers getDiscoverUsers() {
            return discoverUsers;
        }

        public void setDiscoverUsers(DiscoverUsers discoverUsers) {
            this.discoverUsers = discoverUsers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data or a null item list both count as zero rows.
            return discoverUsers == null || discoverUsers.getItems() == null ? 0 : discoverUsers.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return discoverUsers == null || discoverUsers.getItems() == null ? null : discoverUsers.getItems().get(
                    position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (discoverUsers != null && discoverUsers.getItems() != null) {
                // Reached only when data is present, and then position is below getCount, so the
                // get stays in range.
                VoUserMe voUserMe = discoverUsers.getItems().get(position);
                if (convertView != null) {
                    // A reused row goes through ImageWorker.recycleImageViewChilds before it is
                    // bound to the new user. A fresh row is inflated with its ViewHolder stored as
                    // the view tag.
                    ImageWorker.recycleImageViewChilds(convertView);
                } else {
                    convertView = createView();
                }
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                setView(viewHolder, voUserMe);
            }
            return convertView;
        }

        private void setView(final ViewHolder viewHolder, final VoUserMe user) {
            viewHolder.name.setText(user.getName());
            viewHolder.desc.setText(user.getDesc());
            // A blank avatar URL, whether null, empty or only spaces, falls back to a fixed
            // drawable instead of starting a fetch.
            if (StringUtils.isNotBlank(user.getAvatar())) {
                scopedImageFetcher.loadCroppedAvatar(user.getAvatar(), avatarSize, avatarSize, viewHolder.avatar);
            } else {
                viewHolder.avatar.setImageResource(R.drawable.texture_dark);
            }
            // One listener serves both the description area and the avatar, and opens this row's
            // user profile.
            View.OnClickListener userInfoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UserInfoActivityFactory.start(context, user.getUserId(), user.getAvatar(), user.getName(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
            viewHolder.userDescRoot.setOnClickListener(userInfoClick);
            viewHolder.avatar.setOnClickListener(userInfoClick);
            // The row for the signed-in user greys out the send button. It also gets its own click
            // listener, which only records the trace.
            if (StringUtils.equals(userId, user.getUserId())) {

                viewHolder.sendMsg.setTextColor(context.getResources().getColor(R.color.font_gray));
                viewHolder.userItem.setFocusable(true);

                // Rows are recycled, so a view last bound to another user still holds that user's
                // chat listener. Setting this near-empty listener replaces it, so tapping send on
                // your own row does not open a chat.
                viewHolder.sendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                viewHolder.userItem.setFocusable(false);
                viewHolder.sendMsg
                        .setTextColor(context.getResources().getColor(R.color.user_info_btn_send_background));
                viewHolder.sendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        ChattingActivityFactory.startPrivateChatting(context, user.getName(), user.getUserId());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        private View createView() {
            // Inflated with no parent, and the holder is stored as the tag so that getView can
            // fetch the child views without looking them up again.
            View root = layoutInflater.inflate(R.layout.group_people_item, null);
            root.setTag(new ViewHolder(root));
            return root;
        }

        /**
         * Caches the child views of one row layout, so setView does no view lookups.
         */
        private class ViewHolder {

            final View root;

            final View userDescRoot;

            // 头像
            final ImageView avatar;
            // 名字
            final TextView name;

            final TextView desc;
            // 发送信息按钮
            final TextView sendMsg;

            final View userItem;

            private ViewHolder(View root) {
                this.root = root;
                this.avatar = (ImageView) root.findViewById(R.id.img);
                this.name = (TextView) root.findViewById(R.id.name);
                this.desc = (TextView) root.findViewById(R.id.text);
                this.userDescRoot = root.findViewById(R.id.user_desc);
                this.sendMsg = (TextView) root.findViewById(R.id.send);
                this.userItem = root.findViewById(R.id.user_item);
            }
        }
    }
}
