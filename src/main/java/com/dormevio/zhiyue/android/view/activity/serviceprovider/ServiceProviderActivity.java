/*
 * Hosts a four-page service center: a ViewPager of fragments (around-you list, category list,
 * skill/product editor, personal center) with a bottom tab bar and a header title that follow the
 * selected page. onCreate wires the views, then the pager through GenericFragmentsController, then
 * the tabs, and finally picks the starting page from the TAG_PROVIDER_POSITION intent extra. Tab
 * clicks move the pager directly, while swipes reach setBottomBtnStatus through
 * TabOnPageChangeListener, which restyles the tab bar and the title. Activity results are routed
 * by request-code range to a fragment, and the back key, the header left button and opening the
 * sliding menu all call close().
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.commen.GenericFragmentsController;
import com.dormevio.zhiyue.android.view.fragment.subject.PersonCenterFragment;
import com.dormevio.zhiyue.android.view.fragment.subject.ServiceAroundFragment;
import com.dormevio.zhiyue.android.view.fragment.subject.ServiceProductEditFragment;
import com.dormevio.zhiyue.android.view.fragment.subject.SubjectTypeFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名称：服务中心
 */
public class ServiceProviderActivity extends BaseServiceActivity implements View.OnClickListener {

    /**
     * Intent extra key carrying the page index to open, 0 to 3. initTab reads it on create and
     * onNewIntent reads it when a running instance gets a new intent; when it is absent, both use
     * page 0.
     */
    public static final String TAG_PROVIDER_POSITION = "TAG_PROVIDER_POSITION";
    /**
     * The four values 0–3 are handed to ServiceProductEditFragment for title/content picture
     * taking or picking, and onActivityResult matches the same four values to send those results
     * back to that fragment.
     */
    static final int TAKE_PICTURE_FLAG_FOR_TITLE = 0;
    static final int PEEK_PICTURE_FLAG_FOR_TITLE = 1;
    static final int TAKE_PICTURE_FLAG_FOR_CONTENT = 2;
    static final int PEEK_PICTURE_FLAG_FOR_CONTENT = 3;

    // 两个fragment时使用的vip登录
    static final int LOGIN_REQUEST_CODE_BASE1 = 100;
    /**
     * Inclusive ranges: results for codes 100–199 go to vipLoginFragment1 and 200–299 to
     * vipLoginFragment2. Neither range overlaps the picture codes 0–3.
     */
    static final int LOGIN_REQUEST_CODE_END1 = 199;
    static final int LOGIN_REQUEST_CODE_BASE2 = 200;
    static final int LOGIN_REQUEST_CODE_END2 = 299;

    private TextView headerTitle;// 标题
    private ImageView leftBtn;// 回退ima
    private TextView buttonPublish;// 发布按钮

    /** 底部tab */
    private ViewGroup bottmLayout;
    private TextView btnMain;// 主页
    private TextView btnCategory;// 分类
    private TextView btnSkillCommit;// 发布技能
    private TextView btnpersonCenter;// 个人中心

    /**
     * Page indexes are 0 main, 1 category, 2 skill commit, 3 person center. The tab clicks,
     * setBottomBtnStatus and the title map all use these same indexes.
     */
    private ViewPager serviceViewpager;

    /**
     * The fragment fields cache the page instances so that getFragmentList can hand back the same
     * objects on every call.
     */
    GenericFragmentsController fragmentsController;
    Fragment mainFragment;
    Fragment categoryFragment;
    Fragment skillCommitFragment;
    Fragment personCenterFragment;
    Fragment providerEditFragment;
    Fragment vipLoginFragment1;
    Fragment vipLoginFragment2;

    /**
     * Static index-to-title map filled by initTab. onNewIntent reads it without a null check, so
     * it relies on initTab having run first. Entry 3 is the user's name as read at that moment, or
     * the fourth-page string when there is no user or the user is anonymous.
     */
    private static Map<Integer, String> map;
    boolean needEditProvider = true;

