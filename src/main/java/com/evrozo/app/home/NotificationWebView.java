/*
 * Displays one notification's page in a WebView. The launching intent supplies the toolbar title
 * under TITLE and the address to load under DATA. A progress dialog appears when loading starts
 * and is dismissed through the static finishLoading helper when the WebViewClient reports
 * onPageFinished.
 */
package com.evrozo.app.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.iridiumgames.animeapp.R;

public class NotificationWebView extends AppCompatActivity {

    public Toolbar toolbar;
    public WebView webView;
    public NotificationWebView activity;
    public String url;
    public String title;
    public ProgressDialog progressDialog;


    private void initViews(){
        webView = findViewById(R.id.webview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is parsed as HTML, so entities and markup in the notification title render as
        // plain text in the toolbar.
        getSupportActionBar().setTitle(Html.fromHtml(title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void dismissProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    private void loadContent(){
        showProgress();
        webView.loadUrl(url);
        // The client is attached right after loadUrl; its onPageFinished callback is what hides
        // the progress dialog opened by showProgress.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                finishLoading(NotificationWebView.this);
            }
        });

    }

    private void showProgress(){
        // The dialog is created once, indeterminate, and reused by later calls instead of a new
        // dialog being stacked on each load.
        if(progressDialog == null){
            progressDialog = ProgressDialog.show(activity, "Processing", "please wait while we process your request", true);
        }else {
            progressDialog.show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_webview);
        activity = this;

        // Both values come only from the launching intent's extras; without extras they stay null.
        if(getIntent().getExtras()!=null){
            title = getIntent().getExtras().getString("TITLE");
            url = getIntent().getExtras().getString("DATA");
        }

        initViews();
        loadContent();

    }

    public static void finishLoading(NotificationWebView activity) {
        activity.dismissProgress();
    }
}
