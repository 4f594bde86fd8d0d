/*
 * Builds a dimmed drop-down panel that hosts five filter tabs, each created on first use and
 * reporting its choice to an ITAB listener set from outside. A caller registers listeners with the
 * setters, then calls show with 1 to 5. The matching getter builds the tab once, and showView
 * either closes that tab if it is already open or makes its view the panel's only child. Each
 * tab's selection handler passes the chosen id and name to its listener; the fifth tab passes one
 * price-and-switch object instead. The handler then hides the tab, and that hides the whole panel.
 * The tab objects outlive their views' removal, so each tab remembers its last selection between
 * openings.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.SecondHandManager;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.second_hands.ITAB;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own touch listener, so a touch that reaches the backdrop itself, rather
 * than a tab's content, dismisses the panel.
 */
public class SecondFilterView extends LinearLayout implements View.OnTouchListener {

    /**
     * Kept from the constructor. TabThird casts it to Activity for its list controller, so the
     * panel has to be created with an Activity context.
     */
    private Context context;
    /**
     * Listeners for tabs one to five. Tabs one, three, four and five skip notification when theirs
     * is null. Tab two calls itab2 directly, so itab2 must be set before a right-hand item can be
     * clicked.
     */
    private ITAB itab1;
    private ITAB itab2;
    private ITAB itab3;
    private ITAB itab4;
    private ITAB itab5;

    /**
     * All three constructors end in init, so the panel starts hidden and listening for touches
     * however it is created.
     */
    public SecondFilterView(Context context) {
        super(context);
        init(context);
    }

    public SecondFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecondFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Set the first time show() applies the translucent backdrop, so the colour is parsed only
     * once per panel.
     */
    private boolean flag = false;

    /**
     * Starts INVISIBLE, which still takes layout space, until the first hide() or tab close sets
     * it GONE.
     */
    private void init(Context context) {
        setClickable(true);
        setVisibility(View.INVISIBLE);
        this.context = context;
        setOnTouchListener(this);
    }

    /**
     * Hides every tab built so far, then removes all children; the tab objects stay cached, so
     * their views and selections return on the next show(). The soft keyboard is closed in case a
     * price field in the fifth tab had focus.
     */
    public void hide() {
        if (tabFirst != null) tabFirst.hide();
        if (tabSecond != null) tabSecond.hide();
        if (tabThird != null) tabThird.hide();
        if (tabForth != null) tabForth.hide();
        if (tabFifth != null) tabFifth.hide();
        removeAllViews();
        ViewUtils.hideSoftInputMode(this, context, true);
        setVisibility(View.GONE);
    }

    /**
     * sId 1 to 5 picks the tab through its lazy getter, and any other value only applies the
     * backdrop. Asking again for the tab that is already open closes it, because each tab's show
     * goes through showView.
     */
    public void show(int sId) {
        if (!flag) {
            // The ARGB value aa over black gives about two-thirds opacity (170 of 255), dimming
            // whatever lies under the panel.
            setBackgroundColor(Color.parseColor("#aa000000"));
            flag = true;
        }
        if (sId == 1) {
            getTabFirst().show();
        } else if (sId == 2) {
            getTabSecond().show();
        } else if (sId == 3) {
            getTabThird().show();
        } else if (sId == 4) {
            getTabForth().show();
        } else if (sId == 5) {
            getTabFifth().show();
        }
    }

    public ITAB getItab1() {
        return itab1;
    }

    public void setItab1(ITAB itab1) {
        this.itab1 = itab1;
    }

    public ITAB getItab2() {
        return itab2;
    }

    public void setItab2(ITAB itab2) {
        this.itab2 = itab2;
    }

    public ITAB getItab3() {
        return itab3;
    }

    public void setItab3(ITAB itab3) {
        this.itab3 = itab3;
    }

    public ITAB getItab4() {
        return itab4;
    }

    public void setItab4(ITAB itab4) {
        this.itab4 = itab4;
    }

    public ITAB getItab5() {
        return itab5;
    }

    public void setItab5(ITAB itab5) {
        this.itab5 = itab5;
    }

    /**
     * Contract shared by the five tabs. inflate builds the tab's root once, from its constructor.
     * show and hide toggle that root inside the panel. isVisable lets showView decide whether a
     * repeated show should close the tab instead.
     */
    interface IController {
        View inflate();

        void show();

        void hide();

        boolean isVisable();
    }

    /**
     * List adapter for tab one. With a null list it falls back to four built-in sort labels whose
     * order matches TabFirst's id list, so a row position maps straight to an id.
     */
    class AdapterNormal extends BaseAdapter {

