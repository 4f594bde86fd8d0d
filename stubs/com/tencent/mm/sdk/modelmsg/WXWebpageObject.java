// Stand-in for the WeChat SDK's web page content (com.tencent.mm.sdk.modelmsg.WXWebpageObject).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Web page content; it passes its check only with a URL of 1 to 10240 characters.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
	}

	@Override
	public void unserialize(Bundle bundle) {
		webpageUrl = bundle.getString("_wxwebpageobject_webpageUrl");
	}

	@Override
	public int type() {
		return TYPE_URL;
	}

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
	}
}
