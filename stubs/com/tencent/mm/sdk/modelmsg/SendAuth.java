// Stand-in for the WeChat SDK's sign-in exchange (com.tencent.mm.sdk.modelmsg.SendAuth): the app asks WeChat to
// authorise it for a scope; WeChat answers with a code (or an error when the user refuses).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;

/**
 * Request and answer for WeChat sign-in, each copying scope or code and state to and from a Bundle
 * after the base keys; the request passes its check only with 1 to 1024 scope characters and at
 * most 1024 state characters.
 */
public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;
		public String state;

		public Req() {
		}

		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		@Override
		public boolean checkArgs() {
			return scope != null && scope.length() > 0 && scope.length() <= 1024
					&& (state == null || state.length() <= 1024);
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_req_scope", scope);
			bundle.putString("_wxapi_sendauth_req_state", state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			scope = bundle.getString("_wxapi_sendauth_req_scope");
			state = bundle.getString("_wxapi_sendauth_req_state");
		}
	}

	public static class Resp extends BaseResp {

		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", code);
			bundle.putString("_wxapi_sendauth_resp_state", state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
			state = bundle.getString("_wxapi_sendauth_resp_state");
		}
	}
}
