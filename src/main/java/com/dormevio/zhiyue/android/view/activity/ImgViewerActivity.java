/*
 * Shows a full-screen, swipeable gallery of the images passed in the launching intent, with a page
 * counter, previous/next buttons, save, optional share and a zoom-lock mode. The list is padded
 * with an empty Image at each end, so real images sit at pager positions 1..n and the 1-based
 * currentIndex equals the pager position; landing on a padding page snaps back to the nearest real
 * one. setCurrentPage is where currentIndex, the counter and the button drawables are updated, and
 * the pager follows it either directly or through the adapter's finishUpdate. Pages are rebuilt on
 * orientation change because getItemPosition returns POSITION_NONE.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory.Image;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory.ImageType;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.TouchImageViewPager;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class ImgViewerActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn, FrameActivity.FrameFooter {

	private static final String TAG = ImgViewerActivity.class.getName();

	/**
	 * Modes passed to setImgViewerModeTo; isLockMode records which one is active.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_ZOOM_LOCK = 1;

	private boolean isLockMode = false;

	private static final String BUNDLE_PAGER_INDEX = "bundle_pager_index";
	private TouchImageViewPager viewPager;
	/**
	 * Intent images with a padding entry at each end, so size is the image count plus 2 and the
	 * last real image is at size - 2.
	 */
	private List<Image> imageUrls;
	private ImgViewerPagerAdapter imgViewerPagerAdapter;
	/** 1-based */
	private int currentIndex;
	private TextView tvCurrentNum;
	private View header, footer;

	private ZhiyueScopedImageFetcher imageFetcher;
	private DisplayMetrics displayMetrics;

	private Animation fadeOut;
	private ImageButton previousBtn, nextBtn;

	/**
	 * Read by the adapter when it builds a page; onConfigurationChanged updates it before the
	 * pages are rebuilt.
	 */
	private int currentOrintation;

	private String title;
	private String shareText;
	private String articleId;
	private boolean needShare;

	/**
	 * Toggled by startBannerAnimation together with the header and footer visibility.
	 */
	private boolean isBannerVisible = true;

	private ImageButton imgModeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title removal and fullscreen flags are set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.img_viewer);

		init();
		// init has already moved to the intent's offset; a saved 1-based index overrides it, and
		// finishUpdate later moves the pager there.
		if (savedInstanceState != null) {
			setCurrentPage(savedInstanceState.getInt(BUNDLE_PAGER_INDEX));
		}

		ZhiyueEventTrace.viewArticleImage(this);
	}

	private void init() {
		Intent intent = getIntent();
		// 0-based position of the image to open first.
		int imgOffset = ImgViewerActivityFactory.getInputImageOffset(intent);

		articleId = ImgViewerActivityFactory.getInputArticleId(intent);

		title = ImgViewerActivityFactory.getInputImgTitle(intent);
		shareText = ImgViewerActivityFactory.getInputShareText(intent);
		needShare = ImgViewerActivityFactory.getNeedShare(intent);

		List<Image> inputImageUrls = ImgViewerActivityFactory
				.getInputImageUrls(intent);
		// With padding entries at both ends, a swipe past the first or last image lands on a page
		// that onPageSelected bounces back from.
		if (inputImageUrls != null) {
			imageUrls = new ArrayList<Image>(inputImageUrls.size() + 2);
			imageUrls.add(new Image(null, null));
			imageUrls.addAll(inputImageUrls);
			imageUrls.add(new Image(null, null));
		}

		// Size 2 or less means there is no real image (null or empty input), so the activity
		// closes before any view is looked up.
		if (imageUrls == null || imageUrls.size() <= 2) {
			Log.d(TAG, "imageUrls.empty()");
			finish();
			return;
		}

		View footer_3 = findViewById(R.id.btn_footer_3);	
		footer_3.setVisibility(needShare?View.VISIBLE:View.GONE);
		
		
		// Shifts the 0-based offset past the leading padding entry; for example, offset 0 opens
		// pager position 1.
		imgOffset = imgOffset + 1;

		super.initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		header = findViewById(R.id.header);
		footer = findViewById(R.id.footer);
		viewPager = (TouchImageViewPager) findViewById(R.id.pager_body);
		previousBtn = (ImageButton) findViewById(R.id.btn_footer_1);
		nextBtn = (ImageButton) findViewById(R.id.btn_footer_2);
		imgModeBtn = (ImageButton) findViewById(R.id.btn_header_right_0);
		
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		currentOrintation = getResources().getConfiguration().orientation;

		((TextView) findViewById(R.id.num_total)).setText(imageUrls.size() - 2
				+ "");
		tvCurrentNum = (TextView) findViewById(R.id.num_current);
		
		// Runs before the adapter is set, so the pager doesn't move yet; finishUpdate sees that
		// currentIndex differs from its previous_offset and jumps there on the first update.
		setCurrentPage(imgOffset);

		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();

		imgViewerPagerAdapter = new ImgViewerPagerAdapter(imageUrls,
				getLayoutInflater());
		viewPager.setAdapter(imgViewerPagerAdapter);
		viewPager.setOnPageChangeListener(new ImgViewerPageChangeListener());
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// Recycles the image bitmaps held by the pager's children before the activity is torn
		// down.
		ImageWorker.recycleImageViewChilds(viewPager);
		super.onDestroy();
	}

	@Override
	public void btnActionFooter0(View v) {
		onSave();
	}

	@Override
	public void btnActionFooter1(View v) {
		gotoPre();
	}

	@Override
	public void btnActionFooter2(View v) {
		gotoNext();
	}

	@Override
	public void btnActionFooter3(View v) {
		onShare();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		changeImgViewerMode();
	}

	private void changeImgViewerMode() {
		if (isLockMode) {
			setImgViewerModeTo(MODE_NORMAL);
		} else {
			setImgViewerModeTo(MODE_ZOOM_LOCK);
		}
	}

	/**
	 * Each branch acts only when switching from the other mode, so repeated calls change nothing.
	 * Lock mode stops paging and hides previous/next so touches go to the zoomed image.
	 */
	private void setImgViewerModeTo(int mode) {
		switch (mode) {
		case MODE_NORMAL:
			if (isLockMode) {
				isLockMode = false;
				viewPager.setPagingEnabled(true);
				imgModeBtn.setImageResource(R.drawable.imgviewer_mode_full);
				previousBtn.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.text_mode).setVisibility(View.INVISIBLE);
			}
			break;

		case MODE_ZOOM_LOCK:
			if (!isLockMode) {
				isLockMode = true;
				viewPager.setPagingEnabled(false);
				imgModeBtn.setImageResource(R.drawable.imgviewer_mode_fit);
				previousBtn.setVisibility(View.INVISIBLE);
				nextBtn.setVisibility(View.INVISIBLE);
				findViewById(R.id.text_mode).setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	private void onShare() {
		if (needShare) {
			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			// currentIndex - 1 turns the pager position into the 0-based index among the intent
			// images; for example, position 3 gives 2.
			ShareInfo shareInfo = new ArticleShareInfo("", title, articleId, "",
					shareText, currentIndex - 1, imageUrls.get(currentIndex).img,
					ShareInfo.buildImageList(transformImageUrl()), null, application.getBaseAppParams().appChName());
			shareInfo.setImageUrl(imageUrls.get(currentIndex).img);

			List<ShareButton> shareButtons = new ShareTargetList(getActivity()).getArticleSahreList();
			CuttDialog.createShareToSNSDialog(application, getActivity(), getLayoutInflater(), "", 204, 20, 26, 20, 26, 0, shareButtons, 5, 0, 0, 45, 3, 20, 3, shareInfo, 0);
		}
	}

	static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	static final int BIND_RENREN_FOR_SHARE_FLAG = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 1 to 3, the bind flags above, are routed to ShareAction, and the
		// rebuilt share info carries no title or main image.
		if (needShare && (requestCode >= BIND_SINA_FOR_SHARE_FLAG && requestCode <= BIND_RENREN_FOR_SHARE_FLAG)) {
			ShareInfo shareInfo = new ArticleShareInfo("", "", articleId, "",
					shareText, currentIndex - 1, null,
					ShareInfo.buildImageList(transformImageUrl()), null,
					((ZhiyueApplication) getApplication()).getBaseAppParams().appChName());
			ShareAction.onActivityResult(requestCode, resultCode, data,
					getActivity(), shareInfo, BIND_SINA_FOR_SHARE_FLAG,
					BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
		}
	}

	/**
	 * Keeps only entries of type URL, in order, so local images are left out of the shared list.
	 */
	private List<String> transformImageUrl() {
		ArrayList<String> urls = new ArrayList<String>(imageUrls.size());
		for (Image url : imageUrls) {
			if (url.type == ImageType.URL)
				urls.add(url.img);
		}
		return urls;
	}

	private void onSave() {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		final String state = Environment.getExternalStorageState();
		// Saving needs mounted external storage; otherwise the user gets a notice that no storage
		// card was found.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String imageUrl = imageUrls.get(currentIndex).img;
			ArticleContentTransform articleContentTransform = application
					.getArticleContentTransform();
			// Copies the locally cached file for the current image's URL, naming the copy after
			// the current time in milliseconds.
			String srcFilename = articleContentTransform
					.getLocalImageFileName(imageUrl);
			String title = System.currentTimeMillis() + "";

			application.getAppContext().getImageSaveStorage()
					.save(this, srcFilename, title);
		} else {
			notice("没检查到存储卡");
			return;
		}
	}

	private void gotoPre() {
		// Index 1 is the first real image; trying to move before it only calls callToast.
		if (currentIndex == 1) {
			callToast();
		} else {
			// setCurrentPage runs first so that setCurrentItem receives the new index.
			setCurrentPage(currentIndex - 1);
			viewPager.setCurrentItem(currentIndex, true);
		}
	}

	private void gotoNext() {
		// size - 2 is the last real image.
		if (currentIndex == imageUrls.size() - 2) {
			callToast();
		} else {
			setCurrentPage(currentIndex + 1);
			viewPager.setCurrentItem(currentIndex, true);
		}
	}

	/**
	 * Drawables change only at a boundary and one step inside it: previous shows its active
	 * drawable at 1 and goes back to normal at 2, and next does the same at size - 2 and size - 3.
	 * For example, with 5 images (size 7), next switches at 5 and resets at 4.
	 */
	private void setCurrentPage(int index) {
		currentIndex = index;
		tvCurrentNum.setText(currentIndex + "");
		if (currentIndex == 1) {
			previousBtn.setImageResource(R.drawable.imgviewer_previous_active);
		} else if (currentIndex == 2) {
			previousBtn.setImageResource(R.drawable.ico_imgviewer_previous);
		}
		if (currentIndex == imageUrls.size() - 2) {
			nextBtn.setImageResource(R.drawable.imgviewer_next_active);
		} else if (currentIndex == imageUrls.size() - 3) {
			nextBtn.setImageResource(R.drawable.ico_imgviewer_next);
		}
	}

	public void gotoImgOnClick(View v) {
		finish();
	}
	
	private void callToast() {
	}

	
	private final int ANIM_START_OFFSET = 2500;
	/**
	 * Flips the header and footer between visible and invisible and keeps isBannerVisible in step.
	 */
	private void startBannerAnimation() {
		if (isBannerVisible) {
			header.setVisibility(View.INVISIBLE);
			footer.setVisibility(View.INVISIBLE);
		} else {
			header.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
		isBannerVisible = !isBannerVisible;
	}

	class ImgViewerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int currentIndex) {
			// Position 0 is the leading padding page, so the index moves to 1 and the pager
			// animates back.
			if (currentIndex == 0) {
				setCurrentPage(currentIndex + 1);
				viewPager.setCurrentItem(ImgViewerActivity.this.currentIndex,
						true);
				callToast();
			} else if (currentIndex == imageUrls.size() - 1) {
				setCurrentPage(currentIndex - 1);
				viewPager.setCurrentItem(ImgViewerActivity.this.currentIndex,
						true);
				callToast();
			} else {
				setCurrentPage(currentIndex);
			}
			// Margin touch mode lets an edge swipe open the sliding menu on the first image; the
			// other pages use NONE so swipes go to the pager.
			if (ImgViewerActivity.this.currentIndex == 1 || ImgViewerActivity.this.currentIndex == imageUrls.size()) {
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else {
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the 1-based pager position that onCreate passes back to setCurrentPage.
		outState.putInt(BUNDLE_PAGER_INDEX, currentIndex);
		super.onSaveInstanceState(outState);
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		currentOrintation = newConfig.orientation;
		// Because of POSITION_NONE every page is recreated, so instantiateItem applies the new
		// orientation.
		viewPager.getAdapter().notifyDataSetChanged();
	}

	class ImgViewerPagerAdapter extends PagerAdapter {

		final List<Image> list;
		final LayoutInflater layoutInflater;

		public ImgViewerPagerAdapter(List<Image> list,
				LayoutInflater layoutInflater) {
			this.list = list;
			this.layoutInflater = layoutInflater;
		}

		/**
		 * Last index finishUpdate applied to the pager; starting at 0 means the first update moves
		 * the pager to the initial index.
		 */
		int previous_offset = 0;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (position < list.size()) {
				// Padding positions get a plain edge layout with no image.
				if (position == 0 || position == list.size() - 1) {
					view = layoutInflater.inflate(R.layout.img_viewer_edge,
							null);
				} else {
					view = layoutInflater.inflate(R.layout.img_viewer_item,
							null);

					final ImageView imageView = (ImageView) view
							.findViewById(R.id.img);
					imageView.setDrawingCacheEnabled(true);
					// Outside landscape the image fits the screen, and a single tap closes the
					// viewer.
					if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE) {
						((ImageViewTouch) imageView)
								.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
						((ImageViewTouch) imageView).setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

							@Override
							public void onSingleTapConfirmed() {
								gotoImgOnClick(imageView);
							}

						});
					}
					final View loadingView = view
							.findViewById(R.id.loading_field);
					// The loading indicator stays until the callback gets a non-null bitmap.
					loadingView.setVisibility(View.VISIBLE);

					final Image image = list.get(position);
					Log.d(TAG, "begin load image: " + image);
					ImageWorker.ImageQuery.DefaultCallback imgLoadedCallback = new ImageWorker.ImageQuery.DefaultCallback(
							displayMetrics, new ImageWorker.ImageQuery.Callback() {

								@Override
								public void handle(ImageWorker.ImageQuery iq, Bitmap bitmap) {
									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
										loadingView
												.setVisibility(View.GONE);

										// In landscape the image is widened to
										// displayMetrics.heightPixels and its height is scaled to
										// the bitmap's aspect ratio; for example, an 800x600
										// bitmap with heightPixels 1280 becomes 1280x960.
										Configuration con =getResources().getConfiguration();
										if(con.orientation == Configuration.ORIENTATION_LANDSCAPE){
											int screenWidth = displayMetrics.heightPixels;
											imageView.getLayoutParams().width = screenWidth;
											imageView.getLayoutParams().height = (int) ((float)bitmap.getHeight() / (float)bitmap.getWidth() *  (float)screenWidth);	
										}
																			
									}
								}
							});
					
					// URL images go through the fetcher's URL loader; the others are decoded from
					// a local path at screen size with the image's rotation.
					if (image.type == ImageType.URL) {
						imageFetcher.loadImageByUrl(image.img, imageView,
								imgLoadedCallback);
					} else {
						imageFetcher.loadLocalImage(image.img,
								displayMetrics.widthPixels,
								displayMetrics.heightPixels, image.getRotate(),
								imageView, imgLoadedCallback);
					}
					// The tag holds the page position as a string.
					container.addView(view, 0);
					view.setTag(position + "");
					ImageWorker.hasRecycledImageViewChilds(view);
				}
			}
			return view;
		}

		@Override
		public void finishUpdate(ViewGroup arg0) {
			// The pager moves only when currentIndex has changed since the last applied update;
			// errors from setCurrentItem are logged, not thrown.
			if (previous_offset != currentIndex) {
				try {
					viewPager.setCurrentItem(currentIndex);
					previous_offset = currentIndex;
				} catch (Exception e) {
					Log.e("image_view", "page err", e);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int arg1, Object object) {
			// Bitmaps are recycled before the page view is removed.
			View view = (View) object;
			ImageWorker.recycleImageViewChilds(view);
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
}
