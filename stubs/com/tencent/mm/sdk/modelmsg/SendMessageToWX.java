// Stand-in for the WeChat SDK's share exchange (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the app hands WeChat
// a message for a chat (WXSceneSession) or the moments timeline (WXSceneTimeline); WeChat answers with the result.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;

/**
 * Share request and answer; the request carries a message and a scene (0 chat, 1 timeline) and
 * passes its check only when the message passes its own, and the answer adds nothing to the base
 * fields.
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}

		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}

		@Override
		public boolean checkArgs() {
			return message != null && message.checkArgs();
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putBundle("_wxapi_sendmessagetowx_req_media_message", WXMediaMessage.toBundle(message));
			bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			message = WXMediaMessage.fromBundle(bundle.getBundle("_wxapi_sendmessagetowx_req_media_message"));
			scene = bundle.getInt("_wxapi_sendmessagetowx_req_scene");
		}
	}

	public static class Resp extends BaseResp {

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
