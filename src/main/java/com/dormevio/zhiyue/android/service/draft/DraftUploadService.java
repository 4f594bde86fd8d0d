/*
 * Starts a DraftUploaderTask for one draft, with the model, draft manager, notification service
 * and system manager taken from the application. It hands the task the upload step as a callback.
 * The callback picks the request by the draft's class. Audio comments go through uploadAudio and
 * text comments through commentArticle. Text-with-image comments upload their images first and
 * then post the text with the helper's image text. onPostExecute is empty.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.NotificationManager;
import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;

import org.apache.http.HttpException;

/**
 * Sends a comment draft in the background through the draft uploader, so a failed comment stays
 * in the draft box and can be sent again (retry) from there.
 */
public class DraftUploadService {

	private DraftUploadService() {
	}

	/**
	 * The context's application context must be a ZhiyueApplication, or the cast fails; retry is
	 * passed to the task unchanged.
	 */
	public static void start(Context context, final Draft draft, boolean retry) {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		new DraftUploaderTask(zhiyueModel, draft, context, application.getDraftManager(),
				(NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE), retry,
				application.getSystemManager(), new DraftUploaderTask.Callback() {

					@Override
					public ActionMessage upload() throws HttpException, DataParserException {
						if (draft instanceof AudioCommentDraft) {
							AudioCommentDraft audio = (AudioCommentDraft) draft;
							ArticleComment comment = zhiyueModel.uploadAudio(audio.getAudioFile(),
									audio.getCommentType(), audio.getDuration(), audio.getArticleId(),
									audio.getCommentId(), audio.getPostText());
							// A null comment from uploadAudio is reported as code -1, with no
							// further request.
							if (comment == null) {
								return new ActionMessage(-1, "上传失败");
							}
							ActionMessage message = new ActionMessage(0, "上传成功");
							// If the comment cannot be written as JSON, the message still reports
							// success, just without the extra.
							try {
								message.setExtra(JsonWriter.writeValue(comment));
							} catch (Exception e) {
							}
							return message;
						}
						if (draft instanceof TextCommentDraft) {
							TextCommentDraft text = (TextCommentDraft) draft;
							return zhiyueModel.commentArticle(text.getArticleId(), text.getCommentId(),
									text.getPostText(), text.isShare(), "", text.getCommentType());
						}
						if (draft instanceof TextImageCommentDraft) {
							TextImageCommentDraft image = (TextImageCommentDraft) draft;
							DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
							ActionMessage failed = imageHelper.uploadAndGenSimpleText(zhiyueModel, image.getImages());
							// A non-null result from the image helper means an image upload
							// failed; it is returned as is, and the comment text is never posted.
							if (failed != null) {
								return failed;
							}
							return zhiyueModel.commentArticle(image.getArticleId(), image.getCommentId(),
									image.getPostText(), false, imageHelper.imageText, image.getCommentType());
						}
						// Any other draft class gets code -2 without a request.
						return new ActionMessage(-2, "草稿类型不支持");
					}

					@Override
					public void onPostExecute(boolean successUploaded, ActionMessage actionMessage) {
					}
				}).execute();
	}
}
