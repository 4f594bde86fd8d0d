// Stand-in for the WeChat SDK's "open a shared message in the app" request (com.tencent.mm.sdk.modelmsg.
// ShowMessageFromWX): WeChat asks the app to show the message a user tapped in a chat.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.ConstantsAPI;

public final class ShowMessageFromWX {

	private ShowMessageFromWX() {
	}

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		public Req() {
		}

		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
		}

		@Override
		public boolean checkArgs() {
			return message != null && message.checkArgs();
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putBundle("_wxapi_showmessage_req_message", WXMediaMessage.toBundle(message));
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			message = WXMediaMessage.fromBundle(bundle.getBundle("_wxapi_showmessage_req_message"));
		}
	}
}
