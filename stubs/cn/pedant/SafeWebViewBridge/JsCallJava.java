// Part of the SafeWebViewBridge replacement (cn.pedant.SafeWebViewBridge): makes the JavaScript object that stands
// for a Java class's public static methods (those whose first parameter is the WebView), and runs the call a page
// sends through prompt() as JSON {"method","types","args"}, answering {"code":200,"result":..} or
// {"code":500,"result":"why"}.
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class JsCallJava {

	private final String injectedName;
	private final Map<String, List<Method>> methods = new LinkedHashMap<String, List<Method>>();
	private final String preloadJs;

	JsCallJava(String injectedName, Class<?> injectedCls) {
		this.injectedName = injectedName;
		for (Method m : injectedCls.getDeclaredMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers()) && types.length > 0
					&& types[0] == WebView.class) {
				List<Method> list = methods.get(m.getName());
				if (list == null) {
					list = new ArrayList<Method>();
					methods.put(m.getName(), list);
				}
				list.add(m);
			}
		}
		StringBuilder js = new StringBuilder();
		js.append("(function(){if(window.").append(injectedName).append(")return;");
		js.append("var call=function(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i];");
		js.append("var k=(x===null||x===undefined)?'null':typeof x;t.push(k);v.push(x===undefined?null:x);}");
		js.append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:v}))||'{}');");
		js.append("if(r.code!=200)throw r.result;return r.result;};var api={};");
		for (String name : methods.keySet()) {
			js.append("api.").append(name).append("=function(){return call('").append(name)
					.append("',Array.prototype.slice.call(arguments));};");
		}
		js.append("window.").append(injectedName).append("=api;})();");
		preloadJs = js.toString();
	}

	String getPreloadInterfaceJS() {
		return preloadJs;
	}

	/** Runs the call described by the prompt's JSON; the answer is what prompt() returns to the page. */
	String call(WebView view, String jsonCall) {
		try {
			JSONObject call = new JSONObject(jsonCall);
			String name = call.getString("method");
			JSONArray types = call.optJSONArray("types");
			JSONArray args = call.optJSONArray("args");
			int n = args == null ? 0 : args.length();
			List<Method> candidates = methods.get(name);
			if (candidates != null) {
				for (Method m : candidates) {
					Class<?>[] params = m.getParameterTypes();
					if (params.length != n + 1) {
						continue;
					}
					Object[] values = new Object[n + 1];
					values[0] = view;
					boolean fits = true;
					for (int i = 0; i < n && fits; i++) {
						String type = types == null ? "null" : types.optString(i, "null");
						Object v = convert(params[i + 1], type, args.isNull(i) ? null : args.get(i));
						if (v == NO_FIT) {
							fits = false;
						} else {
							values[i + 1] = v;
						}
					}
					if (fits) {
						Object result = m.invoke(null, values);
						return answer(200, result);
					}
				}
			}
			return answer(500, "no method " + injectedName + "." + name + " for these " + n + " arguments");
		} catch (InvocationTargetException e) {
			return answer(500, String.valueOf(e.getCause()));
		} catch (JSONException | IllegalAccessException e) {
			return answer(500, String.valueOf(e));
		}
	}

	private static final Object NO_FIT = new Object();

	private static Object convert(Class<?> param, String jsType, Object value) {
		if ("null".equals(jsType) || value == null) {
			return param.isPrimitive() ? NO_FIT : null;
		}
		if ("string".equals(jsType)) {
			return param == String.class || param == Object.class ? value.toString() : NO_FIT;
		}
		if ("boolean".equals(jsType)) {
			return param == boolean.class || param == Boolean.class || param == Object.class ? value : NO_FIT;
		}
		if ("number".equals(jsType)) {
			Number number = (Number) value;
			if (param == int.class || param == Integer.class) {
				return number.intValue();
			}
			if (param == long.class || param == Long.class) {
				return number.longValue();
			}
			if (param == double.class || param == Double.class || param == Object.class) {
				return number.doubleValue();
			}
			if (param == float.class || param == Float.class) {
				return number.floatValue();
			}
			return NO_FIT;
		}
		if ("object".equals(jsType)) {
			if (param == JSONObject.class && value instanceof JSONObject) {
				return value;
			}
			if (param == JSONArray.class && value instanceof JSONArray) {
				return value;
			}
			return param == Object.class ? value : NO_FIT;
		}
		// A JavaScript function argument arrives with type "function" and never fits any
		// parameter, so, unlike SafeWebViewBridge, which passes such an argument to the Java
		// method as a JsCallback, this stub cannot call back into the page.
		return NO_FIT;
	}

	private static String answer(int code, Object result) {
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("result", result == null ? JSONObject.NULL : result);
			return json.toString();
		} catch (JSONException e) {
			return "{\"code\":500,\"result\":\"\"}";
		}
	}
}
