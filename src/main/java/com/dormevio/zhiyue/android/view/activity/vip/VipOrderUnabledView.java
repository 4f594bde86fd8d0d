/*
 * Wires up a personal-center panel whose entries (likes, comments, posts, contributions, block
 * list, drafts) each open their own screen. The constructor stores the parent, the panel view and
 * the activity, then calls init once, so both views must already contain the looked-up ids. The
 * contribution entry shows only when app clips are loaded and contributions are not forbidden. In
 * DISTRICT fixed-nav mode the "more" clips decide whether search, the header setting button and QR
 * scan appear. In every other mode the more item is hidden.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreItemMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 个人中心控制器
 */
public class VipOrderUnabledView {
	/**
	 * Used both to launch screens and to read strings; it must be an Activity because the search
	 * and setting handlers call overridePendingTransition on it.
	 */
	private Activity context;
	View view;
	/**
	 * Holds header_setting, which sits outside the panel view and so cannot be found through view.
	 */
	ViewGroup parent;

	public VipOrderUnabledView(ViewGroup parent, View view, Activity context) {
		this.context = context;
		this.parent = parent;
		this.view = view;
		init();
	}

	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE, GONE) and applies it to the panel root
	 * only.
	 */
	public void setVisable(int visable) {
		view.setVisibility(visable);
	}

	private void init() {

		view.findViewById(R.id.mylikes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every handler brackets its work between onClickEventEnter and onClickEventExit
				// for tracing, so any early return must also call the exit.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				gotoMyLike();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		view.findViewById(R.id.mycomments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The user id is read at click time rather than in init, so it reflects whoever is
				// logged in when the entry is tapped.
				VipMessageActivity.start(context, PersonalAdapter.Type.my_comment, context.getResources().getString(R.string.vip_message_mycomments), ZhiyueApplication.getApplication().getZhiyueModel().getUserId());
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		view.findViewById(R.id.myPosts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				DynamicActivity.start(context);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// The null check comes first so isForbidContrib is never called on a missing clip list.
		if (ZhiyueApplication.getApplication().getZhiyueModel().getAppClips() != null && !ZhiyueApplication.getApplication().getZhiyueModel().getAppClips().isForbidContrib()) {
			view.findViewById(R.id.lay_my_contrib).setVisibility(View.VISIBLE);
			view.findViewById(R.id.myContribs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					String title = context.getString(R.string.my_contrib);
					CommunityActivityFactory.start(context, title, true, false, true, ZhiyueApplication.getApplication().getZhiyueModel().getUserId(), ContribProvider.ContribType.CONTRIB_BY_USER,
							false);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			view.findViewById(R.id.lay_my_contrib).setVisibility(View.GONE);
		}
		view.findViewById(R.id.my_black_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(context, BlockListActivity.class);
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		view.findViewById(R.id.my_draft_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				DraftActivityFactory.start(context);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// getFixNavType returns an int, so it is compared with the enum's ordinal.
		if (ZhiyueApplication.getApplication().getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
			ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
			ClipMetaList cml = zhiyueModel.getAppClips();
			// Without a clip list the function item is removed, and the header setting button is
			// made INVISIBLE, which keeps its layout space, rather than GONE.
			if (cml == null) {
				view.findViewById(R.id.vip_function_item).setVisibility(View.GONE);
				parent.findViewById(R.id.header_setting).setVisibility(View.INVISIBLE);
			} else {
				boolean showPublish = ZhiyueApplication.getApplication().showPublish();
				// The capacity of 3 is only an initial size; the list grows with the clip count.
				ArrayList<MoreItemMeta> snippets = new ArrayList<MoreItemMeta>(3);

				for (ClipMeta clipMeta : cml.getMoreClip()) {
					MoreItemMeta meta = new MoreItemMeta(clipMeta);
					// Publish clips are kept only when showPublish is true, and all other types
					// are kept. Example: clips [search, publish, qr] with showPublish false give
					// snippets [search, qr].
					if (meta.getType() == ClipMeta.ColumnType.publish) {
						if (showPublish) {
							snippets.add(meta);
						}
					} else {
						snippets.add(meta);
					}

				}
				// Only search, setting and qr entries are acted on; other types are skipped. A
				// view whose type never appears keeps the visibility set in its layout. The loop
				// variable is final because the qr handler captures it.
				for (final MoreItemMeta moreItemMeta : snippets) {
					if (moreItemMeta.getType() == ClipMeta.ColumnType.search) {
						view.findViewById(R.id.search).setVisibility(View.VISIBLE);
						view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								Intent intent = new Intent(context, SearchResultActivity.class);
								context.startActivity(intent);
								context.overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					} else if (moreItemMeta.getType() == ClipMeta.ColumnType.setting) {
						parent.findViewById(R.id.header_setting).setVisibility(View.VISIBLE);
						parent.findViewById(R.id.header_setting).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								Intent intent = new Intent(context, SettingActivity.class);
								context.startActivity(intent);
								context.overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					} else if (moreItemMeta.getType() == ClipMeta.ColumnType.qr) {
						view.findViewById(R.id.qrscan).setVisibility(View.VISIBLE);
						view.findViewById(R.id.qrscan).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ClipMeta clipMeta = moreItemMeta.getMeta();
								// A blank URL makes the tap do nothing, and the exit call before
								// the return keeps the trace balanced.
								if (!StringUtils.isNotBlank(clipMeta.getUrl())) {
									NBSEventTraceEngine.onClickEventExit();
									return;
								}

								QrScanActivityFactory.start(context, clipMeta.getUrl(), clipMeta.getName());
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
			}

			// This is set in DISTRICT mode even when the clip list was null.
			view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					MoreActivity.start(context);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			view.findViewById(R.id.vip_more_item).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the liked-items feed as a private, non-main frame with no clip id, no sub-clip and the
	 * application's default show type.
	 */
	private void gotoMyLike() {
		MainMeta main = new MainMeta();
		main.setTitle(context.getString(R.string.my_like));
		main.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		main.setShowType(ZhiyueApplication.getApplication().getDefaultShowType());
		main.setClipId(null);
		main.setSub(ClipMeta.SubType.NO_SUB.ordinal());
		main.setMain(false);
		main.setPrivated(true);
		MainActivityFactory.startMainFrameNotOnlyPush(context, main);
	}

}
