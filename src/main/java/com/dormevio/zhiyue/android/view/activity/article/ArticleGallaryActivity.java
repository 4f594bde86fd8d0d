/*
 * Builds the gallery screen once the frame has loaded the article; onCreate stops early when
 * curAtom is null, and onActivityResult checks it again. A ViewPager with the inner adapter makes
 * one ImageView per picture when the pager asks for it and recycles it when the pager drops it,
 * and the page listener keeps the "n/total" label in step. A result from the comment screen
 * updates both the article's stat and the footer, and share-binding results go to the frame's
 * share handler.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;

import java.util.ArrayList;
import java.util.List;

/**
 * An article shown as a picture gallery: its pictures one a page, with page number and the
 * footer's like, comment and share. The extra "imageInfoId" picks the first page.
 */
public class ArticleGallaryActivity extends ArticleActivityFrame {
	ViewPager pager;
	TextView pageIndex;
	List<ImageInfo> imageInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (curAtom == null)
			return;
		setContentView(R.layout.article_gallary);

		// A null picture list becomes an empty one, so the adapter count, startIndex and showIndex
		// can read it without null checks; the pager then has no pages and the label stays blank.
		imageInfos = getArticle().getContent().getImageInfos();
		if (imageInfos == null)
			imageInfos = new ArrayList<ImageInfo>(0);

		((TextView) findViewById(R.id.header_title)).setText(curAtom.getArticleTitle());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		footer = new FooterViewBase();
		footer.setNeedLikeAndShare(needLike, needShare, needComment);
		initFooter();

		pageIndex = (TextView) findViewById(R.id.gallary_index);
		pager = (ViewPager) findViewById(R.id.gallary_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// If imageInfoId matches the third picture, startIndex returns 2, the pager opens there
		// and the label reads "3/n". showIndex is called directly because setting the pager to the
		// page it is already on, such as 0, fires no onPageSelected.
		int start = startIndex(getIntent().getStringExtra("imageInfoId"));
		pager.setCurrentItem(start);
		showIndex(start);
	}

	/**
	 * Linear search for the first picture whose id equals imageId; a blank id or one not in the
	 * list gives 0, the first page.
	 */
	private int startIndex(String imageId) {
		if (StringUtils.isNotBlank(imageId)) {
			for (int i = 0; i < imageInfos.size(); i++) {
				if (StringUtils.equals(imageId, imageInfos.get(i).getImageId()))
					return i;
			}
		}
		return 0;
	}

	private void showIndex(int position) {
		// The label is 1-based: position 0 of 5 pictures shows "1/5".
		pageIndex.setText(imageInfos.isEmpty() ? "" : (position + 1) + "/" + imageInfos.size());
	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	/**
	 * The picture on screen is the one shared.
	 */
	@Override
	protected int getShareImageIndex() {
		// pager is still null when onCreate returned early for a missing curAtom, so sharing then
		// uses the first picture.
		return pager == null ? 0 : pager.getCurrentItem();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (curAtom == null)
			return;
		// Results from binding a share account go to the frame's share handler with this article.
		if (requestCode == BIND_SINA_FOR_SHARE_FLAG || requestCode == BIND_QQ_WEIBO_FOR_SHARE_FLAG
				|| requestCode == BIND_RENREN_FOR_SHARE_FLAG) {
			onShareBindActivityResult(requestCode, resultCode, data, getArticle());
		} else if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK && data != null) {
			// 评论页返回新的评论数
			int count = data.getIntExtra(CommentActivity.BUNDLE_COMMENT_COUNT, -1);
			// -1 is the default for an absent extra, so only a real count, 0 included, updates the
			// stat and the footer.
			if (count >= 0) {
				if (getArticle().getStat() != null)
					getArticle().getStat().setCommentCount(count);
				footer.setCommentCount(count);
				footer.setCommented();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the images of pages still attached to the pager before the activity goes.
		if (pager != null)
			ImageWorker.recycleImageViewChilds(pager);
		super.onDestroy();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Each page is a new ImageView that fills the container and asks the fetcher for the
		 * picture at screen width. The view itself is returned as the page key, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ArticleGallaryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			int width = getResources().getDisplayMetrics().widthPixels;
			imageFetcher.loadImage(imageInfos.get(position).getImageId(), width, 0, imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			ImageWorker.recycleImageViewChilds(view);
			container.removeView(view);
		}
	}
}
