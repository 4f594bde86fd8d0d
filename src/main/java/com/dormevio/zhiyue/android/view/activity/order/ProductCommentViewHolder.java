/*
 * Holds the views of one product review row and fills them from a ProductReviewMeta. The
 * constructor looks up the row's views once, and setItemView writes the reviewer name, avatar,
 * rating, date, text and up to eight image thumbnails. Tapping the avatar opens the VIP center
 * when the reviewer is the signed-in user, and that user's profile otherwise. Tapping an image
 * opens PagerImagesDialog at that image. The caller supplies the image fetcher and the activity on
 * each call.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentViewHolder {

	final ImageView avatar;
	final TextView userName;
	final RatingBar score;
	final TextView reviewTime;
	final TextView reviewText;
	final View reviewImgs;
	Activity activity ;
	
	public ProductCommentViewHolder(View view, Activity activity) {
        this.avatar = (ImageView) view.findViewById(R.id.avatar_user);
        this.userName = (TextView) view.findViewById(R.id.ueser_name);
        this.score = (RatingBar) view.findViewById(R.id.product_comment_score);
        this.reviewTime = (TextView) view.findViewById(R.id.comment_time);
        this.reviewText = (TextView) view.findViewById(R.id.product_comment_text);
        this.reviewImgs = view.findViewById(R.id.comment_pic);
        this.activity = activity;
	}

	/**
	 * getCreator() must be non-null, since its name, avatar and user id are read without a check.
	 */
	public void setItemView(final ProductReviewMeta reviewMeta,
			ZhiyueScopedImageFetcher imageFetcher, final Activity activity){
		userName.setText(reviewMeta.getCreator().getName());
		// A blank avatar URL sets the default drawable, so the view never keeps an avatar from
		// earlier data.
		if (StringUtils.isNotBlank(reviewMeta.getCreator().getAvatar())) {
		     ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(reviewMeta.getCreator().getAvatar(),
		    		 avatar, ImageLoaderZhiyue.getDefaultAvatarImageoptions());
		} else {
		     avatar.setImageDrawable(activity.getResources().getDrawable(
		                 R.drawable.default_avatar_ios7));
		}
        avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // 判断是否是自己，如果是自己跳转到vip中心  如果不是 跳转到个人主页
                if(StringUtils.equals(reviewMeta.getCreator().getUserId(), ZhiyueApplication.getApplication().getZhiyueModel().getUserId()))
                {
                    VipCenterActivity.start(activity,new VipCenterActivity.Meta(),99);
                }else
                {
                    UserInfoActivityFactory.start(activity, reviewMeta.getCreator().getUserId(), false);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        
		score.setRating(reviewMeta.getRating());
		
		reviewTime.setText(DateUtils.dateFormat1(reviewMeta.getCreateTime()));
		
		if(StringUtils.isBlank(reviewMeta.getReview())){
			reviewText.setVisibility(View.GONE);
		}else{
			reviewText.setVisibility(View.VISIBLE);
			reviewText.setText(reviewMeta.getReview());
		}
		
		// reviewImgs is the comment_pic view itself, so initShopPics finds it again through
		// findViewById, which matches a view's own id.
		if(reviewMeta.getImages()==null||reviewMeta.getImages().size()==0){
			reviewImgs.setVisibility(View.GONE);
		}else{
			reviewImgs.setVisibility(View.VISIBLE);
			initShopPics(reviewMeta.getImages(),reviewImgs,imageFetcher,activity);
		}
		// With neither text nor images both parts are hidden, which the two checks above already
		// do for each part.
		if((StringUtils.isBlank(reviewMeta.getReview()))&&((reviewMeta.getImages()==null||reviewMeta.getImages().size()==0))){
			reviewImgs.setVisibility(View.GONE);
			reviewText.setVisibility(View.GONE);
		}
	   
	}
	
	// 显示评价中的图片方法
	private void initShopPics(List<ImageInfo> pics,View view,ZhiyueScopedImageFetcher imageFetcher,Activity activity){
		if(pics == null || pics.size() == 0){
			view.findViewById(R.id.comment_pic).setVisibility(View.GONE);
			return;
		}
		    view.findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
		    int[] picIds = new int[] { R.id.comment_pics_inc1,
				R.id.comment_pics_inc2, R.id.comment_pics_inc3,
				R.id.comment_pics_inc4, R.id.comment_pics_inc5,
				R.id.comment_pics_inc6, R.id.comment_pics_inc7,
				R.id.comment_pics_inc8,};
			
			  List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
			  for (ImageInfo imageInfo : pics) {
				  ImageDraftImpl imageDraft = new ImageDraftImpl(imageInfo);
				  images.add(imageDraft);
			   }
			  
			  // Every slot is hidden first, so a second call with fewer images leaves no slots
			  // showing from the earlier call.
			  for(int pid : picIds){
				  view.findViewById(pid).setVisibility(View.GONE);
			  }
			  // Slots are taken by image position, so more than eight images would index past the
			  // eight-entry id array.
			  for (int i = 0; i < images.size(); i++) {
				int  picId = picIds[i];
				final ImageDraftImpl imageDraft = images.get(i);
			    showImage(view.findViewById(picId), i, imageDraft, images,imageFetcher,activity);
			   }
	}
	
	private void showImage(final View viewRoot, final int index,
			final ImageDraftImpl imageDraft, final List<ImageDraftImpl> pics,ZhiyueScopedImageFetcher imageFetcher,final Activity activity) {
		viewRoot.setVisibility(View.VISIBLE);
		// 50 dp thumbnail size; e.g. density 3.0 gives 150 px for both width and height.
		int picHeight = (int) (50 * ((ZhiyueApplication)activity.getApplication()).getDisplayMetrics().density);

		// The tap handler captures the whole image list and this index, so the dialog opens at the
		// tapped image.
		viewRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				PagerImagesDialog.createDialog(activity,
						activity.getLayoutInflater(),
						pics, index,null);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		ImageView imageView = (ImageView) viewRoot
				.findViewById(R.id.shop_pics1);

		// set local or network image, display progress view first
		imageFetcher.loadImage(imageDraft.getPath(), picHeight, picHeight,
				imageView, new ImageWorker.ImageQuery.Callback() {
					// A null bitmap leaves the progress bar showing.
					@Override
					public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
						// 图片加载完成，隐藏progressbar
						if (bitmap != null)
							viewRoot.findViewById(R.id.progress_bar)
									.setVisibility(View.GONE);
					}
				});

	}
	
}
