/*
 * Shows the reward result of one grab. start puts the ids and status into the intent, and onCreate
 * reads them back, binds the views and calls loadData. loadData fetches grabWinDetail in a
 * GenericAsyncTask and stores the response in grabWinDetailMeta. Only a response with code 0 and
 * non-null data reaches initData, which picks one of three layouts: the user won floors, the user
 * has floors without a win, or the user did not join. initWinnerGridView then fills the grid of
 * winners and puts the current user's entries first. The share listener and the grid both read the
 * shared grabWinDetailMeta field.
 */
package com.dormevio.zhiyue.android.view.activity.grab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.grab.GrabShareMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinDetailDataMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinDetailMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.community.GrabShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GrabResultActivity extends FrameActivity {

	/**
	 * These extra keys are written by start and read back in onCreate, so both sides must use the
	 * same constants.
	 */
	private static final String GRAB_ID = "GRAB_ID";
	private static final String ITEM_ID = "ITEM_ID";
	private static final String ARTICLE_ID = "ARTICLE_ID";
	private static final String ARTICLE_STATUS = "ARTICLE_STATUS";

	String grabId;
	String itemId;
	String articleId;
	/**
	 * This is the article status from the intent, with 0 when it is missing. The share click
	 * passes addWin as true only when the status is 3.
	 */
	int status;

	/**
	 * This holds the last response. The callback assigns it before any check, so it may be null or
	 * a failed response, and later readers recheck it.
	 */
	GrabWinDetailMeta grabWinDetailMeta;
	RoundImageView riv_agr_user_avatar;
	FrameLayout fl_agr_user_avatar;
	TextView tv_agr_user_name;
	TextView tv_agr_result_msg;
	LinearLayout ll_agr_user_win;
	LinearLayout ll_agr_user_win_floors_root;
	GridViewForEmbed gv_agr_grab_result;
	ProgressBar header_progress;
	ImageButton ib_agr_share;
	ImageView iv_agr_user_dont_join;

	/**
	 * A grab is its article, so the article id is also passed as the grab id.
	 */
	public static void start(Context context, String itemId,
			String articleId, int status) {
		Intent intent = new Intent(context, GrabResultActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ARTICLE_ID, articleId);
		intent.putExtra(GRAB_ID, articleId);
		intent.putExtra(ARTICLE_STATUS, status);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_result);
		super.initSlidingMenu();
		setHeaderTitle(R.string.grab_reward_result);
		grabId = getIntent().getStringExtra(GRAB_ID);
		itemId = getIntent().getStringExtra(ITEM_ID);
		articleId = getIntent().getStringExtra(ARTICLE_ID);
		status = getIntent().getIntExtra(ARTICLE_STATUS, 0);
		// initView must run before loadData, because the task's callbacks use header_progress and
		// initData uses the other views.
		initView();
		loadData();
	}

	private void initView() {
		header_progress = (ProgressBar) findViewById(R.id.header_progress);
		ib_agr_share = (ImageButton) findViewById(R.id.ib_agr_share);
		iv_agr_user_dont_join = (ImageView) findViewById(R.id.iv_agr_user_dont_join);
		riv_agr_user_avatar = (RoundImageView) findViewById(R.id.riv_agr_user_avatar);
		fl_agr_user_avatar = (FrameLayout) findViewById(R.id.fl_agr_user_avatar);
		tv_agr_user_name = (TextView) findViewById(R.id.tv_agr_user_name);
		tv_agr_result_msg = (TextView) findViewById(R.id.tv_agr_result_msg);
		ll_agr_user_win = (LinearLayout) findViewById(R.id.ll_agr_user_win);
		ll_agr_user_win_floors_root = (LinearLayout) findViewById(R.id.ll_agr_user_win_floors_root);
		gv_agr_grab_result = (GridViewForEmbed) findViewById(R.id.gv_agr_grab_result);
	}

	private void loadData() {
		new GenericAsyncTask<GrabWinDetailMeta>() {
			protected void query(
					GenericAsyncTask<GrabWinDetailMeta>.Result result)
					throws Exception {
				// The response object becomes the callback's metaResult. It is requested with the
				// grab id and the item id taken from the intent.
				result.result = ZhiyueApplication.getApplication()
						.getZhiyueModel()
						.grabWinDetail(GrabResultActivity.this.grabId, GrabResultActivity.this.itemId);
			}
		}.setCallback(
				new GenericAsyncTask.Callback<GrabWinDetailMeta>() {
					public void onBegin() {
						GrabResultActivity.this.header_progress
								.setVisibility(View.VISIBLE);
					}

					public void handle(Exception ex,
							GrabWinDetailMeta metaResult, int action) {
						// The progress bar is hidden on every outcome, success or failure.
						GrabResultActivity.this.header_progress
								.setVisibility(View.INVISIBLE);
						GrabResultActivity.this.grabWinDetailMeta = metaResult;

						if (ex != null) {
							GrabResultActivity.this.notice(GrabResultActivity.this
									.getString(R.string.load_fail)
									+ ":"
									+ ex.getMessage());
						} else {

							if (GrabResultActivity.this.grabWinDetailMeta == null) {
								GrabResultActivity.this
										.notice(R.string.load_fail);
							} else {
								// A non-zero code or missing data counts as a failure. The notice
								// shows the load_fail text followed by the server's message.
								if ((GrabResultActivity.this.grabWinDetailMeta
										.getCode() != 0)
										|| (GrabResultActivity.this.grabWinDetailMeta
												.getData() == null)) {
									GrabResultActivity.this
											.notice(GrabResultActivity.this
													.getString(R.string.load_fail)
													+ ":"
													+ GrabResultActivity.this.grabWinDetailMeta
															.getMessage());
								} else {
									GrabResultActivity.this.initData();
								}

							}

						}
					}
				}).execute();
	}

	private void initData() {
		// Layout choice: a non-empty floors list is a win, myFloors > 0 with no floors is a loss,
		// and anything else means the user did not join.
		GrabWinDetailDataMeta data = grabWinDetailMeta.getData();
		// 分享要buton
		if ((data.getFloors() != null) && (data.getFloors().size() > 0)) {
			// 楼层相关
			ib_agr_share.setVisibility(View.VISIBLE);
			ib_agr_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The listener runs later than initData, so it checks the shared response
					// again and returns quietly if there is no share data.
					if ((grabWinDetailMeta == null)
							|| (grabWinDetailMeta.getData() == null)
							|| (grabWinDetailMeta.getData().getShare() == null)) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					GrabShareMeta share = grabWinDetailMeta.getData()
							.getShare();
					String title = share.getTitle();
					String content = share.getDesc();
					String shareUrl = share.getUrl();
					boolean addWin = false;
					if (status == 3) {
						addWin = true;
					}

					List<ImageInfo> candiateImageInfos = null;

					// An image list is built only from a non-blank share image. Otherwise null
					// candidates are passed on, and no image URL is set on the share info.
					if (StringUtils.isNotBlank(share.getImage())) {
						List<String> candidateImages = new ArrayList<String>();
						candidateImages.add(share.getImage());
						candiateImageInfos = ShareInfo
								.buildImageList(candidateImages);
					}

					ShareInfo shareInfo = new GrabShareInfo(title, articleId,
							content, 0, shareUrl, candiateImageInfos,
							ZhiyueApplication.getApplication()
									.getBaseAppParams().appChName(), addWin);

					if ((candiateImageInfos != null)
							&& (!candiateImageInfos.isEmpty())) {
						ImageInfo imageInfo = candiateImageInfos.get(0);
						// The image URL is resolved from the first candidate's image id through
						// the application's article content transform.
						shareInfo
								.setImageUrl(ZhiyueApplication.getApplication()
										.getArticleContentTransform()
										.getImageUrl(imageInfo.getImageId(),
												imageInfo));
					}

					ShareTargetList all = new ShareTargetList(getActivity());
					List<ShareButton> channelList = all.getArticleSahreList();

					CuttDialog.createShareToSNSDialog(
							ZhiyueApplication.getApplication(), getActivity(),
							getLayoutInflater(), "", 204, 20, 26, 20, 26, 0,
							channelList, 5, 0, 0, 45,
							3, 20, 3,
							shareInfo, 3);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			iv_agr_user_dont_join.setVisibility(View.GONE);
			fl_agr_user_avatar.setVisibility(View.VISIBLE);
			// If there is no logged-in user, the avatar and name views keep whatever the layout
			// gives them.
			User user = ZhiyueApplication.getApplication().getZhiyueModel()
					.getUser();
			if (user != null) {
				if (StringUtils.isNotBlank(user.getAvatar())) {
					ImageLoaderZhiyue.getInstance()
							.displayImagePortrait60to60(
									user.getAvatar(),
									riv_agr_user_avatar,
									ImageLoaderZhiyue.getUserAvatarImageOptions());
				}
				tv_agr_user_name.setText(user.getName());
			}
			// The description is rendered as HTML, so markup from the response shows as styled
			// text.
			tv_agr_result_msg.setText(Html.fromHtml(data.getDesc()));
			ll_agr_user_win.setVisibility(View.VISIBLE);
			// 四个楼层一行，扣除边距后平分屏幕宽度
			int itemWidth = (int) (ZhiyueApplication.getApplication()
					.getDisplayMetrics().widthPixels - 30.0F * ZhiyueApplication
					.getApplication().getDisplayMetrics().density) / 4;
			for (GrabWinnerMeta floor : data.getFloors()) {
				// Each floor item is given the same fixed width. Example: widthPixels 1080 and
				// density 3 give (1080 − 90) / 4 = 247 px, because the quotient is truncated to an
				// int.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				ViewGroup floorItem = (ViewGroup) getLayoutInflater().inflate(
						R.layout.grab_result_user_win_item, null);
				floorItem.setLayoutParams(params);
				// The amount goes through a string into a double and is shown divided by 100. For
				// example, an amount of 250 is shown as "2.5".
				double money = Double.valueOf("" + floor.getAmount());
				((TextView) floorItem.findViewById(R.id.tv_agr_user_win_floor))
						.setText(String.format(
								getString(R.string.forum_replayer_no),
								floor.getFloor()));
				((TextView) floorItem
						.findViewById(R.id.tv_agr_user_win_floor_money))
						.setText("" + money / 100.0);
				// Floor items are only ever added here. loadData runs once from onCreate, so the
				// row is filled once.
				ll_agr_user_win_floors_root.addView(floorItem);
			}
		} else if (data.getMyFloors() > 0) {
			ib_agr_share.setVisibility(View.GONE);
			iv_agr_user_dont_join.setVisibility(View.GONE);
			fl_agr_user_avatar.setVisibility(View.VISIBLE);
			// For the no-win case, a fixed drawable avatar and the grab_dont_win_name text replace
			// the user's own avatar and name.
			ImageLoaderZhiyue.getInstance().displayImage(
					"drawable://2130838071", riv_agr_user_avatar,
					ImageLoaderZhiyue.getUserAvatarImageOptions());
			tv_agr_user_name.setText(R.string.grab_dont_win_name);
			tv_agr_result_msg.setText(Html.fromHtml(data.getDesc()));
			ll_agr_user_win.setVisibility(View.GONE);
		} else {
			// When the user did not join, only the "did not join" image stays visible. The name
			// and message views are GONE, not just empty.
			ib_agr_share.setVisibility(View.GONE);
			iv_agr_user_dont_join.setVisibility(View.VISIBLE);
			fl_agr_user_avatar.setVisibility(View.GONE);
			tv_agr_user_name.setVisibility(View.GONE);
			tv_agr_result_msg.setVisibility(View.GONE);
			ll_agr_user_win.setVisibility(View.GONE);
		}
		// The winner grid is filled in all three cases.
		initWinnerGridView();
	}

	private void initWinnerGridView() {
		 if((grabWinDetailMeta == null) || (grabWinDetailMeta.getData() ==
		 null)){
		 return;
		 }
		
		 List<GrabWinnerMeta> winnerList =
		 grabWinDetailMeta.getData().getWinners();
		
		 // Reordering happens only when the user won floors. In every other case the winners list
		 // is shown in server order.
		 if((grabWinDetailMeta.getData().getFloors() != null) &&
		 (grabWinDetailMeta.getData().getFloors().size()>0)){
		 //楼层相关
		 LinkedList<GrabWinnerMeta> linkedList = new
		 LinkedList<GrabWinnerMeta>();
		 int insertPoint = 0;
		 // The winners list must be non-null whenever floors exist. The current user's entries are
		 // inserted at a growing front index, so their order is kept. Example: [A, me1, B, me2]
		 // becomes [me1, me2, A, B].
		 for (GrabWinnerMeta winner : grabWinDetailMeta.getData().getWinners())
		 {
		 String userId =
		 ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
		 if(winner!=null &&
		 StringUtils.equals(userId,winner.getUserId())){
		 linkedList.add(insertPoint, winner);
		 insertPoint++;
		 }else{
		 linkedList.add(winner);
		 }
		 }
		 winnerList = linkedList;
		 }
		
		 GrabWinnerAdapter adapter = new GrabWinnerAdapter(getActivity());
		 adapter.setList(winnerList);
		 gv_agr_grab_result.setAdapter(adapter);
	}

	/**
	 * Serves one grid cell per winner. setList swaps the list and asks the grid to refresh.
	 */
	public class GrabWinnerAdapter extends BaseAdapter {
		Activity activity;
		List<GrabWinnerMeta> list;

		public GrabWinnerAdapter(Activity activity) {
			this.activity = activity;
		}

		public void setList(List<GrabWinnerMeta> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list gives a count of 0, so the grid draws nothing.
			if (list == null || list.size() <= 0) {
				return 0;
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// This expects a non-null list and a valid position, because it indexes the list
			// directly.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and their children are looked up again on each call.
			if (convertView == null) {
				// 如果convertview为空，重新创建
				convertView = createView();
			}
			// 获取项的数据
			final GrabWinnerMeta meta = list.get(position);

			// 控件赋值
			TextView grab_reward_name = (TextView) convertView
					.findViewById(R.id.grab_reward_name);
			ImageView grab_reward_avatar = (ImageView) convertView
					.findViewById(R.id.grab_reward_avatar);
			TextView grab_reward_price = (TextView) convertView
					.findViewById(R.id.grab_reward_price);
			// A null entry leaves the cell as inflated or recycled and skips binding.
			if (meta != null) {
				grab_reward_name.setText(meta.getName());
				double money = Double.valueOf(meta.getAmount() + "");
				// The amount is divided by 100 and shown with a "元" suffix. For example, 1234 is
				// shown as "12.34元".
				grab_reward_price.setText((money / 100) + "元");
				if (StringUtils.isNotBlank(meta.getAvatar())) {
					ImageLoaderZhiyue.getInstance()
							.displayImagePortrait60to60(
									meta.getAvatar(),
									grab_reward_avatar,
									ImageLoaderZhiyue.getUserAvatarImageOptions());
				} else {
					// A blank avatar falls back to a fixed drawable URI, loaded with the same
					// avatar options.
					ImageLoaderZhiyue
							.getInstance()
							.displayImagePortrait60to60(
									"drawable://2130838007",
									grab_reward_avatar,
									ImageLoaderZhiyue.getUserAvatarImageOptions());
				}
				// The listener is replaced on every bind, so a recycled cell opens the profile of
				// the winner at its current position.
				grab_reward_avatar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						UserInfoActivityFactory.start(GrabResultActivity.this,
								meta.getUserId(), false);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			return convertView;
		}

		private View createView() {
			// The cell is inflated without a parent, and the grid gives it layout parameters when
			// it is added.
			return View
					.inflate(activity, R.layout.article_grab_result_item,
							null);
		}
	}

}
