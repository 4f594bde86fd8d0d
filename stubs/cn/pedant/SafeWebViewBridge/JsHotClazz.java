// Replacement for SafeWebViewBridge's host scope (cn.pedant.SafeWebViewBridge.JsHotClazz): the methods the internal
// browser gives its pages as the JavaScript object "adu" (through InjectedChromeClient): adu.toast(text) and
// adu.alert(text).
package cn.pedant.SafeWebViewBridge;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Toast;

public class JsHotClazz {

	public static void toast(WebView view, String message) {
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void alert(WebView view, String message) {
		new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
