package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;

/**
 * The app's article search (from the menu): the column search over every column.
 */
public class SearchResultActivity extends ClipSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// INVALID_CLIP_ID searches without a column restriction.
		getIntent().putExtra(CLIP_ID, INVALID_CLIP_ID);
		getIntent().putExtra(CLIP_SEARCH_TYPE, ClipSearchType.ARTICLE);
		// The extras must be in the intent before super.onCreate runs, and they replace whatever
		// the caller passed.
		super.onCreate(savedInstanceState);
	}
}
