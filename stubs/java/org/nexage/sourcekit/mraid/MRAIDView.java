package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Stand-in for the MRAID SDK's banner view (an ad service; not rebuilt): load() shows its HTML in
 * a web view and tells its listener loaded, or failed when there is no HTML; a click on it tells
 * clicked.
 */
public class MRAIDView extends FrameLayout {
    public interface Listener {
        void loaded(MRAIDView view);

        void failed(MRAIDView view);

        void clicked(MRAIDView view);
    }

    private final String baseUrl;
    private final String data;
    private final Listener listener;
    private WebView webView;

    public MRAIDView(Context context, String baseUrl, String data, final Listener listener) {
        super(context);
        this.baseUrl = baseUrl;
        this.data = data;
        this.listener = listener;
        setOnClickListener(v -> listener.clicked(this));
    }

    public void load() {
        if (data == null || data.isEmpty()) {
            listener.failed(this);
            return;
        }
        webView = new WebView(getContext());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        listener.loaded(this);
    }

    public void destroy() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
