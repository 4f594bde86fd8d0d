package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Makes sure the app's columns are known without asking the server: the ones held, or else the
 * ones stored on the device. Runs on the caller's thread.
 */
public class LocalAppClipLoader {

	final ZhiyueApplication application;

	public static class Result {
		public ClipMetaList appClips;
		public Exception e;
	}

	public LocalAppClipLoader(ZhiyueApplication application) {
		this.application = application;
	}

	/**
	 * appClips stays null when none are held or stored; e then tells why.
	 */
	public Result syncLoad() {
		Result result = new Result();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// Columns already held are used first; the device store is read only when none are held.
		result.appClips = zhiyueModel.getAppClips();
		if (result.appClips == null) {
			try {
				// LOCAL keeps this query away from the server, as the class promises.
				result.appClips = zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL,
						application.isNav(), application.isFixNav());
			} catch (Exception e) {
				// On failure appClips stays null and e holds the reason.
				result.e = e;
			}
		}
		return result;
	}
}
