/*
 * Shows the page named by the "ARG_LINK" intent extra in a WebView with JavaScript and zoom turned
 * on. Links followed inside the page open in the same view, and the close button finishes the
 * activity.
 */
package app.freecall.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.freecall.vpn.R;

//In this class we have a Web View

public class WebViewActivity extends AppCompatActivity {
    CardView closeButton;
    String url;
    WebView webView;

    private void onCloseClicked(View v) {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // url is null only when the intent had no extras, and then the view loads nothing. An
        // extras bundle without ARG_LINK gives the empty default, which is not null, so loading is
        // still attempted.
        if (url != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebViewClient(new WebViewClient() {

                // Returning true after loading the URL here keeps every navigation inside this
                // WebView instead of passing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(url);
        }
    }


    private void setOnClickListener() {
        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // This must run before initWebView, which reads url.
        if (getIntent() != null && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("ARG_LINK", "");
        }
        webView = findViewById(R.id.wvContent);
        closeButton = findViewById(R.id.cvClose);
        setOnClickListener();
        initWebView();
    }
}
