/*
 * Receives callbacks from the WeChat SDK and closes itself once each is handled. onCreate builds
 * an IWXAPI with the key from the application, registers it, and passes the launching intent to
 * handleIntent, which reports back through onReq or onResp on this activity. onReq opens the
 * article whose id comes in an app message. onResp stores the returned code as the user's token on
 * success, updates the share manager entry keyed by the transaction, shows a share result notice
 * and records failed authorizations.
 */
package com.dormevio.zhiyue.android.app889692.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.app889692.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareSNSManager;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI api;

  private static final String TAG = "WXEntryActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(TAG, "onCreate");

    setContentView(R.layout.splash);

    String wxKey = ((ZhiyueApplication) getApplication()).getBaseWxKey();
    // The api is created and registered with the same key before handleIntent dispatches the
    // intent to onReq or onResp, with this activity as handler.
    api = WXAPIFactory.createWXAPI(this, wxKey, true);
    api.registerApp(wxKey);
    api.handleIntent(getIntent(), this);

  }

  @Override
  public void onReq(BaseReq baseReq) {

    Log.d(TAG, "onReq");

    switch (baseReq.getType()) {

      // 微信中打开应用消息
      case 4: {

        // Type 4 is handled as an app message shown from WeChat: the request and its media object
        // are cast without checks, so they must have these types.
        ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        // The extension info carries the article id that the jumper opens.
        String articleId = obj.extInfo;

        ArticleJumper jumper = new ArticleJumper(this);
        jumper.gotoArticleAction(articleId, false, 1);
        finish();

      }

        break;

      default:
        break;
    }
  }

  @Override
  public void onResp(BaseResp baseResp) {

    Log.d(TAG, "onResp");

    Bundle bundle = new Bundle();
    ShareSNSManager manager = ((ZhiyueApplication) getApplication()).getZhiyueModel().getShareSNSManager();
    // Stays null unless the response is a share response, whose transaction holds the article id;
    // a null id skips every share manager update below.
    String articleId = null;

    if (baseResp instanceof SendMessageToWX.Resp) {
      articleId = ((SendMessageToWX.Resp) baseResp).transaction;
    }

    switch (baseResp.errCode) {

      case BaseResp.ErrCode.ERR_OK:
        // On success the response is copied into a bundle and read back as an auth response, and
        // its code is stored as the user's WeChat token.
        baseResp.toBundle(bundle);
        SendAuth.Resp sp = new SendAuth.Resp(bundle);
        String token = sp.code;
        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        zhiyueModel.getUserManager().setWeiXinToken(token);
        if (StringUtils.isNotBlank(articleId)) {
          // Only entries the share manager already tracks are reset, and each reset gets the
          // result code.
          if (manager.existItem(articleId)) {
            manager.resetItem(articleId, BaseResp.ErrCode.ERR_OK);
          }
        }
        if (baseResp instanceof SendMessageToWX.Resp) {
          Notice.notice(WXEntryActivity.this, "分享成功");
        }
        break;

      case BaseResp.ErrCode.ERR_USER_CANCEL:
        if (StringUtils.isNotBlank(articleId)) {
          if (manager.existItem(articleId)) {
            manager.resetItem(articleId, BaseResp.ErrCode.ERR_USER_CANCEL);
          }
        }
        if (baseResp instanceof SendMessageToWX.Resp) {
          Notice.notice(WXEntryActivity.this, "您取消了分享");
        }
        break;
      // A failed send shows a notice but leaves the share manager entry as it is.
      case BaseResp.ErrCode.ERR_SENT_FAILED:
        if (baseResp instanceof SendMessageToWX.Resp) {
          Notice.notice(WXEntryActivity.this, "分享失败");
        }
        break;
      default:
        break;
    }

    // 统计微信授权失败
    if (baseResp instanceof SendAuth.Resp) {
      // Only failed authorizations are recorded, and the numeric error code is passed as a string.
      if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
        StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
            TraceActionCommiterBuilder.RegActionType.AUTHRES,
            Vender.WEIXIN_TAG,
            String.valueOf(baseResp.errCode)));
      }
    }

    // Every response closes this activity, whatever its code.
    finish();

  }
}
