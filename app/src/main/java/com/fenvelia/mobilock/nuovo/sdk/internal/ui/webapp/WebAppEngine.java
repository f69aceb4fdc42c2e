/*
 * Wraps the given context in a MutableContextWrapper, which is what lets setContext later change
 * the base context under the view. The constructor enables JavaScript and DOM storage. It also
 * installs clients that forward page start, main-frame errors and progress to the handler last
 * given to loadPage; before that, and after release, they do nothing.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web view: loads the home page and reports loading, progress and errors to its
 * handler. Its context can be swapped, so one engine outlives the screen that made it.
 */
public class WebAppEngine extends WebView {
    private IWebAppHandler handler;

    public WebAppEngine(Context context) {
        this(context, null);
    }

    public WebAppEngine(Context context, AttributeSet attrs) {
        super(new MutableContextWrapper(context), attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (handler != null) handler.onLoading(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are passed on, so a failing sub-resource such as an
                // image never reaches onError.
                if (handler != null && request.isForMainFrame()) handler.onError(error.getErrorCode());
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (handler != null) handler.onProgressChanged(newProgress);
            }
        });
    }

    public void loadPage(String url, IWebAppHandler handler) {
        // The handler is replaced even for a null url, which then just rebinds the callbacks to
        // whatever page is already shown.
        this.handler = handler;
        if (url != null) loadUrl(url);
    }

    public void setContext(Context context) {
        ((MutableContextWrapper) getContext()).setBaseContext(context);
    }

    public void release() {
        handler = null;
        destroy();
    }
}
