/*
 * Shows two MySecondHandFragment pages in a ViewPager under two tab labels, with a bar that slides
 * under the selected tab. onCreate sets the layout and title, then initWidth places the bar and
 * initViewPager builds the pages, adapter and listeners. Tab clicks only move the pager, and
 * onPageSelected recolours the tabs, slides the bar between two precomputed positions and records
 * currIndex, which picks the direction of the next slide.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class MySecondHandActivity extends FrameActivity {

    private View ivBottomLine;
    private TextView tab_0, tab_1;
    private int offset = 0;// 动画图片偏移量
    /**
     * Written only by onPageSelected; it decides whether the next slide goes right or left.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bottomLineWidth;// 动画图片宽度
    /**
     * X translations relative to the bar's left margin; the first is 0 because the margin already
     * centres the bar under the first tab.
     */
    private int position_one;// 移动到第一位置
    private int position_two;// 移动到第二位置
    private ViewPager viewPager;// 页卡内容
    private List<Fragment> fragmentList;// Tab页面列表
    private MySecondHandFragment fragment_sale, fragment_want;// Fragment 1, 2


    /**
     * Opens this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MySecondHandActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_second_hand);
        initSlidingMenu(false);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.vip_my_second_hand));

        // Must follow setContentView, since both helpers look up views in the inflated layout.
        initWidth();
        initViewPager();
    }

    /**
     * 初始化动画
     */
    private void initWidth() {

        ivBottomLine = findViewById(R.id.iv_bottom_line);
        // Needs a fixed pixel width in the layout; MATCH_PARENT or WRAP_CONTENT would make this
        // value negative.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // For a 720 px screen and a 40 px bar, offset = 180 - 20 = 160, centring the bar under the
        // first half-screen tab.
        offset = (int) (screenW / 4.0 - bottomLineWidth / 2.0);
        position_one = 0;
        // (540 - 20) - 160 = 360 for the same numbers: the slide to the second tab is half the
        // screen width.
        position_two = (int) (screenW / 4.0 * 3 - bottomLineWidth / 2.0) - offset;

        // Keeps the existing size and changes only the left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ivBottomLine.getLayoutParams());
        layoutParams.setMargins(offset, 0, 0, 0);
        ivBottomLine.setLayoutParams(layoutParams);
    }

    /**
     * 初始化Viewpager页面
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList = new ArrayList<>();

        // The list order sets the page index used by the adapter and the tab listeners.
        fragment_sale = MySecondHandFragment.newInstance("0");
        fragment_want = MySecondHandFragment.newInstance("1");
        fragmentList.add(fragment_sale);
        fragmentList.add(fragment_want);

        tab_0 = (TextView) findViewById(R.id.tab_0);
        tab_1 = (TextView) findViewById(R.id.tab_1);
        tab_0.setOnClickListener(new TabOnClickListener(0));
        tab_1.setOnClickListener(new TabOnClickListener(1));

        // 给ViewPager设置适配器
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // The listener is attached after this initial selection, so showing the first page does
        // not run onPageSelected.
        viewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
        viewPager.setOnPageChangeListener(new TabOnPageChangeListener());// 页面变化时的监听器
    }

    /**
     * 头标点击监听
     *
     */
    class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // The paired enter and exit calls bracket the handler for event tracing.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Only moves the pager; the visual update happens in onPageSelected.
            viewPager.setCurrentItem(index);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * 页卡切换监听
     *
     */
    class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);

            // The animation is built only when coming from the other page; the selected tab gets
            // colour iOS7_d and the other iOS7_b, both resolved through the theme.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        tab_0.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_d)));
                        tab_1.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_b)));
                    }

                    break;
                case 1:

                    if (currIndex == 0) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        tab_0.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_b)));
                        tab_1.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_d)));
                    }

                    break;
            }

            // Recorded before the animation runs, so the next selection compares against the page
            // now shown.
            currIndex = position;

            // A translate animation does not move the view's layout position, so fill-after keeps
            // the bar under the new tab.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            ivBottomLine.startAnimation(animation);
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 为ViewPager设置适配器
     *
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position, so after state restoration the pages shown can be restored instances
            // rather than these list entries.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Two pages, one per tab.
            return fragmentList.size();
        }

    }

}
