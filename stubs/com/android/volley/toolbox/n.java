// Stand-in for Volley's JsonObjectRequest under its obfuscated name (com.android.volley.toolbox.n): sends
// the JSON body (method 0 GET, 1 POST, 2 PUT, 3 DELETE) with the headers of k(), retries timeouts by the
// policy set with a(e_2), and hands the JSON answer or the error to the listeners on the main thread.
package com.android.volley.toolbox;

import android.os.Handler;

import com.android.volley.a_2;
import com.android.volley.e_2;
import com.android.volley.i_2;
import com.android.volley.j_2;
import com.android.volley.o;
import com.android.volley.u;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class n {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final int method;
    private final String url;
    private final byte[] body;
    private final o.b_2<JSONObject> listener;
    private final o.a_2 errorListener;
    private e_2 retryPolicy = new e_2(2500, 1, 1f);
    private Object tag;
    private volatile boolean canceled;

    public n(int method, String url, JSONObject jsonRequest, o.b_2<JSONObject> listener, o.a_2 errorListener) {
        this.method = method;
        this.url = url;
        this.body = jsonRequest == null ? null : jsonRequest.toString().getBytes(Charset.forName("UTF-8"));
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The headers sent with the request; override to add some. */
    public Map<String, String> k() throws a_2 {
        return new HashMap<>();
    }

    public void a(e_2 policy) {
        this.retryPolicy = policy;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
    }

    /** Runs on a queue thread: answers a fresh cached GET from the cache, else sends the request. */
    public void perform(HurlStack stack, com.android.volley.n.Cache cache, Handler mainHandler) {
        if (canceled) {
            return;
        }
        try {
            j_2 response = method == 0 ? cache.get(url) : null;
            if (response == null) {
                response = send(stack, k());
                if (method == 0) {
                    cache.put(url, response);
                }
            }
            JSONObject json = new JSONObject(new String(response.b, charsetOf(response)));
            deliver(mainHandler, json, null);
        } catch (u error) {
            deliver(mainHandler, null, error);
        } catch (JSONException e) {
            // Bad JSON is reported as new u(e) here, where Volley's JsonObjectRequest gives a
            // ParseError.
            deliver(mainHandler, null, new u(e));
        }
    }

    private j_2 send(HurlStack stack, Map<String, String> headers) throws u {
        // Volley's HEAD, OPTIONS, TRACE and PATCH (4 to 7) and its -1 (POST with a body, else GET)
        // all go out as GET here.
        String verb = method >= 0 && method < METHODS.length ? METHODS[method] : "GET";
        int timeout = retryPolicy.initialTimeoutMs;
        for (int attempt = 0; ; attempt++) {
            try {
                return stack.perform(verb, url, headers, body, JSON_TYPE, timeout);
            } catch (SocketTimeoutException e) {
                // Only socket timeouts are retried here; Volley's BasicNetwork also retries a
                // 401/403 answer under the same policy.
                if (attempt >= retryPolicy.maxNumRetries || canceled) {
                    throw new com.android.volley.t();
                }
                timeout += (int) (timeout * retryPolicy.backoffMultiplier);
            } catch (IOException e) {
                throw new i_2(e);
            }
        }
    }

    private static Charset charsetOf(j_2 response) {
        String type = response.c == null ? null : response.c.get("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: fall back to UTF-8
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private void deliver(Handler mainHandler, final JSONObject json, final u error) {
        mainHandler.post(() -> {
            if (canceled) {
                return;
            }
            if (error == null) {
                listener.a(json);
            } else if (errorListener != null) {
                errorListener.a(error);
            }
        });
    }
}
