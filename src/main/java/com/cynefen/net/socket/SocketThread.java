/*
 * Thread that owns one SocketClient at a time. run opens the connection on this thread, connect
 * replaces any previous client, and send writes only while the client's f() returns true. The URL
 * comes from the fala.socket.url system property, with a fixed fallback. setListener also updates
 * the live client, so the listener can be set before or after connecting.
 */
package com.cynefen.net.socket;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URI;

public class SocketThread extends Thread {
	private final String TAG = "SocketThread";

	private String url = System.getProperty("fala.socket.url", "ws://203.0.113.10:8282");
	private SocketClient client;
	private SocketClient.SocketListener listener;

	private boolean keepAlive = true;

	@Override
	public void run() {
		connect();
		// No Runnable is passed to this Thread, so super.run does nothing and the thread ends once
		// connect returns.
		super.run();
	}

	public void connect() {
		try {
			if (client != null) {
				// The old client is dropped before a new one is built, so this field never holds
				// two clients.
				disconnect();
			}
			client = new SocketClient(new URI(url), listener);
			client.n();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void disconnect() {
		if (client != null) {
			// 可能关闭连接已经掉线，所以这里要判断一下
			if (!client.h()) {
				client.a();
			}
			client = null;
		}
	}

	public boolean isConnected() {
		if (client != null) {
			return client.f();
		}
		return false;
	}

	// 发送消息
	public boolean send(String str) {
		if (client != null && client.f()) {
			// Null or blank text is skipped but still returns true, so true means connected, not
			// that anything was sent.
			if (str != null && !"".equals(str.trim())) {
				client.b(str);
			}
			return true;
		}
		return false;
	}

	// 添加设置监听器方法
	public void setListener(SocketClient.SocketListener listener) {
		this.listener = listener;
		if (client != null){
			client.setListener(listener);
		}
	}
}
