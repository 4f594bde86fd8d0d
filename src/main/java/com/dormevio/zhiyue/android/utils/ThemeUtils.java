/*
 * Maps the application's current theme style to a name suffix and swaps a resource id for its
 * themed variant. themingResInFrame reads the resource's entry name, looks for an entry of the
 * same type and package named with "_" plus that suffix, and returns it when present; otherwise
 * the given id is kept.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * 按应用主题取资源：有“原名_主题”的资源时用它，否则用原资源
 */
public class ThemeUtils {

	static String themeSuffix(int themeRes) {
		if (themeRes == R.style.cuttThemeStyle_Blue) {
			return "blue";
		} else if (themeRes == R.style.cuttThemeStyle_Pink) {
			return "pink";
		} else if (themeRes == R.style.cuttThemeStyle_Grey) {
			return "grey";
		} else if (themeRes == R.style.cuttThemeStyle_Red_ckxx01) {
			return "ckxx";
		} else if (themeRes == R.style.cuttThemeStyle_District) {
			return "district";
		}
		// Any other theme style yields null, which leaves resources unthemed.
		return null;
	}

	public static int themingResInFrame(Context context, int resId) {
		// The cast requires the application context to be a ZhiyueApplication.
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		String suffix = themeSuffix(application.getThemeRes());
		if (suffix == null || resId == 0) {
			return resId;
		}
		Resources res = context.getResources();
		try {
			String name = res.getResourceEntryName(resId);
			// An id whose name already ends with the suffix is returned as is, so theming twice
			// does not look for a name such as x_blue_blue.
			if (name.endsWith("_" + suffix)) {
				return resId;
			}
			int themed = res.getIdentifier(name + "_" + suffix, res.getResourceTypeName(resId),
					res.getResourcePackageName(resId));
			return themed != 0 ? themed : resId;
		} catch (Resources.NotFoundException e) {
			return resId;
		}
	}
}
