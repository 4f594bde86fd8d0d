// Stand-in for the WeChat SDK's message (com.tencent.mm.sdk.modelmsg.WXMediaMessage): title, description,
// thumbnail and one media object (a web page, app data...).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Message limited to a 32768-byte thumbnail, 512 title and 1024 description characters, holding
 * one media object; toBundle stores that object's class name beside its fields, and fromBundle
 * rebuilds only web page and app data objects, leaving mediaObject null otherwise.
 */
public class WXMediaMessage {

	/** The content of a message; it writes itself to and reads itself from a Bundle. */
	public interface IMediaObject {
		int TYPE_URL = 5;
		int TYPE_APPDATA = 7;

		void serialize(Bundle bundle);

		void unserialize(Bundle bundle);

		int type();

		boolean checkArgs();
	}

	private static final int MAX_THUMB = 32 * 1024;

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public boolean checkArgs() {
		if (thumbData != null && thumbData.length > MAX_THUMB) {
			return false;
		}
		if (title != null && title.length() > 512) {
			return false;
		}
		if (description != null && description.length() > 1024) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}

	static Bundle toBundle(WXMediaMessage message) {
		Bundle bundle = new Bundle();
		if (message == null) {
			return bundle;
		}
		bundle.putString("_wxobject_title", message.title);
		bundle.putString("_wxobject_description", message.description);
		bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
		if (message.mediaObject != null) {
			bundle.putString("_wxobject_identifier_", message.mediaObject.getClass().getName());
			message.mediaObject.serialize(bundle);
		}
		return bundle;
	}

	static WXMediaMessage fromBundle(Bundle bundle) {
		WXMediaMessage message = new WXMediaMessage();
		if (bundle == null) {
			return message;
		}
		message.title = bundle.getString("_wxobject_title");
		message.description = bundle.getString("_wxobject_description");
		message.thumbData = bundle.getByteArray("_wxobject_thumbdata");
		String type = bundle.getString("_wxobject_identifier_");
		if (WXWebpageObject.class.getName().equals(type)) {
			message.mediaObject = new WXWebpageObject();
		} else if (WXAppExtendObject.class.getName().equals(type)) {
			message.mediaObject = new WXAppExtendObject();
		}
		if (message.mediaObject != null) {
			message.mediaObject.unserialize(bundle);
		}
		return message;
	}
}
