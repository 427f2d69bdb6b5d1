/*
 * Robolectric shadow for WebView that fetches pages over HTTP itself. The html field, set by
 * loadUrl and postUrl, is what evaluateJavascript later hands back.
 */
package org.norvivan.stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's page rendering (Robolectric shadow, registered for all tests in
 * robolectric.properties): loadUrl fetches the page over HTTP, postUrl posts a form as its submit
 * button would and shows the answer, and evaluateJavascript("document.documentElement.outerHTML")
 * answers with the page's HTML as a JavaScript string value. No script is run. Only pages on this
 * machine are fetched; any other address shows "Webpage not available".
 */
@Implements(WebView.class)
public class RenderingWebView extends ShadowWebView {
    private static final String OUTER_HTML = "document.documentElement.outerHTML";
    private volatile String html = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // The page is fetched on the calling thread before loadUrl returns, whereas Android's
        // WebView loads it asynchronously.
        html = fetch(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        pushEntryToHistory(url);
        html = fetch(url, postData);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (OUTER_HTML.equals(script) && callback != null) {
            // a WebView hands back a JSON string literal, with '<' escaped
            String value = JSONObject.quote(html).replace("<", "\\u003C");
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(value));
        }
    }

    private static String fetch(String url, byte[] form) {
        try {
            URL u = new URL(url);
            // pages come from this machine's stand-ins only; outside hosts are never asked
            if (!u.getHost().equals("127.0.0.1") && !u.getHost().equals("localhost")) throw new IllegalArgumentException(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) { out.write(form); }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "<html><body>Webpage not available</body></html>";
        }
    }
}
