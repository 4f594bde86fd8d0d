// Stand-in for the WeChat SDK's command types (com.tencent.mm.sdk.openapi.ConstantsAPI).
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
