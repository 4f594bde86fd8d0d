/*
 * Shows a screen with two entries. The articles entry builds a feed description for a private,
 * non-main list with no clip and opens it through the main-frame factory, and the shops entry
 * opens the liked-shops list.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.ShopLikedListActivity;

/**
 * 我的收藏: 收藏的文章和收藏的店铺两个入口。
 */
public class MyCollectionActivity extends FrameActivity {

	/**
	 * Starts the screen with a bare intent, because onCreate reads no extras.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MyCollectionActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection);
		setHeaderTitle(R.string.my_collection_title);
		// Hides the header's confirm button, since this screen has nothing to confirm.
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		findViewById(R.id.collection_articles).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏的文章是不属于任何栏目的私有列表
				MainMeta main = new MainMeta();
				main.setTitle(getString(R.string.collection_articles));
				// The MYLIKE_FEED data type with a null clip id and NO_SUB attaches the feed to no
				// column or sub-tab; main false and privated true mark it as a private secondary
				// screen.
				main.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
				main.setShowType(ZhiyueApplication.getApplication().getDefaultShowType());
				main.setClipId(null);
				main.setSub(ClipMeta.SubType.NO_SUB.ordinal());
				main.setMain(false);
				main.setPrivated(true);
				MainActivityFactory.startMainFrameNotOnlyPush(getActivity(), main);
			}
		});
		findViewById(R.id.collection_shops).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopLikedListActivity.start(getActivity());
			}
		});
	}
}
