/*
 * Displays a feed of article entries from a CardLink as list rows, with an optional headline pager
 * as the first row. setData splits the link's headlines and hands them to a headline controller
 * that is created on first use. getView either returns that controller's single view or builds or
 * reuses an article row and fills it. Each article row uses one of three image modes: a
 * three-image strip, a single title image, or text only. The chosen MainListPicStyle picks both
 * the row layout and the title image size, so it must be set before the first row is built.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MainListAdapter extends BaseAdapter {

	static final String TAG = "MainListAdapter";
	
	/**
	 * View type ids must stay within 0 and getViewTypeCount() - 1, which BaseAdapter requires for
	 * recycling.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADLINE = 1;
	
	final MainFrameContext context;
	
	final MainMeta metaData;
	
	final MainListDrawInfo drawInfo;
	
	/**
	 * Starts out wrapping null, so there is no data until setData is called.
	 */
	private CardLinkWrapper cardData;
	
	// 头条控制器
	private MainListHeadLine headLineController;
	/**
	 * Passed to the headline controller when getHeadLineController creates it.
	 */
	final MainListHeadLine.Listerner headlineListerner;
	
	// 内容外部需要的扩展
	private boolean needExtendImgList;
	// 需要头条滚动
	private boolean needHeadline;
	// 支持视频播放
	private boolean supportVideo;
	
	// 缩略图样式
	private MainListPicStyle listPicStyle;
	
	/**
	 * Used by the title image click handler to open the tapped article.
	 */
	IMainFrameEvent frameEvent ;
	
	public MainListAdapter(MainFrameContext context, MainMeta metaData, MainListHeadLine.Listerner headlineListerner, IMainFrameEvent frameEvent) {
		this.context = context;
		this.metaData = metaData;
		// Row sizes are computed once from the display metrics here and read on every bind.
		drawInfo = new MainListDrawInfo(context.getContext(), context.getDisplayMetrics());
		cardData = new CardLinkWrapper(null);
		this.headlineListerner = headlineListerner;
		this.frameEvent = frameEvent;
	}

	/**
	 * 需要对多张图片进行扩展
	 * @param needExtendImgList 默认值为false
	 */
	public void setNeedExtendImgList(boolean needExtendImgList) {
		this.needExtendImgList = needExtendImgList;
	}
	public void setNeedHeadline(boolean needHeadline) {
		this.needHeadline = needHeadline;
	}
	public void setSupportVideo(boolean supportVideo) {
		this.supportVideo = supportVideo;
	}
	
	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	/**
	 * Returns this so calls can be chained. Call it before the first getView, because
	 * getListItemLayoutResourceId, getTitleImgWidth and getTitleImgHeight switch on this value,
	 * and a switch on a null enum throws NullPointerException.
	 */
	public MainListAdapter setListPicStyle(MainListPicStyle listPicStyle) {
		this.listPicStyle = listPicStyle;
		return this;
	}

	@Override
	public int getItemViewType(int position) {
		// The headline takes row 0 only when needHeadline is set and the current card actually has
		// headlines.
		if (position == 0 && hasHeadLine())
			return TYPE_HEADLINE;
		return TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2; // 2种类型，普通文章，head
	}
	
	@Override
	public int getCount() {
		// With needHeadline the count comes from getListCount. getView pairs this with a one-row
		// index shift when a headline exists. Without it, only atoms are counted.
		return needHeadline ? cardData.getListCount() : cardData.getListAtomCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the atom. Callers that need the data go through
		// getCardData().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Re-splits the headlines and pushes them into an existing controller before the list
	 * refreshes, so the pager and the rows show the same data. If no controller was ever created,
	 * only the list refreshes.
	 */
	public void notifyDataSetChanged() {
		if (headLineController != null) {
			CardLink link = cardData.getCardLink();
			if (link != null)
				link.splitHeadline(false);
			getHeadLineController().setData(link != null ? link.getHeadLines() : null);
			getHeadLineController().notifyDataSetChanged();
		}
		
		super.notifyDataSetChanged();
	}
	
	/**
	 * Drops the current link and refreshes both the list and the headline pager.
	 */
	public void clear() {
		setData(null);
		notifyDataSetChanged();
	}
	
	/**
	 * The first hasHeadLine check is made against the previous data, and the second against the
	 * new link. The second check can create the controller lazily, and that creation reads the
	 * link back from cardData, so setCardLink must run before it.
	 */
	public MainListAdapter setData(CardLink link) {
		if (link != null)
			link.splitHeadline(false);
		
		if (hasHeadLine())
			getHeadLineController().setData(link == null ? null : link.getHeadLines());
		
		cardData.setCardLink(link);
		
		if (hasHeadLine())
			getHeadLineController().setData(link != null ? link.getHeadLines() : null);
		return this;
	}

	public boolean hasHeadLine() {
		return needHeadline && cardData.hasHeadLine();
	}
	
	/**
	 * Created lazily at the full screen width, with the given numeric argument and listener. The
	 * pager height is 9/16 of the screen width, so 1080 px gives 607 after the int cast. It
	 * dereferences the stored link without a null check, so it may only be called while cardData
	 * holds a link.
	 */
	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			headLineController = new MainListHeadLine(context.getContext(), context.getDisplayMetrics().widthPixels, 4000, headlineListerner);
			headLineController.setPagerHeight((int) (context.getDisplayMetrics().widthPixels * 9 / 16.0F));
			CardLink link = cardData.getCardLink();
			link.splitHeadline(false);
			headLineController.setData(link.getHeadLines());
		}
		return headLineController;
	}

	/**
	 * Forwards pause to the pager only if it exists, so it is safe to call before any headline is
	 * shown.
	 */
	public void pauseHeadLine() {
		if (headLineController != null)
			headLineController.onPause();
	}
	
	/**
	 * Same as pauseHeadLine: it does nothing until the controller has been created.
	 */
	public void resumeHeadLine() {
		if (headLineController != null)
			headLineController.onResume();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		
		int type = getItemViewType(position);
		if (type == TYPE_HEADLINE) {
			// The headline row always returns the controller's single view and ignores
			// convertView.
			view = getHeadLineController().getView();
			// 只需要扫描一下看View或其Child是否是Recyled ImageView，而不需要将其View重置
			ImageWorker.hasRecycledImageViewChilds(view);
		} else {
			// Shifts past the headline row. For example, position 3 with a headline maps to atom
			// 2, and without one it maps to atom 3.
			int listIndex = hasHeadLine() ? position - 1 : position;
			final CardMetaAtom article = cardData.getCardLink().getAtom(listIndex);
			
			view = convertView;
			// A view without a ViewHolder tag is inflated fresh. A recycled row first has its
			// images cleared by resetView so the old pictures do not show while new ones load.
			if (view == null || view.getTag() == null) {
				view = createView();
			} else {
				resetView(view);
			}
			
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.articleId = article.getArticleId();
			
			// Pixel width of the whole title on one line at the title font size. setTitle compares
			// it with the available width to decide whether to shorten the text.
			float maxWidth = ViewUtils.getDesiredWidthOfTextView(context.getSystemManagers().getDimensionPixelSize(R.dimen.font_size_title), article.getArticleTitle());
			// The hot-count views exist only in some layouts. When the count is zero the root is
			// removed with GONE, while the icon and the count turn INVISIBLE and keep their space.
			if (viewHolder.articleHotIcon != null && viewHolder.articleHotCount != null) {
				if (article.getHotCount() > 0) {
					if (viewHolder.articleHotRoot != null)
						viewHolder.articleHotRoot.setVisibility(View.VISIBLE);
					// 围观
					viewHolder.articleHotIcon.setVisibility(View.VISIBLE);
					viewHolder.articleHotCount.setVisibility(View.VISIBLE);
					viewHolder.articleHotCount.setText(String.valueOf(article.getHotCount()));
				} else {
					if (viewHolder.articleHotRoot != null)
						viewHolder.articleHotRoot.setVisibility(View.GONE);
					viewHolder.articleHotIcon.setVisibility(View.INVISIBLE);
					viewHolder.articleHotCount.setVisibility(View.INVISIBLE);
				}
			}
			
			// Every binding branch sets visibility explicitly so a recycled row never keeps the
			// previous article's state.
			if (article.isPin())
				viewHolder.articlePin.setVisibility(View.VISIBLE);
			else
				viewHolder.articlePin.setVisibility(View.GONE);
			
			// item info
			viewHolder.articleTime.setText(DateUtils.friendDate(article.getArticle().getArticleTime()));
			
			// The owner note is shown only when its text is not blank. A missing note and a blank
			// one both hide the field.
			if (article.getArticle().getNote() != null){
				String ownermsg = article.getArticle().getNote().getNoteText();
				if(StringUtils.isNotBlank(ownermsg)){
					viewHolder.ownerField.setVisibility(View.VISIBLE);
					viewHolder.ownerMsg.setText(ownermsg);
				}else{
					viewHolder.ownerField.setVisibility(View.GONE);
				}
			}else{
				viewHolder.ownerField.setVisibility(View.GONE);
			}
			TextView titleField = viewHolder.articleTitle;
			int showType = article.getArticle().getShowType();
			List<ImageInfo> imageInfos = article.getArticle().getContent().getImageInfos();
			// Three-image mode needs the adapter flag, at least three image infos and show type 1.
			// This local value hides the field of the same name. setExtendList reads indices 0 to
			// 2, which the size check guarantees.
			boolean needExtendImgList = this.needExtendImgList && imageInfos != null && imageInfos.size() >= 3 && showType == 1;
			if (needExtendImgList) {
				viewHolder.articleTitleImageFrame.setVisibility(View.GONE);
				setExtendList(viewHolder, imageInfos);
				setTitle(titleField, maxWidth, article.getArticleTitle(), false);
			} else if (StringUtils.isNotBlank(article.getArticle().getImageId()) || (imageInfos != null && imageInfos.size() >= 1)) {
				if (viewHolder.articleImagesHolder != null)
					viewHolder.articleImagesHolder.setVisibility(View.GONE);
				setArticleTitleImage(viewHolder, article);
				setTitle(titleField, maxWidth, article.getArticleTitle(), true);
			} else {
				if (viewHolder.articleImagesHolder != null)
					viewHolder.articleImagesHolder.setVisibility(View.GONE);
				viewHolder.articleTitleImageFrame.setVisibility(View.GONE);
				setTitle(titleField, maxWidth, article.getArticleTitle(), false);
			}

			// The video badge is only handled in the PIC_TOPIC style.
			if(listPicStyle == MainListPicStyle.PIC_TOPIC){
				setArticleVideoImage(article, viewHolder);
			}
			
			// 设置频道和动作
			if (viewHolder.articleItemSource != null && viewHolder.articleItemAction != null) {
				viewHolder.articleItemSource.setText(article.getClip().getMeta().getName());
				viewHolder.articleItemAction.setText("的更新");
				viewHolder.articleItemSource.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						Clip clip = article.getClip();
						if (clip != null) {
							ClipMeta meta = clip.getMeta();
							if (meta != null) {
								CardLink.ShowType showType = CardLink.ShowType.getType(meta.getTemplate(), context.getApplication().getDefaultShowType());
								(new Reloader(context.getContext())).reload(showType, 
										meta.getName(), IReLoadableMainActivity.DataType.CLIP_FEED, meta.getId(), meta.getFirstTag(), 
										meta.getSub(), meta.isLbs(), false, false, meta.getTags(), false, meta.getParams());
							}
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			
			// 只需要扫描一下看View或其Child是否是Recyled ImageView，而不需要将其View重置
			ImageWorker.hasRecycledImageViewChilds(view);
		}

		return view;
	}

	/**
	 * Shows the video badge when the content contains video and hides it otherwise. It does
	 * nothing if the layout has no badge.
	 */
	public void setArticleVideoImage(CardMetaAtom article, ViewHolder viewHolder) {
		if (article.getArticle().getContent().containsVideo()) {
			if (viewHolder.videoIcon != null) {
				viewHolder.videoIcon.setVisibility(View.VISIBLE) ;
			}
		}else{
			if (viewHolder.videoIcon != null) {
				viewHolder.videoIcon.setVisibility(View.GONE) ;
			}
		}
	}
	
	/**
	 * The click listener is replaced on every bind so a recycled row never opens the previous
	 * article. When video is supported and present, a tap plays the video. Otherwise it opens the
	 * article and records a view statistic stamped with the article id, the pin state and the
	 * category.
	 */
	private void setArticleTitleImage(ViewHolder viewHolder, final CardMetaAtom article) {
		viewHolder.articleTitleImageFrame.setVisibility(View.VISIBLE);
		
		ViewGroup.LayoutParams imgFrameLp = viewHolder.articleTitleImageFrame.getLayoutParams();
		ViewGroup.LayoutParams imgLp = viewHolder.articleTitleImage.getLayoutParams();
		
		if (supportVideo && article.getArticle().getContent().containsVideo()) {
			viewHolder.articleTitleImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					VideoPlayer.startPlay(article, context.context);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			viewHolder.articleTitleImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					frameEvent.gotoArticle(article);
					IMainFrameEvent frameEvent = MainListAdapter.this.frameEvent;
					StatisticalUtil.articleViewCommit(IMainFrameEvent.buildItemStamp(article.getArticleId(), metaData, article.isPin(), 0, 0,
                            ViewArticleCommiter.getCatByArticle(article.getArticle())));
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		
		ImageInfo imageInfo = null;
		String imageId = article.getArticle().getImageId();
		List<ImageInfo> imageInfos = article.getArticle().getContent().getImageInfos();
		// An explicit image id is looked up among the article's images. Otherwise the first image
		// info is used, together with its own id.
		if (StringUtils.isNotBlank(imageId))
			imageInfo = article.getArticle().getImageInfo(imageId);
		else if (imageInfos != null && imageInfos.size() >= 1){
			imageInfo = imageInfos.get(0);
			imageId = imageInfo.getImageId();
		}
		
		// With known image dimensions, the frame and image layout params are fitted to the target
		// size, and the fetch size comes from that result. Without them, the image is fetched by
		// its raw id at twice the target size. For example, a 100x75 target requests 200x150.
		if (imageInfo != null) {
			ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
				imgFrameLp, 
				drawInfo.getFrameImgFramePaddingOnX(), 
				drawInfo.getFrameImgFramePaddingOnY(), 
				imgLp, 
				imageInfo.getWidth(), 
				imageInfo.getHeight(), 
				getTitleImgWidth(), 
				getTitleImgHeight());
			
			context.getImageFetcher().loadImage(
					imageId, 
					imageDrawInfo.imageFetcherWidth, 
					imageDrawInfo.imageFetcherHeight, 
					viewHolder.articleTitleImage);
		} else {
			Log.d(TAG, "setArticleTitleImage, image not found, id = " + article.getArticle().getImageId());
			context.getImageFetcher().loadImage(
					article.getArticle().getImageId(), 
					getTitleImgWidth() * 2, 
					getTitleImgHeight() * 2, 
					viewHolder.articleTitleImage);
		}
		
		setImageCount(viewHolder, article);
	}
	
	/**
	 * Shows a count such as "3图" when the article has images, and hides the label when it has
	 * none.
	 */
	private void setImageCount(ViewHolder viewHolder, CardMetaAtom article){
		if (viewHolder.imgCount!= null){
			List<ImageInfo> imageInfos = article.getArticle().getContent().getImageInfos();
			if(imageInfos != null && imageInfos.size() > 0){
				viewHolder.imgCount.setText(imageInfos.size()+"图");
			} else {
				viewHolder.imgCount.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the single image frame, sets the strip height and the width of all three frames from
	 * drawInfo, then loads the first three images. The caller guarantees that at least three
	 * exist.
	 */
	private void setExtendList(ViewHolder viewHolder, List<ImageInfo> imageInfos) {
		viewHolder.articleTitleImageFrame.setVisibility(View.GONE);
		
		viewHolder.articleImagesHolder.setVisibility(View.VISIBLE);
		viewHolder.articleImagesHolder.getLayoutParams().height = drawInfo.getFrameImgFrameHeight();
		viewHolder.articleImageFrame1.getLayoutParams().width = drawInfo.getFrameImgFrameWidth();
		viewHolder.articleImageFrame2.getLayoutParams().width = drawInfo.getFrameImgFrameWidth();
		viewHolder.articleImageFrame3.getLayoutParams().width = drawInfo.getFrameImgFrameWidth();
		
		setExtendListItem(viewHolder.articleImage1, viewHolder.articleImageFrame1, imageInfos.get(0));
		setExtendListItem(viewHolder.articleImage2, viewHolder.articleImageFrame2, imageInfos.get(1));
		setExtendListItem(viewHolder.articleImage3, viewHolder.articleImageFrame3, imageInfos.get(2));
	}
	
	/**
	 * Fits one strip cell's frame and image params to the image's own size, then fetches it at the
	 * size that fitting computed.
	 */
	private void setExtendListItem(ImageView imgView, FrameLayout imgFrame, ImageInfo imageInfo) {
		ViewGroup.LayoutParams imgLp = imgView.getLayoutParams();
		ViewGroup.LayoutParams frameLp = imgFrame.getLayoutParams();
		
		ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
			frameLp, 
			drawInfo.getFrameImgFramePaddingOnX(), 
			drawInfo.getFrameImgFramePaddingOnY(), 
			imgLp, 
			imageInfo.getWidth(), 
			imageInfo.getHeight(), 
			drawInfo.getFrameImgWidth(), 
			drawInfo.getFrameImgHeight());

		Log.d(TAG, "setExtendListItem, imageId = " + imageInfo.getImageId());
		Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherWidth = " + imageDrawInfo.imageFetcherWidth);
		Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherHeight = " + imageDrawInfo.imageFetcherHeight);
		
		context.getImageFetcher().loadImage(
				imageInfo.getImageId(), 
				imageDrawInfo.imageFetcherWidth, 
				imageDrawInfo.imageFetcherHeight, 
				imgView);
	}
	
	/**
	 * The text is drawn at the font_size_little_large pixel size. If the measured title is wider
	 * than one line, it is cut to fit roomForText, which is two lines minus three line heights.
	 * For example, a width of 500 and a line height of 40 give 1000 - 120 = 880 px.
	 */
	private void setTitle(TextView titleTextView, float maxWidth, String title, boolean hasImage) {
		float titleWidth = hasImage ? drawInfo.getTitleWidthWithPic() : drawInfo.getTitleWidthWithoutPic();
		int lineHeight = context.getResources().getDimensionPixelSize(R.dimen.font_size_little_large);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) lineHeight);
		if (maxWidth > titleWidth) {
			float roomForText = titleWidth * 2 - lineHeight * 3;
			String titleShow = ViewUtils.getSplitedTitle(titleTextView, title, roomForText);
			titleTextView.setText(titleShow);
		} else {
			titleTextView.setText(title);
		}
		
	}

	/**
	 * Inflates the layout for the current style and caches its children in a ViewHolder stored as
	 * the tag. Views that a layout lacks come back null, which is why they are null-checked
	 * elsewhere. article_item_img is used without a check, so every layout must contain it.
	 */
	private View createView() {
		View convertView = context.getInflater().inflate(getListItemLayoutResourceId(), null);
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon) ;
		viewHolder.articleTitle = (TextView) convertView.findViewById(R.id.article_item_title);
		viewHolder.articleHotCount = (TextView)convertView.findViewById(R.id.hit_count_num);
		viewHolder.articleHotIcon = (ImageView)convertView.findViewById(R.id.hit_count_ico);
		viewHolder.articleHotRoot = convertView.findViewById(R.id.article_hot);
		viewHolder.articlePin = (TextView)convertView.findViewById(R.id.article_item_pin);
		viewHolder.articleTime = (TextView) convertView.findViewById(R.id.article_item_time);
		viewHolder.articleTitleImage = (ImageView) convertView.findViewById(R.id.article_item_img);
		viewHolder.articleTitleImage.setDrawingCacheEnabled(false);
		viewHolder.articleTitleImageFrame = (FrameLayout) convertView.findViewById(R.id.img_frame);
		
		viewHolder.ownerField = convertView.findViewById(R.id.owner_field);
		viewHolder.ownerMsg = (TextView)convertView.findViewById(R.id.owner_msg);

		viewHolder.imgCount = (TextView)convertView.findViewById(R.id.article_item_img_count);
		
		viewHolder.articleImagesHolder = (LinearLayout) convertView.findViewById(R.id.article_images_holder);
		viewHolder.articleImageFrame1 = (FrameLayout) convertView.findViewById(R.id.img_frame1);
		viewHolder.articleImageFrame2 = (FrameLayout) convertView.findViewById(R.id.img_frame2);
		viewHolder.articleImageFrame3 = (FrameLayout) convertView.findViewById(R.id.img_frame3);
		viewHolder.articleImage1 = (ImageView) convertView.findViewById(R.id.article_item_img1);
		if (viewHolder.articleImage1 != null)
			viewHolder.articleImage1.setDrawingCacheEnabled(false);
		viewHolder.articleImage2 = (ImageView) convertView.findViewById(R.id.article_item_img2);
		if (viewHolder.articleImage2 != null)
			viewHolder.articleImage2.setDrawingCacheEnabled(false);
		viewHolder.articleImage3 = (ImageView) convertView.findViewById(R.id.article_item_img3);
		if (viewHolder.articleImage3 != null)
			viewHolder.articleImage3.setDrawingCacheEnabled(false);
		
		viewHolder.articleItemSource = (TextView) convertView.findViewById(R.id.article_item_source);
		viewHolder.articleItemAction = (TextView) convertView.findViewById(R.id.article_item_action);
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * Clears the reused row before rebinding. The title image gets the default_avatar placeholder
	 * and is made visible. The strip is hidden and restored to its standard height. The three
	 * strip images are recycled and cleared with resource 0.
	 */
	private void resetView(View view) {
		ViewHolder articleView = (ViewHolder) view.getTag();
		ImageWorker.recycleImageViewChilds(articleView.articleTitleImage);
		articleView.articleTitleImage.setImageResource(R.drawable.default_avatar);
		articleView.articleTitleImage.setVisibility(View.VISIBLE);
		
		if (articleView.articleImagesHolder != null) {
			articleView.articleImagesHolder.setVisibility(View.GONE);
			articleView.articleImagesHolder.getLayoutParams().height = drawInfo.getFrameImgFrameHeight();
		}
		ImageWorker.recycleImageViewChilds(articleView.articleImage1);
		ImageWorker.recycleImageViewChilds(articleView.articleImage2);
		ImageWorker.recycleImageViewChilds(articleView.articleImage3);
		// 清除原有的图片
		if (articleView.articleImage1 != null)
			articleView.articleImage1.setImageResource(0);
		if (articleView.articleImage2 != null)
			articleView.articleImage2.setImageResource(0);
		if (articleView.articleImage3 != null)
			articleView.articleImage3.setImageResource(0);
	}
	
	/**
	 * Target width of the title image for the current style. It returns 0 only when no case
	 * matches.
	 */
	private int getTitleImgWidth() {
		switch (listPicStyle) {
		case PIC_LEFT:
			return drawInfo.getTitleLeftImgWidth();
		case PIC_RIGHT:
			return drawInfo.getTitleRigthImgWidth();
		case PIC_TOPIC:
			return drawInfo.getTitleSpTopicImgWidth();
		}
		return 0;
	}

	/**
	 * Target height of the title image, mirroring getTitleImgWidth.
	 */
	private int getTitleImgHeight() {
		switch (listPicStyle) {
		case PIC_LEFT:
			return drawInfo.getTitleLeftImgHeight();
		case PIC_RIGHT:
			return drawInfo.getTitleRigthImgHeight();
		case PIC_TOPIC:
			return drawInfo.getTitleSpTopicImgHeight();
		}
		return 0;
	}

	/**
	 * One per inflated row, held as the view's tag, so binding skips findViewById. Fields stay
	 * null for views that the chosen layout lacks.
	 */
	private class ViewHolder {
		String articleId;
		View ownerField;
		TextView ownerMsg;
		ImageView videoIcon;
		TextView articleTitle;
		TextView articleHotCount;
		TextView articlePin;
		/**图片数量*/
		TextView imgCount;
		View articleHotRoot;
		ImageView articleHotIcon;
		
		TextView articleTime;
		FrameLayout articleTitleImageFrame;
		ImageView articleTitleImage;
		LinearLayout articleImagesHolder;
		FrameLayout articleImageFrame1;
		FrameLayout articleImageFrame2;
		FrameLayout articleImageFrame3;
		ImageView articleImage1;
		ImageView articleImage2;
		ImageView articleImage3;
		TextView articleItemSource;
		TextView articleItemAction;
	}

	/**
	 * Each style maps to its own row layout. The -1 is reached only when no case matches.
	 */
	private int getListItemLayoutResourceId() {
		switch (listPicStyle) {
		case PIC_LEFT:
			return R.layout.in_article_item;
		case PIC_RIGHT:
			return R.layout.in_article_item_v2;
		case PIC_TOPIC:
			return R.layout.in_article_item_sptopic ;
		}
		
		return -1;
	}

}
