package com.lorvinex.testsupport;

import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the WebView's script engine, registered for every Robolectric run in robolectric.properties.
 * Robolectric's WebView runs no script; this one runs, with Rhino, the inline {@code <script>} blocks of a page
 * loaded from a {@code file:} URL and then calls the WebViewClient's onPageFinished, and runs each
 * {@code javascript:} URL (loadUrl) and each evaluateJavascript in that page's scope. Each object given to
 * addJavascriptInterface is visible under its name, with its {@code @JavascriptInterface} methods. A script error
 * reaches the WebChromeClient's onConsoleMessage as an ERROR message ("Uncaught …"); a script run before any page
 * has loaded runs in a blank page. Pages from other addresses load nothing, as in Robolectric's own shadow. Calls
 * run at once on the calling thread.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView realView;
    private final Map<String, Object> bridges = new LinkedHashMap<>();
    private ScriptableObject scope;
    private String pageUrl;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    @Implementation
    @Override
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        bridges.remove(name);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()));
        } else if (url.startsWith("file:")) {
            loadPage(url);
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String result = run(script);
        if (callback != null) callback.onReceiveValue(result);
    }

    private void loadPage(String url) {
        File file = new File(url.substring("file:".length()).replaceFirst("^/+", "/"));
        String html;
        try {
            html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return; // nothing to show, as a missing file gives a blank page
        }
        newPage(url);
        Matcher m = SCRIPT.matcher(html);
        while (m.find()) run(m.group(1));
        WebViewClient client = getWebViewClient();
        if (client != null) client.onPageFinished(realView, url);
    }

    /** A new page's scope: the standard objects and the interfaces. */
    private void newPage(String url) {
        pageUrl = url;
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            for (Map.Entry<String, Object> b : bridges.entrySet()) {
                ScriptableObject.putProperty(scope, b.getKey(), bridge(b.getValue()));
            }
        } finally {
            Context.exit();
        }
    }

    /** Runs one script in the page's scope (a blank page before any load); its value as JSON, "null" if it fails. */
    private String run(String script) {
        if (scope == null) newPage("about:blank");
        Context cx = enter();
        try {
            Object value = cx.evaluateString(scope, script, pageUrl, 1, null);
            Object json = value instanceof Undefined ? null : NativeJSON.stringify(cx, scope, value, null, null);
            return json instanceof String ? (String) json : "null";
        } catch (RhinoException e) {
            String message = "Uncaught " + (e.details() != null ? e.details() : String.valueOf(e.getMessage()));
            WebChromeClient chrome = getWebChromeClient();
            if (chrome != null) {
                chrome.onConsoleMessage(new ConsoleMessage(message, pageUrl, e.lineNumber(),
                        ConsoleMessage.MessageLevel.ERROR));
            }
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** A script object whose functions call the Java object's {@code @JavascriptInterface} methods. */
    private Scriptable bridge(final Object target) {
        NativeObject o = new NativeObject();
        o.setParentScope(scope);
        o.setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (final Method method : target.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
            method.setAccessible(true);
            o.put(method.getName(), o, new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
                @Override
                public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] javaArgs = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        Object a = i < args.length ? args[i] : Undefined.instance;
                        javaArgs[i] = a instanceof Undefined && !types[i].isPrimitive() ? null
                                : Context.jsToJava(a instanceof Undefined ? 0 : a, types[i]);
                    }
                    try {
                        Object result = method.invoke(target, javaArgs);
                        return result == null ? Undefined.instance : Context.javaToJS(result, scope);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw Context.reportRuntimeError("Java exception was raised during method invocation: "
                                + (e.getCause() != null ? e.getCause() : e));
                    }
                }
            });
        }
        return o;
    }
}
