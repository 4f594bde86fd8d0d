/*
 * Shows a one-line notification banner at the top of the screen through the WindowManager and
 * hides it on its own after a set delay. showPopupWindow either adds a new banner view or, when
 * one is up, updates its text and restarts the timer. Tapping the banner opens a private or group
 * chat for chat messages, or the article for comment-reply notices, then hides it; a fast upward
 * swipe hides it too. The handler passed to the constructor runs the hide timer, and isShown keeps
 * add and remove calls paired.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PopMeta;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import io.rong.imlib.model.Conversation;

public class PopView {

	private static final String LOG_TAG = "PopView";

	private View mView = null;
	private WindowManager mWindowManager = null;
	private Context mContext = null;
	private PopMeta popMeta;
	/**
	 * Minimum fling speed in pixels per second, read once from ViewConfiguration.
	 */
	private int mMinimumVelocity;
	public Boolean isShown = false;
	/**
	 * Created once per added banner and reused to restart or cancel the hide timer.
	 */
	private Runnable runnable = null;
	private TextView title;
	private Handler handler;
	/**
	 * Delay in milliseconds before the banner hides itself.
	 */
	private int period = 5000;
	private String type;
	private boolean isFromRongyun;
	
	

	public String getType() {
		return type;
	}
	
	public boolean isFromRongyun(){
		return isFromRongyun;
	}

	public PopView(Handler handler) {
		this.handler = handler;
	}

	public void initConfiguration(Context context) {
		if (mMinimumVelocity == 0) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		}
	}

	public PopView showPopupWindow(Context context, PopMeta popMeta) {
		this.popMeta = popMeta;
		this.type =  popMeta.msgType;
		isFromRongyun = popMeta.isFromRongyun;
		// While the banner is already shown, only the text changes and the hide timer restarts.
		// The clicked view acts on the most recently shown PopMeta.
		if (isShown) {
			title.setText(popMeta.content);
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, period);
		} else {
			initConfiguration(context);
			isShown = true;
			// The application context is kept and used to look up the window manager, while the
			// original context still inflates the view and starts the activities.
			mContext = context.getApplicationContext();
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			mView = setUpView(context, popMeta);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			// The banner does not take key focus, so input keeps going to the window beneath.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

			params.format = PixelFormat.RGBA_8888;

			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;

			params.gravity = Gravity.TOP;
			params.x = 0;
			params.y = 0;

			params.windowAnimations = R.style.AnimationPreview;
			mWindowManager.addView(mView, params);

			runnable = new Runnable() {

				@Override
				public void run() {
					hidePopupWindow();
				}
			};

			// Hides the banner after period milliseconds unless a later call restarts the timer.
			handler.postDelayed(runnable, period);
		}
		return this;
	}

	public void hidePopupWindow() {
		// Does nothing when no banner is shown, so the timer, a tap and a swipe can all call it.
		if (isShown && mView != null) {
			mWindowManager.removeView(mView);
			handler.removeCallbacks(runnable);
			isShown = false;
		}
	}

	public boolean isTheSameType(PopMeta pMeta) {
		// Returns true for the same object, whenever both share the same isFromRongyun value, or
		// when both have the same noticeType other than MAX.
		return popMeta == pMeta || popMeta.isFromRongyun == pMeta.isFromRongyun
				|| popMeta.noticeType == pMeta.noticeType && popMeta.noticeType != NoticeType.MAX;
	}

	private View setUpView(final Context context, final PopMeta popMeta) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popview, null);
		title = (TextView) view.findViewById(R.id.content);
		title.setText(popMeta.content);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				final PopMeta popMeta = PopView.this.popMeta;
				if (popMeta.isFromRongyun) {
					// Only private and group chats open a screen; other conversation types just
					// hide the banner.
					if (popMeta.chattingType == Conversation.ConversationType.PRIVATE) {
						ChattingActivityFactory.startChatting(context, popMeta.name,
								popMeta.taskId,  Conversation.ConversationType.PRIVATE.getValue());
					} else if (popMeta.chattingType == Conversation.ConversationType.GROUP) {
						ChattingActivityFactory.startChatting(context, popMeta.name,
								popMeta.taskId,  Conversation.ConversationType.GROUP.getValue());
					}
				} else {
					if (popMeta.noticeType == NoticeType.SYSTEM_COMMENT_REPLY) {// 评论消息
						new ArticleJumper((Activity) context, ZhiyueApplication.getApplication().showAd())
						.gotoArticleAction(popMeta.articleId, false, 1, 0, false, popMeta.floor);
					}
				}
				hidePopupWindow();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The tracker is created on the first touch and cleared on later ones so
					// velocity starts fresh for each gesture.
					if (vTracker == null) {
						vTracker = VelocityTracker.obtain();
					} else {// 回收已经使用的VelocityTracker对象。
						vTracker.clear();
					}
					vTracker.addMovement(event);
					break;
				case MotionEvent.ACTION_MOVE:
					vTracker.addMovement(event);
					// Velocity is in pixels per second; negative Y means moving up.
					vTracker.computeCurrentVelocity(1000);

					// Hides on an upward swipe faster than the minimum fling plus 200; with a
					// minimum of 50 the Y velocity must be below -250.
					if (vTracker.getYVelocity() < -mMinimumVelocity - 200) {
						hidePopupWindow();
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// The tracker is released at the end of each gesture and obtained again on the
					// next touch.
					vTracker.recycle();
					vTracker = null;
					break;
				}
				// Returning false leaves the event to the click listener, so a plain tap still
				// opens the message.
				return false;
			}
		});
		return view;
	}

	private VelocityTracker vTracker = null;

}
