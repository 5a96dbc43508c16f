package app.browser;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Loads every requested URL in the host's own web view instead of leaving it to the system.
public final class UrlOverrideClient extends WebViewClient {
    public final BrowserHost host;

    public UrlOverrideClient(BrowserHost browserHost) {
        this.host = browserHost;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true stops the default handling after the URL has been loaded in the owner's
        // web view.
        this.host.owner.webView.loadUrl(request.getUrl().toString());
        return true;
    }
}
