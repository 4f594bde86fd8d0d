/*
 * Builds the vertical navigation screen: the header shows the app's name, a footer controller
 * shows the user and the settings entry, and a ListView shows every column through a
 * VerticalMenuAdapter configured by a MenuAdapterContext. The adapter and the footer are
 * registered to hear of a new column list, so the rows are replaced and the user is refreshed; the
 * footer is also registered for user changes. setPageCount is never called on this footer, so its
 * page count stays 0 and it draws no dots. Only the factory's meta data is saved; the list's
 * scroll position is not stored here.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.adapter.VerticalMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * Vertical navigation: the app's columns one per row over the full-screen background, with the
 * user and settings in the footer.
 */
public class VerticalMenuActivity extends AbstractMenuActivity {

	PageMenuFooterViewController menuFooterViewController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_vertical);
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.header_title)).setText(application.getAppChName());

		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		menuFooterViewController = new PageMenuFooterViewController(footer, this.application, menuAction,
				this.scopedImageFetcher);

		// The context carries the row layout, the default pictures cycled by position and the rule
		// that columns without an icon show one; no item size, image size or backgrounds are set
		// here, unlike the grid's context.
		MenuAdapterContext menuContext = new MenuAdapterContext();
		menuContext.setContext(this);
		menuContext.setMenuAction(menuAction);
		menuContext.setInflater(getLayoutInflater());
		menuContext.setResIds(new ItemResIds(R.layout.nav_vertical_item));
		menuContext.setImgResIds(SplitImgGetter.get());
		menuContext.setForceDefaultIm(true);
		menuContext.setAppCountsManager(application.getZhiyueModel().getAppCountsManager());
		menuContext.setZhiyueModel(application.getZhiyueModel());
		VerticalMenuAdapter adapter = new VerticalMenuAdapter(menuContext, application.getZhiyueModel().getAppClips());
		((ListView) findViewById(R.id.nav_vertical_list)).setAdapter(adapter);

		addUserInfo(menuFooterViewController);
		addChanger(adapter);
		addChanger(menuFooterViewController);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainActivityFactory.onSaveInstanceState(this.metaData, outState);
	}
}
