/*
 * Shows a grid of columns handed in by the caller and opens the one the user taps. start turns the
 * list into JSON and puts it into the intent with the street and group flags. onCreate parses the
 * list back and gives it to GalleryAdapter, which fills each cell through ViewHolder and registers
 * a badge for it. On a tap, the adapter reloads the main feed for that column through Reloader and
 * records a view statistic. The two flags read in onCreate are activity state that the adapter
 * reads both when binding and when clicked.
 */
package com.dormevio.zhiyue.android.view.activity.order.street;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.List;

/**
 * <p>
 * Description 栏目选择界面
 * </p>
 */

public class ColumnSelectActivity extends FrameActivityBase {
	public static String ClipMetas = "ClipMetas";
	public static String InStreet = "InStreet";
	public static String InGroup = "InGroup";

	public static void start(Context context, List<ClipMeta> clipMetas, boolean IN_STREET, boolean IN_GROUP) {
		Intent intent = new Intent(context, ColumnSelectActivity.class);
		// If writing the JSON throws, strs stays empty and the empty string is sent as the extra.
		String strs = "";
		try {
			strs = JsonWriter.writeValue(clipMetas);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
		intent.putExtra(ClipMetas, strs);
		intent.putExtra(InStreet, IN_STREET);
		intent.putExtra(InGroup, IN_GROUP);
		context.startActivity(intent);
	}

	/**
	 * Stays null when parsing in onCreate throws; the adapter then reports zero items.
	 */
	List<ClipMeta> clipMetaList;
	boolean inStreet;
	boolean inGroup;
	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_select);
		initSlidingMenu(false);
		String strs = getIntent().getStringExtra(ClipMetas);
		inStreet = getIntent().getBooleanExtra(InStreet, false);
		inGroup = getIntent().getBooleanExtra(InGroup, false);
		// Any parse failure is swallowed, leaving clipMetaList null so the grid is shown empty
		// instead of the activity failing.
		try {
			clipMetaList = (List<ClipMeta>) JsonParser.getArrayEx(strs, ClipMeta.class);
		} catch (Exception e) {
		}
		final ZhiyueApplication app = ((ZhiyueApplication) this.getApplication());
		imageFetcher = app.createScopedImageFetcher();
		initGrid();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the grid to ImageWorker.recycleImageViewChilds, the same call getView makes on
		// reused cells, once the activity is destroyed.
		ImageWorker.recycleImageViewChilds(this.findViewById(R.id.grid));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initGrid() {
		GridView gridView = (GridView) findViewById(R.id.grid);
		gridView.setAdapter(new GalleryAdapter(clipMetaList, this));
	}

	@Override
	public void btnActionHeaderLeft(View btn) {
		finish();
	}

	/**
	 * Keeps the list it was given at construction; with a null list getCount is 0 and getItem
	 * returns null.
	 */
	class GalleryAdapter extends BaseAdapter {

		private final List<ClipMeta> clipMetaList;
		private Activity activity;

		public GalleryAdapter(List<ClipMeta> clipMetaList, Activity activity) {
			this.clipMetaList = clipMetaList;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return clipMetaList == null ? 0 : clipMetaList.size();
		}

		@Override
		public Object getItem(int position) {
			return clipMetaList == null ? null : clipMetaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ClipMeta clipMeta = (ClipMeta) getItem(position);
			// Reached for a null list or a null element in the list, in which case no cell view is
			// produced.
			if (clipMeta == null)
				return null;
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = createView();
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				// A reused cell goes through recycleImageViewChilds before rebinding, because the
				// image load below is skipped when the new column's image is blank.
				ImageWorker.recycleImageViewChilds(convertView);
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.getClipName().setText(clipMeta.getName());
			if (StringUtils.isNotBlank(clipMeta.getImage())) {
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(clipMeta.getImage(), viewHolder.getClipImage(),
						ImageLoaderZhiyue.getSplitMenuImageOptions());
			}

			// Treats rows as four cells wide, so the right divider is hidden on every fourth cell:
			// positions 3, 7 and 11 give (position + 1) % 4 == 0.
			if ((position + 1) % 4 == 0) {
				viewHolder.rightLine.setVisibility(View.GONE);
			} else {
				viewHolder.rightLine.setVisibility(View.VISIBLE);
			}

			GridView gridView = (GridView) findViewById(R.id.grid);

			// The first eight cells (positions 0 to 7) get the regular street badge with a last
			// argument of true; from position 8 on, the more-item badge is used with false.
			if (position > 7) {
				BadgeRegister.registerStreetMoreItemBadge(activity, gridView, position, clipMeta, inStreet, inGroup, false);
			} else {
				BadgeRegister.registerStreetItemBadge(activity, gridView, position, clipMeta, inStreet, inGroup, true);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String appClipId = clipMeta.getId();
					String appTitle = clipMeta.getName();

					ClipMeta.ColumnType type = clipMeta.getColumnType();
					// The show type comes from the column's template, with the app's default show
					// type passed along as the fallback argument.
					final CardLink.ShowType showType = CardLink.ShowType.getType(clipMeta.getTemplate(),
							((ZhiyueApplication) getApplication()).getDefaultShowType());

					Reloader reloader = new Reloader(activity);

					// Reloads the main feed as a clip feed for this column id with its first tag,
					// sub, lbs flag, tags and params; the private flag is set only when the column
					// type is privated.
					reloader.reload(showType, appTitle, IReLoadableMainActivity.DataType.CLIP_FEED, appClipId, clipMeta.getFirstTag(),
							clipMeta.getSub(), clipMeta.isLbs(), type == ClipMeta.ColumnType.privated, true, clipMeta.getTags(), false,
							clipMeta.getParams());
					// Only inGroup decides where the view is recorded: the group menu when it is
					// set, otherwise the street menu.
					if (inGroup) {
						StatisticalUtil.clipViewCommit(new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.GROUP_MENU, clipMeta));
					} else
						StatisticalUtil.clipViewCommit(new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.STREET_MENU, clipMeta));
				}
			});

			return convertView;
		}

		private View createView() {
			// Inflated with a null parent, so the layout params of the item's root from XML are
			// not applied by the inflater.
			return getLayoutInflater().inflate(R.layout.column_grid_item, null);
		}
	}

	/**
	 * Caches the subviews of one grid cell, found once when the cell is inflated and reused later
	 * through the cell's tag.
	 */
	class ViewHolder {

		ImageView clipImage;
		ImageView clipCueRound;
		TextView clipName;
		View rightLine;

		ViewHolder(View root) {
			clipImage = (ImageView) root.findViewById(R.id.column_img);
			clipCueRound = (ImageView) root.findViewById(R.id.cue_round);
			clipName = (TextView) root.findViewById(R.id.column_name);
			rightLine = root.findViewById(R.id.right_line);
		}

		public ImageView getClipImage() {
			return clipImage;
		}

		public void setClipImage(ImageView clipImage) {
			this.clipImage = clipImage;
		}

		public ImageView getClipCueRound() {
			return clipCueRound;
		}

		public void setClipCueRound(ImageView clipCueRound) {
			this.clipCueRound = clipCueRound;
		}

		public TextView getClipName() {
			return clipName;
		}

		public void setClipName(TextView clipName) {
			this.clipName = clipName;
		}
	}
}
