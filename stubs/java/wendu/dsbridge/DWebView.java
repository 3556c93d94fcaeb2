/*
 * Stand-in for DSBridge's DWebView (wendu.dsbridge), which is not served: a small working
 * replacement of the bridge's Java half. addJavascriptObject registers an object under a
 * namespace; the page's script calls call(methodName, jsonArg), which finds the registered
 * object's @JavascriptInterface method by name and runs it. An asynchronous method,
 * name(Object, CompletionHandler), answers later through the handler: the answer reaches the page
 * as the script "dsBridgeReply(<callId>, <json>)" through evaluateJavascript. A synchronous method,
 * name(Object), answers in call's return value. Every script sent to the page is kept in order and
 * can be read with getPageScripts.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    /**
     * The name under which the page's script reaches call.
     */
    private static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final List<String> pageScripts = Collections.synchronizedList(new ArrayList<String>());
    private int callId;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * Registers the public @JavascriptInterface methods of object; a null namespace means the page
     * calls them by their bare names.
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    /**
     * The entry the page's script calls. methodName is "[namespace.]name"; jsonArg is the JSON text
     * of the argument (an object, array, string, number, or null). Answers with the JSON
     * {"id": callId} for an asynchronous method (its reply comes later under that id),
     * {"id": callId, "data": value} for a synchronous one, and {"id": -1} when no method of that
     * name and shape is registered.
     */
    @JavascriptInterface
    public String call(String methodName, String jsonArg) {
        String namespace = "";
        String name = methodName;
        int dot = methodName.lastIndexOf('.');
        if (dot >= 0) {
            namespace = methodName.substring(0, dot);
            name = methodName.substring(dot + 1);
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("id", -1);
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            if (target == null) {
                Log.d(TAG, "no object registered for " + methodName);
                return answer.toString();
            }
            Object arg = parseArg(jsonArg);
            final int id;
            synchronized (this) {
                id = ++callId;
            }
            Method method = findMethod(target.getClass(), name, true);
            if (method != null) {
                answer.put("id", id);
                method.invoke(target, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        sendToPage("dsBridgeReply(" + id + ", " + toJson(retValue) + ")");
                    }
                });
                return answer.toString();
            }
            method = findMethod(target.getClass(), name, false);
            if (method != null) {
                answer.put("id", id);
                Object ret = method.invoke(target, arg);
                answer.put("data", ret == null ? JSONObject.NULL : ret);
                return answer.toString();
            }
            Log.d(TAG, "no bridge method " + methodName);
        } catch (JSONException | IllegalAccessException e) {
            Log.d(TAG, "call " + methodName + " failed: " + e);
        } catch (InvocationTargetException e) {
            // The method threw: the page gets no reply for this call.
            Log.d(TAG, "call " + methodName + " threw: " + e.getCause());
        }
        return answer.toString();
    }

    private static Method findMethod(Class<?> type, String name, boolean async) {
        try {
            Method method = async ? type.getMethod(name, Object.class, CompletionHandler.class)
                    : type.getMethod(name, Object.class);
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object parseArg(String jsonArg) throws JSONException {
        if (jsonArg == null || jsonArg.trim().isEmpty()) {
            return null;
        }
        Object value = new JSONTokener(jsonArg).nextValue();
        return value == JSONObject.NULL ? null : value;
    }

    private static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONObject || value instanceof JSONArray
                || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }

    /**
     * Runs script in the page on the main thread and keeps it in the record.
     */
    private void sendToPage(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        pageScripts.add(script);
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Every script sent to the page so far, oldest first.
     */
    public List<String> getPageScripts() {
        synchronized (pageScripts) {
            return new ArrayList<>(pageScripts);
        }
    }
}
