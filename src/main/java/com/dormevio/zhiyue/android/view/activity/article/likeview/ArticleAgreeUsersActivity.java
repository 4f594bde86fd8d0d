/*
 * Lists the users who liked an article; the article id arrives as the id extra set by start. A
 * GenericLoadMoreListController owns the list. Its loadNew and loadMore callbacks both route to
 * loadAgreeUsers, which fetches through AgreeUsersAsyncTask and pushes each page back into the
 * controller. Rows are bound by the SimpleSetViewCallBack with views cached in AgreeViewHolder.
 * Named users open their profile on tap; anonymous users do not.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUsersMeta;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AgreeUsersAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ArticleAgreeUsersActivity extends FrameActivity {

	private static final String ID = "id";

	private ZhiyueModel zhiyueModel;

	private String id;

	private LoadMoreListView agreeUsersList;

	private GenericLoadMoreListController agreeUsersListController;

	/**
	 * Entry point for other screens. The id is the only extra this activity reads.
	 */
	public static void start(Activity activity, String id) {
		Intent intent = new Intent(activity, ArticleAgreeUsersActivity.class);
		intent.putExtra(ID, id);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agreeusers);
		initSlidingMenu(false);
		id = getIntent().getStringExtra(ID);
		zhiyueModel = ((ZhiyueApplication) getActivity().getApplication()).getZhiyueModel();
		agreeUsersList = (LoadMoreListView) findViewById(R.id.list_agreeusers);
		((TextView) findViewById(R.id.header_title)).setText(getString(R.string.agree_detail));
		initList();
	}

	private void initList() {
		agreeUsersListController = new GenericLoadMoreListController(getActivity(), R.layout.agreeusers_list_item,
				agreeUsersList, null, new SimpleSetViewCallBack<AgreeUser>() {

					@Override
					public void setData(View convertView, final AgreeUser data) {
						// The tag is expected to be the AgreeViewHolder built by genericHolderView
						// further down.
						AgreeViewHolder viewHolder = (AgreeViewHolder) convertView.getTag();

						String avatar = data.getAvatar();
						String name = data.getName();
						String desc = data.getDesc();
						String gender = data.getGender();
						int level = data.getLevel();
						long actionTime = data.getActionTime();
						boolean anonymous = data.isAnonymous();

						ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avatar, viewHolder.agreeAvatar,
								ImageLoaderZhiyue.getUserAvatarImageOptions());
						viewHolder.agreeTime.setText(DateUtils.friendDate(actionTime));
						// Rows are recycled, so each branch resets every view it touches.
						// Anonymous rows show a fixed label, drop the gender icon, and hide the
						// level and description. setClickable(false) keeps a listener left from an
						// earlier named-user row from firing.
						if (anonymous) {
							viewHolder.agreeName.setText("匿名");
							viewHolder.agreeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							viewHolder.agreelevel.setVisibility(View.GONE);
							viewHolder.agreeDesc.setVisibility(View.GONE);
							convertView.setClickable(false);
						} else {
							viewHolder.agreeName.setText(name);
							// A gender of "0" shows the male icon and "1" the female icon; any
							// other value shows no icon.
							if (StringUtils.equals("0", gender)) {
								viewHolder.agreeName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.ico_article_user_man, 0);
							} else if (StringUtils.equals("1", gender)) {
								viewHolder.agreeName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.ico_article_user_woman, 0);
							} else {
								viewHolder.agreeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							}
							viewHolder.agreelevel.setVisibility(View.VISIBLE);
							viewHolder.agreelevel.setText(String.format(getString(R.string.level_text), level));
							// A blank description hides its line instead of leaving an empty gap.
							if (StringUtils.isNotBlank(desc)) {
								viewHolder.agreeDesc.setVisibility(View.VISIBLE);
								viewHolder.agreeDesc.setText(desc);
							} else {
								viewHolder.agreeDesc.setVisibility(View.GONE);
							}

							convertView.setClickable(true);
							convertView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									UserInfoActivityFactory.start(getActivity(), data.getUserId(), false);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}

					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean isRemote) {
						// A fresh load passes isNew true and forwards the controller's isRemote
						// flag. loadMore below passes isNew false and isRemote false, and it does
						// not use the items already shown.
						loadAgreeUsers(id, true, isRemote);

					}

					@Override
					public void loadMore(List<Object> items) {
						loadAgreeUsers(id, false, false);

					}
				}) {

			@Override
			public GenericListController.BaseHolderView genericHolderView(View convertView) {
				AgreeViewHolder viewHolder = new AgreeViewHolder();
				viewHolder.agreeAvatar = (ImageView) convertView.findViewById(R.id.iv_agreeuser_avatar);
				viewHolder.agreeName = (TextView) convertView.findViewById(R.id.tv_agreeuser_name);
				viewHolder.agreelevel = (TextView) convertView.findViewById(R.id.tv_agreeuser_level);
				viewHolder.agreeDesc = (TextView) convertView.findViewById(R.id.tv_agreeuser_desc);
				viewHolder.agreeTime = (TextView) convertView.findViewById(R.id.tv_agreeuser_time);
				return viewHolder;
			}

		};
		// The footer starts hidden and is turned on only once a non-empty page reports more. It is
		// set before the first reload.
		agreeUsersListController.resetFooter(false);
		agreeUsersListController.reload(true);

	}

	private void loadAgreeUsers(String id, final boolean isNew, boolean isRemote) {
		final AgreeUsersAsyncTask task = new AgreeUsersAsyncTask(zhiyueModel);
		task.loadAgreeUsers(id, isNew, isRemote, new GenericAsyncTask.Callback<AgreeUsersMeta>() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, AgreeUsersMeta result, int taskId) {
				// The loading indicator is dismissed on every outcome, success or failure.
				agreeUsersListController.destoryLoading();
				if (ex != null || result == null) {
					Notice.notice(getActivity(), getString(R.string.get_fail));
				} else {
					agreeUsersListController.setData(result.getItems());

					boolean haveData = result.getItems() != null && result.getItems().size() > 0;

					// A next marker of "-1" means no more pages, while a missing marker counts as
					// more. For example, 20 items with next "-1" hide the footer, and 20 items
					// with next null show it.
					boolean hasNext = result.getNext() == null || !StringUtils.equals(result.getNext(), "-1");

					// An empty page leaves the footer as it was, so a first empty result keeps the
					// hidden footer set in initList.
					if (haveData) {
						agreeUsersListController.resetFooter(hasNext);
					}
				}
			}
		});

	}

	/**
	 * Per-row view cache. It is an inner class, not static, and genericHolderView fills it once
	 * for each inflated row.
	 */
	class AgreeViewHolder extends GenericListController.BaseHolderView {
		ImageView agreeAvatar;
		TextView agreeName;
		TextView agreelevel;
		TextView agreeDesc;
		TextView agreeTime;
	}
}
