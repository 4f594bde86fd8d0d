/*
 * Displays an article in a WebView and routes the page's link clicks to app screens. init builds
 * an inner ArticleView around the content layout, an image loader wrapping the frame's fetcher,
 * and a jumper for article links. The lifecycle methods pause video and cancel image loads on
 * pause, retry unfinished images on resume, and tear the WebView down on destroy. setData turns
 * article content into HTML and loads it. When the page finishes, the font size is applied by
 * script, and each network image is fetched to a local file and swapped in by script. The set of
 * image URLs still pending is shared by the page callbacks, the loader callbacks and onResume.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.FontSizeMap;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.JsApiController;
import com.dormevio.zhiyue.android.view.activity.chatting.GroupInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ArticleActivityView extends ArticleActivityFrame {

    static final String TAG = "ArticleActivityView";

    /**
     * Null until init runs. onDestroy checks it, but onResume and onPause use it directly, so init
     * must be called before the activity resumes.
     */
    public ArticleView articleView = null;

    /**
     * Created in init. onPause cancels all of its pending loads, and asyncLoadPageImage queues new
     * ones.
     */
    protected ArticleImageLoader imageLoader;
    /**
     * Image URLs of the current page that are not yet replaced with a local copy. It is filled in
     * onPageFinished, shrinks with each successful load, and is reloaded by loadRestImage on
     * resume.
     */
    protected HashSet<String> resetImageUrls;
    /**
     * Built with the need-ad flag read from the launching intent, and used for the in-page article
     * link commands 'p' and 'i'.
     */
    protected ArticleJumper articleJumper;
    /**
     * Set to the target of an 'f' link when the user is anonymous, just before the login prompt
     * appears.
     */
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before onResume, because it creates articleView and imageLoader, which the
     * lifecycle methods use without null checks. The ArticleView constructor configures the
     * WebView and leaves it hidden until setData.
     */
    protected void init(View contentView) {
        this.articleView = new ArticleView(contentView);
        this.imageLoader = new ArticleImageLoader(imageFetcher);
        articleJumper = new ArticleJumper(this, ArticleActivityFactory.getInputNeedAd(getIntent()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries images whose load was cancelled in onPause or never succeeded.
        this.articleView.loadRestImage();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause(), cancel all image load task");
        // Stops pending image downloads. Their URLs stay in resetImageUrls, so onResume can
        // restart them.
        imageLoader.cancelAll();

        articleView.pauseVideo();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (articleView != null) {
            // Destroys the WebView and clears the reference, which makes later image callbacks and
            // pauseVideo skip their work.
            articleView.destroy();
        }
        super.onDestroy();
    }

    final static String INVALID_SLOT_ID_1 = "40813";
    final static String INVALID_SLOT_ID_2 = "2002915";
    final static String INVALID_SLOT_ID_3 = "6168";

    /**
     * Wraps the article WebView, the loading indicator and the link button. The constructor wires
     * a chrome client and a WebView client whose shouldOverrideUrlLoading turns app URLs into
     * screens. setData fills the page and shows it.
     */
    protected class ArticleView {
        public WebView webView;
        public View loadingView;
        final Button articleLink;

        /**
         * Cleared the first time progress reaches 100, so the image setting in onProgressChanged
         * is applied only once per ArticleView.
         */
        boolean blockLoadingNetworkImage = true;

        boolean fontSizeSeted = false;
        /**
         * pauseVideo sends the pause script only while this is true and then resets it. loadVideo
         * sends the load script only while it is false.
         */
        boolean playingVideo = false;

        private JsApiController jsApiController;

        @SuppressLint("SetJavaScriptEnabled")
        private ArticleView(View contentView) {
            this.webView = (WebView) contentView.findViewById(R.id.article_content_field);
            loadingView = contentView.findViewById(R.id.article_content_loading);
            articleLink = (Button) contentView.findViewById(R.id.article_link_btn);

            // Handles the jsapi URLs caught in shouldOverrideUrlLoading. It gets its own scoped
            // image fetcher rather than the activity's one.
            this.jsApiController = new JsApiController(getActivity(), this.webView,
                    ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
                    ((ZhiyueApplication) getApplication()).getZhiyueModel(),
                    ((ZhiyueApplication) getApplication()).getArticleContentTransform(),
                    getActivity().getLayoutInflater(), 100);

            // showLink comes from the frame. visible() repeats this check when the article is
            // shown, because hide() at the end of the constructor first sets the button to GONE.
            if (showLink) {
                Log.d(TAG, "need link");
                articleLink.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "not need link");
                articleLink.setVisibility(View.GONE);
            }

            webView.setPadding(0, 0, 0, 0);
            webView.setInitialScale(0);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // setSupportZoom is wrapped so that a failure here leaves the rest of the setup
            // running; the exception is ignored.
            try {
                webView.getSettings().setSupportZoom(true);
            } catch (Exception e) {

            }
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setLoadsImagesAutomatically(true);

            // Removes a named JavaScript interface from the WebView before the page's own clients
            // are attached.
            removeJavascriptInterface();
            if (SystemManagers.sdkVersion() >= 11) {
                // Hardware acceleration is requested on the whole window, and only for SDK level
                // 11 and up.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setWebChromeClient(new CustomChromeClient("video_play", HostJsScope.class) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Log.d(TAG, "webView - newProgress = " + newProgress);
                    // Progress callbacks repeat, so the flag check limits this to one call after
                    // the page is fully loaded.
                    if (newProgress >= 100 && blockLoadingNetworkImage) {
                        if ((webView != null) && (webView.getSettings() != null)) {
                            webView.getSettings().setLoadsImagesAutomatically(true);
                            blockLoadingNetworkImage = false;
                        }
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    Log.d(TAG, "webView - onLoadResource - :" + url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the request instead of proceeding.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d(TAG, "webView - onPageFinished - :" + url);
                    // handle webview setTextSize
                    setFontSizeViaJS(view, getFontsizeIndex(zhiyueApplication.getArticleFontSize()));

                    // Image URLs come from curAtom's article, not from the content passed to
                    // setData. The list was filled by tranformToHtml or transformFromHtml.
                    List<String> imageUrls = curAtom.getArticle().getContent().getImageUrls();
                    if (imageUrls != null && imageUrls.size() > 0) {
                        // load image then replace with local image
                        resetImageUrls = new HashSet<String>(imageUrls);

                        asyncLoadPageImage(imageUrls);
                    }

                    // handle webview Video
                    if (SystemManagers.sdkVersion() >= 11) {
                        articleView.loadVideo(view);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.d(TAG, "webView - onPageStarted - :" + url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(TAG, "webView - shouldOverrideUrlLoading - :" + url);
                    // Image links always return true, so the WebView never navigates to them. The
                    // viewer only opens when the app has images enabled, and a grabbed article is
                    // preferred over curAtom's article as the source.
                    if (url.startsWith(ZhiyueUrl.viewImageUrlBase())) {
                        ZhiyueApplication app = (ZhiyueApplication) getApplication();
                        boolean needImage = app.isArticleNeedImage();
                        if (needImage) {
                            if (null != getGrabArticle()) {
                                boolean needShare = false;
                                // Any nonzero share value enables sharing in the viewer.
                                if (getGrabArticle().getShare() != 0) {
                                    needShare = true;
                                }
                                // The offset is the position of the image named in the URL among
                                // the article's image infos, so the viewer opens on the tapped
                                // picture.
                                int offset = HtmlBuilder.findPos(HtmlBuilder.getImageHint(url),
                                        getGrabArticle().getContent().getImageInfos());
                                ImgViewerActivityFactory.start(getActivity(), getGrabArticle(), offset, needShare);
                            } else {
                                boolean needShare = false;
                                if (curAtom.getArticle().getShare() != 0) {
                                    needShare = true;
                                }
                                int offset = HtmlBuilder.findPos(HtmlBuilder.getImageHint(url), curAtom.getArticle()
                                        .getContent().getImageInfos());
                                ImgViewerActivityFactory.start(getActivity(), curAtom.getArticle(), offset, needShare);
                            }
                        }
                        return true;
                    } else if (url.startsWith("tel:")) {
                        ViewUtils.startTelephone(getActivity(), url);
                        // Everything after "tel:" is reported as the number once the dialer is
                        // started. For example, "tel:12345" commits "12345" together with the
                        // article id.
                        String number = url.substring("tel:".length());
                        new UserClickCommiter(zhiyueApplication).commitTel(number, getArticle().getId(), null);
                        return true;
                    } else if (url.startsWith("file://")) {
                        // Local file links are swallowed and not opened.
                        return true;
                    } else if (url.startsWith("local:")) {
                        // The "local:" prefix is stripped and the rest is opened in the internal
                        // browser.
                        String localUrl = url.substring("local:".length());
                        InternalBrowserFactory.start(getActivity(), " ", localUrl, false, true, null, true);
                        return true;
                    } else if (url.startsWith(ZhiyueUrl.jsapi())) {
                        // Removes every occurrence of the jsapi base plus a slash, so
                        // "<jsapi>/share" yields "share" for the controller.
                        String jsName = url.replace(ZhiyueUrl.jsapi() + "/", "");
                        ArticleView.this.jsApiController.runJsApiUrl(jsName);
                        return true;
                    } else {
                        String domain = ZhiyueUrl.domain();
                        // App links take the form of the domain, one command letter, a slash, then
                        // the target. With url = domain + "p/42/x", cmd is 'p' and the target is
                        // "42"; with domain + "p/42" the target stays "42". The length check keeps
                        // both charAt calls in range.
                        if (url.startsWith(domain) && url.length() >= domain.length() + 2) {
                            char cmd = url.charAt(domain.length());
                            if (url.charAt(domain.length() + 1) == '/') {
                                String target = url.substring(domain.length() + 2);
                                int index = target.indexOf("/");
                                // index > 0 keeps the target whole when it starts with a slash, so
                                // it is never cut to an empty string.
                                if (index > 0) {
                                    target = target.substring(0, index);
                                }
                                switch (cmd) {
                                    case 'u':
                                        // A known user from the article's user map opens with its
                                        // avatar and name. Otherwise the profile opens by id
                                        // alone.
                                        Map<String, User> users = ArticleActivityView.this.getArticle().getUsers();
                                        if (users != null) {
                                            User user = users.get(target);
                                            if (user != null) {
                                                UserInfoActivityFactory.start(ArticleActivityView.this.getActivity(),
                                                        target, user.getAvatar(), user.getName(), false);
                                                return true;
                                            }
                                        }
                                        UserInfoActivityFactory.start(ArticleActivityView.this.getActivity(), target, false);
                                        return true;
                                    case 'p':
                                        // Both article commands record a jump from this item to
                                        // the target before navigating. 'p' and 'i' differ only in
                                        // the last argument passed to gotoArticleAction.
                                        StatisticalUtil.articleViewCommit(ViewArticleCommiter
                                                .buildEntityJump(curAtom.getArticle().getItemId(), target,
                                                        ViewArticleCommiter.EntryJumpPosition.ARTICLE_LINK));
                                        articleJumper.gotoArticleAction(target, false, 1, 1);
                                        return true;
                                    case 'i':

                                        StatisticalUtil.articleViewCommit(ViewArticleCommiter
                                                .buildEntityJump(curAtom.getArticle().getItemId(), target,
                                                        ViewArticleCommiter.EntryJumpPosition.ARTICLE_LINK));
                                        articleJumper.gotoArticleAction(target, false, 1, 0);
                                        return true;
                                    case 'g':
                                        GroupInfoActivityFactory.start(getActivity(), target);
                                        return true;
                                    case 'f':
                                        // Logged-in users get no action here, but the link is
                                        // still consumed by returning true.
                                        if (zhiyueModel.getUser().isAnonymous()) {
                                            orderId = target;

                                            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                                    getString(R.string.ask_login),
                                                    getString(R.string.action_ask_login),
                                                    getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            NBSEventTraceEngine.onClickEventEnter(view, this);
                                                            // Login is started for a result with request code
                                                            // 10, while orderId keeps the target.
                                                            VipLoginActivity.startForResult(getActivity(), 10);
                                                            NBSEventTraceEngine.onClickEventExit();
                                                        }
                                                    });
                                        }
                                        return true;
                                    // Unknown commands fall through to the generic domain handling
                                    // below.
                                    default:
                                        break;
                                }
                            }
                            // Any domain URL with a slash right after its command character that
                            // was not handled above opens in the internal browser and is reported
                            // as a click. URLs that fail this check, and all URLs outside the
                            // domain, return false, so the WebView loads them itself.
                            if (url.length() >= domain.length() + 2 && url.charAt(domain.length() + 1) == '/') {
                                InternalBrowserFactory.start(getActivity(), " ", url, false, true, null, true);
                                new UserClickCommiter(zhiyueApplication).commitUrlClick(url, getArticle().getId());
                                return true;
                            }
                        }
                        Log.d(TAG, "webView - not need overrideUrlLoading - :" + url);
                        return false;
                    }
                }

            });
            hide();
        }

        /**
         * A chrome client built on InjectedChromeClient with a given injection name and class. Its
         * overrides only delegate to the superclass, so alert, prompt and progress handling stay
         * there.
         */
        public class CustomChromeClient extends InjectedChromeClient {
            public CustomChromeClient(String injectedName, Class injectedCls) {
                super(injectedName, injectedCls);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }

        /**
         * Runs the page's ZY.load() script. The null check skips the call when no view is given.
         */
        public void loadVideo(WebView view) {
            if (!playingVideo && view != null) {
                view.loadUrl("javascript:ZY.load()");
            }
        }

        /**
         * Runs ZY.pause() in the page and marks the video as stopped. onPause calls this before
         * the activity pauses.
         */
        public void pauseVideo() {
            if (playingVideo && webView != null) {
                webView.loadUrl("javascript:ZY.pause()");
                playingVideo = false;
            }
        }

        @SuppressLint("InlinedApi")
        public void removeJavascriptInterface() {
            try {
                Class<?> webViewClass = Class.forName("android.webkit.WebView");
                Method m = webViewClass.getMethod("removeJavascriptInterface", String.class);
                m.invoke(webView, "searchBoxJavaBredge_");
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * After this the webView field is null. Callbacks in this class check for that before
         * touching it, but setData, setFontSize and loadRestImage do not, so they must not run
         * after destroy.
         */
        public void destroy() {
            if (webView != null) {
                webView.getSettings().setBuiltInZoomControls(true);
                webView.stopLoading();
                webView.destroy();
            }
            webView = null;
        }

        /**
         * Maps the three text sizes to script indices: SMALLER 0, NORMAL 1, LARGER 2. Any other
         * size falls back to 1.
         */
        private int getFontsizeIndex(WebSettings.TextSize textSize) {
            switch (textSize) {
                case SMALLER:
                    return 0;
                case LARGER:
                    return 2;
                case NORMAL:
                    return 1;
                default:
                    return 1;
            }
        }

        /**
         * Sends a script only when the new size maps to a different index than the stored app
         * size. For example, NORMAL to LARGER sends index 2, while LARGER to LARGER sends nothing.
         * It does not save the new size; onPageFinished reads the stored value again.
         */
        public void setFontSize(WebSettings.TextSize textSize) {
            int oldSize = getFontsizeIndex(zhiyueApplication.getArticleFontSize());
            int newSize = getFontsizeIndex(textSize);
            if (oldSize != newSize) {
                if (oldSize > newSize) {
                    setFontSizeViaJS(ArticleActivityView.this.articleView.webView, getFontsizeIndex(textSize));
                } else {
                    setFontSizeViaJS(ArticleActivityView.this.articleView.webView, getFontsizeIndex(textSize));
                }
            }
        }

        /**
         * FontSizeMap supplies a javascript: URL for the index, which runs in the current page.
         */
        private void setFontSizeViaJS(WebView webView, int fontsizeIndex) {
            webView.loadUrl(FontSizeMap.getScript(fontsizeIndex));
        }

        /**
         * Used at construction, so no empty page or link shows before setData.
         */
        private void hide() {
            articleLink.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }

        /**
         * Called from setData once content is loaded; the link button follows showLink again.
         */
        private void visible() {
            if (showLink) {
                articleLink.setVisibility(View.VISIBLE);
            } else {
                articleLink.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        }

        /**
         * Copies the pending set into a new list, because successful loads remove entries from the
         * set while the loader works through its list.
         */
        public void loadRestImage() {
            Log.d(TAG, "loadRestImage()");
            if ((resetImageUrls != null) && (resetImageUrls.size() > 0)) {
                Log.d(TAG, "loadRestImage() size = " + resetImageUrls.size());
                List<String> imageUrls = new ArrayList<String>(resetImageUrls.size());
                imageUrls.addAll(resetImageUrls);
                webView.getSettings().setLoadsImagesAutomatically(true);
                asyncLoadPageImage(imageUrls);
            }
        }

        /**
         * Does nothing when the app has images turned off or the list is empty. Otherwise the load
         * starts 100 ms later on a Handler of the calling thread. Each success drops the URL from
         * resetImageUrls and rewrites the matching image source in the page to the local file
         * path.
         */
        private void asyncLoadPageImage(final List<String> imageUrls) {
            Log.d(TAG, "asyncLoadPageImage");
            if (zhiyueApplication.isArticleNeedImage() && (imageUrls != null && imageUrls.size() > 0)) {
                Log.d(TAG, "asyncLoadPageImage size = " + imageUrls.size());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageLoader.load(imageUrls, new ArticleImageLoader.Callback() {
                            @Override
                            public void finished(boolean success, String originalUrl, File image) {
                                if (success && (webView != null)) {
                                    webView.getSettings().setLoadsImagesAutomatically(true);
                                    resetImageUrls.remove(originalUrl);
                                    String url = "file://" + image.getAbsolutePath();
                                    String originalUrlMd5 = MD5String.getMD5(url);
                                    webView.loadUrl(HtmlBuilder.buildchangeImageSrcScript(originalUrlMd5, url));
                                }
                            }
                        });

                    }
                }, 100);

            } else {
                Log.d(TAG, "asyncLoadPageImage = " + imageUrls);
            }
        }

        private void loadArticle(String html) {
            // Relative resources in the HTML resolve against the transform's image URL base.
            webView.loadDataWithBaseURL(articleContentTransform.imageUrlBase(), html, "text/html", "UTF-8", null);
        }

        public void setData(ArticleMeta article, ArticleContent data) {
            // If either argument is null, the view stays hidden and unchanged.
            if (article == null || data == null) {
                return;
            }

            ArticleContent.Type type = data.getType();
            Log.d(TAG, "type: " + type);
            // HTML that is already built loads as is. Raw content is first turned into HTML with
            // images sized to the screen. Any other type is rebuilt from HTML and loaded with the
            // app domain as its base URL.
            switch (type) {
                case TRANSFORMED_HTML:
                    loadArticle(data.getHtmlContent());
                    break;
                case RAW_WITH_IMAGE:
                case RAW_WITH_NOIMAGE:
                    tranformToHtml(data);
                    loadArticle(data.getHtmlContent());
                    break;
                default:
                    transformFromHtml(data);
                    webView.loadDataWithBaseURL(ZhiyueUrl.domain(), data.getHtmlContent(), "text/html", "UTF-8",
                            null);
                    break;
            }
            visible();
        }

        public void tranformToHtml(ArticleContent content) {
            // The capacity is the image count. The transform fills this list with the URLs it
            // uses, and the list is stored on the content for onPageFinished.
            ArrayList<String> imageUrls = new ArrayList<String>(content.getImages().size());

            ZhiyueApplication ac = (ZhiyueApplication) getApplication();
            DisplayMetrics metrics = ac.getDisplayMetrics();
            // 最大的图像宽度
            int maxImageWidth = (int) (metrics.widthPixels / metrics.density) - 40;

            String html = articleContentTransform.transform(content, imageUrls, maxImageWidth);

            content.setImageUrls(imageUrls);
            content.setHtmlContent(html);
        }

        public void transformFromHtml(ArticleContent articleContent) {
            List<String> imageUrls = articleContent.getImageUrls();
            // Remote image URLs are generated from the image infos only when the content has none
            // yet, so an existing list is kept.
            if (imageUrls == null || imageUrls.size() == 0) {
                imageUrls = articleContentTransform.genRemoteImageUrls(articleContent.getImageInfos());
                Log.d("articleContent", "remoteImageUrls.size = " + imageUrls.size());
                articleContent.setImageUrls(imageUrls);
            }
            articleContent.setHtmlContent(articleContentTransform.transformHtml(articleContent));
        }

        /**
         * Toggles only the loading indicator; the WebView's visibility is left to hide and
         * visible.
         */
        public void setLoading(boolean loading) {
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
