/*
 * Builds an activity's fixed bottom navigation bar from the app's fixed clips and tracks which
 * item is selected. The constructor reads the clips from the application model and sorts them by
 * horizontal position. It asks the NavDataController for each clip's NavData, adds NavItemView
 * children to the footer container, and marks the first built item as current. A tap goes to the
 * SwitchListener; for most types the highlight moves only when the listener calls back through
 * DataCallBack. Selection state lives in curNavData and curSelectView, and the setSelected and
 * setUnselected overloads find children by index or by the NavData stored as each view's tag.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Navigation {

	/**
	 * Supplies NavData per column type and per "more" item. Navigation calls init once for each
	 * item it builds, and calls swithFrom and swithTo around each change of highlight.
	 */
	public static interface NavDataController {

		public void init(NavItemView bottomNavItemView);

		public void swithTo(NavItemView bottomNavItemView);

		public void swithFrom(NavItemView bottomNavItemView);

		public NavData getNavData(ColumnType columnType);

		public NavData getMoreNavData();

	}
	
	/**
	 * Handed to the listener only by the default click path; invoking it moves the highlight to
	 * the tapped item and makes that item's data current.
	 */
	public static interface DataCallBack{
		public void onBackDataDo();
	}

	/**
	 * In swithTo, fromNavType may be null, clip is null for the more item, and dataCB is null for
	 * PLUGIN, SEACH, POST and QRSCAN. reEntry fires when the already current item is tapped again.
	 */
	public static interface SwitchListener {

		public void swithTo(NavType fromNavType, NavData data, ClipMeta clip, DataCallBack dataCB);

		public void reEntry();
	}

	public static interface CollectionClipListener {

		public void gotoClip(ClipMeta meta);
	}

	public enum NavType {
		ARTICLE, COMMUNITY, VIPCENTER, CHATTING, MORE, LOGIN, MYLIKE, PRIVATED, PLUGIN,
		SEACH, POST, QRSCAN, ORDER, SQUARE, SP, SHAREAPP, STREET, GROUP,SERVICEAROUND, MAX
	}

	/**
	 * Icon pair for one item: selectResId is shown while selected and cancelResid otherwise, both
	 * themed through ThemeUtils.themingResInFrame before use.
	 */
	public static class SelectableRes {

		int selectResId;
		int cancelResid;

		public SelectableRes() {

		}

		SelectableRes(int pSelectResId, int pCancelResId) {
			selectResId = pSelectResId;
			cancelResid = pCancelResId;
		}

		public int getSelectResId() {
			return selectResId;
		}

		public void setSelectResId(int selectResId) {
			this.selectResId = selectResId;
		}

		public int getCancelResid() {
			return cancelResid;
		}

		public void setCancelResid(int cancelResid) {
			this.cancelResid = cancelResid;
		}

	}

	/**
	 * The type field identifies an item in click handling and in lookups. descResId labels an item
	 * only when it has no clip, which is the more item; otherwise the clip's text is used.
	 */
	public static class NavData {

		public NavData() {

		};

		public NavData(int pDescResId, SelectableRes res, NavType pType) {
			descResId = pDescResId;
			this.res = res;
			type = pType;
		}

		String title;
		NavType type;
		SelectableRes res;
		int descResId;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public NavType getType() {
			return type;
		}

		public void setType(NavType type) {
			this.type = type;
		}

		public SelectableRes getRes() {
			return res;
		}

		public void setRes(SelectableRes res) {
			this.res = res;
		}

		public int getDescResId() {
			return descResId;
		}

		public void setDescResId(int descResId) {
			this.descResId = descResId;
		}

	}

	final Context context;
	ZhiyueApplication application;
	NavItemView navItemView;
	View view;
	final ViewGroup root;
	final SwitchListener switchListener;
	final CollectionClipListener collectionClipListener;
	/**
	 * Null until an item is selected; it stays null if no clip at the first position produced an
	 * item.
	 */
	NavData curNavData;
	View curSelectView;
	final InputMethodManager imm;
	NavDataController navDataController;

	@SuppressWarnings({ "static-access" })
	public Navigation(Context context, NavDataController pNavDataController, SwitchListener pSwitchListener,
			CollectionClipListener pCollectionClipListener) {
		this.context = context;
		this.switchListener = pSwitchListener;
		this.collectionClipListener = pCollectionClipListener;
		this.navDataController = pNavDataController;

		// Used to hide the soft keyboard when the highlight moves to another item.
		imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		// The context must be an Activity or this cast throws ClassCastException. The footer
		// container is looked up in the activity's current layout, so the content view has to be
		// set before construction.
		final Activity activity = (Activity) context;

		root = (ViewGroup) activity.findViewById(R.id.nav_fix_footer);

		application = (ZhiyueApplication) activity.getApplication();
		SystemManagers manager = application.getSystemManager();
		DisplayMetrics dm = manager.getDisplayMetrics();
		ClipMetaList clipList = application.getZhiyueModel().getAppClips();
		ArrayList<ClipMeta> clipMetas = clipList.getFixClip();
		// With no fixed clips the constructor returns at once, leaving the footer empty and
		// nothing selected.
		if (clipMetas == null || clipMetas.size() == 0) {
			return;
		}
		// Ascending by hpos through subtraction: clips with hpos 3 and 1 compare as 3 - 1 = 2, so
		// the clip with hpos 1 comes first.
		Collections.sort(clipMetas, new Comparator<ClipMeta>() {

			@Override
			public int compare(ClipMeta lhs, ClipMeta rhs) {
				return lhs.getHpos() - rhs.getHpos();
			}

		});
		NavData more = pNavDataController.getMoreNavData();
		// The shorter screen side is used so items keep the same width in landscape; for 1920x1080
		// that is 1080.
		int screenWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;

		int itemWidth;

		// Without a more item there are five fixed slots of screenWidth/5 each (1080/5 = 216),
		// with the collection button in slot 2. For clips A, B, C, D the slots are A, B,
		// collection, C, D. A fifth clip reaches i = 5 and returns unbuilt, and a single clip
		// never reaches slot 2, so no collection button is added.
		if (more == null) {
			itemWidth = screenWidth / 5;// 最多可以有五个navigation所以除以5
			LayoutInflater inflater = activity.getLayoutInflater();
			for (int i = 0; i < clipMetas.size() + 1; i++) {
				if (i == 2) {
					NavCollectionView collectionView = new NavCollectionView(itemWidth);
					root.addView(collectionView.getView());
				} else if (i >= 5) {
					return;
				} else {

					ClipMeta clip;

					// Slot 2 holds the collection button, so later slots read one clip earlier:
					// slot 3 shows clip index 2.
					if (i > 2) {
						clip = clipMetas.get(i - 1);
					} else if (i < clipMetas.size()) {
						clip = clipMetas.get(i);
					} else {
						// Slots 0 and 1 beyond the clip count stay empty.
						continue;
					}
					ColumnType type = clip.getColumnType();
					// Skipped clips add no child, so child indices in root no longer match loop
					// positions.
					if (type == null) {
						continue;
					}
					NavData data = pNavDataController.getNavData(type);
					if (data == null) {
						continue;
					}
					data.setTitle(clip.getHtext());
					navItemView = new NavItemView(application, clip, data, itemWidth);
					pNavDataController.init(navItemView);

					view = navItemView.getView();
					// Only a built item at loop position 0 becomes current; if that clip was
					// skipped, nothing starts selected.
					if (i == 0) {
						curNavData = data;
						pNavDataController.swithTo(navItemView);
						curSelectView = view;
					}
					root.addView(view);
					BadgeRegister.registerMenuItemBadge(context, (ViewGroup) view, clip);
				}
			}
		} else {
			// The width is shared by all clips plus the more item; four clips on a 1080 screen
			// give 1080/5 = 216. In this branch every clip is built, with no cap.
			itemWidth = screenWidth / (clipMetas.size() + 1);
			LayoutInflater inflater = activity.getLayoutInflater();
			for (int i = 0; i < clipMetas.size(); i++) {
				ClipMeta clip = clipMetas.get(i);
				ColumnType type = clip.getColumnType();
				if (type == null) {
					continue;
				}
				NavData data = pNavDataController.getNavData(type);
				if (data == null) {
					continue;
				}
				data.setTitle(clip.getHtext());
				navItemView = new NavItemView(application, clip, data, itemWidth);
				pNavDataController.init(navItemView);

				view = navItemView.getView();
				if (i == 0) {
					curNavData = data;
					pNavDataController.swithTo(navItemView);
					curSelectView = view;
				}
				root.addView(view);
				BadgeRegister.registerMenuItemBadge(context, (ViewGroup) view, clip);
			}
			// The more item has no clip, so its label comes from descResId. It is added last,
			// which the count - 1 fallback in the type-based lookups depends on.
			NavItemView moreNavItemView = new NavItemView(application, null, more, itemWidth);
			pNavDataController.init(moreNavItemView);

			View m_View = moreNavItemView.getView();
			// The more item's badge is shown on its cue_round image rather than registered per
			// clip.
			ImageView imgCue = (ImageView) m_View.findViewById(R.id.cue_round);
			BadgeRegister.registerFixNavMore(context,imgCue);
			
			root.addView(m_View);

		}
	}

	/**
	 * Wraps one item view. The full constructor inflates and wires the view; the one-argument
	 * constructor only wraps an existing view to pass to the controller.
	 */
	public class NavItemView {
		View view;

		public NavItemView(ZhiyueApplication application, final ClipMeta meta, final NavData navData, int itemWidth) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// The DISTRICT nav type uses the white item layout, matching the district text colour
			// applied in setSelected.
			if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
				view = inflater.inflate(R.layout.nav_fix_item_white, null);
			} else {
				view = inflater.inflate(R.layout.nav_fix_item, null);
			}
			setViewNavigationItem(application, meta, navData, itemWidth);
		}

		public NavItemView(View view) {
			this.view = view;
		}

		@SuppressWarnings("deprecation")
		private void setViewNavigationItem(final ZhiyueApplication application, final ClipMeta meta,
				final NavData navData, int itemWidth) {
			// A null navData leaves the view with no width, tag or click listener.
			if (navData == null) {
				return;
			}
			// A view inflated with a null parent carries no layout params from its XML, so new
			// params are normally created here.
			final LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				LayoutParams nlp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
				view.setLayoutParams(nlp);
			} else {
				lp.width = itemWidth;
			}

			// The tag is how setSelected, setUnselected and contain identify this item later.
			view.setTag(navData);

			ImageView img = (ImageView) view.findViewById(R.id.img);
			// Items start in the unselected look; selection is applied separately through the
			// controller and setSelected.
			img.setImageResource(ThemeUtils.themingResInFrame(context, navData.res.cancelResid));
			TextView desc = (TextView) view.findViewById(R.id.desc);
			if (meta == null) {
				desc.setText(navData.descResId);
			} else {
				desc.setText(meta.getHtext());
			}
			desc.setTextColor(getColor(R.color.nav_fix_footer_font_cancel_black));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Tapping the current type does not switch; it only reports reEntry.
					if (curNavData.type == navData.type) {
						if (switchListener != null) {
							switchListener.reEntry();
						}
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					switch (navData.type) {
					// These types hand off to the listener without a callback, so the highlight
					// and curNavData stay unchanged.
					case PLUGIN:
					case SEACH:
					case POST:
					case QRSCAN:
						if (switchListener != null) {
							switchListener.swithTo(curNavData.type, navData, meta, null);
						}
						break;
					default:
						// fromNavType is null when no item is current yet.
						NavType fromNavType = null;
						if (curNavData != null) {
							fromNavType = curNavData.type;
						}
						if (switchListener != null) {
							switchListener.swithTo(fromNavType, navData,meta, new DataCallBack() {
								
								@Override
								public void onBackDataDo() {
									assert curSelectView != null;
									setUnselected(curNavData.type);
									setSelected(navData.type);
									navDataController.swithFrom(new NavItemView(curSelectView));
									// The keyboard is hidden using this item's window token before
									// the controller is told about the new item.
									imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
									
									navDataController.swithTo(new NavItemView(view));
									curNavData = navData;
								}
							});
						}
						break;
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		public View getView() {
			return view;
		}

		/**
		 * Shows or hides the item's bottom_line child; the visibility value is a View constant
		 * such as View.GONE.
		 */
		public void showLine(int visibility) {
			View bottomLine = view.findViewById(R.id.bottom_line);
			bottomLine.setVisibility(visibility);
		}

	}

	/**
	 * Maps the colour id through the current theme frame before resolving it to a colour value.
	 */
	private int getColor(int colorRes) {
		return context.getResources().getColor(ThemeUtils.themingResInFrame(context, colorRes));
	}

	/**
	 * The collection button in slot 2. Its popup window is built once per button and receives
	 * collectionClipListener; each tap opens the popup and calls UserClickCommiter.commitAdd.
	 */
	public class NavCollectionView {
		View view;

		public NavCollectionView(int itemWidth) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.nav_fix_collection_item, null);
			setViewNavigationItem(itemWidth);
			final NavCollectionWindow navCollectionWindow = new NavCollectionWindow((Activity) context);
			navCollectionWindow.init(collectionClipListener);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					navCollectionWindow.showMoreWindow(v);
					new UserClickCommiter(application).commitAdd();
					NBSEventTraceEngine.onClickEventExit();
				}
			});

		}

		public View getView() {
			return view;
		}

		/**
		 * The button gets no tag, so the type-based lookups skip it.
		 */
		private void setViewNavigationItem(int itemWidth) {
			LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				LayoutParams nlp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
				view.setLayoutParams(nlp);
			} else {
				lp.width = itemWidth;
			}
		}

	}

	public NavData getCurNavData() {
		return curNavData;
	}

	/**
	 * Applies only the unselected icon and colour; curNavData and curSelectView are left
	 * unchanged.
	 */
	public void setUnselected(int index) {
		if (root.getChildCount() > index) {
			View view = root.getChildAt(index);
			NavData data = (NavData) view.getTag();
			ImageView img = (ImageView) view.findViewById(R.id.img);

			img.setImageResource(ThemeUtils.themingResInFrame(context, data.res.cancelResid));
			TextView desc = (TextView) view.findViewById(R.id.desc);
			desc.setTextColor(getColor(R.color.nav_fix_footer_font_cancel_black));
		}
	}

	/**
	 * Applies the selected icon and the DISTRICT or default colour. It then calls swithFrom on the
	 * previously selected view and swithTo on this view, and records this item as current.
	 */
	public void setSelected(int index) {
		if (root.getChildCount() > index) {

			View view = root.getChildAt(index);
			NavData data = (NavData) view.getTag();
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(ThemeUtils.themingResInFrame(context, data.res.selectResId));
			if(application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()){
				TextView tv = (TextView) view.findViewById(R.id.desc);
				tv.setTextColor(getColor(R.color.iOS7_g__district));
			}else{
				TextView tv = (TextView) view.findViewById(R.id.desc);
				tv.setTextColor(getColor(R.color.nav_fix_footer_font_select_black));
			}
			if (curSelectView != null) {
				navDataController.swithFrom(new NavItemView(curSelectView));
			}
			navDataController.swithTo(new NavItemView(view));
			curNavData = data;
			curSelectView = view;

		}
	}

	/**
	 * Checks only tagged children, so the collection button never matches.
	 */
	public boolean contain(NavType type) {
		int count = root.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = root.getChildAt(i);
				NavData data = (NavData) view.getTag();
				if (data == null)
					continue;
				if (data.type == type) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When no child has the type, it falls back to MORE, and when MORE is absent too, to the last
	 * child. For a missing ORDER type: no match, then no MORE match, then the last child at count
	 * - 1. The MORE call cannot recurse further because its fallback is by index.
	 */
	public void setUnselected(NavType type) {
		int count = root.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = root.getChildAt(i);
				NavData data = (NavData) view.getTag();
				if (data == null)
					continue;
				if (data.type == type) {
					setUnselected(i);
					return;
				}
			}
			if(type != NavType.MORE){
				setUnselected(NavType.MORE);
			}else{
				setUnselected(count - 1);	
			}
		}
	}

	/**
	 * Mirrors setUnselected(NavType): a type not on the bar highlights the MORE item, and failing
	 * that the last child.
	 */
	public void setSelected(NavType type) {
		int count = root.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = root.getChildAt(i);
				NavData data = (NavData) view.getTag();
				if (data == null)
					continue;
				if (data.type == type) {
					setSelected(i);
					return;
				}
			}
			if(type != NavType.MORE){
				setSelected(NavType.MORE);
			}else{
				setSelected(count - 1);
			}
		}
	}

	/**
	 * Returns true only for the listed column types. A null type throws NullPointerException,
	 * because switching on a null enum does.
	 */
	public static boolean supportedType(ColumnType type) {
		switch (type) {
		case article:
		case contrib:
		case usercenter:
		case chatting:
		case user:
		case privated:
		case plugin:
		case search:
		case post:
		case qr:
		case order:
		case square:
		case sp:
		case shareApp:
		case street:
		case group:
		case grab:
		case servicearound:
			return true;
		}
		return false;
	}

}