        /**
         * -1 means no row is highlighted until update() is called. getView compares each row
         * position against this value.
         */
        private int position = -1;
        private List<String> list;
        private List<String> stringList;

        public AdapterNormal(List<String> list) {
            this.list = list;
            stringList = new ArrayList<>();
            stringList.add("最后更新");
            stringList.add("最新发布");
            stringList.add("价格最低");
            stringList.add("价格最高");
        }

        public void update(int postion) {
            this.position = postion;
        }

        @Override
        public int getCount() {
            // Counts whichever list getView reads: the passed list if non-null, otherwise the four
            // fallback labels.
            return list == null ? stringList.size() : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call rather than reusing the recycled view. A row
            // that is not the saved position therefore always starts unhighlighted.
            View myview = View.inflate(context, R.layout.item_second_sort_layout, null);
            TextView textView = (TextView) myview.findViewById(R.id.tv_issl_title);
            textView.setText(list == null ? stringList.get(position) : list.get(position));
            if (position == this.position) {
                textView.setSelected(true);
                myview.findViewById(R.id.view_issl).setSelected(true);
            }
            return myview;
        }
    }

    /**
     * The listener is set only on the panel, so v is the panel here. The touch closes everything
     * and is consumed by returning true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == this) {
            hide();
            return true;
        }
        return false;
    }

    /**
     * Toggles one tab. If its view is VISIBLE, the tab hides itself, which also hides the panel.
     * Otherwise its view replaces the current child at full width. For example, show(2) while tab
     * one is open hides tab one's view and puts tab two's view in its place.
     */
    private void showView(IController controller, View view) {
        if (controller.isVisable()) {
            controller.hide();
        } else {
            // The old child is set GONE before removal because removeAllViews does not change
            // visibility and isVisable reads only visibility. Otherwise reopening that tab later
            // would look already open and would close at once.
            if (getChildAt(0) != null) {
                getChildAt(0).setVisibility(GONE);
            }
            view.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            // Removing all children first also detaches the tab's own view if it is still
            // attached, since addView fails on a view that already has a parent.
            removeAllViews();
            addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        // The keyboard is dismissed on every toggle, whether the tab opened or closed.
        ViewUtils.hideSoftInputMode(this, context, true);
    }

    /**
     * Created on first use by getTabFirst and reused afterwards, keeping the sort selection for as
     * long as the panel lives.
     */
    private TabFirst tabFirst;

    public TabFirst getTabFirst() {
        if (tabFirst == null) tabFirst = new TabFirst();
        return tabFirst;
    }

    /**
     * Sort-order tab with four options. A click reports the option's id and label to itab1 and
     * closes the panel, and the clicked row is highlighted again when the tab next opens.
     */
    class TabFirst implements IController {

        AdapterNormal adapterNormal = null;
        /**
         * Parallel to AdapterNormal's fallback labels, entry by entry, so the clicked position
         * indexes this list directly.
         */
        private List<IdNameMeta> tabItemList = new ArrayList<>();
        /**
         * Row clicked last, so its highlight can be cleared when a different row is clicked.
         */
        private View cacheView;
        /**
         * Defaults to 0, so the first option is highlighted the first time the tab opens, before
         * any click.
         */
        private int position;
        private View view;
        private ListView listView;

        public TabFirst() {
            tabItemList.add(new IdNameMeta("0", "最后更新"));
            tabItemList.add(new IdNameMeta("1", "最新发布"));
            // 价格排序的 id: 3 为最低, 2 为最高
            tabItemList.add(new IdNameMeta("3", "价格最低"));
            tabItemList.add(new IdNameMeta("2", "价格最高"));

            view = inflate();
            // The layout's root is the ListView itself, so the inflated view is cast directly.
            listView = (ListView) view;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    view.setSelected(true);
                    view.findViewById(R.id.tv_issl_title).setSelected(true);
                    // The old highlight is cleared only when a different row was clicked; clicking
                    // the same row again leaves it selected.
                    if (cacheView != null && cacheView != view) {
                        cacheView.setSelected(false);
                    }
                    cacheView = view;
                    // The click position maps straight to an id; for example, row 1 yields id "1"
                    // with its matching label.
                    IdNameMeta idNameMeta = tabItemList.get(position);
                    if (idNameMeta != null && itab1 != null) {
                        itab1.switch1(idNameMeta.getId(), idNameMeta.getName());
                    }
                    hide();
                    // Saved after hiding, so that the next show() passes it to the adapter, which
                    // redraws with this row marked.
                    TabFirst.this.position = position;

                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            // Null makes the adapter use its four fallback labels, which line up with tabItemList.
            adapterNormal = new AdapterNormal(null);
            listView.setAdapter(adapterNormal);
            // INVISIBLE makes isVisable report false, so the first showView call opens the tab
            // instead of closing it.
            view.setVisibility(INVISIBLE);
        }

        @Override
        public View inflate() {
            return View.inflate(getContext(), R.layout.second_sort_layout, null);
        }

        @Override
        public void show() {
            // showView runs first to attach or close the view. The saved row is then handed to the
            // adapter, and notifyDataSetChanged rebuilds the rows with that row highlighted.
            showView(this, view);
            adapterNormal.update(position);
            adapterNormal.notifyDataSetChanged();
        }

        @Override
        public void hide() {
            view.setVisibility(GONE);
            SecondFilterView.this.setVisibility(GONE);
        }

        @Override
        public boolean isVisable() {
            return (view.getVisibility() == VISIBLE);
        }

    }

    /**
     * Created on first use; setClipIdAndrequest has to be called on it before its left list holds
     * anything.
     */
    private TabSecond tabSecond;

    public TabSecond getTabSecond() {
        if (tabSecond == null) tabSecond = new TabSecond();
        return tabSecond;
    }

    /**
     * Two-level category tab. The left list holds top-level categories loaded from the manager.
     * Picking one fills the right list with an "all" entry followed by that category's
     * sub-categories. Picking a right-hand entry reports to itab2 and closes the panel.
     */
    class TabSecond implements IController {

        /**
         * Argument for the manager's type query, set just before the task runs.
         */
        private String clipId;
        /**
         * Category id to preselect in the left list. It is cleared once a row with that id has
         * been bound, so the preselection happens only once.
         */
        private String typeId;

        private SecondHandManager manager = new SecondHandManager(
                ZhiyueApplication.getApplication().getZhiyueModel());

        private View cacheView;
        private View cacheViewLeft;

        /**
         * Selected rows in the two lists. Both start at 0, so the first left row and the right
         * list's "all" row count as selected before any click.
         */
        private int leftPos = 0;
        private int rightPos = 0;

        private View view;
        private ListView lvLeft;
        private ListView lvRight;
        private AdapterLeft adapterLeft;
        private AdapterRight adapterRight;
        /**
         * Built once here. Each setClipIdAndrequest call runs this same task object.
         */
        private GenericAsyncTask<Boolean> task;

        public TabSecond() {
            view = inflate();
            lvLeft = (ListView) view.findViewById(R.id.lv_sc_left);
            lvRight = (ListView) view.findViewById(R.id.lv_sc_right);
            adapterLeft = new AdapterLeft();
            adapterRight = new AdapterRight();
            lvLeft.setAdapter(adapterLeft);
            lvRight.setAdapter(adapterRight);
            view.setVisibility(INVISIBLE);

            task = new GenericAsyncTask<Boolean>() {
                @Override
                protected void query(GenericAsyncTask<Boolean>.Result result) throws Exception {
                    // The query stores only the manager's Boolean result. The categories
                    // themselves are read from manager.getSortList() in the callback.
                    result.result = manager.getAllSecondHandTypes(clipId);
                }
            }.setCallback(new GenericAsyncTask.Callback<Boolean>() {
                @Override
                public void handle(Exception exception, Boolean result, int num) {
                    // Any non-null Boolean with no exception refreshes the left list, whether it
                    // is true or false. A failed query leaves the list as it was.
                    if (result instanceof Boolean && exception == null) {
                        adapterLeft.setData(manager.getSortList());
                    }
                }

                @Override
                public void onBegin() {

                }
            });
        }

        /**
         * Both ids are stored before the task starts, so the query sees clipId and the next
         * left-list bind sees typeId. The left list stays empty until the callback runs.
         */
        public void setClipIdAndrequest(String clipId, String typeId) {
            this.clipId = clipId;
            this.typeId = typeId;
            task.execute();
        }

        @Override
        public View inflate() {
            return View.inflate(getContext(), R.layout.second_classify, null);
        }

        @Override
        public void show() {
            // Only toggles the view; the lists keep whatever the last load and clicks left in
            // them.
            showView(TabSecond.this, view);

        }

        @Override
        public void hide() {
            view.setVisibility(GONE);
            SecondFilterView.this.setVisibility(GONE);
        }

        @Override
        public boolean isVisable() {
            return (view.getVisibility() == VISIBLE);
        }

        /**
         * Left list of top-level categories. It also drives the right list, both when a row is
         * clicked and when a pending typeId finds its row.
         */
        class AdapterLeft extends BaseAdapter {

            private List<IdNameMeta> list;

            public AdapterLeft() {
                if (list == null)
                    list = new ArrayList<>();
            }

            /**
             * Copies the entries into the adapter's own list; null just empties it.
             */
            public void setData(List<IdNameMeta> dat) {
                list.clear();
                if (dat != null) {
                    list.addAll(dat);
                }
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View myView, ViewGroup viewGroup) {

                // Recycled rows are reused, so every state below (text, tag, highlight, click
                // listener) is set again on each bind.
                if (myView == null)
                    myView = View.inflate(context, R.layout.item_second_classify_left_layout,
                            null);

                TextView textView = (TextView) myView.findViewById(R.id.tv_iscll_title);
                textView.setText(list.get(position).getName());
                // The tag stores this bind's position, because the click handler reads the row
                // index from the view it receives.
                myView.setTag(position);

                // When a pending typeId matches this row's id, this row becomes the selection and
                // its sub-categories are loaded on the right. Clearing typeId makes this run once,
                // so later binds and clicks are not overridden. Example: typeId equal to row 2's
                // id sets leftPos to 2 and fills the right list with "all" plus row 2's children.
                if (StringUtils.isNotBlank(typeId) && StringUtils.equals(list.get(position).getId(), typeId)) {
                    leftPos = position;
                    typeId = "";
                    IdNameMeta idNameMeta = list.get(position);
                    List<IdNameMeta> dataList = manager.getSortSubList(idNameMeta.getId());
                    adapterRight.setData(idNameMeta, dataList);
                }

                // A row is marked only while no typeId is pending. The row that matched typeId
                // gets its mark during the same bind, because typeId was just cleared.
                if (leftPos == position && StringUtils.isBlank(typeId)) {
                    myView.findViewById(R.id.rl_iscll_item).setSelected(true);
                    myView.findViewById(R.id.tv_iscll_title).setSelected(true);
                    // Remembered so that the next left click can clear this row's highlight.
                    cacheViewLeft = myView;

                } else {
                    myView.findViewById(R.id.rl_iscll_item).setSelected(false);
                    myView.findViewById(R.id.tv_iscll_title).setSelected(false);
                }
                myView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // The row index comes from the tag written in getView for the view's
                        // current position.
                        Integer k = (Integer) view.getTag();

                        if (cacheViewLeft != null) {
                            cacheViewLeft.findViewById(R.id.rl_iscll_item).setSelected(false);
                            cacheViewLeft.findViewById(R.id.tv_iscll_title).setSelected(false);
                        }

                        cacheViewLeft = view;
                        cacheViewLeft.findViewById(R.id.rl_iscll_item).setSelected(true);
                        cacheViewLeft.findViewById(R.id.tv_iscll_title).setSelected(true);
                        IdNameMeta idNameMeta = list.get(k);
                        // The right list is refilled from the manager's cache for the clicked
                        // category. rightPos is not reset, so the right list highlights the same
                        // index it did before.
                        List<IdNameMeta> dataList = manager.getSortSubList(idNameMeta.getId());
                        adapterRight.setData(idNameMeta, dataList);
                        leftPos = k;

                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                return myView;
            }
        }

        /**
         * Sub-category list for the left entry chosen last. Row 0 is an "all" entry that carries
         * the parent's id.
         */
        class AdapterRight extends BaseAdapter {

            private IdNameMeta leftMeta;
            private List<IdNameMeta> list;

            public AdapterRight() {
                if (list == null) list = new ArrayList<>();
            }

            /**
             * With null sub-data the list stays empty, with no "all" row. Otherwise the parent's
             * id is paired with the localized "all" string, followed by the children. Example: a
             * parent with two children gives three rows, and row 0 reports the parent's id.
             * leftMeta must be non-null whenever the data is non-null.
             */
            public void setData(IdNameMeta leftMeta, List<IdNameMeta> dat) {
                list.clear();
                this.leftMeta = leftMeta;
                if (dat != null) {
                    list.add(new IdNameMeta(leftMeta.getId(), context.getString(R.string.service_all)));
                    list.addAll(dat);
                }
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View myview, ViewGroup viewGroup) {
                if (myview == null)
                    myview = View.inflate(context, R.layout.item_second_sort_layout, null);

                TextView textView = (TextView) myview.findViewById(R.id.tv_issl_title);
                textView.setText(list.get(position).getName());

                // Highlight follows rightPos, which a click updates, and not the recycled view's
                // previous state.
                if (rightPos == position) {
                    myview.findViewById(R.id.view_issl).setSelected(true);
                    myview.findViewById(R.id.tv_issl_title).setSelected(true);
                } else {
                    myview.findViewById(R.id.view_issl).setSelected(false);
                    myview.findViewById(R.id.tv_issl_title).setSelected(false);
                }
                myview.setTag(position);
                myview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        Integer k = (Integer) view.getTag();

                        if (cacheView != null) {
                            cacheView.findViewById(R.id.view_issl).setSelected(false);
                            cacheView.findViewById(R.id.tv_issl_title).setSelected(false);
                        }

                        cacheView = view;
                        cacheView.findViewById(R.id.view_issl).setSelected(true);
                        cacheView.findViewById(R.id.tv_issl_title).setSelected(true);
                        IdNameMeta idNameMeta = list.get(k);
                        // Row 0 reports the parent's id together with the parent's name instead of
                        // the "all" label, so the caption names the category. Other rows report
                        // their own id and name.
                        itab2.switch2(idNameMeta.getId(), k == 0 ? leftMeta.getName() : idNameMeta.getName());
                        hide();
                        // Saved after hiding, so later binds of the right list highlight this
                        // index.
                        rightPos = k;

                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                return myview;
            }
        }
    }

    /**
     * Created on first use; its constructor builds the region list controller, which needs the
     * Activity context.
     */
    private TabThird tabThird;

    public TabThird getTabThird() {
        if (tabThird == null) tabThird = new TabThird();
        return tabThird;
    }

    /**
     * Region tab backed by a paged server list. loadNew fetches the first page and loadMore
     * continues from the last page received. Items follow a leading "ignore area" entry, and
     * clicking one reports its id and name to itab3.
     */
    class TabThird implements IController {

        RegionAsyncTask asyncTask = new RegionAsyncTask(ZhiyueApplication.getApplication().getZhiyueModel(),
                ZhiyueApplication.getApplication());
        GenericLoadMoreListController<PortalRegion> listController;
        /**
         * Most recent page result, passed to loadMorePortalRegions as the point to continue from.
         */
        private PortalRegions last;
        /**
         * Set by loadNew and loadMore before each request, so the shared callback knows whether to
         * reset the list or append to it.
         */
        private boolean loadingMore;
        /**
         * Row to highlight, compared against each row's stamp position. -1 highlights nothing
         * until a row is clicked.
         */
        private int position = -1;
        private View cacheView;
        private View view;
        private LoadMoreListView listView;

        public TabThird() {
            view = inflate();
            listView = (LoadMoreListView) view.findViewById(R.id.list);
            // Pull-to-refresh is turned off; pages are requested only through the controller's
            // load callbacks.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            RegionAsyncTask.PortalRegionListCallback callback = new RegionAsyncTask.PortalRegionListCallback() {
                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception exception, PortalRegions result, int num,
                                   boolean isServer) {
                    // last is replaced before the null check, so a failed page also replaces the
                    // value the next loadMore continues from.
                    last = result;
                    // The loading indicator is cleared whether or not the request succeeded.
                    listController.destoryLoading();
                    if (result == null) {
                        Notice.notice(context, R.string.get_fail);
                    } else {
                        ArrayList<PortalRegion> list = new ArrayList<>();
                        // An "ignore area" entry with an empty id always leads the list. A first
                        // page resets the list to it, and then the server items are appended.
                        if (!loadingMore) {
                            list.add(new PortalRegion("", context.getString(R.string.area_ignore)));
                            listController.setData(list);
                        }
                        listController.appendData(result.getItems());

                        // Paging continues only when the result has a next reference and a
                        // positive long value for it. For example, getLongNext() returning 0 turns
                        // the load-more footer off.
                        if (result.getNext() == null || result.getLongNext() <= 0) {
                            listController.resetFooter(false);
                        } else {
                            listController.resetFooter(true);
                        }
                    }
                }
            };

            // The context is cast to Activity here, which is why the panel has to be created from
            // an Activity.
            listController = new GenericLoadMoreListController<>((Activity) context,
                    R.layout.item_second_region_layout, listView, null,
                    new SimpleSetViewCallBack<PortalRegion>() {
                        @Override
                        public void setData(View item, PortalRegion data, GenericListController.ViewStamp stamp) {
                            // A null entry leaves the row's view as it is.
                            if (data == null)
                                return;

                            if (item == null)
                                item = View.inflate(context, R.layout.item_second_region_layout,
                                        null);

                            TextView title = (TextView) item.findViewById(R.id.tv_isrl_title);
                            TextView sub = (TextView) item.findViewById(R.id.tv_isrl_sub);

                            title.setText(data.getName());
                            // The distance is shown with an "m" suffix; for example, 350 reads
                            // "350m".
                            sub.setText(data.getDistance() + "m");

                            // The highlight is decided on every bind, so recycled rows do not keep
                            // an earlier selection.
                            if (position == stamp.getPosition()) {
                                item.findViewById(R.id.view_arrow).setSelected(true);
                                title.setSelected(true);
                                sub.setSelected(true);
                            } else {
                                item.findViewById(R.id.view_arrow).setSelected(false);
                                title.setSelected(false);
                                sub.setSelected(false);
                            }

                            item.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    NBSEventTraceEngine.onClickEventEnter(view, this);
                                    View tagview = view.findViewById(R.id.view_arrow);
                                    // The arrow flips its state while title and subtitle are
                                    // always set selected. Clicking the highlighted row again
                                    // clears only its arrow, yet the listener is still notified
                                    // and the panel closes.
                                    view.findViewById(R.id.view_arrow).setSelected(!tagview.isSelected());
                                    view.findViewById(R.id.tv_isrl_title).setSelected(true);
                                    view.findViewById(R.id.tv_isrl_sub).setSelected(true);

                                    if (cacheView != null && cacheView != view) {
                                        cacheView.findViewById(R.id.view_arrow).setSelected(false);
                                        cacheView.findViewById(R.id.tv_isrl_title).setSelected(false);
                                        cacheView.findViewById(R.id.tv_isrl_sub).setSelected(false);
                                    }

                                    cacheView = view;

                                    // data is the item bound to this row, so the "ignore area"
                                    // entry reports an empty id and its label.
                                    if (itab3 != null) {
                                        itab3.switch3(data.getId(), data.getName());
                                    }

                                    hide();
                                    // Saved after hiding, so that later binds highlight the
                                    // clicked row.
                                    position = stamp.getPosition();

                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        }
                    }, new GenericLoadMoreListController.LoadCallBack() {

                @Override
                public void loadNew(boolean fromTopProgress) {
                    // Cleared before the request so the callback rebuilds the list from the
                    // "ignore area" entry.
                    loadingMore = false;
                    asyncTask.loadNewPortalRegions(ZhiyueApplication.getApplication().getAppId(), "", callback, false);
                }

                @Override
                public void loadMore(List<Object> older) {
                    // Set before the request so the callback appends the next page without
                    // resetting the list.
                    loadingMore = true;
                    asyncTask.loadMorePortalRegions(ZhiyueApplication.getApplication().getAppId(), "", last,
                            callback);
                }
            });
            // The footer stays off until a page reports that more pages exist.
            listController.resetFooter(false);
            view.setVisibility(INVISIBLE);
        }

