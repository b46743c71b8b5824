package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.view.*;
import app.TestApi;
import app.api.*;
import butterknife.internal.*;
import com.chaojiguanjia666.R;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The in-app browser and the push link. */
@RunWith(RobolectricTestRunner.class)
public class ActWebTest {

    @Before
    public void setUp() {
        TestApi.start();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    void click(ActWeb web, int id) {
        web.findViewById(id).performClick();
        TestApi.idle();
    }

    @Test
    public void loadsUrlShowsTitleProgressAndNavigates() {
        String page = TestApi.server().url() + "web/a";
        ActWeb web = Robolectric.buildActivity(ActWeb.class, ActWeb.newIntent(page)).setup().get();
        ShadowWebView view = shadowOf(web.vWeb);
        assertEquals(page, view.getLastLoadedUrl());
        assertEquals(page, web.vUrl.getText().toString());

        // Progress below 100 shows the bar with that value. Reaching 100 hides it.
        view.getWebChromeClient().onProgressChanged(web.vWeb, 40);
        assertEquals(40, web.vProgress.getProgress());
        assertEquals(View.VISIBLE, web.vProgress.getVisibility());
        view.getWebChromeClient().onReceivedTitle(web.vWeb, "页面标题");
        view.getWebChromeClient().onProgressChanged(web.vWeb, 100);
        assertEquals(View.GONE, web.vProgress.getVisibility());
        assertEquals("页面标题", web.vTitle.getText().toString());
        // onPageStarted moves the URL bar to the page being loaded.
        view.getWebViewClient().onPageStarted(web.vWeb, page + "/next", null);
        assertEquals(page + "/next", web.vUrl.getText().toString());

        // Robolectric's view keeps no history of its own.
        view.pushEntryToHistory(page);
        // With two entries pushed, the view sits on page/b, so back goes to page and forward
        // returns to page/b.
        view.pushEntryToHistory(page + "/b");
        click(web, R.id.web_go_back);
        assertEquals(page, web.vWeb.getOriginalUrl());
        click(web, R.id.web_go_forward);
        assertEquals(page + "/b", web.vWeb.getOriginalUrl());
        click(web, R.id.web_reload);
        // The shadow counts the reload instead of performing it.
        assertEquals(1, view.getReloadInvocations());
        // Back walks the page history before it leaves.
        web.onBackPressed();
        assertFalse(web.isFinishing());
        click(web, R.id.web_finish);
        assertTrue(web.isFinishing());
    }

    @Test
    public void pushLinkOpensItsPageAndShowsItsAlert() {
        String page = TestApi.server().url() + "web/p?a=1&b=2";
        // Both parameters are URL-encoded, so the page's own query and the & inside the alert each
        // survive as a single value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://jinguanjia?x_url=" + Uri.encode(page)
                + "&x_alert=" + Uri.encode("新消息 & 提醒")));
        ActWeb web = Robolectric.buildActivity(ActWeb.class, link).setup().get();
        assertEquals(page, shadowOf(web.vWeb).getLastLoadedUrl());
        assertEquals("新消息 & 提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A relative link is a page of the web host.
        web = Robolectric.buildActivity(ActWeb.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://jinguanjia?x_url=user/certify&x_alert="))).setup().get();
        // A value that is not a full URL is passed through ApiConfig.resolveUrl before loading.
        assertEquals(ApiConfig.resolveUrl("user/certify"), shadowOf(web.vWeb).getLastLoadedUrl());
    }

    @Test
    public void linkRules() {
        assertTrue(ActWeb.isFullUrl("https://web.example/a"));
        assertFalse(ActWeb.isFullUrl("chat/54346"));
        assertFalse(ActWeb.isFullUrl("/user/certify?next=http://x"));
        assertFalse(ActWeb.isFullUrl(null));

    }
}
