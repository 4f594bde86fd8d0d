/*
 * A list footer that shows one of four states — no data, more available, loading, or no more — by
 * toggling the visibility of its text, GIF and end-of-list image. FooterHolder holds the child
 * views and the current FooterStat. Each state method first calls reset and then adjusts the
 * views, so every state starts from the same baseline. Optional text overrides for the no-data and
 * load-more messages are kept on the outer object and read when those states are entered.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class LoadMoreListFooterView {

	public enum FooterStat {
		NODATA, HAS_MORE, NO_MORE, LOADING
	}

	private class FooterHolder {
		final TextView loadMoreTextView;
		final ProgressBar loadMoreProgress;
		final TextView loadingTextView;
		final ImageView loadFinishImageView;
		// 用于显示Gif的图片，替代上边的进度条
		GifImageView gifImageView;
		/**
		 * Only LOADING counts as busy for isLoadingMore; every other state lets a new page start.
		 */
		FooterStat stat = FooterStat.NODATA;

		public FooterHolder(TextView more, ProgressBar loadMoreProgress,
				TextView loadingTextView, ImageView loadFinishImageView,
				GifImageView gifImageView) {
			this.gifImageView = gifImageView;
			// 加载更多
			this.loadMoreTextView = more;
			this.loadMoreTextView.setText(R.string.more);

			// 暂时用不到
			this.loadMoreProgress = loadMoreProgress;

			// 加载中
			this.loadingTextView = loadingTextView;

			// 加载完成了
			this.loadFinishImageView = loadFinishImageView;

			loadingTextView.setVisibility(View.GONE);
			loadFinishImageView.setVisibility(View.GONE);
		}

		/**
		 * Makes the footer visible again, even if hideFooterView hid it, and returns it to NODATA
		 * with only the load-more text showing.
		 */
		public void reset() {
			footer.setVisibility(View.VISIBLE);
			stat = FooterStat.NODATA;
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			gifImageView.setVisibility(View.GONE);
			loadFinishImageView.setVisibility(View.GONE);
		}

		public void setLoadingMore() {
			footer.setVisibility(View.VISIBLE);
			stat = FooterStat.LOADING;
			loadMoreTextView.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.VISIBLE);
			gifImageView.setVisibility(View.VISIBLE);
			loadFinishImageView.setVisibility(View.GONE);
		}

		/**
		 * Hides the text without changing stat, so the footer still reports its previous state and
		 * isLoadingMore stays unchanged.
		 */
		public void setLoadingData() {
			loadMoreTextView.setVisibility(View.GONE);
		}

		public boolean isLoadingMore() {
			return stat == FooterStat.LOADING;
		}

		/** 获取当前的状态 */
		public FooterStat getStat() {
			return stat;
		}

		public void setMore() {
			reset();
			stat = FooterStat.HAS_MORE;
			// A blank override (null, empty or whitespace, as StringUtils.isBlank judges it) falls
			// back to the default "more" string.
			if (StringUtils.isBlank(loadMoreText)) {
				loadMoreTextView.setText(R.string.more);
			} else {
				loadMoreTextView.setText(loadMoreText);
			}
		}

		public void setNoMoreData() {
			reset();
			stat = FooterStat.NO_MORE;

			// Only the end-of-list image is shown, and the text is emptied, so the line shows no
			// words.
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			gifImageView.setVisibility(View.GONE);

			loadFinishImageView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText("");
		}

		public void setNoData() {
			reset();
			stat = FooterStat.NODATA;

			loadMoreTextView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			gifImageView.setVisibility(View.GONE);
			loadFinishImageView.setVisibility(View.GONE);

			// Only null falls back to the default message; an empty override string shows an empty
			// line.
			if (noDataText == null) {
				loadMoreTextView.setText(R.string.no_article_message);
			} else {
				loadMoreTextView.setText(noDataText);
			}
		}
	}

	public final View footer;
	String noDataText;
	String loadMoreText;
	String noMoreText;
	final FooterHolder footerHolder;

	public LoadMoreListFooterView(Context context, int footerLayout,
			ViewGroup root) {
		// With a non-null root, View.inflate attaches the layout to root and returns root, so
		// footer is then the root itself; with null, footer is the inflated layout.
		this.footer = View.inflate(context, footerLayout, root);
		this.footerHolder = new FooterHolder(
				(TextView) footer.findViewById(R.id.load_more),
				(ProgressBar) footer.findViewById(R.id.load_more_img),
				(TextView) footer.findViewById(R.id.text_loading),
				(ImageView) footer.findViewById(R.id.iv_loadmore_null),
				(GifImageView) footer.findViewById(R.id.giv_clm));

	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		footer.setOnClickListener(onClickListener);
	}

	/**
	 * 设置底部视图的加载更多文字
	 * 
	 */
	public void setLoadMoreText(String loadMoreText) {
		this.loadMoreText = loadMoreText;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	/**
	 * 底部视图提示没有更多
	 * 
	 */
	public void setNoMoreText(String noMoreText) {
		this.noMoreText = noMoreText;
	}

	public void setLoadingMore() {
		footerHolder.setLoadingMore();
	}

	public void setLoadingData() {
		footerHolder.setLoadingData();
	}

	public void reset() {
		footerHolder.reset();
	}

	public void setNoData() {
		footerHolder.setNoData();
	}

	public void setMore() {
		footerHolder.setMore();
	}

	public void setNoMoreData() {
		footerHolder.setNoMoreData();
	}

	public View getRouteView() {
		return footer;
	}

	public boolean isLoading() {
		return footerHolder.isLoadingMore();
	}

	public FooterStat getStat() {
		return footerHolder.getStat();
	}

	/**
	 * Drives the same state methods as the direct calls, so the effect is the same as calling them
	 * yourself.
	 */
	public void setStat(FooterStat stat) {
		switch (stat) {
		case NODATA:
			setNoData();
			break;
		case HAS_MORE:
			setMore();
			break;
		case NO_MORE:
			setNoMoreData();
			break;
		case LOADING:
			setLoadingMore();
			break;
		default:
			break;
		}
	}

	/**
	 * 底部提示图片是否可见
	 * 
	 */
	public void setNoDataImageVisible(boolean iv) {
		// Calls made later to setNoMoreData or reset set this image again.
		footerHolder.loadFinishImageView
				.setVisibility(iv ? View.VISIBLE : View.GONE);
	}

}
