/*
 * Lists the current user's member cards, each showing the shop title and member intro, and opens
 * MemberFunctionViewActivity for result when a card is tapped. Loading goes through
 * OrderAsyncTask.myMember, with true for a fresh load and false for more. MyMemberCallback puts
 * each returned list in place of the shown rows and sets the empty message and footer from the
 * result. When the viewed card reports that the user has left, the rows are reset from the data
 * held by the model's member card manager, without starting a task here.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MyMemberCardActivity extends FrameActivityBase {
    
    /**
     * Request code that tags the card-detail screen so onActivityResult can recognise its result.
     */
    static final int REQUEST_VIEW = 1;
    
    GenericLoadMoreListController<OrderItemMeta> listController;
    
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyMemberCardActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // JOINED defaults to true, so a result without the flag leaves the list unchanged.
        if (requestCode == REQUEST_VIEW && resultCode == RESULT_OK && data != null) {
            boolean joined = data.getBooleanExtra("JOINED", true);
            if (!joined) { // 已退出, 则更新列表
                data.getStringExtra("ITEMID");
                ZhiyueApplication application = (ZhiyueApplication) getApplication();
                listController.setData(application.getZhiyueModel().getMyExtensionDataManager().getMyMemberCardManager().getData().getItems());
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        initSlidingMenu(true);
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_my_card);
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 50, 0, 0);
        findViewById(R.id.list).setLayoutParams(params);
        // No header view is passed, so unlike the member list there is no count row.
        listController = new GenericLoadMoreListController<OrderItemMeta>(getActivity(), R.layout.member_card_item,
                (LoadMoreListView) findViewById(R.id.list), null, new SimpleSetViewCallBack<OrderItemMeta>() {
                    @Override
                    public void setData(View item, OrderItemMeta data) {
                        if (data != null) {
                            final OrderItemMeta user = data;
                            ((TextView)item.findViewById(R.id.text_shop_name)).setText(user.getTitle());
                            // The intro is read from the item's params map under "memberIntro";
                            // when it is blank, the text view is not set.
                            final String intro = user.getParams().get("memberIntro");
                            if (StringUtils.isNotBlank(intro))
                                ((TextView)item.findViewById(R.id.text_member_intro)).setText(intro);
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    // The same intro and title shown in the row, plus the owner's
                                    // phone, are passed to the detail screen, so it needs no fetch
                                    // to display them.
                                    MemberFunctionViewActivity.startForResult(getActivity(), user.getItemId(), true, true,
                                            intro, user.getTitle(), user.getOwnerTel(), REQUEST_VIEW);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        }
                    }
                }, new GenericLoadMoreListController.LoadCallBack() {
                    @Override
                    public void loadNew(boolean needClear) {
                        // true asks myMember for a fresh load; loadMore below passes false.
                        new OrderAsyncTask(application.getZhiyueModel()).myMember(true, new MyMemberCallback());
                    }
                    @Override
                    public void loadMore(List<Object> datas) {
                        new OrderAsyncTask(application.getZhiyueModel()).myMember(false, new MyMemberCallback());
                    }
                });
        // The footer stays off until a callback reports hasMore.
        listController.resetFooter(false);
    }

    class MyMemberCallback implements OrderAsyncTask.DefinedOrderListCallback {
        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        public void handle(Exception e, OrderItemMetas result, int newCount, boolean hasMore) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            listController.destoryLoading();
            if (result == null) {
                notice(R.string.get_fail);
            } else {
                // An empty result shows the text_no_any message, and any non-empty result hides it
                // again.
                if (result.size() == 0) {
                    findViewById(R.id.text_no_any).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.text_no_any).setVisibility(View.GONE);
                }
                // setData is used for both fresh and more loads, so each result replaces the shown
                // rows rather than being appended.
                listController.setData(result.getItems());
                if (hasMore) {
                    listController.resetFooter(true);
                } else {
                    listController.resetFooter(false);
                }
            }
        }
    }
}
