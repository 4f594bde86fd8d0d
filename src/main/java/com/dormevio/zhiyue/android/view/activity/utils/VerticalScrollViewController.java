/*
 * Turns the vertical scroll offset of a list or scroll view into one of six milestone states and
 * uses it to fade in a header bar and show or hide its buttons. Each constructor installs a scroll
 * listener that works out the offset y and picks the highest threshold y has reached.
 * runToMileStone then steps one state at a time toward the target, sets each item's visibility,
 * and calls setAlphaOnScrollMileStone to set the background alpha of root and header_line. The
 * current state and last offset are kept so that onResume can restore the look, while onStop hides
 * the header and resets everything to opaque.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

/**
 * 共享的滑动监听和里程碑计算的代码，根据滚动高度处理title的显示和背景透明度
 */
public class VerticalScrollViewController {

    /**
     * The states are ordered by ordinal, and runToMileStone relies on that order to step to
     * neighbouring states.
     */
    public enum MILE_STONE_STATE{
        MILE_STONE_0,
        MILE_STONE_1,
        MILE_STONE_2,
        MILE_STONE_3,
        MILE_STONE_4,
        MILE_STONE_5;
    }

    /**
     * These are scroll thresholds in pixels, in ascending order; below 650 the state is
     * MILE_STONE_0, and at 690 or more it is MILE_STONE_5.
     */
    int MILE_STONE_1 = 650;
    int MILE_STONE_2 = 660;
    int MILE_STONE_3 = 670;
    int MILE_STONE_4 = 680;
    int MILE_STONE_5 = 690;

    /**
     * This is the last state applied with isReplace false, and runToMileStone compares against it
     * to tell scrolling up from scrolling down.
     */
    MILE_STONE_STATE currentMileStoneState = MILE_STONE_STATE.MILE_STONE_0;

    final ProductHeaderView headerView;
    boolean fromActivity;

    /**
     * This holds the last offset passed to runToMileStone, so onResume can recompute the alpha
     * without a new scroll event.
     */
    private int currentScrollHeight = 0;

    /**
     * A ListView has no real scroll offset, so this constructor rebuilds one from the heights of
     * items that have scrolled past; fromActivity stays false here.
     */
    public VerticalScrollViewController(ViewGroup parent,LoadMoreListView loadMoreListView){
        headerView = new ProductHeaderView(parent);

        //记录每个item的高度和top，用来计算ListView的滚动距离
        loadMoreListView .setOnScrollListener(new LoadMoreListView.ScrollListener() {
            // This holds an item's height and top, taken while that item was the first visible
            // child.
            final class ItemRecod{
                int height = 0;
                int top = 0;
            }
            // This is keyed by adapter position; an entry exists only for positions that were at
            // some point the first visible item.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;
                // Child 0 is the view for firstVisibleItem, and it is null when the list is empty.
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    // The existing record is reused, so its height and top are refreshed on every
                    // scroll event while that item is first.
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecod)
                        itemRecod = new ItemRecod();
                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecod);
                }

                // Scrolling down by 700 picks MILE_STONE_5, while an offset of 655 picks
                // MILE_STONE_1.
                int currrentY = getScrollY();

                MILE_STONE_STATE newState = MILE_STONE_STATE.MILE_STONE_0;
                if(currrentY>=MILE_STONE_5){
                    newState = MILE_STONE_STATE.MILE_STONE_5;
                }else if(currrentY>=MILE_STONE_4){
                    newState = MILE_STONE_STATE.MILE_STONE_4;
                }else if(currrentY>=MILE_STONE_3){
                    newState = MILE_STONE_STATE.MILE_STONE_3;
                }else if(currrentY>=MILE_STONE_2){
                    newState = MILE_STONE_STATE.MILE_STONE_2;
                }else if(currrentY>=MILE_STONE_1){
                    newState = MILE_STONE_STATE.MILE_STONE_1;
                }

