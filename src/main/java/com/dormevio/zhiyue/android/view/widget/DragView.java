/*
 * An ImageView that the user drags with one finger and that snaps, on release, to the left or
 * right screen edge depending on which half of the screen the finger leaves, staying between a top
 * margin and a bottom margin. Dragging moves the view through layout calls, and the layout
 * override records the laid-out position until the first touch.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import com.dormevio.zhiyue.android.utils.DensityUtil;

public class DragView extends ImageView {

	int currentLeft, currentTop, currentRight, currentBottom;
	int initialLeft, initialTop, initialRight, initialBottom;
	float density;
	int screenWidth, screenHeight;
	boolean isMove=true;// 移动
	int halfWidth;// 屏幕的宽分之一
	int halfHeight;// 屏幕的高分之一
	int viewHeight;
	int viewWidth;
	private int lastX;
	private int lastY;
	Scroller scroller;
	boolean isFirst=true;
	int topDistance;
	int bottomDistance;
	
	public DragView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor reads display metrics and sets the default 44 dp top and 70 dp bottom
	 * margins; views built with the other constructors keep zero screen sizes and margins.
	 */
	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		density = dm.density; // 获取当前分辨率
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		viewHeight = getHeight();
		viewWidth = getWidth();
		scroller = new Scroller(context);
		topDistance = DensityUtil.dp2px(context, 44);
		bottomDistance = DensityUtil.dp2px(context, 70);
	}

	public DragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImage(Drawable drawable){
		this.setImageDrawable(drawable);
	}

	/**
	 * Takes margins in dp and converts them to pixels, unlike setBottomDistance, which stores
	 * pixels as given.
	 */
	public void setDistance(Context context, int topDistance, int bottomDistance){
		this.topDistance = DensityUtil.dp2px(context, topDistance);
		this.bottomDistance = DensityUtil.dp2px(context, bottomDistance);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { // 主要处理手势滑动事件
		int x = (int) event.getX();
		int y = (int) event.getY();
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		switch (event.getAction()) { // 获取事件信息(比如点击事件，滑动事件)
		case MotionEvent.ACTION_DOWN: // 点击事件
			// Returning true claims the gesture so the following move and up events reach this
			// view; the first touch also ends the initial-position recording in layout.
			isFirst=false;
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE: // 滑动事件
			isMove =false;
			// Event coordinates are relative to the view, so after each shift the finger sits near
			// lastX again: down at x=20 then a move to x=25 shifts the view by 5, and the next
			// event reads about 20.
			int offX = x - lastX;
			int offY = y - lastY;
			layout(getLeft() + offX, getTop() + offY, getRight() + offX,
					getBottom() + offY); // 拖动的view布局改变
			break;
		case MotionEvent.ACTION_UP: // 松开事件
			int top = getTop();
			int bottom = getBottom();
			int left = getLeft();
			int right = getRight();
			int vLeft = (int)getX();
			int vTop = (int)getY();
			
			if (rawX<halfWidth) { // 过半的时候 贴紧左边
            // Width and height are kept while the view is pushed inside the margins; with
            // screenHeight 1920, bottomDistance 210 and a 150 px view ending at 1800, it moves to
            // 1560..1710.
            if (bottom>screenHeight-bottomDistance) {
				this.layout(0, screenHeight - (bottom-top)-bottomDistance, right-left, screenHeight-bottomDistance);
			}else if (top<topDistance) {
				this.layout(0, topDistance, right-left, topDistance+(bottom-top));
			}else {
				this.layout(0, getTop(), right-left, bottom);
			}
            } else if (halfWidth < rawX) { // 过半的时候 贴紧右边
            	if (bottom>screenHeight-bottomDistance) {//bottomDistance为底部距离
        			this.layout(screenWidth-(right-left), screenHeight - (bottom-top)-bottomDistance, screenWidth, screenHeight-bottomDistance);
        		}else if (top<topDistance) {//topDistance为顶部距离
        			this.layout(screenWidth-(right-left), topDistance, screenWidth, topDistance+(bottom-top));
        		}else {
        			this.layout(screenWidth-(right-left), getTop(), screenWidth, bottom);
        		}
			}else if(halfWidth == rawX){
				//横坐标中线
				if (bottom>screenHeight-bottomDistance) {//bottomDistance为底部距离
        			this.layout(screenWidth-(right-left), screenHeight - (bottom-top)-bottomDistance, screenWidth, screenHeight-bottomDistance);
        		}else if (top<topDistance) {//topDistance为顶部距离
        			this.layout(screenWidth-(right-left), topDistance, screenWidth, topDistance+(bottom-top));
        		}else {
        			// A release exactly on the centre line snaps right, and where no margin
        			// applies it goes to the lowest allowed position instead of keeping its
        			// height.
        			this.layout(screenWidth-(right-left), screenHeight - (bottom-top)-bottomDistance, screenWidth, screenHeight-bottomDistance);
        		}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void layout(int l, int t, int r, int b) { // 主要记录初始位置的
		super.layout(l, t, r, b); // 先执行父类布局，重新定义view的位置
		// isMove starts true, so the first layout call records the current bounds; it is then
		// cleared here and by any drag.
		if (isMove) { 
			currentLeft = l;
			currentTop = t;
			currentRight = r;
			currentBottom = b;
			isMove = false;
		}
		if (isFirst) { // 第一次
			initialLeft = l;
			currentLeft = l;
			initialTop = t;
			currentTop = t;
			initialRight= r;
			currentRight = r;
			initialBottom = b;
			currentBottom = b;
		}
	}

	public void setBottomDistance(int bottomDistance) {
		this.bottomDistance = bottomDistance;
	}
}
