/*
 * Shows a two-pane category picker: the left list holds top-level categories, and each row of the
 * right list shows one category's icon, name and a grid of its subcategories. onViewCreated wires
 * both lists and requests categories with listCategories("0", 2), and setData hands the same list
 * to both adapters so a position means the same category in each pane. A left click highlights
 * that row and jumps the right list to the same position; scrolling the right list moves the
 * highlight back, except within 300 ms of a click. A grid cell click acts on itemClickType: open
 * the edit screen, return the chosen id and name to the calling activity, or open the list for
 * that category.
 */
package com.dormevio.zhiyue.android.view.fragment.subject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ThemeApp;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceAroundActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;

import java.util.ArrayList;
import java.util.List;

public class SubjectTypeFragment extends ServiceBaseFragment {

	/**
	 * Left pane of top-level category names; its positions match those of listViewRight.
	 */
	private ListView listView;

	/**
	 * Right pane; each row is a category header above a grid of its subcategories.
	 */
	private ListView listViewRight;

	private SubListAdapter listAdapter;

	private RightAdapter rightAdapter;

	private View feedView;
	private ImageView feedImageView;

	int itemClickType;

	/**
	 * Left row that is highlighted now; SubListAdapter and both listeners read and replace it.
	 */
	private View cacheItem;

	/**
	 * Time of the last left-row click, read by the right list's scroll listener to skip scrolls
	 * that follow that click.
	 */
	private long clickTime;

