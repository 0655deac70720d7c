// Stand-in for Volley's HurlStack (no obfuscated name is called; the app's SslHurlStack extends it): sends
// one HTTP request with HttpURLConnection. Subclasses may override createConnection (e.g. to set TLS).
package com.android.volley.toolbox;

import com.android.volley.a_2;
import com.android.volley.j_2;
import com.android.volley.s;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HurlStack {
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /** Answers a 2xx response; throws a_2 for 401/403, s for other error statuses, IOException if unreachable. */
    public j_2 perform(String method, String url, Map<String, String> headers, byte[] body, String contentType,
                       int timeoutMs) throws IOException, a_2, s {
        HttpURLConnection connection = createConnection(new URL(url));
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status == -1) {
                throw new IOException("No valid HTTP response from " + url);
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            j_2 response = new j_2(status, readAll(in), responseHeaders);
            // Volley's HurlStack returns a response of any status; throwing a_2 for 401/403 and s
            // for other non-2xx statuses is done there by BasicNetwork.
            if (status == 401 || status == 403) {
                throw new a_2(response);
            }
            if (status < 200 || status > 299) {
                throw new s(response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            }
        }
        return bytes.toByteArray();
    }
}
