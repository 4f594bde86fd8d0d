package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

/**
 * One comment shown under a post in a list: "name：" and the text (or voice) on one line.
 */
public class PostCommentItemViewFactory extends CommentItemViewFactoryBase {

	public PostCommentItemViewFactory(Activity activity, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		super(activity, zhiyueModel, players);
	}

	/**
	 * @param view
	 *            the row to fill, or null for a new one
	 */
	@Override
	public View rebuild(View view, ArticleComment comment, int maxTextLine) {
		if (view == null) {
			// With a null root the layout's own layout_ attributes are dropped, so the container
			// that takes the row supplies its layout params.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.post_comment_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.creatorName);
		// The separator is the full-width colon, which matches the Chinese text around it.
		name.setText(comment.getUserName() + "：");
		initCommentContent(view, comment, maxTextLine);
		return view;
	}
}
