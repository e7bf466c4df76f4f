/*
 * Shows one web page in a WebView, using the DATA extra as the URL and keeping the TITLE extra in
 * pageTitle. A progress dialog is shown before loading and dismissed when the page finishes or the
 * activity is destroyed.
 */
package com.evrozo.app.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.iridiumgames.animeapp.R;

public class IndependentWebViewActivity extends AppCompatActivity {
    public IndependentWebViewActivity activity;
    public String pageUrl;
    public String pageTitle;
    public ProgressDialog progressDialog;
    public WebView webView;

    private void initWebView() {
        webView = findViewById(R.id.webview);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    private void loadPage() {
        showProgress();
        webView.loadUrl(pageUrl);
        // Each finished page, including redirects and later navigations, dismisses the dialog,
        // which showProgress may show again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }
        });
    }

    private void showProgress() {
        if (progressDialog == null) {
            // The first call creates an indeterminate dialog; later calls show that same instance
            // again.
            progressDialog = ProgressDialog.show(activity, "Processing", "please wait while we process your request", true);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.independent_webview);
        activity = this;
        // Without extras, pageUrl and pageTitle stay null.
        if (getIntent().getExtras() != null) {
            pageTitle = getIntent().getExtras().getString("TITLE");
            pageUrl = getIntent().getExtras().getString("DATA");
        }
        initWebView();
        loadPage();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is going away.
        hideProgress();
        super.onDestroy();
    }
}
