/* Page-side script of the JS <-> Android WebView bridge (yy:// iframe protocol, WebViewJavascriptBridge API). */
(function () {
    if (window.WebViewJavascriptBridge) return;
    var QUEUE_MSG = 'yy://__QUEUE_MESSAGE__/', RETURN_FETCH = 'yy://return/_fetchQueue/';
    var frame, sendQueue = [], receiveQueue = [], handlers = {}, callbacks = {}, uid = 1, defaultHandler;

    frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function signal(url) { frame.src = url; }

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var id = 'cb_' + (uid++) + '_' + new Date().getTime();
            callbacks[id] = responseCallback;
            message.callbackId = id;
        }
        sendQueue.push(message);
        signal(QUEUE_MSG);
    }

    function dispatch(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON), responseCallback, handler;
            if (message.responseId) {
                responseCallback = callbacks[message.responseId];
                if (!responseCallback) return;
                delete callbacks[message.responseId];
                responseCallback(message.responseData);
                return;
            }
            if (message.callbackId) {
                var cbId = message.callbackId;
                responseCallback = function (responseData) {
                    doSend({ responseId: cbId, responseData: responseData });
                };
            }
            handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
            if (!handler) handler = defaultHandler;
            try {
                handler(message.data, responseCallback);
            } catch (e) {
                if (window.console && console.log) console.log('WebViewJavascriptBridge: handler threw', message, e);
            }
        }, 0);
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            if (!receiveQueue) throw new Error('WebViewJavascriptBridge.init called twice');
            defaultHandler = messageHandler;
            var pending = receiveQueue;
            receiveQueue = null;
            for (var i = 0; i < pending.length; i++) dispatch(pending[i]);
        },
        send: function (data, responseCallback) {
            doSend({ data: data }, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({ handlerName: handlerName, data: data }, responseCallback);
        },
        _fetchQueue: function () {
            var s = JSON.stringify(sendQueue);
            sendQueue = [];
            signal(RETURN_FETCH + encodeURIComponent(s));
        },
        _handleMessageFromNative: function (messageJSON) {
            if (receiveQueue) receiveQueue.push(messageJSON);
            else dispatch(messageJSON);
        }
    };

    var ev = document.createEvent('Events');
    ev.initEvent('WebViewJavascriptBridgeReady');
    ev.bridge = bridge;
    document.dispatchEvent(ev);
})();
