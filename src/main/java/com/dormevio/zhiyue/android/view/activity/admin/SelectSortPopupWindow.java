/*
 * Shows a full-screen, transparent popup with two linked lists: first-level categories and the
 * sub-categories of the selected one. The caller's IloadListData fills the first list once at
 * construction, and fills the second whenever a selected first-level row is bound. Selection is
 * kept in maps from position to true: sortSelectMap for the first level, and saveMap from
 * first-level position to its chosen sub-level position. Picking a sub-item dismisses the popup
 * and reports the parent and child to SortsubSelectListener. Touches outside the 240dp content
 * band also dismiss it.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.Map;
import java.util.TreeMap;

public class SelectSortPopupWindow extends PopupWindow {

    private Activity activity;
    private GenericListController sortController;
    private GenericListController sortSubController;
    private IloadListData iloadListData;
    /**
     * First-level selection by row position. It is cleared and given one entry on each click, so
     * at most one row is selected, and it starts with position 0 so the first row is selected
     * initially.
     */
    private Map<Integer, Boolean> sortSelectMap;
    /**
     * Sub-level selection for the current parent. Every sub-row bind replaces it with the saveMap
     * entry for key, or with a fresh empty map.
     */
    private Map<Integer, Boolean> sortsubSelectMap;
    /**
     * Maps a first-level position to its sub-level selection. It is cleared before each put, so it
     * keeps only the latest choice; switching to another category shows no checked sub-item.
     */
    private Map<Integer, Map<Integer, Boolean>> saveMap;
    /**
     * The selected first-level item most recently bound; reported as the parent when a sub-item is
     * picked.
     */
    private IdNameMeta parentData;
    /**
     * First-level position whose remembered sub-selection the second list shows; set while
     * sub-rows are bound.
     */
    private Integer key;

    public void setSortsubSelectListener(SortsubSelectListener sortsubSelectListener) {
        this.sortsubSelectListener = sortsubSelectListener;
    }

    private SortsubSelectListener sortsubSelectListener;

    public SelectSortPopupWindow(final Activity activity, IloadListData iloadListData) {
        this.activity = activity;
        this.iloadListData = iloadListData;
        View sortView = activity.getLayoutInflater().inflate(R.layout.layout_selectsort_pop, null);
        initContentView(sortView);
        setContentView(sortView);
        /**设置宽高*/
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        /**设置背景*/
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /**设置动画*/
        setAnimationStyle(0);
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses on touches above the view's top or more than 240dp below it. For
                // instance, with a top of 100 and 240dp converting to 480px, only raw Y from 100
                // to 580 keeps the popup open. Returning false leaves the touch unconsumed.
                int height = v.getTop();
                int y1 = height + DensityUtil.dp2px(activity, 240f);
                if (event.getRawY() < height || event.getRawY() > y1) {
                    dismiss();
                }
                return false;
            }
        });
    }

    private void initContentView(View view) {
        ListView sortListView = (ListView) view.findViewById(R.id.lv_sort_1);
        ListView sortSubListView = (ListView) view.findViewById(R.id.lv_sort_2);
        TextView tvEmptyView = (TextView) view.findViewById(R.id.tv_lsp_emptyTip);
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_lsp_content);
        // Fresh maps on each call; position 0 is marked so the first category starts selected.
        sortSelectMap = new TreeMap<>();
        sortSelectMap.put(0, true);
        sortsubSelectMap = new TreeMap<>();
        saveMap = new TreeMap<>();
        if (sortController == null) {
            /**第一级列表*/
            sortController = new GenericListController<IdNameMeta>(activity, R.layout.layout_sortlist_item,
                    null, null, sortListView, new SimpleSetViewCallBack<IdNameMeta>() {
                @Override
                public void setData(View view, final IdNameMeta data, final GenericListController.ViewStamp viewStamp) {
                    SortItemViewHolder sortItemViewHolder = (SortItemViewHolder) view.getTag();
                    sortItemViewHolder.tvSortName.setText(data.getName());
                    // Positions never selected have no entry, hence the null check before
                    // unboxing.
                    if (sortSelectMap.get(viewStamp.getPosition()) != null && sortSelectMap.get(viewStamp.getPosition())) {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.iOS7_m__district));
                        sortItemViewHolder.lineRight.setVisibility(View.GONE);
                        sortItemViewHolder.tvSortName.setTextColor(activity.getResources().getColor(R.color.iOS7_d__district));
                        if (iloadListData != null) {
                            // The sub list is requested 500ms later, each time the selected row is
                            // bound, so every rebind of that row asks the loader again; parentData
                            // follows the same bind.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    iloadListData.loadSortSubList(sortSubController, data);
                                }
                            }, 500);
                        }
                        parentData = data;
                    } else {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.iOS7_e0__district));
                        sortItemViewHolder.lineRight.setVisibility(View.VISIBLE);
                        sortItemViewHolder.tvSortName.setTextColor(activity.getResources().getColor(R.color.iOS7_a__district));
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear-then-put keeps a single selection. The redraw rebinds the new
                            // selected row, which in turn triggers the sub-list load above.
                            sortSelectMap.clear();
                            sortSelectMap.put(viewStamp.getPosition(), true);
                            sortController.notifyDataSetChanged();
                        }
                    });
                }
            }) {

                @Override
                public BaseHolderView genericHolderView(View view) {
                    SortItemViewHolder itemViewHolder = new SortItemViewHolder();
                    itemViewHolder.tvSortName = (TextView) view.findViewById(R.id.tv_lsi_sortname);
                    itemViewHolder.lineRight = view.findViewById(R.id.line_lsi_right);
                    return itemViewHolder;
                }
            };
        }
        // The empty-tip and content views are handed to the loader along with the controller, so
        // it can decide which to show for the loaded data.
        if (iloadListData != null) {
            iloadListData.loadSortList(sortController, tvEmptyView, llContent);
        }
        if (sortSubController == null) {
            /**第二级列表*/
            sortSubController = new GenericListController<IdNameMeta>(activity, R.layout.layout_sortsublist_item, null, null, sortSubListView,
                    new SimpleSetViewCallBack<IdNameMeta>() {

                        @Override
                        public void setData(View view, final IdNameMeta data, final GenericListController.ViewStamp viewStamp) {
                            SortSubItemViewHolder subItemViewHolder = (SortSubItemViewHolder) view.getTag();
                            // Picks the position marked true in sortSelectMap; with its single
                            // entry, key becomes the selected first-level position.
                            if (sortSelectMap != null && sortSelectMap.size() > 0) {
                                for (Map.Entry<Integer, Boolean> entry : sortSelectMap.entrySet()) {
                                    if (entry.getValue()) {
                                        key = entry.getKey();
                                    }
                                }
                            }
                            // Looks up the selection remembered for this parent; without one, an
                            // empty map leaves every sub-row unchecked.
                            sortsubSelectMap = saveMap.get(key) == null ? new TreeMap<Integer, Boolean>() : saveMap.get(key);
                            subItemViewHolder.tvSortName.setText(data.getName());
                            if (sortsubSelectMap.get(viewStamp.getPosition()) != null && sortsubSelectMap.get(viewStamp.getPosition())) {
                                subItemViewHolder.ivChoose.setVisibility(View.VISIBLE);
                                subItemViewHolder.tvSortName.setTextColor(activity.getResources().getColor(R.color.iOS7_d__district));
                            } else {
                                subItemViewHolder.ivChoose.setVisibility(View.GONE);
                                subItemViewHolder.tvSortName.setTextColor(activity.getResources().getColor(R.color.iOS7_a__district));
                            }
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Replaces the selection, stores it as the only saveMap entry
                                    // under the current parent position, redraws, dismisses, and
                                    // then notifies the listener with parentData and the clicked
                                    // item.
                                    sortsubSelectMap.clear();
                                    sortsubSelectMap.put(viewStamp.getPosition(), true);
                                    saveMap.clear();
                                    saveMap.put(key, sortsubSelectMap);
                                    sortSubController.notifyDataSetChanged();
                                    dismiss();
                                    if (sortsubSelectListener != null) {
                                        sortsubSelectListener.onSelect(parentData, data);
                                    }
                                }
                            });
                        }
                    }) {

                @Override
                public BaseHolderView genericHolderView(View view) {
                    SortSubItemViewHolder subItemViewHolder = new SortSubItemViewHolder();
                    subItemViewHolder.tvSortName = (TextView) view.findViewById(R.id.tv_lssi_sortname);
                    subItemViewHolder.ivChoose = (ImageView) view.findViewById(R.id.iv_lssi_choose);
                    return subItemViewHolder;
                }
            };
        }
    }

    class SortItemViewHolder extends GenericListController.BaseHolderView {
        TextView tvSortName;
        View lineRight;
    }

    class SortSubItemViewHolder extends GenericListController.BaseHolderView {
        TextView tvSortName;
        ImageView ivChoose;
    }

    /**
     * Toggles visibility. When opening, the popup anchors below parent and the content slides down
     * from 240dp above to its rest position, the same height the touch listener treats as inside.
     */
    public void showPop(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(parent);
            ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView().findViewById(R.id.ll_lsp_content),
                    "translationY", -DensityUtil.dp2px(activity, 240f), 0);
            animator.start();
        }
    }

    /**
     * Supplied by the caller to fill both lists: once for the first level, then again for each
     * selected parent.
     */
    public interface IloadListData {
        void loadSortList(GenericListController sortController, View tvEmptyView, View llContent);

        void loadSortSubList(GenericListController sortSubController, IdNameMeta data);
    }

    /**
     * Receives the selected first-level item and the picked sub-item once a sub-row is clicked.
     */
    public interface SortsubSelectListener {
        void onSelect(IdNameMeta parentData, IdNameMeta childData);

    }
}