    /**
     * No position extra is added, so the activity opens on page 0.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ServiceProviderActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, int postion) {
        Intent intent = new Intent(activity, ServiceProviderActivity.class);
        intent.putExtra(TAG_PROVIDER_POSITION, postion);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initSlidingMenu(false);
        // Once the sliding menu reports it is opened, the activity calls close().
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                close();
            }
        });
        setEnableLocation(true);
        // Order matters: initView fills the view fields the later steps use, and initTab runs last
        // because it needs both the pager from initViewPager and the header title.
        initView();
        initTop();
        initViewPager();
        initBottom();
        initTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 初始化默认选中tab
    private void initTab() {
        int pos = getIntent().getIntExtra(TAG_PROVIDER_POSITION, 0);
        User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
        String s = (user == null || user.isAnonymous()) ? getString(R.string.service_forth_page) :  user.getName();
        map = new HashMap<Integer, String>();
        map.put(0,  getString(R.string.column_all_title));
        map.put(1,  getString(R.string.service_second_page));
        map.put(2,  getString(R.string.service_third_page));
        map.put(3,s);
        // The title comes straight from the map here instead of from the page listener. With four
        // map entries, an offscreen limit of 4 keeps every page's fragment alive while switching
        // tabs.
        serviceViewpager.setCurrentItem(pos);
        headerTitle.setText(map.get(pos));
        serviceViewpager.setOffscreenPageLimit(map.size());
    }

    private void initView() {
        headerTitle = (TextView) findViewById(R.id.header_title);
        leftBtn = (ImageView) findViewById(R.id.btn_header_left);
        serviceViewpager = (ViewPager) findViewById(R.id.vp_service);
        bottmLayout = (ViewGroup) findViewById(R.id.lay_bottom);
        btnMain = (TextView) findViewById(R.id.tv_main);
        btnCategory = (TextView) findViewById(R.id.tv_category);
        btnSkillCommit = (TextView) findViewById(R.id.tv_commit_skill);
        btnpersonCenter = (TextView) findViewById(R.id.tv_person_center);
    }

    private void initBottom() {
        btnMain.setOnClickListener(this);
        btnCategory.setOnClickListener(this);
        btnSkillCommit.setOnClickListener(this);
        btnpersonCenter.setOnClickListener(this);
    }

    /*--------------------------- viewpager相关方法 -----------------------*/
    private void initViewPager() {
        // The controller gets the pager, the support FragmentManager, the four fragments and the
        // page listener. Swipes reach setBottomBtnStatus through that listener.
        fragmentsController = new GenericFragmentsController(serviceViewpager,
                getSupportFragmentManager(), getFragmentList(), new TabOnPageChangeListener());
        fragmentsController.initViewpager();
    }

