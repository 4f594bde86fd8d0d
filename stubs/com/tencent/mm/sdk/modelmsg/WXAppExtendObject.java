// Stand-in for the WeChat SDK's app data content (com.tencent.mm.sdk.modelmsg.WXAppExtendObject): extInfo is
// handed back to the app when a user opens the message from WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
	public String filePath;
	public byte[] fileData;

	public WXAppExtendObject() {
	}

	public WXAppExtendObject(String extInfo, String filePath) {
		this.extInfo = extInfo;
		this.filePath = filePath;
	}

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wxappextendobject_extInfo", extInfo);
		bundle.putString("_wxappextendobject_filePath", filePath);
		bundle.putByteArray("_wxappextendobject_fileData", fileData);
	}

	@Override
	public void unserialize(Bundle bundle) {
		extInfo = bundle.getString("_wxappextendobject_extInfo");
		filePath = bundle.getString("_wxappextendobject_filePath");
		fileData = bundle.getByteArray("_wxappextendobject_fileData");
	}

	@Override
	public int type() {
		return TYPE_APPDATA;
	}

	@Override
	public boolean checkArgs() {
		return extInfo != null || filePath != null || fileData != null;
	}
}
