/*
 * Routes calls from web content to a fixed set of handlers and passes activity results back to the
 * handlers that started other activities. The constructor reserves six consecutive request codes
 * from the caller's base value and builds the handlers in a fixed order. runJsApiUrl splits a URL
 * on "/" and runs the first handler that accepts the pieces. onActivityResult maps a request code
 * back to the share, pay or picture handler, and onDestroy releases each handler.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class JsApiController {

    /**
     * Six codes are derived from request_code_begin; with a base of 100 they are 100 through 105,
     * so the caller must keep that range free of its own codes.
     */
    private int request_code_sina_bind;
    private int request_code_qq_weibo_bind;
    private int request_code_renren_bind;
    private int request_code_pay;
    private int request_take_picture;
    private int request_peek_picture;

    // jsApi
    private List<JsApi> jsApiList;
    // 分享
    ShareJsApi shareJsApi;
    // 支付
    PayJsApi payJsApi;
    // 图片选择
    private final PicSelectJsApi picSelectJsApi;

    public JsApiController(Activity context, WebView webView,
                           ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel model,
                           ArticleContentTransform articleContentTransform, LayoutInflater inflater,
                           int request_code_begin) {
        this.request_code_sina_bind = request_code_begin + 0;
        this.request_code_qq_weibo_bind = request_code_begin + 1;
        this.request_code_renren_bind = request_code_begin + 2;
        this.request_code_pay = request_code_begin + 3;
        this.request_take_picture = request_code_begin + 4;
        this.request_peek_picture = request_code_begin + 5;

        // The add order below is also the matching order in runJsApiUrl, so when two handlers
        // accept the same URL the earlier one wins.
        jsApiList = new ArrayList<JsApi>();

        shareJsApi = new ShareJsApi(context, imageFetcher, model, articleContentTransform,
                                    inflater, request_code_sina_bind, request_code_qq_weibo_bind, request_code_renren_bind);
        jsApiList.add(shareJsApi);
        jsApiList.add(new SpDetailJsApi(context));
        jsApiList.add(new ArticleDetailJsApi(context));
        jsApiList.add(new OrderDetailJsApi(context));
        jsApiList.add(new ProductDetailJsApi(context));
        jsApiList.add(new CouponDetailJsApi(context));
        jsApiList.add(new GetGisInfoJsApi(context, webView));
        jsApiList.add(new Sp2DetailJsApi(context));
        payJsApi = new PayJsApi(context, webView, request_code_pay);
        jsApiList.add(payJsApi);
        jsApiList.add(new CopyClipboardJsApi(context));
        picSelectJsApi = new PicSelectJsApi(context, webView,
                                            request_take_picture, request_peek_picture);
        jsApiList.add(picSelectJsApi);
    }

    /**
     * Handlers are tried in list order and only the first whose checkAndInitJsApi returns true
     * runs; for a URL that no handler accepts, nothing happens.
     */
    public void runJsApiUrl(String jsUrl) {
        String[] urlParams = StringUtils.split(jsUrl, "/");

        for (JsApi jsApi : jsApiList) {
            if (jsApi.checkAndInitJsApi(urlParams)) {
                jsApi.doJsApi();
                break;
            }
        }
    }

    /**
     * Codes outside the six reserved ones are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == request_code_sina_bind
                || requestCode == request_code_qq_weibo_bind
                || requestCode == request_code_renren_bind) {
            // Bind results reach the share handler only after a matching call has initialised it;
            // otherwise they are dropped.
            if (shareJsApi.isInited())
                shareJsApi.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == request_code_pay) {
            payJsApi.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == request_take_picture
                || requestCode == request_peek_picture) {
            picSelectJsApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (JsApi jsApi : jsApiList)
            jsApi.onDestroy();
    }
}