        @Override
        public View inflate() {
            return View.inflate(getContext(), R.layout.second_region, null);
        }

        @Override
        public void show() {
            showView(this, view);
            // Replaces the wrap-content height that showView gave, so the region list fills the
            // panel's height.
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public void hide() {
            view.setVisibility(GONE);
            SecondFilterView.this.setVisibility(GONE);
        }

        @Override
        public boolean isVisable() {
            return (view.getVisibility() == VISIBLE);
        }
    }

    /**
     * Created on first use; its remembered position stays until the panel is discarded.
     */
    private TabForth tabForth;

    public TabForth getTabForth() {
        if (tabForth == null) tabForth = new TabForth();
        return tabForth;
    }

    /**
     * Two-option tab. A click reports the row index and its label to itab4 and closes the panel;
     * the listener gets the index, not an id.
     */
    class TabForth implements IController {

        /**
         * Starts at 0, in step with AdapterForth's own default, so row 0 is highlighted the first
         * time the tab opens.
         */
        private int position = 0;
        AdapterForth adapterNormal;
        List<String> stringList = new ArrayList<>();
        private View view;
        private ListView listView;
        private View cacheView;

        public TabForth() {
            stringList.add("转出");
            stringList.add("求购");
            // The adapter gets the two labels, so its four-entry fallback list is never used.
            this.adapterNormal = new AdapterForth(stringList);
            view = inflate();
            // The layout's root is the ListView itself, so the inflated view is cast directly.
            listView = (ListView) view;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    view.setSelected(true);
                    if (cacheView != null) {
                        cacheView.setSelected(false);
                    }
                    cacheView = view;
                    if (itab4 != null) {
                        itab4.switch4(position, stringList.get(position));
                    }
                    hide();
                    TabForth.this.position = position;
                    // The adapter learns the new index here, because show() does not pass it the
                    // way TabFirst's does.
                    adapterNormal.update(TabForth.this.position);

                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            listView.setAdapter(adapterNormal);
            view.setVisibility(INVISIBLE);
        }

