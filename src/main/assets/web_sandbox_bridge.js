// The page side of BridgeWebView's bridge: loaded into each page when it finishes loading.
(function () {
  if (window.jtBridge) return;
  var callbacks = {}, handlers = {}, nextId = 0;

  function call(method, data, callback) {
    var id = typeof callback === 'function' ? 'cb' + (nextId++) : null;
    if (id) callbacks[id] = callback;
    var answer = window._jtbridge.call(method, JSON.stringify({ data: data === undefined ? null : data, callbackId: id }));
    return answer ? JSON.parse(answer) : undefined;
  }

  window._jtbridgeCallback = function (id, data, done) {
    var callback = callbacks[id];
    if (!callback) return;
    if (done) delete callbacks[id];
    callback(data);
  };

  window._jtbridgeCallHandler = function (id, name, args) {
    var reply = function (value) {
      window._jtbridge.returnValue(id, JSON.stringify(value === undefined ? null : value));
    };
    if (name === '_hasJavascriptMethod') return reply(typeof handlers[args[0]] === 'function');
    var handler = handlers[name];
    if (typeof handler !== 'function') return reply(null);
    var result = handler.apply(null, args.concat([reply]));
    if (result !== undefined) reply(result);
  };

  window.jtBridge = {
    call: call,
    register: function (name, handler) { handlers[name] = handler; }
  };
  window.jtH5CallNativeApi = function (request, callback) {
    return call('jtH5CallNativeApi', request, callback);
  };
})();
