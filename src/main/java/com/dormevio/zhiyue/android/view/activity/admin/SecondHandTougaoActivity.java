/*
 * Shows two draft-editing fragments in a ViewPager, with the sale tab at page 0 and the want tab
 * at page 1, plus an underline that slides under the selected tab. onCreate builds the layout and
 * computes the underline offsets before wiring the pager and its listeners. On a fresh start it
 * parses a draft from the intent and opens page 1 when the trade type is 1. The page listener
 * keeps currIndex current, and back presses and activity results are routed to the fragment it
 * names.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Function: 二手投稿
 */
public class SecondHandTougaoActivity extends FrameActivity {

    ViewPager vp_asht_fragment;// 页卡内容
    TextView tv_asht_tab_want;// 求购
    TextView tv_asht_tab_sale;// 转让
    View iv_asht_tab_bottom_line;// 动画图片
    /**
     * Underline translation targets in pixels, computed once in initWidth; position_one is the
     * starting place and position_two the shift to the second tab.
     */
    private int position_one;// 页卡1 offset
    private int position_two;// 页卡2 offset
    /**
     * Only ever set to 0 or 1 by onPageSelected; back() and onActivityResult use it to pick the
     * visible fragment.
     */
    private int currIndex = 0;// 当前页卡编号

    private BaseTougaoFragment fragment_sale;//转让
    private BaseTougaoFragment fragment_want;//求购
    /**
     * Holds sale then want, so list index equals pager position for the adapter.
     */
    ArrayList<BaseTougaoFragment> fragmentList;// Tab页面列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_hand_tougao);
        initSlidingMenu(false);

        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.second_hand_tougao_title));

        // Must run before initViewPager, because a page switch in onCreate fires onPageSelected,
        // which animates the underline and reads the offsets set here.
        initWidth();

        initViewPager();

        // Preselection happens only on a fresh creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            SecondHandTougaoDraft draft = null;
            String json = PublishActivityFactory.getJson(intent);
            // A missing JSON string or a parse failure leaves draft null, so the pager stays on
            // page 0.
            if (json != null)
                try {
                    draft = new MetaParser(new JsonParser()).toSecondHandTougaoDraft(json);
                } catch (DataParserException e) {

                }
            // Trade type 1 selects the want page; any other value keeps the sale page.
            if (null != draft && draft.getTradeType() == 1) {
                vp_asht_fragment.setCurrentItem(1);
            }
        }
    }

    private void btnActionHeaderLeft() {
        back();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is consumed on key-down so the default handling never also finishes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    back();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives the visible fragment first refusal of the back press; the activity closes only if the
     * fragment returns false.
     */
    private void back() {
        boolean handled = false;
        switch (currIndex) {
            case 0:
                handled = fragment_sale.handleBack();
                break;
            case 1:
                handled = fragment_want.handleBack();
                break;
        }
        if (!handled) {
            finish();
        }
    }

    /**
     * 初始化动画
     */
    private void initWidth() {
        iv_asht_tab_bottom_line = findViewById(R.id.iv_asht_tab_bottom_line);
        int asht_bottom_line_width = iv_asht_tab_bottom_line.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        int moveCount = 4;
        // Example: screen width 1080 and line width 60 give 1080/4 - 30 = 240, so the line's
        // centre sits at the first quarter; position_two = 810 - 30 - 240 = 540, which moves the
        // centre to 810, the third quarter.
        int bottomLine_offset = (int) (screenW / (moveCount * 1.0) - asht_bottom_line_width / 2.0);
        position_one = 0;
        position_two = (int) (screenW / (moveCount * 1.0) * (moveCount - 1) - asht_bottom_line_width / 2.0)
                - bottomLine_offset;
        // The left margin places the underline at rest; later translations are relative to that
        // spot.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iv_asht_tab_bottom_line.getLayoutParams());
        lp.setMargins(bottomLine_offset, 0, 0, 0);
        iv_asht_tab_bottom_line.setLayoutParams(lp);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        vp_asht_fragment = (ViewPager) findViewById(R.id.vp_asht_fragment);
        fragmentList = new ArrayList<>();
        fragment_sale = restoredOr(0, SecondHandSaleTougaoFragment.newInstance());
        fragment_want = restoredOr(1, SecondHandWantTougaoFragment.newInstance());
        fragmentList.add(fragment_sale);
        fragmentList.add(fragment_want);

        tv_asht_tab_sale = (TextView) findViewById(R.id.tv_asht_tab_sale);
        tv_asht_tab_want = (TextView) findViewById(R.id.tv_asht_tab_want);

        tv_asht_tab_sale.setOnClickListener(new TabOnClickListener(0));
        tv_asht_tab_want.setOnClickListener(new TabOnClickListener(1));

        vp_asht_fragment.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        vp_asht_fragment.setCurrentItem(0);// 初始页卡
        vp_asht_fragment.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<position>". After
     * recreation the FragmentManager already holds them, and reusing them keeps fragmentList
     * pointing at the live instances. A fresh fragment is used only when none is found.
     */
    private BaseTougaoFragment restoredOr(int position, BaseTougaoFragment created) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.vp_asht_fragment + ":" + position);
        return restored instanceof BaseTougaoFragment ? (BaseTougaoFragment) restored : created;
    }

    /**
     * Results go only to the fragment on the current page; the other fragment never receives them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (currIndex) {
            case 0:
                fragment_sale.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                fragment_want.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A tab click only changes the pager page; colours and the underline are then updated through
     * onPageSelected.
     */
    class TabOnClickListener implements View.OnClickListener {

        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            vp_asht_fragment.setCurrentItem(index);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * The underline animates and the colours swap only when currIndex, still holding the old
         * page here, differs from the new position. Reselecting the same page leaves animation
         * null.
         */
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        tv_asht_tab_sale.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_d)));
                        tv_asht_tab_want.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_b)));
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        tv_asht_tab_sale.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_b)));
                        tv_asht_tab_want.setTextColor(getResources().getColor(ThemeUtils.themingResInFrame(getActivity(), R.color.iOS7_d)));
                    }
                    break;
            }

            // Updated before the animation starts, so later back presses and results follow the
            // new page even while the underline is still moving.
            currIndex = position;
            if (animation != null) {
                // Fill-after keeps the line at its end offset; because both animations start from
                // an absolute 0 or 540, each switch starts from the right place.
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(200);
                iv_asht_tab_bottom_line.startAnimation(animation);
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Serves the prebuilt fragments rather than creating them, so getItem returns the same
     * instances that restoredOr resolved.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseTougaoFragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
