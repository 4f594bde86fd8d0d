/*
 * Wraps a like icon, an optional count label and an optional container. It switches the icon
 * between two drawable resources and formats the count. How the count is shown depends on the
 * container's type. A zero count shows either "0" or empty text, depending on
 * visibleLikeCountZero.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.utils.DensityUtil;

/**
 * 一个封装点赞状态的view
 */

public class LikeView {

	int likeButtonRes;
	int likedButtonRes;
	final ImageView likeButton;
	final TextView likeCount;
	final View container;

	/**
	 * When false, a zero or negative count shows as empty text rather than "0".
	 */
	boolean visibleLikeCountZero = false;

	public LikeView(View container, ImageView likeButton, TextView likeCount,
			int likeButtonRes, int likedButtonRes) {
		super();
		this.container = container;
		this.likeButton = likeButton;
		this.likeCount = likeCount;
		this.likeButtonRes = likeButtonRes;
		this.likedButtonRes = likedButtonRes;
		reset();
	}
	
	public LikeView(View container, ImageView likeButton, TextView likeCount,
			int likeButtonRes, int likedButtonRes, boolean visibleLikeCountZero) {
		this(container, likeButton, likeCount, likeButtonRes, likedButtonRes);
		this.visibleLikeCountZero = visibleLikeCountZero;
	}

	/**
	 * Icon-only form with no container and no count label, so setLikeCount does nothing and reset
	 * leaves the icon as it is.
	 */
	public LikeView(ImageView likeButton, int likeButtonRes,
			int likedButtonRes, boolean visibleLikeCountZero) {
		this(null, likeButton, null, likeButtonRes, likedButtonRes);
		this.visibleLikeCountZero = visibleLikeCountZero;
	}

	public void setVisibility(int visibility) {
		if (container != null) {
			container.setVisibility(visibility);
		}
		likeButton.setVisibility(visibility);
		if (likeCount != null) {
			likeCount.setVisibility(visibility);
		}
	}

	/**
	 * Only LinearLayout and RelativeLayout containers get a count; any other container, or none,
	 * leaves the label unchanged. The RelativeLayout path uses a cap of 999999.
	 */
	public void setLikeCount(int count) {
		if (container != null && container instanceof LinearLayout) {
			if (likeCount != null) {
				if (count > 0)
					likeCount.setText(count + "");
				else {
					if (visibleLikeCountZero)
						likeCount.setText("0");
					else
						likeCount.setText("");
				}
			}
		} else if (container != null && container instanceof RelativeLayout) {
			setLikeCount(count, 999999);
		}

	}

	/**
	 * 显示点赞数量, 如果超过参数max，则显示max+ 比如你想要最多显示99人，则参数max传99 显示样式为99+
	 */
	public void setLikeCount(int count, int max) {
		// Counts from 1 to 9999 print as they are. The max cap is checked only above 9999: 12000
		// with max 9999 shows "9999+", while 150 with max 99 still shows "150".
		if (likeCount != null) {
			if (count > 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (count > 0 && count <= 9999) {
					params.setMargins(DensityUtil.dp2px(
							likeCount.getContext(), 23), 0, 0, 0);

					likeCount.setText(count + "");
				} else {
					params.setMargins(DensityUtil.dp2px(
							likeCount.getContext(), 10), 0, 0, 0);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					if (count > max) {
						likeCount.setText(max + "+");
					} else {
						likeCount.setText(count + "");
					}
				}
			} else {
				if (visibleLikeCountZero)
					likeCount.setText("0");
				else
					likeCount.setText("");
			}
		}
	}

	public void setLiked() {
		if (likeCount != null)
			likeButton.setImageResource(likedButtonRes);
		else
			likeButton.setImageResource(likedButtonRes);
	}

	/**
	 * Restores the unliked icon, but only when a count label exists. The constructor also runs
	 * this.
	 */
	public void reset() {
		if (likeCount != null) {
			likeButton.setImageResource(likeButtonRes);
		}
	}

	public ImageView getImageButton() {
		return likeButton;
	}

	/**
	 * Changes the unliked resource without redrawing the icon; the new resource shows at the next
	 * reset.
	 */
	public void setImageButtonResource(int likeButton) {
		this.likeButtonRes = likeButton;
	}

}
