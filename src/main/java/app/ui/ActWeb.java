package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.ApiConfig;
import app.base.BaseActivity;
import app.view.KmWebView;

import com.chaojiguanjia666.R;

import java.util.regex.Pattern;

/**
 * In-app browser: shows the page's title, load progress and URL, with back, forward, reload and
 * close. Opened with newIntent(url), or by the push link app://jinguanjia?x_url=...&x_alert=...,
 * which opens x_url and shows x_alert.
 */
public class ActWeb extends BaseActivity {
    ProgressBar vProgress;
    TextView vTitle;
    EditText vUrl;
    KmWebView vWeb;

    static final Pattern FULL_URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://");

    public static Intent newIntent(String url) {
        Intent intent = new Intent();
        intent.setClassName("com.chaojiguanjia666", ActWeb.class.getName());
        intent.putExtra("url", url);
        return intent;
    }

    /** True when the link names its scheme ("https://host/path"); relative paths are resolved first. */
    public static boolean isFullUrl(String url) {
        return url != null && FULL_URL.matcher(url).find();
    }

    /**
     * Reads x_url or x_alert from the push link. PushReceiver puts both in unencoded, so x_url runs
     * up to the last "&x_alert=" and may itself hold '&', '?' or '#'.
     */
    static String linkParam(String link, String name) {
        int url = link.indexOf("x_url="), alert = link.lastIndexOf("&x_alert=");
        if ("x_alert".equals(name))
            return alert < 0 ? null : Uri.decode(link.substring(alert + 9));
        return url < 0 ? null : Uri.decode(link.substring(url + 6, alert > url ? alert : link.length()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.act_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vWeb = findViewById(R.id.web_view);
        vWeb.getSettings().setJavaScriptEnabled(true);
        vWeb.getSettings().setDomStorageEnabled(true);
        vWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                vUrl.setText(url);
            }
        });
        vWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                vProgress.setProgress(newProgress);
                vProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                vTitle.setText(title);
            }
        });

        String link = getIntent().getDataString();
        String url = link == null ? getIntent().getStringExtra("url") : linkParam(link, "x_url");
        String alert = link == null ? null : linkParam(link, "x_alert");
        if (!TextUtils.isEmpty(url)) {
            url = isFullUrl(url) ? url : ApiConfig.resolveUrl(url);
            vUrl.setText(url);
            vWeb.loadUrl(url);
        }
        if (!TextUtils.isEmpty(alert))
            getUiHelper().showAlert(alert);
    }

    @Override
    public void onBackPressed() {
        if (vWeb.canGoBack())
            vWeb.goBack();
        else
            super.onBackPressed();
    }

    void click_finish() {
        finish();
    }

    void click_go_back() {
        if (vWeb.canGoBack())
            vWeb.goBack();
    }

    void click_go_forword() {
        if (vWeb.canGoForward())
            vWeb.goForward();
    }

    void click_reload() {
        vWeb.reload();
    }
}
