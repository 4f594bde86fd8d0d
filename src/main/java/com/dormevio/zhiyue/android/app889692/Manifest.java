/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.dormevio.zhiyue.android.app889692;

public final class Manifest {

	public static final class permission {
		public static final String app889692 = "getui.permission.GetuiService.com.cutt.zhiyue.android.app889692";
	}
}