        @Override
        public View inflate() {
            return View.inflate(getContext(), R.layout.second_sort_layout, null);
        }

        @Override
        public void show() {
            showView(this, view);
        }

        @Override
        public void hide() {
            view.setVisibility(GONE);
            SecondFilterView.this.setVisibility(GONE);
        }

        @Override
        public boolean isVisable() {
            return (view.getVisibility() == VISIBLE);
        }

        /**
         * Same row logic as AdapterNormal, except the highlight starts on row 0 instead of -1.
         */
        class AdapterForth extends BaseAdapter {

            private int position = 0;
            private List<String> list;
            private List<String> stringList;

            public AdapterForth(List<String> list) {
                this.list = list;
                stringList = new ArrayList<>();
                stringList.add("最后更新");
                stringList.add("最新发布");
                stringList.add("价格最低");
                stringList.add("价格最高");
            }

            public void update(int postion) {
                this.position = postion;
            }

            @Override
            public int getCount() {
                return list == null ? stringList.size() : list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // Rows are inflated fresh each time, so only the row at the saved position is
                // drawn highlighted.
                View myview = View.inflate(context, R.layout.item_second_sort_layout, null);
                TextView textView = (TextView) myview.findViewById(R.id.tv_issl_title);
                textView.setText(list == null ? stringList.get(position) : list.get(position));
                if (position == this.position) {
                    textView.setSelected(true);
                    myview.findViewById(R.id.view_issl).setSelected(true);
                }
                return myview;
            }
        }

    }

