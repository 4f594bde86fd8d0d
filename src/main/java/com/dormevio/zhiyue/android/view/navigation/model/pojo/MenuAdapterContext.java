package com.dormevio.zhiyue.android.view.navigation.model.pojo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * What the menu adapters draw with: the cell layout and sizes, default pictures and cell
 * backgrounds, and what a tap does.
 */
public class MenuAdapterContext {
	/**
	 * The controllers shown set their Activity here.
	 */
	private Context context;
	private IMenuAction menuAction;
	private LayoutInflater inflater;
	/**
	 * The layout each cell is inflated from.
	 */
	private ItemResIds resIds;
	/** pictures shown for a column without its own icon (and while it loads), by position */
	private int[] imgResIds;
	/** cell backgrounds by position; null leaves the layout's */
	private int[] bgResIds;
	/**
	 * Every cell gets this size: screen width over columns, and menu height over rows.
	 */
	private ItemSize itemSize;
	/**
	 * A square, zero wide when the cell has no room for a picture.
	 */
	private ImageSize imgSize;
	/** show the default picture for columns without an icon instead of none */
	private boolean forceDefaultIm;
	private AppCountsManager appCountsManager;
	private ZhiyueModel zhiyueModel;

	/**
	 * A plain holder: every field stays null or false until its setter runs, and no setter checks
	 * its value.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public IMenuAction getMenuAction() {
		return menuAction;
	}

	public void setMenuAction(IMenuAction menuAction) {
		this.menuAction = menuAction;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ItemResIds getResIds() {
		return resIds;
	}

	public void setResIds(ItemResIds resIds) {
		this.resIds = resIds;
	}

	public int[] getImgResIds() {
		return imgResIds;
	}

	public void setImgResIds(int[] imgResIds) {
		this.imgResIds = imgResIds;
	}

	public int[] getBgResIds() {
		return bgResIds;
	}

	public void setBgResIds(int[] bgResIds) {
		this.bgResIds = bgResIds;
	}

	public ItemSize getItemSize() {
		return itemSize;
	}

	public void setItemSize(ItemSize itemSize) {
		this.itemSize = itemSize;
	}

	public ImageSize getImgSize() {
		return imgSize;
	}

	public void setImgSize(ImageSize imgSize) {
		this.imgSize = imgSize;
	}

	public boolean isForceDefaultIm() {
		return forceDefaultIm;
	}

	public void setForceDefaultIm(boolean forceDefaultIm) {
		this.forceDefaultIm = forceDefaultIm;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public void setAppCountsManager(AppCountsManager appCountsManager) {
		this.appCountsManager = appCountsManager;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public void setZhiyueModel(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}
}
