/*
 * Loads the page named by the "url" argument into the layout's WebView once the view exists, with
 * JavaScript turned on.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page at the "url" argument; links open inside the same view.
 */
@ContentView(R.layout.fragment_webview)
public class WebViewFragment extends BaseFragment {

    @ViewInject(R.id.webView)
    WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, tapped links would go to another app.
        webView.setWebViewClient(new WebViewClient());
        // The fragment must be given arguments holding a "url" string; with no arguments this
        // throws a NullPointerException.
        webView.loadUrl(getArguments().getString("url"));
    }
}
