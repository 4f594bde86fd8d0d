/*
 * List adapter for the blocked-user screen: each row shows a name, an avatar and a remove button.
 * The button first calls RongCloudWrapper.addBlack with false for the user id. Only if that
 * succeeds does it send removeBlockAuth to the server through AuthBlockList. A server code of 0
 * triggers a redraw and anything else shows a notice. The owner replaces the list through
 * resetData.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class BlockListAdapter extends BaseAdapter {

	final Context context;

	final ZhiyueModel zhiyueModel;

	final ZhiyueScopedImageFetcher imageFetcher;

	final LayoutInflater inflater;

	/**
	 * May be null; getCount then reports zero rows, so the list never asks getItem or getView for
	 * a position.
	 */
	List<BlockedUser> data;

	public BlockListAdapter(Context context, ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
			List<BlockedUser> data) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		this.data = data;
	}

	/**
	 * Swaps in a new list and redraws; the list is held by reference.
	 */
	public void resetData(List<BlockedUser> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given, or else inflates a new row; either way the row
		// carries the ViewHolder tag that the next line depends on.
		convertView = createView(convertView);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		setItemView(data.get(position), vh);
		return convertView;
	}

	private void setItemView(final BlockedUser blockedUser, ViewHolder vh) {
		final String userId= blockedUser.getUserId();
		vh.userName.setText(blockedUser.getName());
		imageFetcher.loadImage(blockedUser.getAvatar(), vh.avatar);
		// The listener is set on every bind, so a recycled row's button always acts on the user
		// currently shown in it.
		vh.remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				RongCloudWrapper.addBlack(userId, false, new RongIMClient.OperationCallback() {

					@Override
					public void onSuccess() {
						// The server request runs only after the Rong IM call succeeds; if that
						// call fails, the server is not contacted and the error's message is
						// shown.
						new AuthBlockList(zhiyueModel).removeBlockAuth(userId,
								new AuthBlockList.CommitCallback() {

									@Override
									public void handle(AuthBlockList.CommitResult result) {
										// A null message counts as failure, and the notice falls
										// back to "未知错误" (unknown error) when the error text is
										// blank. On success the adapter only redraws from data and
										// removes no entry itself.
										if (result.message != null
												&& result.message.getCode() == 0) {
											// 成功
											BlockListAdapter.this.notifyDataSetChanged();
										} else {
											String errorMsg = result
													.errorMsg();
											if (StringUtils
													.isNotBlank(errorMsg)) {
												Notice.notice(context, errorMsg);
											} else {
												Notice.notice(context,
														"未知错误");
											}
										}
									}

								});

					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Notice.notice(context, errorCode.getMessage());
					}
				});
				NBSEventTraceEngine.onClickEventExit();
			}
		});

	}

	private View createView(View convertView) {
		if (convertView != null) {
			// A recycled row's image children are released through ImageWorker before the new
			// avatar is loaded into it.
			ImageWorker.recycleImageViewChilds(convertView);
		} else {
			convertView = inflater.inflate(R.layout.blocklist_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}

		return convertView;
	}

	class ViewHolder {
		final ImageView avatar;
		final TextView userName;
		final Button remove;

		public ViewHolder(View convertView) {
			avatar = (ImageView) convertView.findViewById(R.id.avatar);
			userName = (TextView) convertView.findViewById(R.id.user_name);
			remove = (Button) convertView.findViewById(R.id.btn_remove_block);

		}
	}

}