                runToMileStone(newState,currrentY);
            }
            // The offset is the sum of the recorded heights above the first visible item, minus
            // that item's top, which is zero or negative once it is partly scrolled off.
            private int getScrollY()
            {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++)
                {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod)
                        height += itemRecod.height;
                }

                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod)
                    itemRecod = new ItemRecod();

                // For example, items 0 and 1 recorded at 300 each with item 2 at top -40 give 600
                // - (-40) = 640, so the state is MILE_STONE_0. Positions never recorded add 0,
                // which makes the result too small after a fast fling.
                return height - itemRecod.top;
            }
        });

        // This forces the starting look (title shown, line hidden, background alpha 0) before any
        // scroll happens.
        runToMileStone(MILE_STONE_STATE.MILE_STONE_0,0);
    }

    public VerticalScrollViewController(ViewGroup parent,boolean fromActivity,VerticalScrollView verticalScrollView){
        headerView = new ProductHeaderView(parent);
        this.fromActivity = fromActivity;

        verticalScrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            // Here only the vertical offset t decides the state, using the same threshold ladder
            // as the list listener.
            @Override
            public void onScroll(VerticalScrollView view, int l, int t, int oldl, int oldt) {

                MILE_STONE_STATE newState = MILE_STONE_STATE.MILE_STONE_0;
                if(t>=MILE_STONE_5){
                    newState = MILE_STONE_STATE.MILE_STONE_5;
                }else if(t>=MILE_STONE_4){
                    newState = MILE_STONE_STATE.MILE_STONE_4;
                }else if(t>=MILE_STONE_3){
                    newState = MILE_STONE_STATE.MILE_STONE_3;
                }else if(t>=MILE_STONE_2){
                    newState = MILE_STONE_STATE.MILE_STONE_2;
                }else if(t>=MILE_STONE_1){
                    newState = MILE_STONE_STATE.MILE_STONE_1;
                }

                runToMileStone(newState,t);
            }
        });

        // This sets the same transparent starting state as the list constructor.
        runToMileStone(MILE_STONE_STATE.MILE_STONE_0,0);
    }

    //onResume中使用，恢复当前里程碑对应的透明度并显示header
    public void onResume(){
        // Alpha is restored from the saved state and offset, but item visibility is not reapplied
        // here.
        setAlphaOnScrollMileStone(currentMileStoneState,currentScrollHeight);
        if(headerView.root!=null)
            headerView.root.setVisibility(View.VISIBLE);
    }

    //隐藏header，并把各个view恢复为可见、不透明
    public void onStop(){
        // A null background on root would throw here, because this method has no try/catch.
        if(headerView.root!=null){
            headerView.root.setVisibility(View.GONE);
            headerView.root.getBackground().setAlpha(255);
        }
        if(headerView.header_finish!=null) {
            headerView.header_finish.setVisibility(View.VISIBLE);
            if(headerView.header_finish.getBackground()!=null)
                headerView.header_finish.getBackground().setAlpha(255);
        }
        if(headerView.header_right!=null) {
            headerView.header_right.setVisibility(View.VISIBLE);
            if(headerView.header_right.getBackground()!=null)
                headerView.header_right.getBackground().setAlpha(255);
        }
        if(headerView.header_title!=null) {
            headerView.header_title.setVisibility(View.VISIBLE);
            headerView.header_title.getBackground().setAlpha(255);
        }
        if(headerView.header_line!=null) {
            headerView.header_line.setVisibility(View.VISIBLE);
            headerView.header_line.getBackground().setAlpha(255);
        }
    }

    /**
     * 用于切换到不同的里程碑时隐藏或显示对应的item
     * 不透明的事情交给setAlphaOnScrollMileStone处理
     * @param status 里程碑的状态
     * @param currentY 当前滚动到的高度
     */
    public void runToMileStone(MILE_STONE_STATE status,int currentY) {
        runToMileStone(status,currentY,false);
    }

    /**
     * With isReplace true, the visibility and alpha are applied but currentMileStoneState is not
     * moved, so the next call still measures direction from the old state.
     */
    public void runToMileStone(MILE_STONE_STATE status,int currentY,boolean isReplace){

        boolean runFromUp = false;
        // A target equal to the current state counts as scrolling down, so repeated events within
        // one milestone rerun the downward branch.
        if(currentMileStoneState.ordinal()>status.ordinal()){
            runFromUp = true;
            if(currentMileStoneState.ordinal()-status.ordinal()>1)
                runToMileStone(MILE_STONE_STATE.values()[status.ordinal()+1],currentY,isReplace);   //递归先运行到相邻的状态
        }else{  //往下滚动
            if(status.ordinal()-currentMileStoneState.ordinal()>1)
                runToMileStone(MILE_STONE_STATE.values()[status.ordinal()-1],currentY,isReplace);   //递归先运行到相邻的状态
        }

        // Because of the recursion above, the switch runs once for every state between the old one
        // and the target. For example, going from state 0 to state 3 runs cases 1, 2, then 3, in
        // that order.
        switch(status){
            case MILE_STONE_0:
                if(runFromUp){  //往上滚动
                    // header_finish, header_title and header_line are used here without null
                    // checks, so the parent layout must contain those ids.
                    headerView.header_line.setVisibility(View.INVISIBLE);
                    headerView.header_title.setVisibility(View.VISIBLE);
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                    headerView.header_title.setVisibility(View.VISIBLE);
                    headerView.header_line.setVisibility(View.INVISIBLE);
                }
                break;
            case MILE_STONE_1:
                if(runFromUp) {  //往上滚动
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                    headerView.header_title.setVisibility(View.VISIBLE);
                }else{
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                    headerView.header_line.setVisibility(View.VISIBLE);
                    headerView.header_title.setVisibility(View.VISIBLE);
                }
                break;
            case MILE_STONE_2:
                if(runFromUp) { //往上滚动
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                    headerView.header_title.setVisibility(View.VISIBLE);
                }else{
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                    headerView.header_title.setVisibility(View.VISIBLE);
                }
                break;
            case MILE_STONE_3:
                if(runFromUp){  //往上滚动
                    headerView.header_title.setVisibility(View.VISIBLE);
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                }else{
                    headerView.header_title.setVisibility(View.VISIBLE);
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Scrolling back up into state 4 shows header_finish and header_right again, undoing
            // the hiding done in state 5.
            case MILE_STONE_4:
                if(runFromUp){  //往上滚动
                    headerView.header_finish.setVisibility(View.VISIBLE);
                    if(headerView.header_right!=null)
                        headerView.header_right.setVisibility(View.VISIBLE);
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // On the way down into state 5, header_finish stays visible only when fromActivity is
            // set, and header_right is always hidden.
            case MILE_STONE_5:
                if(runFromUp){
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(fromActivity){
                        headerView.header_finish.setVisibility(View.VISIBLE);
                    }else{
                        headerView.header_finish.setVisibility(View.INVISIBLE);
                    }
                    //滚动到最后一个里程碑时不显示右侧按钮
                    if (headerView.header_right != null) {
                        headerView.header_right.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }

        // Each intermediate step also records currentY and recomputes alpha, so the values from
        // the final step are the ones that stay.
        currentScrollHeight = currentY;
        if(!isReplace)
            currentMileStoneState = status;

        setAlphaOnScrollMileStone(status,currentY);
    }

    /**
     * 用于切换到不同的里程碑下对不透明度
     * @param status 里程碑的状态
     * @param currrentY 当前滚动到的高度
     */
    private void setAlphaOnScrollMileStone(MILE_STONE_STATE status,int currrentY){

        // Any exception, for example from a view with no background, is swallowed so that scroll
        // handling keeps going.
        try{
            switch(status){
                case MILE_STONE_0:
                    headerView.root.getBackground().setAlpha(0);
                    headerView.header_line.getBackground().setAlpha(0);
                    break;
                case MILE_STONE_1:
                    // States 1 to 3 fade linearly between 650 and 670; for example y = 660 gives
                    // (660-650)*255/20 = 127.
                    int newAlpha = calcAlpha(currrentY,MILE_STONE_1,MILE_STONE_3);
                    headerView.root.getBackground().setAlpha(newAlpha);
                    headerView.header_line.getBackground().setAlpha(newAlpha);
                    break;
                case MILE_STONE_2:
                    int newAlpha2 = calcAlpha(currrentY,MILE_STONE_1,MILE_STONE_3);
                    headerView.root.getBackground().setAlpha(newAlpha2);
                    headerView.header_line.getBackground().setAlpha(newAlpha2);
                    break;
                case MILE_STONE_3:
                    int newAlpha3 = calcAlpha(currrentY,MILE_STONE_1,MILE_STONE_3);
                    headerView.root.getBackground().setAlpha(newAlpha3);
                    headerView.header_line.getBackground().setAlpha(newAlpha3);

                    calcAlpha(currrentY,MILE_STONE_3,MILE_STONE_5);
                    break;
                // States 4 and 5 leave the root and line alpha as they were. Scrolling down into
                // them passes through state 3, which has already set 255 because y is at least
                // 680.
                case MILE_STONE_4:
                    calcAlpha(currrentY,MILE_STONE_3,MILE_STONE_5);
                    break;
                case MILE_STONE_5:
                    calcAlpha(currrentY,MILE_STONE_3,MILE_STONE_5);
                    break;
                default:
                    break;
            }
        }catch (Exception e){}

    }

    /**
     * This maps currentY linearly onto 0 to 255 across [begin, end], clamped at both ends, using
     * integer arithmetic that rounds down.
     */
    private int calcAlpha(int currentY,int begin,int end){
        int calcBegin = begin;
        int calcEnd = end;

        if(end<begin){  //逆序
            calcBegin = end;
            calcEnd = begin;
        }

        int alpha = 0;

        // The boundaries are inclusive: currentY equal to the start gives 0 and equal to the end
        // gives 255.
        if(currentY<=calcBegin) //未到起点，返回0
            alpha = 0;
        else if(currentY>=calcEnd)  //超过终点，返回255
            alpha = 255;
        else    //中间返回比
            alpha = (currentY-calcBegin)*255/(calcEnd-calcBegin);

        // A reversed range fades the other way; for example begin 670, end 650 and y = 655 gives
        // 255 - 63 = 192.
        if(end<begin)
            alpha = 255-alpha;

        return alpha;
    }


    /**
     * header的映射
     */
    public class ProductHeaderView{
        ImageView header_finish;    //activity finish的id
        ImageButton header_right;
        TextView header_title;
        View header_line;
        ViewGroup root;


        /**
         * This looks up the header items inside the given parent, and the parent itself becomes
         * root, whose background alpha is changed.
         */
        public ProductHeaderView(ViewGroup view){
            header_finish = (ImageView) view.findViewById(R.id.header_finish);
            header_title = (TextView) view.findViewById(R.id.header_title);
            header_line = view.findViewById(R.id.header_line);
            // findViewById returns null when ib_title_right is absent, which is why header_right
            // is null-checked wherever it is used.
            header_right = (ImageButton) view.findViewById(R.id.ib_title_right);
            root = view;
        }
    }
}
