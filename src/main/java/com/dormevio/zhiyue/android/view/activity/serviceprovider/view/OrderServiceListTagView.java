/*
 * Builds a row of five order-status tabs inside the activity's lay_tag layout and keeps at most
 * one of them selected. initView must run first: it creates the tab items and their holders, adds
 * separators between the tabs, and selects the saved tab or the first one through doTagChange.
 * doTagChange moves the highlight and reports the new status value and name to the
 * TagChangeCallback. onSaveInstanceState stores the selected index for the next initView, and
 * setBadgeNum puts counts on the tabs, keyed by their status values.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.enumType.MallEnumType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Map;

/**
 * 服务订单列表,Tag生成。
 */
public class OrderServiceListTagView {
    /**
     * Bundle key for the selected tab index.
     */
    static final String SAVE_POSITION = "SAVE_POSITION";
    Activity activity;
    TagChangeCallback callback;
    /**
     * Parallel lists: index n in listTag and in listViewHolder describe the same tab.
     */
    ArrayList<OrderPlacedListTagItem> listTag;
    ArrayList<OrderPlacedListTagViewHolder> listViewHolder;
    /**
     * Index of the selected tab, or -1 before any tab is selected.
     */
    int position = -1;

    public OrderServiceListTagView(Activity activity, final TagChangeCallback callback) {
        super();


        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Rebuilds all tabs on every call, first removing the root's existing children.
     */
    public void initView(Boolean isCustomer, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_tag);

        listTag = new ArrayList<>();

        // The order of these tabs fixes the indices used by doTagChange and by the saved position;
        // each tab pairs a status value with its label string.
        listTag.add(new OrderPlacedListTagItem(MallEnumType.OrderStatus.INVALID.getValue(), activity.getString(R.string.service_all)));
        listTag.add(new OrderPlacedListTagItem(MallEnumType.OrderStatus.WAIT_PAY.getValue(), activity.getString(R.string.service_to_pay)));
        listTag.add(new OrderPlacedListTagItem(MallEnumType.OrderStatus.WAIT_SERVICE.getValue(), activity.getString(R.string.servce_to_service)));
        listTag.add(new OrderPlacedListTagItem(MallEnumType.OrderStatus.WAIT_REVIEWS.getValue(), activity.getString(R.string.service_to_evaluate)));
        listTag.add(new OrderPlacedListTagItem(MallEnumType.OrderStatus.END.getValue(), activity.getString(R.string.service_done)));


        if (listTag == null || listTag.size() == 0) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            root.removeAllViews();

            listViewHolder = new ArrayList<>();
            boolean first = true;
            for (int position = 0; position < listTag.size(); position++) {
                final int finalPosition = position;
                OrderPlacedListTagItem item = listTag.get(position);
                View view = activity.getLayoutInflater().inflate(
                        R.layout.order_manager_tab_item, null);
                if (first) {
                    first = false;
                } else {
                    // Inflating directly into root adds a separator before every tab except the
                    // first, so separators fall only between tabs.
                    activity.getLayoutInflater().inflate(
                            R.layout.order_manager_space_item, root);
                }

                OrderPlacedListTagViewHolder viewHolder = new OrderPlacedListTagViewHolder((ViewGroup) view);
                viewHolder.setData(item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        doTagChange(finalPosition);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                listViewHolder.add(viewHolder);

                //在这里计算好了每个tab的宽度
                root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }

            if (savedInstanceState != null) {
                // getInt returns 0 when the key is missing; a saved -1 makes doTagChange return
                // early, so no tab is selected.
                int savedPosition = savedInstanceState.getInt(SAVE_POSITION);
                doTagChange(savedPosition);
            } else {
                doTagChange(0);
            }
        }
    }