    private TabFifth tabFifth;

    public TabFifth getTabFifth() {
        if (tabFifth == null) tabFifth = new TabFifth();
        return tabFifth;
    }

    /**
     * Filter form. Two switches, a start and end price pair and a grid of preset upper limits feed
     * a single Filter5Clazz, which is sent to itab5 on confirm or reset. Presets and typed prices
     * cancel each other: typing clears the preset, and picking a preset clears the text.
     */
    class TabFifth implements IController {

        /**
         * One instance is kept and changed in place; the same object goes to itab5 on every
         * confirm and reset.
         */
        Filter5Clazz filter5Clazz = new Filter5Clazz();
        private View view;
        private CheckBox checkBoxNew;
        private CheckBox checkBoxPrice;
        private GridView gridView;
        private EditText editTextEnd;
        private EditText editTextStart;
        private View cacheView;
        private Button button;
        /**
         * Filled by AdapterGrid's constructor, entry for entry with the grid cells, and parsed by
         * the grid click handler.
         */
        private List<String> stringList;

        public TabFifth() {
            view = inflate();
            // A touch that lands on the form's background closes the keyboard. Returning false
            // lets the touch go on being handled as usual.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(v, context, true);
                    }
                    return false;
                }
            });
            checkBoxNew = (CheckBox) view.findViewById(R.id.cb_lsf_new_switch);
            checkBoxPrice = (CheckBox) view.findViewById(R.id.cb_lsf_price_switch);
            gridView = (GridView) view.findViewById(R.id.gv_lsf);
            editTextEnd = (EditText) view.findViewById(R.id.et_lsf_end);
            editTextStart = (EditText) view.findViewById(R.id.et_lsf_start);

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Non-blank text in either price box cancels a selected preset: its highlight
                    // and colour are reset and both prices become -1 until confirm parses the
                    // text. Blank text, including the clearing done by a preset click, leaves the
                    // preset as it is.
                    if (StringUtils.isNotBlank(s.toString()) && cacheView != null) {
                        cacheView.setSelected(false);
                        ((TextView) TabFifth.this.cacheView).setTextColor(getResources()
                                .getColor(R.color.iOS7_a));

                        filter5Clazz.lowPrice = -1;
                        filter5Clazz.highPrice = -1;
                        TabFifth.this.cacheView = null;
                    }
                }
            };

            editTextStart.addTextChangedListener(textWatcher);
            editTextEnd.addTextChangedListener(textWatcher);
            button = (Button) view.findViewById(R.id.bt_lsf_sure);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Each switch is stored as 1 when checked and 0 otherwise.
                    filter5Clazz.isNew = checkBoxNew.isChecked() ? 1 : 0;
                    filter5Clazz.isPrice = checkBoxPrice.isChecked() ? 1 : 0;
                    String start = editTextStart.getText().toString();
                    String end = editTextEnd.getText().toString();
                    // With both boxes empty the prices are left as they are, which is the preset
                    // range, -1, or whatever was set before.
                    if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                    } else {
                        // An empty start counts as 0 and an empty end as 9999999; for example, ""
                        // and "500" give 0 to 500. If Integer.valueOf rejects the text, a price
                        // already assigned keeps its new value, the other keeps its old one, and
                        // itab5 is still notified.
                        try {
                            filter5Clazz.lowPrice = TextUtils.isEmpty(start) ? 0 : Integer
                                    .valueOf(start);
                            filter5Clazz.highPrice = TextUtils.isEmpty(end) ? 9999999 : Integer
                                    .valueOf(end);
                            // A reversed range is swapped and the boxes are rewritten to match;
                            // for example, 800 and 200 become 200 to 800.
                            if (filter5Clazz.lowPrice > filter5Clazz.highPrice) {
                                int temp = filter5Clazz.lowPrice;
                                filter5Clazz.lowPrice = filter5Clazz.highPrice;
                                filter5Clazz.highPrice = temp;
                                editTextStart.setText(end);
                                editTextEnd.setText(start);
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (itab5 != null) {
                        itab5.switch5(filter5Clazz);
                    }
                    hide();

                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Clears both switches and both boxes, drops any preset highlight, restores the
            // defaults, and then still notifies itab5 and closes.
            view.findViewById(R.id.bt_lsf_reset).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    checkBoxNew.setChecked(false);
                    checkBoxPrice.setChecked(false);
                    // Empty text does not trigger the watcher's reset, so the preset highlight is
                    // cleared by hand just below.
                    editTextStart.setText("");
                    editTextEnd.setText("");

                    if (cacheView != null) {
                        cacheView.setSelected(false);
                        ((TextView) TabFifth.this.cacheView).setTextColor(getResources()
                                .getColor(R.color.iOS7_a));
                        TabFifth.this.cacheView = null;
                    }
                    filter5Clazz.setDefaultValue();

                    if (itab5 != null) {
                        itab5.switch5(filter5Clazz);
                    }
                    hide();

                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            gridView.setAdapter(new AdapterGrid());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // Clicking the highlighted preset again deselects it and sets both prices to
                    // -1, the same marker the text watcher uses.
                    if (cacheView == view) {
                        filter5Clazz.lowPrice = -1;
                        filter5Clazz.highPrice = -1;
                        view.setSelected(false);
                        ((TextView) view).setTextColor(getResources().getColor(R.color.iOS7_a));
                    } else {
                        // A preset means 0 up to its value; for example, the "300" cell gives 0 to
                        // 300 and the "0" cell gives 0 to 0.
                        filter5Clazz.lowPrice = 0;
                        filter5Clazz.highPrice = Integer.valueOf(stringList.get(position));
                        view.setSelected(true);
                        ((TextView) view).setTextColor(getResources().getColor(R.color.iOS7_d));
                        if (cacheView != null && cacheView != view) {
                            cacheView.setSelected(false);
                            ((TextView) cacheView)
                                    .setTextColor(getResources().getColor(R.color.iOS7_a));
                        }
                        cacheView = view;
                        // Both boxes are emptied so the typed range cannot mix with the preset.
                        // The watcher ignores blank text, so the preset just chosen stays.
                        editTextStart.setText("");
                        editTextEnd.setText("");
                    }

                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            // INVISIBLE makes isVisable report false, so the first showView call opens the form.
            view.setVisibility(INVISIBLE);
        }

        @Override
        public View inflate() {
            // Inflates with the panel's stored context.
            return View.inflate(context, R.layout.layout_second_filter, null);
        }

        @Override
        public void show() {
            showView(this, view);
        }

        @Override
        public void hide() {
            view.setVisibility(GONE);
            SecondFilterView.this.setVisibility(GONE);
        }

        @Override
        public boolean isVisable() {
            return (view.getVisibility() == VISIBLE);
        }

        class AdapterGrid extends BaseAdapter {

            public AdapterGrid() {

                // Assigns the tab's stringList, which the grid click handler parses as the preset
                // upper limits.
                stringList = new ArrayList<>();
                stringList.add("0");
                stringList.add("100");
                stringList.add("300");
                stringList.add("500");
                stringList.add("1000");
                stringList.add("2000");
            }

            @Override
            public int getCount() {
                return stringList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View _view, ViewGroup viewGroup) {
                // A new fixed-size cell of 83 by 26 dp is created on every call.
                TextView textView = new TextView(context);
                textView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dp2px(context, 83), DensityUtil.dp2px(context, 26)));
                // "0" shows the localized free label, and the other values get the 元以下 suffix, for
                // example "500元以下".
                if (StringUtils.equals(stringList.get(position), "0")) {
                    textView.setText(context.getString(R.string.free));
                } else {
                    textView.setText(stringList.get(position) + "元以下");
                }
                textView.setBackgroundResource(R.drawable.selector_price_region);
                textView.setGravity(Gravity.CENTER);
                // Every cell is drawn in the unselected colour; a click recolours the clicked
                // cell.
                textView.setTextColor(getResources().getColor(R.color.iOS7_a));
                return textView;
            }
        }

    }

}
