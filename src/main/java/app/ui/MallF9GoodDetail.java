/*
 * Product detail rich-text tab. onViewCreated sets the web view up to fit the screen and zoom, and
 * onDataReady loads good.introduce as HTML. A loading indicator is shown just before the load and
 * dismissed by the web view client's onPageFinished.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.base.BaseMallGoodFragment;
import app.view.KmWebView;

import butterknife.BindView;

import com.chaojiguanjia666.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;

// 商品详情: 图文详情
public class MallF9GoodDetail extends BaseMallGoodFragment {

    @BindView(R.id.mall_good_detail_web)    KmWebView vWeb;

    @Override
    public int getLayoutId() {
        return R.layout.mall_f_good_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wide viewport plus overview mode fit the page to the screen width; pinch zoom stays on
        // while the on-screen zoom buttons are hidden.
        vWeb.getSettings().setUseWideViewPort(true);
        vWeb.getSettings().setLoadWithOverviewMode(true);
        vWeb.getSettings().setSupportZoom(true);
        vWeb.getSettings().setBuiltInZoomControls(true);
        vWeb.getSettings().setDisplayZoomControls(false);
        vWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                getUiHelper().dismissLoading();
            }
        });
    }

    @Override
    protected void onDataReady() {
        String html = good == null ? null : good.introduce;
        if(!TextUtils.isEmpty(html)) {
            // Content that doesn't start with exactly "<html>" is inserted at ${body} in the
            // html_no_body template; if reading the template fails, the bare fragment is loaded
            // unchanged.
            if(!html.startsWith("<html>")) {
                try {   //如果没有带 <html> 标签，则套用默认html模板
                    InputStream assetFile = getResources().openRawResource(R.raw.html_no_body);
                    byte[] html_byte = new byte[assetFile.available()];
                    assetFile.read(html_byte);
                    assetFile.close();

                    String html_head = new String(html_byte,"utf-8");
                    html = html_head.replace("${body}",html);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            // Skipped when introduce is null or empty, so the indicator is shown only when a page
            // will load.
            getUiHelper().showLoading(null);
            vWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
