// Runs at document start in every frame so pages see the Chrome that the user agent names.
// WebViewUserAgent replaces __CHROME_PLATFORM__ with a quoted platform string, or null to keep
// the device's own value.
(function () {
    var platform = __CHROME_PLATFORM__;
    if (platform !== null) {
        try {
            Object.defineProperty(Navigator.prototype, 'platform', {
                get: function () { return platform; },
                configurable: true
            });
        } catch (e) {}
    }
    // Chrome exposes window.chrome; WebView does not.
    if (!window.chrome) {
        window.chrome = { runtime: {} };
    }
})();
