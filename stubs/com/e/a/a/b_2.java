// Stand-in for the WebSocket library's client (obfuscated com.e.a.a.b_2): an RFC 6455 client that
// hands the connection, masking and framing on to okhttp3's WebSocket and calls the callbacks below.
package com.e.a.a;

import com.e.a.b.a_2;
import com.e.a.e.h_2;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class b_2 {

    /** Close code for a connection that never opened; the app ignores closes with it. */
    private static final int NEVER_CONNECTED = -1;
    private static final int ABNORMAL_CLOSE = 1006;
    private static final int NORMAL_CLOSE = 1000;

    private static final int NEW = 0, CONNECTING = 1, OPEN = 2, CLOSING = 3, CLOSED = 4;

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final URI uri;
    private final Map<String, String> headers;
    private final int connectTimeout;
    private volatile int state = NEW;
    private volatile boolean closedByUs;
    private WebSocket socket;

    public b_2(URI serverUri) {
        this(serverUri, null);
    }

    public b_2(URI serverUri, a_2 draft) {
        this(serverUri, draft, null, 0);
    }

    public b_2(URI serverUri, a_2 draft, Map<String, String> headers, int connectTimeout) {
        if (serverUri == null) {
            throw new IllegalArgumentException("serverUri must not be null");
        }
        this.uri = serverUri;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.connectTimeout = connectTimeout;
    }

    /** onOpen */
    public abstract void a(h_2 handshake);

    /** onMessage for a text frame */
    public abstract void a(String message);

    /** onClose; remote tells whether the server started the close */
    public abstract void a(int code, String reason, boolean remote);

    /** onError */
    public abstract void a(Exception ex);

    /** connect: starts the handshake in the background; a client connects once. */
    public synchronized void n() {
        if (state != NEW) {
            throw new IllegalStateException("a client connects only once");
        }
        state = CONNECTING;
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(uri.toString());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        socket = client.newWebSocket(request.build(), new Listener());
    }

    /** send a text frame; fails when the connection is not open. */
    public void b(String text) {
        if (state != OPEN || !socket.send(text)) {
            throw new IllegalStateException("the connection is not open");
        }
    }

    /** close with a normal close frame. */
    public synchronized void a() {
        if (state == CONNECTING) {
            closedByUs = true;
            socket.cancel();
        } else if (state == OPEN) {
            closedByUs = true;
            state = CLOSING;
            socket.close(NORMAL_CLOSE, "");
        }
    }

    /** isOpen */
    public boolean f() {
        return state == OPEN;
    }

    /** isClosed */
    public boolean h() {
        return state == CLOSED;
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            state = OPEN;
            b_2.this.a(new h_2());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            b_2.this.a(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // The server closed first: answer with the same code to finish the closing handshake.
            state = CLOSING;
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            state = CLOSED;
            b_2.this.a(code, reason, !closedByUs);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            boolean wasOpen = state == OPEN || state == CLOSING;
            state = CLOSED;
            b_2.this.a(t instanceof Exception ? (Exception) t : new Exception(t));
            b_2.this.a(wasOpen ? ABNORMAL_CLOSE : NEVER_CONNECTED, String.valueOf(t.getMessage()), !closedByUs);
        }
    }
}
