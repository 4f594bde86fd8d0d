package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.Serializable;
import java.util.List;

/**
 * Column view statistics. Each place a column can be opened from builds a stamp telling which
 * column it was (id, type, sub type, badge position, order) and where it was opened; commit sends
 * the stamp to the server in the background.
 */
public class ViewClipCommiter {

	static final String TAG = "ViewClipCommiter";

	/**
	 * Where the column was opened; the value is the server's location name.
	 */
	public enum ClipLoc {
		FIX_NAV("fixnav"), VIP_CENTER("vipcenter"), GROUP_MENU("groupmenu"), STREET_MENU("streetmenu"),
		DISTRICT_MENU("districtmenu"), SERVICE_AROUND("servicearound");

		final String value;

		ClipLoc(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * A stamp built from a null ClipMeta keeps a null id and zero numbers, so commit drops it.
	 */
	public static class ViewClipStamp implements Serializable {
		private static final long serialVersionUID = 1L;

		final ClipLoc loc;
		String id;
		int type;
		int sub;
		int hpos;
		int showOrder;

		public ViewClipStamp(ClipLoc loc, ClipMeta clipMeta) {
			this.loc = loc;
			if (clipMeta != null) {
				this.id = clipMeta.getId();
				this.type = clipMeta.getType();
				this.sub = clipMeta.getSub();
				this.hpos = clipMeta.getHpos();
				this.showOrder = clipMeta.getShowOrder();
			}
		}

		/**
		 * For stamps that only know an id: type, sub, hpos and showOrder stay 0.
		 */
		ViewClipStamp(ClipLoc loc, String id) {
			this.loc = loc;
			this.id = id;
		}

		public ClipLoc getLoc() {
			return loc;
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			// A null loc prints as an empty location.
			return "ViewClipStamp{loc=" + (loc == null ? "" : loc.value) + ", id=" + id + ", type=" + type + ", sub="
					+ sub + ", hpos=" + hpos + ", showOrder=" + showOrder + "}";
		}
	}

	/**
	 * The service list opened for one or more service categories; the id sent is the category
	 * ids joined by ','.
	 */
	public static class ServiceViewClipStamp extends ViewClipStamp {
		private static final long serialVersionUID = 1L;

		public ServiceViewClipStamp(List<String> categoryIds) {
			super(ClipLoc.SERVICE_AROUND, join(categoryIds));
		}

		/**
		 * Blank entries are skipped, so no empty segments appear: ["3", " ", "7"] gives "3,7". A
		 * null or all-blank list gives "", and commit does not send that stamp.
		 */
		static String join(List<String> ids) {
			StringBuilder sb = new StringBuilder();
			if (ids != null) {
				for (String id : ids) {
					if (StringUtils.isBlank(id)) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(id);
				}
			}
			return sb.toString();
		}
	}

	final ZhiyueModel zhiyueModel;

	public ViewClipCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Sends the stamp in the background; a stamp without a column id is not sent, and failures
	 * are only logged.
	 */
	public void commit(final ViewClipStamp stamp) {
		// The server call needs a column id; a null stamp or a blank id sends nothing.
		if (stamp == null || StringUtils.isBlank(stamp.id)) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A null loc is sent as a null location name.
					zhiyueModel.viewClip(stamp.id, stamp.type, stamp.sub, stamp.hpos, stamp.showOrder,
							stamp.loc == null ? null : stamp.loc.value);
				} catch (Exception e) {
					// Any failure is swallowed here, so the caller never learns the view was not
					// counted.
					Log.d(TAG, "commit " + stamp + " failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}
}
