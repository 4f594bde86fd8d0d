/*
 * Fills a footer with related articles laid out two per row. setData either hides the root for a
 * null or empty list, or passes the list to inflateSons. inflateSons inflates one row layout for
 * each pair of items and fills its left half, then its right half. Each filled half gets a title,
 * an image sized to half the screen width at about 4:3, and a click handler that opens that
 * article through ArticleJumper. The constructor looks up the title and container views once in
 * the given root, so that root must already contain them.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.ArticleRelated;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ArticleCollectFooterView {
    final Activity activiy;
	final View root;
    final LayoutInflater layoutInflater;
    final TextView article_item_recommend;
    final LinearLayout lay_article_related;
    final ZhiyueApplication application;
    final ZhiyueScopedImageFetcher imageFetcher;


    public ArticleCollectFooterView(View root, LayoutInflater inflater,
									ZhiyueApplication application,
									ZhiyueScopedImageFetcher imageFetcher,Activity activiy) {
        this.root = root;
        layoutInflater = inflater;
        this.application = application;
        this.activiy = activiy;
        this.imageFetcher = imageFetcher;

        article_item_recommend = (TextView) root
                .findViewById(R.id.article_item_recommend);

        lay_article_related = (LinearLayout) root
        .findViewById(R.id.lay_article_related);
    }

    public void setData(List<ArticleRelated> date) {
        if (date != null && date.size()>0) {
        	root.setClickable(false);
        	inflateSons(lay_article_related,date);
        }else{
        	root.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rows are appended to viewGroup and never removed here, so each call adds more rows to
     * whatever is already there.
     */
    private void inflateSons(ViewGroup viewGroup,List<ArticleRelated> articleRelateds){
    	
    	DisplayMetrics displayMetrics = application.getDisplayMetrics();
	    // Image width is half of the screen width after 30dp of margins, rounded by adding 0.5
	    // before truncating. Example: 1080px at density 3 gives (1080 - 90) / 2 + 0.5 = 495.5,
	    // which becomes 495.
	    int needWidth = (int) ((displayMetrics.widthPixels - 30*displayMetrics.density)/2  + 0.5f);
        // needWidth * 3 / 4 is integer arithmetic, and 1dp is subtracted afterwards. Example: 495
        // * 3 / 4 = 371, then 371 - 3 + 0.5 = 368.5, which becomes 368.
        int needHeight = (int)(needWidth * 3/4-1*displayMetrics.density+0.5f);
        // Holds the row inflated at the last even index, so the next odd index fills the right
        // half of that same row.
        View currLinerView = null;
        for (int i = 0; i < articleRelateds.size(); i++) {
			final ArticleRelated articleRelatedItem = articleRelateds.get(i);
			ImageView currImageView;
			TextView currTextView;
			View currLayout;
			// Even indexes start a new row and use its left views. With an odd count, the last
			// row's right half keeps its inflated state.
			if (i % 2 == 0) {
				currLinerView = layoutInflater.inflate(
						R.layout.article_collect_foot_related_item, null);
				viewGroup.addView(currLinerView);

				currImageView = (ImageView) currLinerView
						.findViewById(R.id.left_img);
				currTextView = (TextView) currLinerView
						.findViewById(R.id.left_text);
				currLayout = currLinerView.findViewById(R.id.left_related);
			} else {
				currImageView = (ImageView) currLinerView
						.findViewById(R.id.right_img);
				currTextView = (TextView) currLinerView
						.findViewById(R.id.right_text);
				currLayout = currLinerView.findViewById(R.id.right_related);
			}
			
			if (articleRelatedItem != null) {
				currLayout.setVisibility(View.VISIBLE);
				currTextView.setText(articleRelatedItem.getTitle());
				String imageId = articleRelatedItem.getImage().getImageId();
				if (StringUtils.isNotBlank(imageId)) {
					
					// The layout size is set to the same width and height that loadImage is asked
					// to decode.
					currImageView.getLayoutParams().width = needWidth;
					currImageView.getLayoutParams().height = needHeight;
					imageFetcher.loadImage(
	        				imageId,
	        				needWidth,needHeight, currImageView, new ImageWorker.ImageQuery.Callback() {
	            				
	            				@Override
	            				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
	            				}
	        				});
				}

				currLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						new ArticleJumper(activiy).gotoArticleAction(articleRelatedItem.getIssueId(), false, 1);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				// INVISIBLE keeps the slot's space, so the other half of the row stays in place.
				currLayout.setVisibility(View.INVISIBLE);
			}
		}
    }
    
    public View getRoot() {
        return root;
    }

}
