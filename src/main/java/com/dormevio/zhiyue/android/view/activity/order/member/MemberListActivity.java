/*
 * Shows a paged list of the members of one item, whose ID comes from the launching Intent, with
 * avatar, name, join time and buttons to message a member or open their profile. The list
 * controller asks for data through its LoadCallBack, and each request runs a MemberListTask that
 * fetches one page in the background. Back on the UI thread, the task replaces or appends rows
 * depending on whether the offset cursor was null. That offset field is shared by the callbacks
 * and the task, advanced from each response's next value and kept across instance-state restarts.
 * A header button opens the group-notice screen for the same item.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MemberListActivity extends FrameActivityBase {

    GenericLoadMoreListController<OrderMemberMeta> listController;
    /**
     * Extra key under which start stores the item ID; onCreate reads it back from the launching
     * Intent.
     */
    static final String ITEMID = "ITEMID";
    String itemId;
    static final String OFFSET = "OFFSET";
    /**
     * Paging cursor passed to orderMembers: null asks for the first page and makes onPostExecute
     * replace the rows, while "-1" from a response turns the load-more footer off.
     */
    String offset;
    /**
     * Header row above the list; after a successful load it shows the member total, and after a
     * failed load its text is hidden.
     */
    View topView;

    public static void start(Activity activity, String itemId) {
        Intent intent = new Intent(activity, MemberListActivity.class);
        intent.putExtra(ITEMID, itemId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-blank cursor is saved, so a null or blank offset restores as null and the
        // next load starts from the first page.
        if (StringUtils.isNotBlank(offset)) {
            outState.putString(OFFSET, offset);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        initSlidingMenu(true);
        // The spinner starts hidden; MemberListTask shows it before each request and hides it when
        // the result arrives.
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_list);
        itemId = getIntent().getStringExtra(ITEMID);
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
        topView = getLayoutInflater().inflate(R.layout.text_item_left, null);
        // A restored cursor only affects loadMore, because loadNew resets offset to null before
        // fetching.
        if (savedInstanceState != null) {
            offset = savedInstanceState.getString(OFFSET);
        }

        // The controller inflates member_item rows into the LoadMoreListView with topView as
        // header; the first callback binds each row and the second requests data.
        listController = new GenericLoadMoreListController<OrderMemberMeta>(getActivity(), R.layout.member_item,
                (LoadMoreListView) findViewById(R.id.list), topView, new SimpleSetViewCallBack<OrderMemberMeta>() {

                    @Override
                    public void setData(View item, OrderMemberMeta data) {
                        if (data != null) {
                            // Final copy so that the click listeners below capture the member
                            // bound to this row.
                            final OrderMemberMeta user = data;
                            imageFetcher.loadCroppedAvatar(user.getAvatar(), 0, 0,
                                    (ImageView) item.findViewById(R.id.image_member));

                            ((TextView) item.findViewById(R.id.member_name)).setText(user.getName());
                            ((TextView) item.findViewById(R.id.member_status)).setText(String.format(
                                    MemberListActivity.this.getString(R.string.member_join_time), DateUtils.dateFormat1(user.getTime())));
                            // Listeners are attached again on every bind, so a reused row view
                            // acts on the member it currently shows.
                            item.findViewById(R.id.btn_member_msg).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    String selfUserId = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId();
                                    // Tapping message on your own entry shows
                                    // error_dont_send_to_self instead of opening a chat with
                                    // yourself.
                                    if (StringUtils.equals(selfUserId, user.getUserId())) {
                                        notice(R.string.error_dont_send_to_self);
                                    } else {
                                        ChattingActivityFactory.startPrivateChatting(getActivity(), user.getName(), user.getUserId());
                                    }
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            // The avatar and the info area both open the same profile screen.
                            item.findViewById(R.id.image_member).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    UserInfoActivityFactory.start(getActivity(), user.getUserId(), false);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            item.findViewById(R.id.info_member).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    UserInfoActivityFactory.start(getActivity(), user.getUserId(), false);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        }
                    }
                }, new GenericLoadMoreListController.LoadCallBack() {

                    @Override
                    public void loadNew(boolean needClear) {
                        // Clearing the cursor first makes the task request the first page and
                        // makes onPostExecute replace the rows instead of appending.
                        offset = null;
                        new MemberListTask().execute();
                    }

                    @Override
                    public void loadMore(List<Object> datas) {
                        // The current cursor is kept, so the task asks for the page after the last
                        // one and appends it.
                        new MemberListTask().execute();
                    }
        });
        // The footer stays off until a response's next value shows that more pages exist.
        listController.resetFooter(false);
        
        ((Button)findViewById(R.id.btn_header_right_in_generic)).setText(R.string.member_group_notice_btn);
        findViewById(R.id.btn_header_right_in_generic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MemberGroupNoticeActivity.start(getActivity(), itemId);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.btn_header_right_in_generic).setVisibility(View.VISIBLE);
    }

    /**
     * Each execute sends one request; the itemId and offset fields are read when the background
     * work runs, not when the task is created.
     */
    class MemberListTask extends AsyncTask<Void, Void, OrderMemberMetas> {

        @Override
        protected OrderMemberMetas doInBackground(Void... params) {
            final ZhiyueApplication application = (ZhiyueApplication) getApplication();

            OrderMemberMetas result = null;
            // Any exception leaves result null, which onPostExecute reports with get_fail.
            try {
                result = application.getZhiyueModel().orderMembers(itemId, offset);
            } catch (Exception ex) {
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(OrderMemberMetas result) {
            super.onPostExecute(result);
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            // The loading indicator is cleared on both the failure and the success paths.
            listController.destoryLoading();
            if (result == null) {
                notice(R.string.get_fail);
                topView.findViewById(R.id.text_msg_left).setVisibility(View.GONE);
            } else {
                // This test must run before offset is overwritten below, because the old value
                // decides between replace and append.
                if (offset == null) {
                    listController.setData(result.getItems());
                } else {
                    listController.appendData(result.getItems());
                }
                // The server's next value becomes the cursor for the following loadMore; for
                // example "-1" turns the footer off, and any other value keeps it on and is sent
                // with the next request.
                offset = result.getNext();
                if (StringUtils.equals(offset, "-1")) {
                    listController.resetFooter(false);
                } else {
                    listController.resetFooter(true);
                }
                
                ((TextView)topView.findViewById(R.id.text_msg_left)).setText(String.format(MemberListActivity.this.getString(R.string.member_count), result.getTotal()));
            }
        }
    }

}
