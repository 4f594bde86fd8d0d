/*
 * Adapter that shows each SpCatList as a row with an optional icon and a grid of its
 * sub-categories, four per line. getView reuses a row only when its tag is an SP_CAT ViewHolder,
 * and ViewHolder.setData fills it: the top entry decides whether the row is treated as a clip row,
 * checkSons drops sub-entries of the other kind, and inflateSons lays out the rest. Tapping a
 * sub-entry stores the row position in clickedId and opens a feed through MainActivityFactory,
 * with the goto methods choosing the MainMeta settings.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItemExt;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Iterator;
import java.util.List;

public class SpCatsAdapter extends BaseAdapter {

	private List<SpCatList> spCatList;
	private boolean hasMore;
	private LayoutInflater layoutInflater;
	private Activity activity;

	/**
	 * Position of the row whose sub-entry was last tapped, or -1 until a tap; read through
	 * getClickedId.
	 */
	private int clickedId = -1;

	public SpCatsAdapter(List<SpCatList> spCatList, boolean hasMore,
			LayoutInflater layoutInflater, Activity activity) {
		super();
		this.spCatList = spCatList;
		this.hasMore = hasMore;
		this.layoutInflater = layoutInflater;
		this.activity = activity;

	}

	public int getClickedId() {
		return clickedId;
	}

	@Override
	public int getCount() {
		// spCatList must not be null, as size is called on it directly.
		return spCatList.size();
	}

	@Override
	public Object getItem(int position) {
		return spCatList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SpCatList spCatListItem = (SpCatList) this.getItem(position);
		// A recycled view is reused only if it carries an SP_CAT ViewHolder; otherwise a fresh
		// SP_CAT row is inflated, so every row returned here is an SP_CAT row.
		if ((view == null)||(view.getTag()==null)||((ViewHolder)view.getTag()).viewHolderType!=ViewHolderType.SP_CAT) {
			view = createSpCatView();
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.setData(position, spCatListItem);
		return view;
	}

	/**
	 * Builds a row tagged MY_LIKED; for such a row setData only attaches a click that opens the
	 * liked feed.
	 */
	private View createMyLikedView() {
		View v = layoutInflater.inflate(R.layout.spcat_liked_item, null);
		ViewHolder viewHolder = new ViewHolder(ViewHolderType.MY_LIKED, v);
		v.setTag(viewHolder);
		return v;
	}

	private View createSpCatView() {
		View v = layoutInflater.inflate(R.layout.spcat_list_item, null);
		ViewHolder viewHolder = new ViewHolder(ViewHolderType.SP_CAT, v);
		v.setTag(viewHolder);
		return v;
	}

	/**
	 * Opens a clip feed for a clip sub-entry; type 1 maps to the ORDER sub type and any other type
	 * to NO_SUB, and a column-enter event with the item id is logged before the launch.
	 */
	private void gotoClipItemList(SpCatItemExt item) {
		MainMeta m = new MainMeta();
		m.setTitle(item.getName());
		m.setDataType(IReLoadableMainActivity.DataType.CLIP_FEED);
		m.setShowType(((ZhiyueApplication) activity.getApplication())
				.getDefaultShowType());
		m.setClipId(item.getId());
		if (item.getType() == 1) {
			m.setSub(ClipMeta.SubType.ORDER.ordinal());
		} else
			m.setSub(ClipMeta.SubType.NO_SUB.ordinal());
		m.setMain(false);
		m.setPrivated(false);
		m.setLbs(item.isLbs());
		((ZhiyueApplication) activity.getApplication()).getZhiyueModel().log(
				LoggerProvider.Type.column, LoggerProvider.Action.enter, item.getId(), null, null);
		MainActivityFactory.startMainFrameNotOnlyPush(activity, m);
	}

	/**
	 * Same launch as gotoClipItemList, but plain category items always get the SP sub type.
	 */
	private void gotoItemList(SpCatItem item) {
		MainMeta m = new MainMeta();
		m.setTitle(item.getName());
		m.setDataType(IReLoadableMainActivity.DataType.CLIP_FEED);
		m.setShowType(((ZhiyueApplication) activity.getApplication())
				.getDefaultShowType());
		m.setClipId(item.getId());
		m.setSub(ClipMeta.SubType.SP.ordinal());
		m.setMain(false);
		m.setPrivated(false);
		m.setLbs(item.isLbs());
		((ZhiyueApplication) activity.getApplication()).getZhiyueModel().log(
				LoggerProvider.Type.column, LoggerProvider.Action.enter, item.getId(), null, null);
		MainActivityFactory.startMainFrameNotOnlyPush(activity, m);
	}

	/**
	 * Opens the private liked feed with no clip id and logs nothing.
	 */
	private void gotoItemLikedList() {
		MainMeta m = new MainMeta();
		m.setTitle(activity.getString(R.string.spcat_liked_title));
		m.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		m.setShowType(((ZhiyueApplication) activity.getApplication())
				.getDefaultShowType());
		m.setClipId(null);
		m.setSub(ClipMeta.SubType.SP.ordinal());
		m.setMain(false);
		m.setPrivated(true);
		m.setLbs(false);
		MainActivityFactory.startMainFrameNotOnlyPush(activity, m);
	}

	class ViewHolder {
		ViewHolderType viewHolderType;
		View view;

		public ViewHolder(ViewHolderType viewHolderType, View view) {
			super();
			this.viewHolderType = viewHolderType;
			this.view = view;
		}

		public void setData(int position, final SpCatList spCatList) {
			ImageLoaderZhiyue imageLoader = ImageLoaderZhiyue.getInstance();
			if (viewHolderType == ViewHolderType.MY_LIKED) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						gotoItemLikedList();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				// A null entry leaves the row's views as they were.
				if (spCatList != null) {
					SpCatItem item = spCatList.getCatItem();
					boolean isClip = false;
					if ((item != null) && (item instanceof SpCatItemExt)) {
						isClip = true;
						final SpCatItemExt ext = (SpCatItemExt) item;
						if (StringUtils.isNotBlank(spCatList.getIcon())) {
							view.findViewById(R.id.img_sp_cat_item).setVisibility(
									View.VISIBLE);
							imageLoader.displayImagePortrait37to37(spCatList.getIcon(),
									(ImageView) view
											.findViewById(R.id.img_sp_cat_item), null);
						} else {
							view.findViewById(R.id.img_sp_cat_item).setVisibility(
									View.GONE);
						}

						// This check runs after the icon step, so it decides the final image: type
						// 1 shows the store drawable with the shop title, and any other type
						// clears the title and hides the image.
						if (ext.getType() == 1) {
							((TextView) view.findViewById(R.id.text_spcat_title))
									.setText(R.string.shop);
							view.findViewById(R.id.img_sp_cat_item).setVisibility(
									View.VISIBLE);
							((ImageView) view.findViewById(R.id.img_sp_cat_item))
									.setImageResource(R.drawable.ico_store);
						} else {
							((TextView) view.findViewById(R.id.text_spcat_title))
									.setText("");
							view.findViewById(R.id.img_sp_cat_item).setVisibility(
									View.GONE);
						}

					} else {
						((TextView) view.findViewById(R.id.text_spcat_title))
								.setText(spCatList.getName());
						if (StringUtils.isNotBlank(spCatList.getIcon())) {
							view.findViewById(R.id.img_sp_cat_item).setVisibility(
									View.VISIBLE);
							imageLoader.displayImagePortrait37to37(spCatList.getIcon(),
									(ImageView) view
											.findViewById(R.id.img_sp_cat_item), null);
						} else {
							view.findViewById(R.id.img_sp_cat_item).setVisibility(
									View.GONE);
						}
					}

					((ViewGroup) view.findViewById(R.id.lay_spcat_sons))
							.removeAllViews();
					// Recycled rows still hold the previous entry's sub-entry views, which is why
					// the container is emptied just before the current ones are inflated.
					inflateSons(position,
							((ViewGroup) view.findViewById(R.id.lay_spcat_sons)),
							spCatList.getSons(), isClip);
				}
			}
		}

		/**
		 * Removes, in place from the given list, entries with no cat item and entries whose kind
		 * does not match the row: clip rows keep only SpCatItemExt entries, and other rows keep
		 * only plain items.
		 */
		private void checkSons(List<SpCatList> son, boolean isClip) {
			Iterator<SpCatList> iter = son.iterator();
			while (iter.hasNext()) {
				SpCatList item = iter.next();
				SpCatItem catItem = item.getCatItem();
				if (catItem == null) {
					iter.remove();
					continue;
				}
				if (catItem instanceof SpCatItemExt) {
					if (!isClip) {
						iter.remove();
					}
				} else {
					if (isClip) {
						iter.remove();
					}
				}
			}
		}

		private void inflateSons(final int position, ViewGroup parent,
				List<SpCatList> son, boolean isClip) {
			View layout = null;
			checkSons(son, isClip);
			for (int i = 0; i < son.size(); i++) {
				final SpCatList spCatListSonItem = son.get(i);
				final SpCatItem item = spCatListSonItem.getCatItem();
				// Example: six sub-entries give i%4 values of 0,1,2,3,0,1, so the first row fills
				// all four cells and a second row is inflated at i=4 holding two; cells never
				// reached keep the layout's own visibility.
				int index = i % 4;
				TextView textView;
				View layV;
				// Index 0 always comes first in each group of four, so layout is set before the
				// other three cells look up their views in it.
				if (index == 0) {
					layout = layoutInflater.inflate(
							R.layout.spcat_list_linear_layout_item, null);
					parent.addView(layout);
					textView = (TextView) layout.findViewById(R.id.text_left);
					layV=layout.findViewById(R.id.lay_left);
				} else if (index == 1) {
					textView = (TextView) layout.findViewById(R.id.text_middle);
					layV=layout.findViewById(R.id.lay_middle);
				} else if (index == 2) {
					textView = (TextView) layout.findViewById(R.id.text_right);
					layV=layout.findViewById(R.id.lay_right);
				} else {
					textView=(TextView) layout.findViewById(R.id.text_four);
					layV=layout.findViewById(R.id.lay_four);
					// The bottom line appears only when the fourth cell holds the last entry, as
					// with exactly four or eight entries.
					if(i==son.size()-1){
						layout.findViewById(R.id.line_in_below).setVisibility(View.VISIBLE);
					}else{
						layout.findViewById(R.id.line_in_below).setVisibility(View.GONE);
					}
				}
				layV.setVisibility(View.VISIBLE);
				// After checkSons, clip rows reach only this branch and other rows only the else
				// branch.
				if ((item != null) && (item instanceof SpCatItemExt)) {

					textView.setVisibility(View.VISIBLE);
					textView.setText(spCatListSonItem.getName());
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// Records the parent row position, not the sub-entry index.
							clickedId = position;
							final SpCatItemExt ext = (SpCatItemExt) item;
							gotoClipItemList(ext);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(spCatListSonItem.getName());
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							clickedId = position;
							gotoItemList(item);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
			}
		}
	}

	private static enum ViewHolderType {
		MY_LIKED, SP_CAT
	}
}
