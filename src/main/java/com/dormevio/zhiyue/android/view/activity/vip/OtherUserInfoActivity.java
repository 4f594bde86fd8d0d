/*
 * Shows another user's profile with three tabbed lists that share one LoadMoreListView and one
 * header view, each list filled by its own controller. Tab changes go through the header view: the
 * floating radio buttons call its setTab, and its TabSwitchListener reloads the matching
 * controller, syncs the floating RadioGroup and reinstalls the scroll listener. The scroll
 * listener estimates the scroll offset from recorded item heights. It uses that offset to fade in
 * the top bar background and to show the floating tab strip once the header has scrolled past a
 * threshold. The last offset and threshold are kept in fields so that onResume can restore the
 * same bar state.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.controller.OtherCenterCommentsListController;
import com.dormevio.zhiyue.android.controller.OtherCenterDongtaiListController;
import com.dormevio.zhiyue.android.controller.OtherCenterLikeListController;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserShowCommiter;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.tauth.Tencent;

public class OtherUserInfoActivity extends FrameActivityBase {

	/**
	 * Result code set in finish when the header view reports a changed block state.
	 */
	public static final int MODIFIED_BLOCK_STAT = 1;
	private String userId;
	private OtherCenterCommentsListController commentsListController;
	private OtherUserInfoHeaderView otherUserInfoHeaderView;
	private LoadMoreListView other_userinfo_list;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioGroup rgTab;
	private OtherCenterDongtaiListController dongtaiListController;
	private OtherCenterLikeListController likeListController;

	private RelativeLayout header;
    
	/**
	 * Last estimated scroll offset in pixels, written by the scroll listener and reused in
	 * onResume.
	 */
	private int currrentY;
	/**
	 * Header height minus 89 dp; it stays zero until the first scroll event, and onResume skips
	 * the bar update while it is zero.
	 */
	private int thresholdHeight;
	private LinearLayout llBottom;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_userinfo);
        userId = UserInfoActivityFactory.getUserId(getIntent());
        initSlidingMenu();

        initView();
        // initView runs first because it creates the list and header view the controllers receive,
        // and the controllers are built before setTab because the tab listener from initView calls
        // reLoad on them.
        commitOthercenter();
        likeListController = new OtherCenterLikeListController(getActivity(), other_userinfo_list, otherUserInfoHeaderView, userId, loadingView);
        commentsListController = new OtherCenterCommentsListController(getActivity(), other_userinfo_list, otherUserInfoHeaderView, userId, loadingView);
        dongtaiListController = new OtherCenterDongtaiListController(getActivity(), other_userinfo_list, otherUserInfoHeaderView, userId, loadingView);
        otherUserInfoHeaderView.setTab(R.id.rb_ouhv_1); 
        
    }

    /**
     * Shared by all three controllers; it toggles the progress indicator in the top bar.
     */
    private ILoadingView loadingView = new ILoadingView() {

		@Override
		public void showLoading() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void hideLoading() {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
		}
	};

    private void commitOthercenter() {
        // The profile visit is reported only when the intent carried a non-blank user id, and the
        // null callback means the outcome is ignored.
        if(StringUtils.isNotBlank(userId)){
            UserShowCommiter othercenterCommiter = new UserShowCommiter(ZhiyueApplication.getApplication().getZhiyueModel());
            othercenterCommiter.commitOtherCenter(userId,null);
        }
    }

    private void initView() {
        other_userinfo_list = (LoadMoreListView) findViewById(R.id.other_userinfo_list);
        rgTab = (RadioGroup) findViewById(R.id.rg_ou);
        rb1 = (RadioButton) findViewById(R.id.rb_ou_1);
        rb2 = (RadioButton) findViewById(R.id.rb_ou_2);
        rb3 = (RadioButton) findViewById(R.id.rb_ou_3);
        header = (RelativeLayout) findViewById(R.id.header);
        llBottom = (LinearLayout) findViewById(R.id.ll_ou_bottom);
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        

        otherUserInfoHeaderView = new OtherUserInfoHeaderView(getActivity(), null);
        other_userinfo_list.setVisibility(View.VISIBLE);
        // Each tab reloads its own controller with false, checks the matching floating button and
        // installs a fresh scroll listener.
        otherUserInfoHeaderView.setTabSwitchListener(new OtherUserInfoHeaderView.TabSwitchListener(){
			@Override
			public void switchOnTab1() {
				dongtaiListController.reLoad(false);
				rgTab.check(R.id.rb_ou_1);
				setScrollListener();
			}
			@Override
			public void switchOnTab2() {
				commentsListController.reLoad(false);
				rgTab.check(R.id.rb_ou_2);
				setScrollListener();
			}
			@Override
			public void switchOnTab3() {
				likeListController.reLoad(false);
				rgTab.check(R.id.rb_ou_3);
				setScrollListener();
			}
        	
        });
        // The floating buttons do not switch lists themselves; they go through the header's setTab
        // so that both tab rows share one path.
        rb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				otherUserInfoHeaderView.setTab(R.id.rb_ouhv_1);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
        
        rb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				otherUserInfoHeaderView.setTab(R.id.rb_ouhv_2);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
        
        rb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				otherUserInfoHeaderView.setTab(R.id.rb_ouhv_3);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
    }
    private void setScrollListener(){
        // Replacing the listener on each tab switch starts the recorded item heights empty for the
        // newly loaded list.
        other_userinfo_list.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			// Maps an adapter position to the height and top last measured while that item was the
			// first visible row.
			private SparseArray recordSp = new SparseArray(0);
			private int mCurrentfirstVisibleItem = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mCurrentfirstVisibleItem = firstVisibleItem;
				// Only the first visible child is measured, so positions never seen in first place
				// have no record and add nothing to the offset.
				View firstView = view.getChildAt(0);
				if (null != firstView) {
					ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);
				}

				currrentY = getScrollY();
				thresholdHeight = (otherUserInfoHeaderView.getHeaderView().getHeight() - DensityUtil
						.dp2px(getActivity(), 89));
				// Past the threshold the floating tabs appear and the bar is opaque; below it the
				// alpha scales linearly, so an offset of 150 px with a threshold of 300 gives
				// 150*255/300 = 127.
				if (currrentY > thresholdHeight && thresholdHeight > 0) {
					findViewById(R.id.rg_ou).setVisibility(View.VISIBLE);
					header.getBackground().setAlpha(255);
				} else {
					findViewById(R.id.rg_ou).setVisibility(View.GONE);
					header.getBackground().setAlpha(
							currrentY * 255 / thresholdHeight);
				}
			}
			
			// Sums the heights of recorded items above the first visible one and subtracts its
			// top, which is zero or negative once it is partly scrolled off; two 200 px rows above
			// with a top of -50 give 450.
			private int getScrollY() {
				int height = 0;
				for (int i = 0; i < mCurrentfirstVisibleItem; i ++) {
					ItemRecod itemRecod = (ItemRecod)recordSp.get(i);
					if (null != itemRecod) {
						height += itemRecod.height;
					}
				}
				ItemRecod itemRecod = (ItemRecod)recordSp.get(mCurrentfirstVisibleItem);
				if (null == itemRecod) {
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}
			
			class ItemRecod {
				int height = 0;
				int top = 0;
			}
			
        });
        
    }
    
	@Override
	public void finish() {
		// The caller receives MODIFIED_BLOCK_STAT only if the block state changed on this screen;
		// otherwise the result is left unset.
		if (otherUserInfoHeaderView.isBlockedStatChange()) {
			setResult(MODIFIED_BLOCK_STAT);
		}
		super.finish();
	}

    @Override
    protected void onResume() {
    	super.onResume();
        if(header != null){
            // Applies the same rule as onScroll, using the saved offset and threshold, so the bar
            // looks as it did before leaving.
            if(thresholdHeight != 0){
                if (currrentY > thresholdHeight && thresholdHeight > 0) {
                    findViewById(R.id.rg_ou).setVisibility(View.VISIBLE);
                    header.getBackground().setAlpha(255);
                } else {
                    findViewById(R.id.rg_ou).setVisibility(View.GONE);
                    header.getBackground().setAlpha(
                            currrentY * 255 / thresholdHeight);
                }
            }
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
        // The bar is made fully opaque when leaving, and onResume recomputes the faded alpha from
        // the saved offset.
        header.getBackground().setAlpha(255);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request codes 10103 and 10104 are handled; a result of 0 (RESULT_CANCELED) shows
        // the text_share_break_off notice, and any other result goes to
        // Tencent.onActivityResultData with no listener.
        if (request == 10103 || request == 10104) {
            if (result == 0) {
                notice(getString(R.string.text_share_break_off));
            } else {
                Tencent.onActivityResultData(request, result, data, null);
            }
        }
    }
}
