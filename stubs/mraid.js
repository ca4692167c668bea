// Stand-in for the DranoFen SDK's MRAID script: the MRAID calls of an ad, handed to the ad view's
// JavascriptInterface ("AdView"), and the calls by which the ad view tells the script its state,
// properties and events (nativeSetState, nativeSet, fireEvent).
(function () {
  var listeners = {};
  var props = { state: 'loading', placementType: 'inline', supports: {}, expandProperties: {} };
  var send = function (p) { return encodeURIComponent(JSON.stringify(p || {})); };
  var read = function (s) { return s ? JSON.parse(s) : {}; };
  var mraid = window.mraid = {
    getVersion: function () { return '2.0'; },
    getState: function () { return props.state; },
    getPlacementType: function () { return props.placementType; },
    supports: function (feature) { return props.supports[feature] === true; },
    isViewable: function () { return AdView.isViewable(); },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return listener && l !== listener; });
    },
    open: function (url) { AdView.open(url); },
    close: function () { AdView.close(); },
    expand: function (url) { AdView.expand(url || null); },
    resize: function () { AdView.resize(); },
    getExpandProperties: function () { return props.expandProperties; },
    setExpandProperties: function (p) { props.expandProperties = p; AdView.setExpandProperties(send(p)); },
    setResizeProperties: function (p) { AdView.setResizeProperties(send(p)); },
    setOrientationProperties: function (p) { AdView.setOrientationProperties(send(p)); },
    createCalendarEvent: function (event) { AdView.createCalendarEntry(JSON.stringify(event)); },
    playVideo: function (url) { AdView.playVideo(url); },
    storePicture: function (url) { AdView.storePicture(url); },
    getDefaultPosition: function () { return read(AdView.getDefaultPosition()); },
    getCurrentPosition: function () { return read(AdView.getCurrentPosition()); },
    getScreenSize: function () { return read(AdView.getScreenSize()); },
    getMaxSize: function () { return read(AdView.getMaxSize()); },

    nativeSet: function (name, value) { props[name] = value; },
    nativeSetState: function (state) {
      var wasLoading = props.state === 'loading';
      props.state = state;
      if (wasLoading && state !== 'loading') {
        mraid.fireEvent('ready');
      }
      mraid.fireEvent('stateChange', state);
    },
    fireEvent: function (event) {
      var args = Array.prototype.slice.call(arguments, 1);
      (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args); });
    }
  };
  AdView.mraidLoaded();
})();
