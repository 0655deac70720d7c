package com.cynefen.common.webkit;

/**
 * The Api of bridge.
 */
public interface BridgeApi {

    /**
     * Binds a callback to a handler name. sendMessage takes a raw string.
     */
    void registerHandler(String handlerName, ResponseCallback handler);

    void sendMessage(String message);
}
