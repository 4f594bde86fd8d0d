package com.dormevio.zhiyue.android.view.activity.chatting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.TalkPostData;
import com.dormevio.zhiyue.android.api.model.meta.TalkPostDataItem;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.im.RongCloudEvent;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeAction;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.badge.BadgeType;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ChattingRongCloundActivity extends FrameActivityBase {

	private static final String TAG = ChattingRongCloundActivity.class.getSimpleName();
	
	/**
	 * targetId and conversationType are set in onCreate and read later by the click handlers, the
	 * article query and finish.
	 */
	String targetId;
	
	Conversation.ConversationType conversationType;

	/**
	 * Only REQUEST_CHAT_SETTING is handled in onActivityResult, so a result returned for
	 * REQUEST_GROUP_INFO has no effect here.
	 */
	static final int REQUEST_CHAT_SETTING = 1;
	static final int REQUEST_GROUP_INFO = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_rong_cloud);
		super.initSlidingMenu(false);
		Intent intent = getIntent();
		targetId = intent.getData().getQueryParameter("targetId");
		final String title = intent.getData().getQueryParameter("title");
		// The last path segment names the type, for example "group" uppercases to GROUP. Locale.US
		// keeps the uppercasing independent of the device locale. A segment matching no enum
		// constant makes valueOf throw.
		conversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));
		((TextView) findViewById(R.id.header_title)).setText(title);

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getUser();
		// With no user, nothing else is set up: no fragment URI, no article load and no header
		// listener.
		if (user == null) {
			finish();
			notice("数据不完整");
		} else {
			if (conversationType == Conversation.ConversationType.PRIVATE) {
				// 如果是私信过来，就获取文章数据
				getPost();
			}
			// 加载会话界面
			enterFragment(conversationType, targetId);
			((ImageButton)findViewById(R.id.btn_header_action_more)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// For a group the group meta is loaded first. A visible value of 1 opens
					// settings, any other value opens group info, and a null meta shows a failure
					// notice. The header progress indicator is shown for the whole load.
					if(conversationType == Conversation.ConversationType.GROUP){
						MpAsyncTask task = new MpAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
						task.loadGroupMeta(targetId, new MpAsyncTask.MpGroupCallback() {
							
							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}
							
							@Override
							public void handle(Exception e, ActionMessage message) {
								super.handle(e, message);
							}
							
							@Override
							public void handle(Exception e, GroupMeta meta) {
								if(meta!=null){
									if(meta.getVisible()==1){//群组可见
										ChattingSettingRongCloundActivity.startForResult(getActivity(), targetId, title, conversationType.getValue(), REQUEST_CHAT_SETTING);
									}else{//群组不可见
										GroupInfoActivityFactory.startForResult(getActivity(),meta,REQUEST_GROUP_INFO);
									}
								}else{
									Notice.notice(getActivity(),R.string.group_info_fail);
								}
								findViewById(R.id.header_progress).setVisibility(View.GONE);
							}
						});
					}else{
						ChattingSettingRongCloundActivity.startForResult(getActivity(), targetId,
								title, conversationType.getValue(),
								REQUEST_CHAT_SETTING);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	/**
	 * Runs the article query off the UI thread for the current user and this target. When the
	 * result has an article id, it fills in the rl_crc_post banner and shows it.
	 */
	private void getPost() {
		new GenericAsyncTask<TalkPostData>() {

			@Override
			protected void query(Result result) throws Exception {
				ZhiyueApplication app = ZhiyueApplication.getApplication();
				ZhiyueModel model = app.getZhiyueModel();
				String userId = model.getUserId();
				result.result = model.getTalkPostData(userId, targetId);
			}
		}.setCallback(new GenericAsyncTask.Callback() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, Object result, int flag) {
				// An error, a null result, a null item or an empty article id all leave the banner
				// as it was.
				if (e != null || result == null) {
					return;
				}
				if (result == null) {
					return;
				}

				final TalkPostData data = (TalkPostData) result;
				final TalkPostDataItem item = data.getData();
				if (item == null || TextUtils.isEmpty(item.getArticleId())) {
					return;
				}

				// 点击聊天框的item，进入的文章详情
				findViewById(R.id.rl_crc_post).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ArticleJumper jumper = new ArticleJumper(
										ChattingRongCloundActivity.this,
										ZhiyueApplication.getApplication()
												.showAd());
								jumper.gotoArticleAction(item.getArticleId(),
										false, 1, 0, false);
								NBSEventTraceEngine.onClickEventExit();
							}
						});

				// 0.1 文章图片
				
				if (TextUtils.isEmpty(item.getImageId())) {
					findViewById(R.id.iv_crc_portrait).setVisibility(View.GONE);
				} else {
					ImageView imageView = (ImageView) findViewById(R.id.iv_crc_portrait);
					ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(
							item.getImageId(), imageView);
				}

				// 0.2 文章标题
				((TextView) findViewById(R.id.tv_crc_title)).setText(item
						.getTitle());
				((TextView) findViewById(R.id.tv_crc_desc)).setText(item
						.getSummary());

				// 1 显示文章
				findViewById(R.id.notice_msg).setVisibility(View.GONE);
				final View container = findViewById(R.id.rl_crc_post);
				container.setVisibility(View.VISIBLE);
				container.setLongClickable(true);
				

				// Swipe-to-dismiss: drags the banner right while the finger moves, then on release
				// may animate it off to the right and hide it.
				container.setOnTouchListener(new View.OnTouchListener() {

					int mLastX;
					int mLastY;
					VelocityTracker vTracker;
					ViewConfiguration viewConfiguration = ViewConfiguration
							.get(getActivity());
					int slop = viewConfiguration.getScaledTouchSlop();
					boolean swip = false;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int xInScreen = (int) event.getX();
						int yInScreen = (int) event.getY();

						switch (event.getAction()) {
						// Each press resets the swipe flag and reuses or obtains a velocity
						// tracker, so every gesture starts fresh.
						case MotionEvent.ACTION_DOWN:
							swip = false;
							if (null == vTracker) {
								vTracker = VelocityTracker.obtain();
							} else {
								vTracker.clear();
							}
							vTracker.addMovement(event);
							mLastX = (int) event.getX();
							mLastY = (int) event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							vTracker.addMovement(event);
							vTracker.computeCurrentVelocity(1000);

							// The deltas are measured from the down point, not the previous move,
							// so each move adds the whole offset again. For example, with slop 8,
							// a move 10 px right and 5 px down passes (10 > 8, 5 < 40) and adds
							// 10; the next move at 20 px adds 20, giving 30.
							int deltX = xInScreen - mLastX;
							int deltY = yInScreen - mLastY;
							if ((deltX > 0) && (deltX > slop)
									&& (Math.abs(deltY) < slop * 5)) {
								swip = true;
								container.setTranslationX(container
										.getTranslationX() + deltX);
								// The move is consumed only while swiping; other moves return
								// false so the view's long click can still work.
								return true;
							}
							break;
						case MotionEvent.ACTION_UP:
							if (swip) {
								// Velocity is in pixels per second because of the 1000 passed
								// above. Any nonzero vertical value animates translationX to 2500
								// over 200 ms and then sets the banner GONE. A zero value recycles
								// the tracker and leaves the banner where it was dragged.
								float velocity = vTracker.getYVelocity();
								if (Math.abs(velocity) > 0) {
									final ObjectAnimator animator = ObjectAnimator
											.ofFloat(
													container,
													"translationX",
													container.getTranslationX(),
													2500);
									animator.setDuration(200);
									animator.addListener(new Animator.AnimatorListener() {

										@Override
										public void onAnimationStart(
												Animator arg0) {
										}

										@Override
										public void onAnimationRepeat(
												Animator arg0) {
										}

										@Override
										public void onAnimationEnd(Animator arg0) {
											container
													.setVisibility(View.GONE);
										}

										@Override
										public void onAnimationCancel(
												Animator arg0) {
										}
									});
									animator.start();
									return true;
								}
								vTracker.recycle();
								vTracker = null;
							}
							break;
						}

						return false;
					}
				});
			}
		}).execute();
	}

	/**
	 * 加载会话页面 ConversationFragment
	 * 
	 * @param mConversationType
	 *            会话类型
	 * @param mTargetId
	 *            会话的 Id
	 */
	private void enterFragment(Conversation.ConversationType mConversationType,
			String mTargetId) {

		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation);

		Uri uri = Uri
				.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();

		fragment.setUri(uri);
	}
	public void btnActionHeaderRight0(View v) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_CHAT_SETTING:
			// Leaving the group from settings also closes this chat.
			if(resultCode == ChattingSettingRongCloundActivity.RESULT_EXIT_GROUP){
				finish();
			}
			break;
		}
	}
	
	/**
	 * This runs on every finish, including the no-user path in onCreate. Only group chats query
	 * the clip count and broadcast it as a SET badge for this target; the broadcast happens after
	 * super.finish has been called.
	 */
	public void finish() {
		super.finish();
		if(conversationType == Conversation.ConversationType.GROUP){
			RongCloudEvent.getInstance().getChattingClipCount(Conversation.ConversationType.GROUP, targetId, new RongCloudEvent.IChattingMessageCountHandle() {
				
				public void handle(int count) {
					 BadgeBroadcast.broadcast(getActivity(), BadgeAction.SET,count , BadgeType.clip_item,targetId,false);
				}
			});
		}
	}
}