	private boolean showPic=true;  //title以下是否展示图片，默认都展示

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_layout_subject_type, null);
	}

    static String ItemClickType="ItemClickType";

    /**
     * Stores the click mode in the arguments so it is read again in onViewCreated, including after
     * the fragment is recreated.
     */
    public static SubjectTypeFragment newInstance(int itemClickType) {
        SubjectTypeFragment fragment = new SubjectTypeFragment();
        Bundle args = new Bundle();
        args.putInt(ItemClickType, itemClickType);
        fragment.setArguments(args);
        return fragment;
    }


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reads the bundle written by newInstance; a bundle without the key yields 0, which takes
		// the default branch on grid clicks.
		itemClickType=getArguments().getInt(ItemClickType);
		listView = (ListView) view.findViewById(R.id.mlv_flst);
		listViewRight = (ListView) view.findViewById(R.id.lv_flst);
		feedView = view.findViewById(R.id.ll_flst_feed);
		feedImageView = (ImageView) view.findViewById(R.id.iv_flst_feed);
		listAdapter = new SubListAdapter();
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on the row already highlighted changes nothing.
				if (view == cacheItem)
					return;
				// Stamped before setSelection so the scroll events that the jump causes fall
				// inside the 300 ms window and cannot move the highlight elsewhere.
				clickTime = System.currentTimeMillis();
				listAdapter.clickOnListItem(view, position);
				// Both adapters hold the same list, so left position n is the same category as
				// right row n.
				listViewRight.setSelection(position);
			}
		});

		rightAdapter = new RightAdapter();
		listViewRight.setAdapter(rightAdapter);

		// The callback ignores the exception and passes the result on; setData drops null or empty
		// results.
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).listCategories("0", 2,
				new GenericAsyncTask.Callback<ServiceCategoryMetas>() {

					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception e, ServiceCategoryMetas result, int newCount) {
						SubjectTypeFragment.this.setData(result);
					}
				});
		listViewRight.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, a click at t=1000 ms makes every scroll event up to t=1299 return
				// here.
				if (System.currentTimeMillis() - clickTime < 300)
					return;
				// Maps the right list's first visible position to a child of the left list;
				// getChildAt counts only visible children, so this is null when that row is off
				// screen and nothing is re-selected then.
				View item = listView.getChildAt(firstVisibleItem - listView.getFirstVisiblePosition());
				if (item != null) {
					listView.setSelection(firstVisibleItem);
					listAdapter.clickOnListItem(item, firstVisibleItem);
				}
			}
		});

	}
	
	
	/**
	 * Sets showPic from the theme reply: with no error and code 0, category_theme "1" turns
	 * pictures on and any other value turns them off; an error or a failed code leaves showPic
	 * unchanged.
	 */
	private void getCatergoryTheme(){
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).getTheme(new GenericAsyncTask.Callback<ThemeApp>() {

			@Override
			public void onBegin() {
				
			}

			@Override
			public void handle(Exception e, ThemeApp result, int newCount) {
				if(e==null&&result!=null&&result.getCode() == 0){
					if("1".equals(result.getData().getCategory_theme())){
						showPic=true;
					}else{
						showPic=false;
					}
					
				}
			}
		});

	}
	
	
	public static final String SERVICE_SUBJECT_TYPE = "SERVICE_SUBJECT_TYPE";
	/**
	 * Value 1 is not tested in the grid click handler, so it reaches the default branch like any
	 * value other than 2 and 3.
	 */
	public static int GO_SERVICE_PRODUCT_LIST = 1; // 跳转到 服务商产品列表
	public static int GO_SERVICE_PRODUCT_EDIT = 2; // 跳转到服务商动态发布编辑界面
	public static int FINISH_RETURN_SUBTYPE = 3; // 完成后返回subtype
	/**
	 * Intent extra keys under which FINISH_RETURN_SUBTYPE returns the chosen category to the
	 * calling activity.
	 */
	public static String SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID";
	public static String SELECTED_CATEGORY_NAME = "SELECTED_CATEGORY_NAME";

	 class RightAdapter extends BaseAdapter {

		private View cacheGridItem;

		private List<ServiceCategoryMeta> mList = new ArrayList<ServiceCategoryMeta>();

		public RightAdapter() {
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// does not have this methord
			return null;
		}

		@Override
		public long getItemId(int position) {
			// does not have this methord
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the Holder tag, so every field below is rebound on each
			// call.
			final ServiceCategoryMeta m = mList.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SubjectTypeFragment.this.getActivity(), R.layout.item_layout_service_provider, null);
				holder = new Holder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv_ilsp);
				holder.gridView = (GridView) convertView.findViewById(R.id.ilsp_gv);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_ilsp);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			ImageLoaderZhiyue.getInstance().displayImage(m.getImage(), holder.iv,
					ImageLoaderZhiyue.getSplitMenuImageOptions());
			holder.tv.setText(m.getName());
			// The grid adapter is kept on the GridView under the key_ico tag, so a recycled row
			// reuses its adapter and only swaps in the new subcategory list.
			SubGridAdapter adapter = (SubGridAdapter) holder.gridView.getTag(R.drawable.key_ico);
			if (adapter == null) {
				adapter = new SubGridAdapter(SubjectTypeFragment.this.getActivity());
				holder.gridView.setTag(R.drawable.key_ico, adapter);
			}
			adapter.setList(m.getCategories());
			holder.gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			return convertView;
		}

		public void setData(List<ServiceCategoryMeta> list) {
			// Keeps the caller's list itself; setData on the fragment passes this same list to
			// SubListAdapter too.
			this.mList = list;
		}

	

		class SubGridAdapter extends BaseAdapter {
			private List<ServiceCategoryMeta> list;
			private int Hspace = 1;
			private int Vspace = 1;
			private int leftDis = 90;
			private int space = 10;
			float density;
			private int itemWidth = 0;
			private Context context;

			public SubGridAdapter(Context context) {
				this.context = context;
			}

			public void setList(List<ServiceCategoryMeta> list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				// A category with no subcategory list gives an empty grid rather than a failure.
				return list != null ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ServiceCategoryMeta m = list.get(position);
				Holder holder = null;
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.item_grid_type, null);
					holder = new Holder();
					holder.iv = (ImageView) convertView.findViewById(R.id.iv_igt_src);
					holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_igt_hot);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_igt_title);
					convertView.setTag(holder);
				} else
					holder = (Holder) convertView.getTag();
				// Subcategory images load only while showPic is true; the name and hot flag are
				// always bound.
				if(showPic)
				ImageLoaderZhiyue.getInstance().displayImage(m.getImage(), holder.iv,
						ImageLoaderZhiyue.getSplitServiceTypeImageOptions());
				holder.tv.setText(m.getName());
				// 最热的时候显示热标记
				if (1 == m.getFont_color()) {

					holder.ivHot.setVisibility(View.VISIBLE);

				} else {
					// 不是最热的时候赶紧把它干掉
					holder.ivHot.setVisibility(View.GONE);
				}

				// The category is stored on the cell under the add_photo key, and the listener
				// reads it from the clicked view, so a recycled cell acts on the category it shows
				// now.
				convertView.setTag(R.drawable.add_photo, m);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ServiceCategoryMeta m = (ServiceCategoryMeta) v.getTag(R.drawable.add_photo);
						// Cells whose category has no id do nothing when clicked.
						if (m.getCategory_id() != null) {
							String categoryName = m.getName(); // 跳转时需要用到
							if (itemClickType == GO_SERVICE_PRODUCT_EDIT) {
								// 跳转到发布新信息
								ServiceProductEditActivity.start(getActivity(), m.getCategory_id(), categoryName);
							} else if (itemClickType == FINISH_RETURN_SUBTYPE) {
								// 完成后返回subtype

								Intent i = new Intent();
								i.putExtra(SELECTED_CATEGORY_ID, m.getCategory_id());
								i.putExtra(SELECTED_CATEGORY_NAME, categoryName);
								// Sends RESULT_OK with the id and name back to the activity that
								// started this one, then closes it.
								getActivity().setResult(Activity.RESULT_OK,i);
								getActivity().finish();

							} else {
								// 跳转到该类别所有信息

								ArrayList<String> ids = new ArrayList<String>();
								ids.add(m.getCategory_id());
								ServiceAroundActivity.start(getActivity(), ids, "");
							}
						}
					}
				});
				return convertView;
			}



			class Holder {
				private ImageView iv;
				private TextView tv;
				private ImageView ivHot;
			}

		}

		class Holder {
			private GridView gridView;
			private ImageView iv;
			private TextView tv;
		}

	}

	class SubListAdapter extends BaseAdapter {
		private List<ServiceCategoryMeta> list;

		public SubListAdapter() {
		}

		public void setList(List<ServiceCategoryMeta> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call, ignoring convertView, so each row starts with the
			// unselected style from the layout.
			View view = View.inflate(SubjectTypeFragment.this.getActivity(), R.layout.item_listview_type, null);
			ServiceCategoryMeta mets = list.get(position);
			view.setTag(mets);
			// Row 0 becomes the highlighted row each time it is built, so the first category is
			// selected after data arrives.
			if (position == 0) {
				cacheItem = view;
				chageitemView(view);
			}
			TextView tv = (TextView) view.findViewById(R.id.tv_ilt_title);
			tv.setText(mets.getName());
			return view;
		}

		/**
		 * Highlights v and returns the previous row to the normal color and unselected state; when
		 * v is already cacheItem nothing changes.
		 */
		public void clickOnListItem(View v, int position) {
			if (cacheItem != v) {
				chageitemView(v);
				if (cacheItem != null) {
					TextView tv = (TextView) cacheItem.findViewById(R.id.tv_ilt_title);
					tv.setTextColor(getResources().getColor(R.color.iOS7_a__district));
					tv.setSelected(false);
				}

				cacheItem = v;
			}
		}

		private void chageitemView(View v) {
			TextView tv = (TextView) v.findViewById(R.id.tv_ilt_title);
			tv.setTextColor(getResources().getColor(R.color.iOS7_d__district));
			tv.setSelected(true);
		}

	}

	/**
	 * Only a non-empty result replaces the data, so a failed or empty load keeps what both panes
	 * already show.
	 */
	public void setData(ServiceCategoryMetas result) {
		if (result != null && result.getData() != null && result.getData().size() > 0) {
			// Both adapters get the same list so positions line up across the two panes.
			listAdapter.setList(result.getData());
			rightAdapter.setData(result.getData());
			listAdapter.notifyDataSetChanged();
			rightAdapter.notifyDataSetChanged();
		}
	}

}
