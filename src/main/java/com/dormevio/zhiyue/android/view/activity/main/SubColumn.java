/*
 * Shows a row of sub-column tags, optionally led by a reusable "all" entry with a null id, and
 * keeps one of them selected. The selected TextView is held in lastTextView and is marked by being
 * disabled and unclickable with its border visible. A click restores the previous selection,
 * selects the new one and reports its tag id to the Callback. reset either rebuilds the row or
 * collapses the container to a 0x0 layout, and getCurrentTagId reads the id back from the
 * selection.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 子栏目控制器
 */
public class SubColumn {
	public interface Callback {
		boolean onClicked(String tagId);
	}

    /**
     * Stored as each TextView's tag; it pairs the tag id with the border view that marks the
     * selection.
     */
    private class TagItem {
    	String id;
    	View viewBorder;
    	public TagItem(String id, View viewBorder) {
    		this.id = id;
    		this.viewBorder = viewBorder;
    	}
    }

	ViewGroup textViewRoot;
	protected TextView lastTextView = null;
	LayoutInflater inflater = null;
	protected RelativeLayout subColumnLayout = null;
	/**
	 * Records whether the container currently has wrap-content size rather than 0x0, so repeated
	 * hide or show calls skip re-setting the layout params.
	 */
	private boolean showSubColumnLayout = false;
	Callback callback;
	ImageView rightImg;
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			TextView textView = (TextView) v;
			if (lastTextView != null) {
				lastTextView.setEnabled(true);
				lastTextView.setClickable(true);
				TagItem tagItem = (TagItem) lastTextView.getTag();
				//边界设为不显示
				if(tagItem != null && tagItem.viewBorder != null){
					tagItem.viewBorder.setVisibility(View.INVISIBLE);
				}
			}
			TagItem item = (TagItem)textView.getTag();
			String tagId = null;
			View viewBorder = null;
			if(item != null){
				tagId = item.id;
				viewBorder = item.viewBorder;
			}
			if(viewBorder != null){
				viewBorder.setVisibility(View.VISIBLE);//该栏目设为显示边界
			}
			textView.setEnabled(false);
			textView.setClickable(false);
			lastTextView = textView;

			// The tag id is null for the "all" entry. The callback's return value is not used.
			callback.onClicked(tagId);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private View allColumnTextView;

	public SubColumn(LayoutInflater inflater, RelativeLayout layout, ViewGroup textViewRoot, ImageView imageView, Callback callback) {
		this.inflater = inflater;
		this.subColumnLayout = layout;
		this.textViewRoot = textViewRoot;
		this.callback = callback;
		this.rightImg = imageView;
		
		// The container starts collapsed until reset receives tags to show.
		subColumnLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		showSubColumnLayout = false;
		initAllColumnTextView();
	}

    public void reset(List<ClipMeta.Tag> tags, int screenWidth, boolean isNoneAll, boolean show, String defaultTagId) {
		// Null tags, an empty list or show=false hide the row; its views are removed only if the
		// row was visible.
		if (null == tags || tags.size() <= 0 || !show) {
			if(showSubColumnLayout){
				textViewRoot.removeAllViews();
				subColumnLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
				showSubColumnLayout = false;
			}
			return;
		} else { 
			textViewRoot.removeAllViews();
			if(!showSubColumnLayout){
				subColumnLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				showSubColumnLayout = true;
			}

			boolean first = true;
			// The "all" entry is the same view every time, re-added after removeAllViews and
			// selected first. A matching tag further down then takes over lastTextView.
			if (!isNoneAll) {
				TextView textView = (TextView)allColumnTextView.findViewById(R.id.sub_column_name);
				textView.setEnabled(false);
				textView.setClickable(false);
				lastTextView = textView;
				textViewRoot.addView(allColumnTextView);
			}
			for (ClipMeta.Tag tag : tags) {
				View view = inflater.inflate(R.layout.sub_column_item, null);
				TextView textView = (TextView)view.findViewById(R.id.sub_column_name);
				textView.setText(tag.getName());
				TagItem item = new TagItem(tag.getId(), view.findViewById(R.id.sub_column_border));
				textView.setTag(item);
				textView.setOnClickListener(listener);
				textViewRoot.addView(view);
				// Example: with isNoneAll true, defaultTagId blank and tags [a, b], a is selected
				// and first becomes false, so b is not. With defaultTagId equal to b's id, b is
				// selected by id instead.
				if ((isNoneAll && first && StringUtils.isBlank(defaultTagId)) || StringUtils.equals(defaultTagId, tag.getId())) {
					first = false;
					view.findViewById(R.id.sub_column_border).setVisibility(View.VISIBLE);
					textView.setEnabled(false);
					textView.setClickable(false);
					lastTextView = textView;
				}
			}
			// Measures with unspecified size (0, 0) to get the row's natural width. rightImg is
			// visible only when that width reaches screenWidth.
			subColumnLayout.measure(0, 0);
			if (subColumnLayout.getMeasuredWidth() < screenWidth) {
				rightImg.setVisibility(View.INVISIBLE);
			} else {
				rightImg.setVisibility(View.VISIBLE);
			}
		}
    }

	private void initAllColumnTextView() {
		// Built once in the constructor, so every reset reuses this view.
		allColumnTextView = inflater.inflate(R.layout.sub_column_item, null);
		TextView textView = (TextView)allColumnTextView.findViewById(R.id.sub_column_name);
		textView.setText(R.string.post_clip_home_page);
		allColumnTextView.findViewById(R.id.sub_column_border).setVisibility(View.VISIBLE);
		TagItem item = new TagItem(null, allColumnTextView.findViewById(R.id.sub_column_border));
		textView.setTag(item);
		textView.setOnClickListener(listener);
	}

	/**
	 * Returns null when nothing is selected or when the "all" entry is selected.
	 */
	public String getCurrentTagId() {
		String tagId = null;
		if(lastTextView != null && lastTextView.getTag() != null){
			TagItem item = (TagItem)lastTextView.getTag();
			tagId = item.id;
		}
		
		return tagId;
	}
}
