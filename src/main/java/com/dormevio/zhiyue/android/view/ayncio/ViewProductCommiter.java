package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Product view statistics: tells the server in the background that a product was viewed, from
 * which module (type), in which column (clipId) and inside which article. Failures are only
 * logged.
 */
public class ViewProductCommiter extends AsyncTask<Void, Void, Void> {

	static final String TAG = "ViewProductCommiter";

	final String type;
	final String clipId;
	final String articleId;
	final String productId;
	final ZhiyueModel zhiyueModel;

	/**
	 * Values are passed to viewProduct as given; nothing here checks them for null.
	 */
	public ViewProductCommiter(String type, String clipId, String articleId, String productId, ZhiyueModel zhiyueModel) {
		this.type = type;
		this.clipId = clipId;
		this.articleId = articleId;
		this.productId = productId;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Every exception is caught, so the task always finishes normally and nothing reaches the
		// caller.
		try {
			zhiyueModel.viewProduct(type, clipId, articleId, productId);
		} catch (Exception e) {
			Log.d(TAG, "commit product " + productId + " failed: " + e.getMessage());
		}
		return null;
	}
}