    /**
     * Out-of-range indices and reselection of the current tab are ignored, so the callback fires
     * only on a real change; for example, from tab 1, doTagChange(3) clears tab 1, highlights tab
     * 3 and reports tab 3's status and name.
     */
    public void doTagChange(int newPosition) {
        if (newPosition < 0 || newPosition >= listTag.size()) {
            return;
        }
        if (newPosition == position) {
            return;
        }

        // At -1 no tab is highlighted yet, so there is nothing to clear.
        if (position != -1) {
            listViewHolder.get(position).setSelect(false);

        }
        listViewHolder.get(newPosition).setSelect(true);

        position = newPosition;

        if (callback != null) {
            callback.handle(listTag.get(newPosition).getStatus(),
                    listTag.get(newPosition).getName());
        }
    }

    /**
     * Replaces the callback given to the constructor and returns this, so calls can be chained.
     */
    public OrderServiceListTagView setCallback(TagChangeCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface TagChangeCallback {
        public void handle(int status, String statusName);
    }

    /**
     * Requires a selection; while position is -1, listTag.get throws.
     */
    public int getStatus() {
        return listTag.get(position).getStatus();
    }

    /**
     * Stores -1 if no tab was selected.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVE_POSITION, position);
    }

    /**
     * The map's keys are status values as decimal strings, matching each holder's tagId; a tab
     * without a non-blank entry keeps its current badge, and a value that does not parse as an
     * integer is skipped silently.
     */
    public void setBadgeNum(Map<String, String> badgeNumMap) {
        if (null == badgeNumMap) {
            return;
        }
        for (OrderPlacedListTagViewHolder viewHolder : listViewHolder) {
            String statusId = viewHolder.getTagId();
            String badgeNum = badgeNumMap.get(statusId);
            if (StringUtils.isNotBlank(badgeNum))
                try {
                    viewHolder.setCueNumber(Integer.parseInt(badgeNum));
                } catch (Exception e) {
                }
        }
    }

    /**
     * Wraps one inflated tab: its label, its badge button and its selection border.
     */
    private class OrderPlacedListTagViewHolder {
        ViewGroup root;
        TextView name;
        Button cue_number;
        View border;

        public OrderPlacedListTagViewHolder(ViewGroup root) {
            this.root = root;
            name = (TextView) root.findViewById(R.id.name);
            cue_number = (Button) root.findViewById(R.id.cue_number);
            border = root.findViewById(R.id.border);
        }

        /**
         * Hides the badge and the selection border, and records the status value as the string
         * tagId that setBadgeNum matches against.
         */
        public void setData(OrderPlacedListTagItem item,
                            View.OnClickListener listener) {
            name.setText(item.getName());
            cue_number.setVisibility(View.INVISIBLE);
            border.setVisibility(View.INVISIBLE);
            root.setOnClickListener(listener);
            tagId = item.getStatus() + "";
        }

        /**
         * A selected tab shows its border and has its label disabled; deselecting reverses both.
         */
        public void setSelect(boolean b) {
            if (b) {
                border.setVisibility(View.VISIBLE);
                name.setEnabled(false);
            } else {
                border.setVisibility(View.INVISIBLE);
                name.setEnabled(true);
            }
        }

        String tagId;

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        /**
         * Zero or a negative number hides the badge, 1 to 99 shows the number, and 100 or more
         * shows 99+; for example, 150 is displayed as 99+.
         */
        public void setCueNumber(int cueNumber) {
            if (cueNumber <= 0) {
                cue_number.setVisibility(View.INVISIBLE);
            } else if (cueNumber < 100) {
                cue_number.setVisibility(View.VISIBLE);
                cue_number.setText(cueNumber + "");
            } else {
                cue_number.setVisibility(View.VISIBLE);
                cue_number.setText("99+");
            }
        }
    }

    /**
     * Pairs a status value with the label shown on its tab.
     */
    public class OrderPlacedListTagItem {
        int status;
        String name;

        public OrderPlacedListTagItem(int status, String name) {
            super();
            this.status = status;
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
