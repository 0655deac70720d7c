/* Page side of the app's yy:// message bridge (see com.cynefen.common.webkit.BridgeWebView).
 * Messages to the app are queued and announced by loading yy://__QUEUE_MESSAGE__/ in a hidden
 * frame; the app then calls _fetchQueue, which returns the queue through
 * yy://return/_fetchQueue/<encoded JSON>. The app sends messages with _handleMessageFromNative.
 * The text may also run as a javascript: URL, which drops line breaks: block comments and
 * semicolons only. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var QUEUE_HAS_MESSAGE = 'yy://__QUEUE_MESSAGE__/';
    var RETURN_FETCH_QUEUE = 'yy://return/_fetchQueue/';
    var sendMessageQueue = [];
    var receiveMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var uniqueId = 1;

    function createFrame() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        document.documentElement.appendChild(frame);
        return frame;
    }

    var queueFrame = createFrame();
    var returnFrame = createFrame();

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        queueFrame.src = QUEUE_HAS_MESSAGE;
    }

    function send(data, responseCallback) {
        doSend({ data: data }, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({ handlerName: handlerName, data: data }, responseCallback);
    }

    function _fetchQueue() {
        if (sendMessageQueue.length === 0) {
            return;
        }
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        returnFrame.src = RETURN_FETCH_QUEUE + encodeURIComponent(messageQueueString);
    }

    function dispatchMessageFromNative(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var callback = responseCallbacks[message.responseId];
                if (callback) {
                    delete responseCallbacks[message.responseId];
                    callback(message.responseData);
                }
                return;
            }
            var reply = function () {
            };
            if (message.callbackId) {
                var callbackResponseId = message.callbackId;
                reply = function (responseData) {
                    doSend({ responseId: callbackResponseId, responseData: responseData });
                };
            }
            var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
            if (!handler) {
                handler = defaultHandler;
            }
            if (!handler) {
                return;
            }
            try {
                handler(message.data, reply);
            } catch (exception) {
                if (typeof console !== 'undefined') {
                    console.log('WebViewJavascriptBridge: WARNING: javascript handler threw.', message, exception);
                }
            }
        }, 0);
    }

    function _handleMessageFromNative(messageJSON) {
        if (receiveMessageQueue) {
            receiveMessageQueue.push(messageJSON);
        } else {
            dispatchMessageFromNative(messageJSON);
        }
    }

    /* May be called more than once (the app calls it on every page finish): a given handler
     * becomes the default handler, and messages held back until the first call are delivered. */
    function init(messageHandler) {
        if (messageHandler) {
            defaultHandler = messageHandler;
        }
        var held = receiveMessageQueue;
        receiveMessageQueue = null;
        if (held) {
            for (var i = 0; i < held.length; i++) {
                dispatchMessageFromNative(held[i]);
            }
        }
    }

    window.WebViewJavascriptBridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
