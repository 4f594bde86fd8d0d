/*
 * Shows two MyGrabFragment pages in a ViewPager under two tab labels, with a bar beneath them that
 * slides to the selected tab. onCreate sets the layout and title, then initWidth places the bar,
 * then initViewPager builds the pages, adapter and listeners, and finally the grab badge is
 * cleared. Tab clicks only move the pager, and the pager's onPageSelected recolours the tabs,
 * slides the bar and records currIndex. onActivityResult hands results to the fragment at
 * currIndex, and the adapter keeps fragment_0 and fragment_1 pointing at the fragments the
 * FragmentManager actually attached.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class MyGrabActivity extends FrameActivity {

    private View ivBottomLine;
    private TextView tab_0, tab_1;
    private int offset = 0;// 动画图片偏移量
    /**
     * Written only by onPageSelected; it sets the direction of the next bar slide and which
     * fragment receives onActivityResult.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bottomLineWidth;// 动画图片宽度
    /**
     * X translations of the bar relative to its left margin; position_one is 0 because the margin
     * set in initWidth already puts the bar under the first tab.
     */
    private int position_one;// 移动到第一位置
    private int position_two;// 移动到第二位置
    private ViewPager viewPager;// 页卡内容
    private List<Fragment> fragmentList;// Tab页面列表
    /**
     * Overwritten by the adapter's instantiateItem with the instances the FragmentManager uses, so
     * after state restoration they still point at the pages on screen.
     */
    private MyGrabFragment fragment_0, fragment_1;// Fragment 1, 2


    /**
     * Opens this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyGrabActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_grab);
        initSlidingMenu(false);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.vip_my_grab));

        // Both helpers look up views, so they must run after setContentView; initWidth also reads
        // the bar's layout params from the inflated layout.
        initWidth();
        initViewPager();
        // Clears the grab badge when the screen opens; NewMessageChecker raises it with the same
        // literal id.
        BadgeBroadcast.clearVipCenterGrab(getActivity(), "1033");
    }

    /**
     * 初始化动画
     */
    private void initWidth() {

        ivBottomLine = findViewById(R.id.iv_bottom_line);
        // The bar's width must be a fixed pixel size in the layout, since MATCH_PARENT or
        // WRAP_CONTENT would give a negative value here.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the bar under the first half-screen tab: for a 1080 px screen and a 60 px bar,
        // offset = 270 - 30 = 240.
        offset = (int) (screenW / 4.0 - bottomLineWidth / 2.0);
        position_one = 0;
        // Distance from the first tab's spot to the centre of the second tab, minus the margin:
        // (810 - 30) - 240 = 540 for the same numbers, which is half the screen width.
        position_two = (int) (screenW / 4.0 * 3 - bottomLineWidth / 2.0) - offset;

        // Copies the existing size into LinearLayout params so that only the left margin changes.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ivBottomLine.getLayoutParams());
        layoutParams.setMargins(offset, 0, 0, 0);
        ivBottomLine.setLayoutParams(layoutParams);
    }

    /**
     * 初始化Viewpager页面
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A page's index in this list is the index used by the adapter, the tab listeners and
        // onPageSelected.
        fragmentList = new ArrayList<>();

        // Each page gets its own argument, matching its index in the list.
        fragment_0 = MyGrabFragment.newInstance("0");
        fragment_1 = MyGrabFragment.newInstance("1");
        fragmentList.add(fragment_0);
        fragmentList.add(fragment_1);

        tab_0 = (TextView) findViewById(R.id.tab_0);
        tab_1 = (TextView) findViewById(R.id.tab_1);
        tab_0.setOnClickListener(new TabOnClickListener(0));
        tab_1.setOnClickListener(new TabOnClickListener(1));

        // 给ViewPager设置适配器
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // The page-change listener is attached after this initial selection, so the first page
        // shows without running onPageSelected; tab colours and the bar start as the layout and
        // initWidth set them.
        viewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
        viewPager.setOnPageChangeListener(new TabOnPageChangeListener());// 页面变化时的监听器
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment of the selected page gets the result; the fields used here are the
        // instances kept current by instantiateItem.
        switch (currIndex) {
            case 0:
                fragment_0.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                fragment_1.onActivityResult(requestCode, resultCode, data);
                break;
        }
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
            // The enter and exit calls bracket the handler for event tracing and must stay paired
            // around the real work.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Only moves the pager; recolouring and the bar animation follow from onPageSelected.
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

            // An animation is built only when moving from the other page. For example, going from
            // page 1 to page 0 slides from position_two back to 0, gives the selected tab colour
            // iOS7_d and the other iOS7_b, both resolved through the theme.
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

            // Recorded before the animation starts, so the next selection compares against the
            // page now shown.
            currIndex = position;

            // TranslateAnimation leaves the view's layout position unchanged, so fill-after is
            // what keeps the bar under the new tab after the 200 ms slide.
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
            // Returns the prebuilt instances; after the system restores fragments the manager
            // reuses its own copies, which instantiateItem stores back into the fields.
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position, or
            // adds the one getItem supplies.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Writing it back keeps the list and the two fields on the attached instance; any
            // position other than 0 counts as page 1, which holds for the two-page list.
            fragmentList.set(position, fragment);
            if (position == 0) {
                fragment_0 = (MyGrabFragment) fragment;
            } else {
                fragment_1 = (MyGrabFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs.
            return fragmentList.size();
        }

    }

}
