// Stand-in for the zxinsight (magic window) deep-link callback (com.zxinsight.mlink.MLinkCallback).
package com.zxinsight.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {

	void execute(Map paramMap, Uri uri, Context context);
}
