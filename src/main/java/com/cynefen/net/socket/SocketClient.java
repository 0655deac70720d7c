/*
 * Subclass of b_2 that logs each of its four a(...) overrides under the SocketClient tag and
 * forwards their arguments to the listener's onOpen, onMessage, onClose or onError. With no
 * listener set, the overrides only log. Only the first constructor takes a listener; the other two
 * leave it null until setListener is called.
 */
package com.cynefen.net.socket;

import android.util.Log;

import com.e.a.a.b_2;
import com.e.a.b.a_2;
import com.e.a.e.h_2;

import java.net.URI;
import java.util.Map;

public class SocketClient extends b_2 {

	private final String TAG = "SocketClient";
	private SocketListener listener;

	public SocketClient(URI serverURI, SocketListener listener) {
		super(serverURI);
		this.listener = listener;
	}

	public SocketClient(URI serverUri, a_2 draft) {
		super(serverUri, draft);
	}

	public SocketClient(URI serverUri, a_2 draft, Map<String, String> headers, int connectTimeout) {
		super(serverUri, draft, headers, connectTimeout);
	}

	@Override
	public void a(h_2 handshakedata) {
		Log.i(TAG, "========> socketClient open");
		if (listener != null) {
			listener.onOpen(handshakedata);
		}
	}

	@Override
	public void a(String message) {
		Log.i(TAG, "========> socketClient msg: " + message);
		if (listener != null) {
			listener.onMessage(message);
		}
	}

	@Override
	public void a(int code, String reason, boolean remote) {
		Log.i(TAG, "========> socketClient close: " + code + reason);
        // A code of -1 is logged but never passed to onClose.
        if (code == -1) {
            return;
        }
		if (listener != null) {
			listener.onClose(code, reason, remote);
		}
	}

	@Override
	public void a(Exception ex) {
		Log.i(TAG, "========> socketClient error: " + ex.getMessage());
		// The full trace is printed in addition to the message log, then the exception is passed
		// on.
		com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
		if (listener != null) {
			listener.onError(ex);
		}
	}

	// 添加设置监听器方法
	public void setListener(SocketListener listener) {
		this.listener = listener;
	}

	/**
	 * The callbacks run on whatever thread calls the overrides, so a listener must not assume the
	 * Android main thread.
	 */
	public interface SocketListener {
		void onClose(int code, String reason, boolean remote);

		void onOpen(h_2 handshakedata);

		void onError(Exception ex);

		void onMessage(String message);
	}
}
