/*
 * doJsApi reads the maximum count and the callback name and opens the camera-or-album dialog. The
 * hosting activity must pass its results to onActivityResult, which turns them into draft images.
 * A background task then uploads the local images through the application model and keeps the
 * other paths as they are. Back on the UI thread, it either calls the stored callback with a
 * JavaScript array of quoted ids or shows a failure notice.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * picSelect/&lt;max&gt;/&lt;callback&gt;: the user takes or picks up to max pictures, they are
 * uploaded, and callback(['imageId', ...]) gets their ids.
 */
public class PicSelectJsApi extends JsApi {
	private final WebView webView;
	private final PictureDialogController pictureDialogController;
	private final PictureDialogBuilder pictureDialogBuilder;
	/**
	 * Set by the latest doJsApi and read when the picture result arrives, so a newer call replaces
	 * the function an older one named.
	 */
	private String callback;

	public PicSelectJsApi(Activity context, WebView webView, int takePictureCode, int peekPictureCode) {
		super(context);
		this.webView = webView;
		pictureDialogController = new PictureDialogController(context,
				((ZhiyueApplication) context.getApplication()).getSystemManager(), takePictureCode, peekPictureCode);
		pictureDialogBuilder = new PictureDialogBuilder(context, pictureDialogController);
	}

	@Override
	protected String getName() {
		return "picSelect";
	}

	@Override
	public void doJsApi() {
		int max = 1;
		try {
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
			// which leaves 1; values below 1 are raised to 1, so "0" gives 1 and "5" gives 5.
			max = Math.max(1, Integer.parseInt(getParam(0)));
		} catch (NumberFormatException e) {
		}
		callback = getParam(1);
		// Multiple selection is offered only when more than one picture is allowed, and no picture
		// starts out selected.
		pictureDialogBuilder.show(max > 1, max, new ArrayList<ImageDraftImpl>(0));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final List<ImageDraftImpl> images = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		if (images == null || images.isEmpty() || StringUtils.isBlank(callback)) {
			return;
		}
		// Copied so this upload answers the function named when it started, even if a later call
		// changes the field.
		final String function = callback;
		final ZhiyueModel model = ((ZhiyueApplication) context.getApplication()).getZhiyueModel();
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> ids = new ArrayList<String>(images.size());
				for (ImageDraftImpl image : images) {
					// Non-local images are not uploaded; their path goes into the list as the id.
					if (!image.isLocal()) {
						ids.add(image.getPath());
						continue;
					}
					try {
						ActionMessage result = model.uploadImage(image.getPath(), image.getRotate());
						// Any failed upload (no result, a nonzero code, a blank message or an
						// exception) abandons the whole batch, so the page never receives a
						// partial list.
						if (result == null || result.getCode() != 0 || StringUtils.isBlank(result.getMessage())) {
							return null;
						}
						// The message of a successful upload serves as the image id.
						ids.add(result.getMessage());
					} catch (Exception e) {
						return null;
					}
				}
				return ids;
			}

			@Override
			protected void onPostExecute(List<String> ids) {
				if (ids == null) {
					Notice.notice(context, "图片上传失败");
					return;
				}
				StringBuilder array = new StringBuilder("[");
				for (int i = 0; i < ids.size(); i++) {
					if (i > 0)
						array.append(',');
					// quote escapes each id into a single-quoted string, so ids a and b give
					// ['a','b'].
					array.append(quote(ids.get(i)));
				}
				array.append(']');
				callJs(webView, function, array.toString());
			}
		}.execute();
	}
}
