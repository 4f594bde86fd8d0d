// Replacement for SafeWebViewBridge's chrome client (cn.pedant.SafeWebViewBridge.InjectedChromeClient): a
// WebChromeClient that gives pages a JavaScript object named injectedName whose functions call the public static
// methods (first parameter: the WebView) of injectedCls. The object is put into each page once it has begun to
// load; its calls arrive through prompt() and are answered here instead of showing a prompt. Page alerts show as a
// toast.
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class InjectedChromeClient extends WebChromeClient {

	/** Up to this progress a page is still new, and gets the object once past it. */
	private static final int INJECT_AFTER_PROGRESS = 25;

	private final JsCallJava jsCallJava;
	private boolean isInjected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		jsCallJava = new JsCallJava(injectedName, injectedCls);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress <= INJECT_AFTER_PROGRESS) {
			isInjected = false;
		} else if (!isInjected) {
			view.loadUrl("javascript:" + jsCallJava.getPreloadInterfaceJS());
			isInjected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.confirm(jsCallJava.call(view, message));
		return true;
	}
}
