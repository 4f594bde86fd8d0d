package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.grab.GrabApplyResultMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;

import java.util.List;

/**
 * Applying for a grab (lucky draw): the pictures are uploaded first, then the grab is sent.
 */
public class GrabAsyncTask {

	final ZhiyueModel zhiyueModel;

	public GrabAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * amount and fee are in fen. A failed picture upload ends with an exception carrying its text.
	 */
	public void apply(final String owner, final String type, final String title, final String prefix,
			final String cmtWords, final String phone, final String memo, final List<ImageDraftImpl> images,
			final String desc, final String startTime, final String endTime, final int amount, final int fee,
			GenericAsyncTask.Callback<GrabApplyResultMeta> callback) {
		new GenericAsyncTask<GrabApplyResultMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				DraftImageUploadHelper helper = new DraftImageUploadHelper();
				// A non-null message is taken as a failed upload.
				ActionMessage failed = helper.uploadAndGenSimpleText(zhiyueModel, images);
				if (failed != null) {
					// Throwing here stops before applyGrab, so no grab is sent without its
					// pictures. The exception reaches the callback as e.
					throw new Exception(failed.getMessage());
				}
				// imageId is read from the same helper that did the upload, so one helper serves
				// one apply.
				result.result = zhiyueModel.applyGrab(owner, type, title, prefix, cmtWords, phone, memo,
						helper.imageId, desc, startTime, endTime, amount, fee);
			}
		}.setCallback(callback).execute();
	}
}
