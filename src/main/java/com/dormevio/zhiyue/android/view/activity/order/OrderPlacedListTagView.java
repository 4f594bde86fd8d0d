/*
 * Builds a horizontal row of order-status tabs and tracks which one is selected. initView chooses
 * one of two fixed five-tab sets depending on whether the viewer is a customer, inflates one tab
 * per entry with spacers between them, and selects the saved position or the first tab.
 * doTagChange is the single selection path: it moves the highlight and reports the tab's status
 * code and label to the callback. setBadgeNum applies per-status badge counts keyed by the status
 * code as a string.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订单处理page切换栏
 */
public class OrderPlacedListTagView {

    /**
     * Bundle key for the selected index, written in onSaveInstanceState and read back by initView.
     */
    static final String SAVE_POSITION = "SAVE_POSITION";


    Activity activity;
    /**
     * -1 means nothing is selected yet; doTagChange then skips clearing an old highlight.
     */
    int position = -1;
    TagChangeCallback callback;


    /**
     * Tag items and view holders share indexes, so position addresses both lists.
     */
    ArrayList<OrderPlacedListTagItem> listTag;
    ArrayList<OrderPlacedListTagViewHolder> listViewHolder;

    public OrderPlacedListTagView(Activity activity, TagChangeCallback callback) {
        this.activity = activity;
        this.callback = callback;

    }

    public void initView(Boolean isCustomer, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_tag);

        listTag = new ArrayList<>();
        if (isCustomer) {
            listTag.add(new OrderPlacedListTagItem(-99, activity.getString(R.string.order_all_text)));
            listTag.add(new OrderPlacedListTagItem(201, activity.getString(R.string.order_processing_text)));
            listTag.add(new OrderPlacedListTagItem(204, activity.getString(R.string.order_review_text)));
            listTag.add(new OrderPlacedListTagItem(202, activity.getString(R.string.order_refunding_text)));
            listTag.add(new OrderPlacedListTagItem(203, activity.getString(R.string.order_status_close)));
        } else {
            listTag.add(new OrderPlacedListTagItem(101, activity.getString(R.string.order_status_undeal)));
            listTag.add(new OrderPlacedListTagItem(102, activity.getString(R.string.order_state_confirmed)));
            listTag.add(new OrderPlacedListTagItem(103, activity.getString(R.string.order_status_done)));
            listTag.add(new OrderPlacedListTagItem(104, activity.getString(R.string.order_status_close)));
            listTag.add(new OrderPlacedListTagItem(105, activity.getString(R.string.order_refund_list_text)));
        }

        if (listTag == null || listTag.size() == 0) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);

            root.removeAllViews();
            listViewHolder = new ArrayList<>();

            boolean isFirst = true;

            for (int i = 0; i < listTag.size(); i++) {
                OrderPlacedListTagItem item = listTag.get(i);

                // Each tab is inflated without a parent and added to the row only after its holder
                // is set up.
                View view = activity.getLayoutInflater().inflate(R.layout.order_manager_tab_item, null);

                if (isFirst) {
                    isFirst = false;
                } else {
                    // Spacers go straight into the row before every tab except the first, giving
                    // the order tab, spacer, tab and so on.
                    activity.getLayoutInflater().inflate(R.layout.order_manager_space_item, root);
                }

                // The loop index is captured so each tab's click selects its own position.
                final int finalI = i;
                OrderPlacedListTagViewHolder viewHolder = new OrderPlacedListTagViewHolder((ViewGroup) view);
                viewHolder.setData(item, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doTagChange(finalI);
                    }
                });
                listViewHolder.add(viewHolder);
                root.addView(view);
            }

            if (savedInstanceState != null) {

                // getInt returns 0 when the key is absent; an out-of-range saved value is ignored
                // by doTagChange, leaving no tab selected.
                int position = savedInstanceState.getInt(SAVE_POSITION);
                doTagChange(position);

            } else {
                doTagChange(0);
            }
        }
    }

    public void doTagChange(int position) {
        // Out-of-range indexes and re-taps on the current tab do nothing, so the callback fires
        // only on a real change.
        if (position >= 0 && position < listTag.size() && position != this.position) {

            if (this.position != -1) {
                listViewHolder.get(this.position).setSelect(false);
            }
            listViewHolder.get(position).setSelect(true);
            this.position = position;

            if (callback != null) {
                callback.handle(listTag.get(position).getStatus(), listTag.get(position).getName());
            }
        }
    }

    public OrderPlacedListTagView setCallback(TagChangeCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Requires a tab to have been selected, because position -1 is not a valid index.
     */
    public int getStatus() {
        return listTag.get(position).getStatus();
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVE_POSITION, position);
    }

    /**
     * 设置各个页面的新消息数
     *
     * @param badgeNumMap status id to badge number
     */
    public void setBadgeNum(Map<String, String> badgeNumMap) {
        // Tabs whose status has no entry or a blank value keep their badge. A value that is not an
        // integer is skipped without error.
        if (badgeNumMap == null) {
            return;
        }

        for (OrderPlacedListTagViewHolder holder : listViewHolder) {
            String statusId = holder.getTagId();

            String statusNum = badgeNumMap.get(statusId);

            if (StringUtils.isNotBlank(statusNum)) {
                try {
                    holder.setCueNumber(Integer.parseInt(statusNum));
                } catch (Exception e) {

                }
            }
        }
    }

    public interface TagChangeCallback {
        void handle(int status, String name);
    }

    private class OrderPlacedListTagViewHolder {
        String tagId;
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

        public void setData(OrderPlacedListTagItem item, View.OnClickListener listener) {
            name.setText(item.getName());
            cue_number.setVisibility(View.INVISIBLE);
            border.setVisibility(View.INVISIBLE);
            root.setOnClickListener(listener);

            // The status code is stored as text so it can be looked up directly in the badge map,
            // for example 201 becomes "201".
            tagId = "" + item.getStatus();
        }

        /**
         * The selected tab shows its border and disables its label, so the label's disabled
         * styling marks the selection.
         */
        public void setSelect(boolean isSelect) {
            if (isSelect) {
                border.setVisibility(View.VISIBLE);
                name.setEnabled(false);
            } else {
                border.setVisibility(View.INVISIBLE);
                name.setEnabled(true);
            }
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        /**
         * Zero or less hides the badge, 1 to 99 shows the number, and 100 or more shows "99+"; for
         * example, 150 is displayed as "99+".
         */
        public void setCueNumber(int cue_number) {
            if (cue_number <= 0) {
                this.cue_number.setVisibility(View.INVISIBLE);
            } else if (cue_number < 100) {
                this.cue_number.setVisibility(View.VISIBLE);
                this.cue_number.setText("" + cue_number);
            } else {
                this.cue_number.setVisibility(View.VISIBLE);
                this.cue_number.setText("99+");
            }
        }
    }

    /**
     * Pairs a status code, which is sent to the callback, with its tab label.
     */
    public class OrderPlacedListTagItem {
        int status;
        String name;

        public OrderPlacedListTagItem(int status, String name) {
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