    /**
     * Fragments are created lazily and reused, so calling this again from resetFragmentList
     * returns the same fragment instances instead of new ones.
     */
    private List<Fragment> getFragmentList() {
        // Insertion order fixes the page indexes: main 0, category 1, skill commit 2, person
        // center 3.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        if (mainFragment == null) {
            mainFragment = ServiceAroundFragment.newInstance(null, "");
        }
        fragmentList.add(mainFragment);
        if (categoryFragment == null) {
            categoryFragment = SubjectTypeFragment.newInstance(SubjectTypeFragment.GO_SERVICE_PRODUCT_LIST);
        }
        fragmentList.add(categoryFragment);
        if (skillCommitFragment == null) {
            skillCommitFragment = ServiceProductEditFragment.newInstance(TAKE_PICTURE_FLAG_FOR_TITLE,
                    PEEK_PICTURE_FLAG_FOR_TITLE, TAKE_PICTURE_FLAG_FOR_CONTENT, PEEK_PICTURE_FLAG_FOR_CONTENT);
        }
        fragmentList.add(skillCommitFragment);
        if (personCenterFragment == null) {
            personCenterFragment = PersonCenterFragment.newInstance();
        }
        fragmentList.add(personCenterFragment);
        return fragmentList;
    }

    /**
     * Does nothing until initViewPager has created the controller. The rebuilt list holds the same
     * cached fragments in the same order.
     */
    private void resetFragmentList(List<Integer> changeFragmentList) {
        if (fragmentsController != null) {
            fragmentsController.resetFragmentList(getFragmentList(), changeFragmentList);
        }
    }

    class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The paired enter/exit tracing calls wrap the handler body; onClick keeps the same
            // pairing around its switch.
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            setBottomBtnStatus(position);
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    /** 初始化标题栏控件及设置其属性 */
    private void initTop() {
        // Temporary title: initTab replaces it with the start page's title at the end of onCreate.
        headerTitle.setText("首页");
        leftBtn.setOnClickListener(this);
        buttonPublish = (TextView) findViewById(R.id.bt_header_right);
        buttonPublish.setText(R.string.btn_post);
        buttonPublish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Each tab click sets the title, the page and the publish button's visibility itself. The
        // button shows only on page 2, the editor. When the page actually changes, the listener
        // also restyles the tabs and sets the title again.
        switch (v.getId()) {
            case R.id.btn_header_left: {
                close();
                break;
            }
            case R.id.tv_main: { // 跳到主页
                headerTitle.setText(R.string.service_first_page);
                serviceViewpager.setCurrentItem(0);
                buttonPublish.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_category: { // 跳到分类tab
                headerTitle.setText(R.string.service_second_page);
                serviceViewpager.setCurrentItem(1);
                buttonPublish.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_commit_skill: { // 跳转到发布技能
                headerTitle.setText(R.string.service_third_page);
                serviceViewpager.setCurrentItem(2);
                buttonPublish.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tv_person_center: { // 跳到个人中心
                // The user is read at click time, so a login made after initTab already shows the
                // new name here, while map entry 3 still holds the old title.
                User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
                headerTitle.setText(
                        (user == null || user.isAnonymous()) ? getString(
                                R.string.service_forth_page) :  user.getName());
                serviceViewpager.setCurrentItem(3);
                buttonPublish.setVisibility(View.GONE);
                break;
            }
            case R.id.bt_header_right: { // 提交编辑的商品内容
                // postData runs only while the editor fragment is attached. Control then falls
                // into default, which only breaks.
                if (skillCommitFragment != null && skillCommitFragment.isAdded()) {
                    ((ServiceProductEditFragment) skillCommitFragment).postData(v);
                }
            }
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 根据不同的滑动页面 改变tab的选中状态
     * @param position 选中的页面位置
     */
    private void setBottomBtnStatus(int position) {

        // All four tabs are reset to the unselected icon and color first so that only the chosen
        // one stays highlighted. For example, swiping from 1 to 2 greys category, then highlights
        // skill commit.
        cancelBottomBtnStatus();

        switch (position) {
            case 0:
                headerTitle.setText(R.string.service_first_page);
                btnMain.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tabbar_home_down, 0,
                        0);
                btnMain.setTextColor(getResources().getColor(R.color.iOS7_g__district));
                break;
            case 1:
                headerTitle.setText(R.string.service_second_page);
                btnCategory.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.tabbar_classification_down, 0, 0);
                btnCategory.setTextColor(getResources().getColor(R.color.iOS7_g__district));
                break;
            case 2:
                headerTitle.setText(R.string.service_third_page);
                btnSkillCommit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tabbar_sendout_down, 0,
                        0);
                btnSkillCommit.setTextColor(getResources().getColor(R.color.iOS7_g__district));
                break;
            case 3:
                // As in onClick, the name is read fresh each time page 3 is selected; an anonymous
                // or missing user shows the fourth-page string.
                User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
                headerTitle.setText(
                        (user == null || user.isAnonymous()) ? getString(
                                R.string.service_forth_page) :  user.getName());
                btnpersonCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tabbar_user_down, 0,
                        0);
                btnpersonCenter.setTextColor(getResources().getColor(R.color.iOS7_g__district));
            default:
                break;
        }
    }

    /** 将所有的按钮图片设置为灰色，文字设置为灰色 */
    private void cancelBottomBtnStatus() {
        // Each tab uses its own "up" drawable for the unselected state, matching the "down"
        // drawable set in setBottomBtnStatus.
        btnMain.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tabbar_home_up, 0, 0);
        btnCategory.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.tabbar_classification_up, 0, 0);
        btnSkillCommit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tabbar_sendout_up, 0, 0);
        btnpersonCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tabbar_user_up, 0, 0);

        btnMain.setTextColor(getResources().getColor(R.color.iOS7_b));
        btnCategory.setTextColor(getResources().getColor(R.color.iOS7_b));
        btnSkillCommit.setTextColor(getResources().getColor(R.color.iOS7_b));
        btnpersonCenter.setTextColor(getResources().getColor(R.color.iOS7_b));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing by request code: 2 (TAKE_PICTURE_FLAG_FOR_CONTENT) goes to skillCommitFragment,
        // 150 to vipLoginFragment1 and 250 to vipLoginFragment2. A code such as 5 or 300 matches
        // no branch and is handled only by super. A null target fragment leaves the result
        // unforwarded.
        super.onActivityResult(requestCode, resultCode, data);
        //编辑商品界面的四种类型对应的requestcode值为0 1 2 3
        if (requestCode == PEEK_PICTURE_FLAG_FOR_TITLE
                || requestCode == TAKE_PICTURE_FLAG_FOR_TITLE
                || requestCode == PEEK_PICTURE_FLAG_FOR_CONTENT
                || requestCode == TAKE_PICTURE_FLAG_FOR_CONTENT) {
            if (skillCommitFragment != null) {
                skillCommitFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode >= LOGIN_REQUEST_CODE_BASE1
                && requestCode <= LOGIN_REQUEST_CODE_END1) {
            // fragment中的登录所返回的值
            if (vipLoginFragment1 != null) {
                vipLoginFragment1.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode >= LOGIN_REQUEST_CODE_BASE2
                && requestCode <= LOGIN_REQUEST_CODE_END2) {
            // fragment中的登录所返回的值
            if (vipLoginFragment2 != null) {
                vipLoginFragment2.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a new start request for a running instance: the pager jumps to the requested
        // page without scroll animation, and the title comes from the map that initTab filled.
        if (intent != null) {
            int pos = intent.getIntExtra(TAG_PROVIDER_POSITION, 0);
            serviceViewpager.setCurrentItem(pos, false);
            headerTitle.setText(map.get(pos));
        }
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        // Same exit path as the header's left image button and the back key.
        close();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key down event is consumed and turned into close(). Every other key or
        // action goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
