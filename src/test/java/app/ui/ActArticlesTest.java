/*
 * Tests ActArticles and its FmArticles pages against the TestApi server. putArticles writes a
 * changed copy of the bundled stub data to a temp file, points the api.stub.data property at it
 * and resets the server, so each test controls the categories and articles served. tearDown clears
 * the property again. start builds the activity and idles the API until the first responses are
 * shown, page finds the articles fragment, and pull drives the refresh layout with real touch
 * events to refresh or load more.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.TestApi;
import app.api.ApiConfig;

import com.chaojiguanjia666.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** News articles: category tabs over pages of articles, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActArticlesTest {

    @Before
    public void setUp() {
        TestApi.start();
    }

    @After
    public void tearDown() {
        // If left set, the property would make later tests in the same JVM read this test's file.
        System.clearProperty("api.stub.data");
    }

    /** Puts these categories in the stand-in, and in the first one `count` articles, article i with i % 5 images; logs in. */
    static void putArticles(int categories, int count) throws Exception {
        // Starts from the full resource, so every other section stays as it was and only the two
        // article keys are replaced.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                ActArticlesTest.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray cates = new JsonArray(), articles = new JsonArray();
        for (int c = 1; c <= categories; c++) {
            JsonObject cate = new JsonObject();
            cate.addProperty("id", c);
            cate.addProperty("name", "分类" + c);
            cates.add(cate);
        }
        for (int i = 1; i <= count; i++) {
            JsonObject article = new JsonObject();
            // Ids run a1 to aN; every article is in category 1, so only the first tab has
            // articles.
            article.addProperty("id", "a" + i);
            article.addProperty("cate_id", 1);
            article.addProperty("title", "文章" + i);
            // The day is 10 + i, so article 4 gets day 14.
            article.addProperty("time", "2024-06-" + (10 + i));
            JsonArray images = new JsonArray();
            // Article i gets i % 5 images: article 4 gets four, and article 5 gets none.
            for (int n = 0; n < i % 5; n++) images.add("${host}img/article/101.png");
            article.add("img_obj", images);
            articles.add(article);
        }
        data.add("article_categories", cates);
        data.add("articles", articles);
        Path file = Files.createTempFile("articles", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("api.stub.data", file.toString());
        // The reset makes the server read the data again from the file the property now names.
        TestApi.server().reset();
        TestApi.login("13800138000", "123456");
    }

    static ActArticles start() {
        ActArticles activity = Robolectric.buildActivity(ActArticles.class).setup().get();
        // Idling after setup lets the category and first-page requests finish and post their
        // results to the UI.
        TestApi.idle();
        return activity;
    }

    static FmArticles page(ActArticles activity) {
        for (Object fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof FmArticles) return (FmArticles) fragment;
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list by dy (down > 0). */
    static void pull(FmArticles page, float dy) {
        long t = SystemClock.uptimeMillis();
        View layout = page.vRefresh;
        // A pull down starts near the top and a pull up near the bottom so the finger stays on
        // screen: -600 from 900 ends at 300.
        float y = dy > 0 ? 100 : 900;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Ten moves 10 ms apart spread dy evenly, so the layout sees a drag rather than a jump.
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, y + dy * i / 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300, y + dy, 0));
        // One second of main-looper time lets the release, the request and the list update finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void categoriesBecomeTabsOverArticlePages() throws Exception {
        putArticles(3, 2);
        ActArticles activity = start();
        assertEquals("新闻资讯", text(activity.getWindow().getDecorView(), R.id.title_bar_center_text));
        TabLayout tabs = activity.vTabs;
        assertEquals(3, tabs.getTabCount());
        assertEquals("分类2", tabs.getTabAt(1).getText().toString());
        // The first tab's page is bound to category id 1.
        assertEquals(1, page(activity).categoryId);
    }

    @Test
    public void noCategoriesGivesItsToast() throws Exception {
        putArticles(0, 0);
        ActArticles activity = start();
        assertEquals(0, activity.vTabs.getTabCount());
        assertEquals("暂无分类", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesLoadByPullingAndRowsShowTitleDateAndAtMostThreeImages() throws Exception {
        putArticles(1, 12);
        FmArticles page = page(start());
        // Of 12 articles, the first page holds 10.
        assertEquals(10, page.vList.getAdapter().getItemCount());
        View row = page.vList.getChildAt(3);
        assertEquals("文章4", text(row, R.id.item_articles_title));
        assertEquals("2024-06-14", text(row, R.id.item_articles_date));
        // Article 4 has four images, but at most three are shown.
        assertEquals(3, ((android.support.v7.widget.RecyclerView) row.findViewById(R.id.item_articles_images)).getAdapter().getItemCount());

        page.vList.scrollToPosition(9);
        TestApi.idle();
        // Pulling up at the last row loads the next page: 10 + 2 = 12 rows.
        pull(page, -600);
        assertEquals(12, page.vList.getAdapter().getItemCount());

        page.vList.scrollToPosition(11);
        TestApi.idle();
        pull(page, -600);
        // Another load-more with nothing left shows the toast and keeps the 12 rows.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, page.vList.getAdapter().getItemCount());

        page.vList.scrollToPosition(0);
        TestApi.idle();
        pull(page, 600);
        // Pulling down refreshes the list back to the first page only.
        assertEquals(10, page.vList.getAdapter().getItemCount());
    }

    /** A server that numbers its first page 0 gets page 1 on load-more, which is added below it. */
    @Test
    public void loadMoreAfterAFirstPageNumberedZeroAppends() throws Exception {
        putArticles(1, 12);
        FmArticles page = page(start());
        // With currentPage forced to 0, load-more asks for page 1 and appends its 10 rows: 10 + 10
        // = 20.
        page.currentPage = 0;
        page.vList.scrollToPosition(9);
        TestApi.idle();
        pull(page, -600);
        assertEquals(20, page.vList.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnArticleOpensItsPageOnTheWebHost() throws Exception {
        putArticles(1, 3);
        ActArticles activity = start();
        // Row 1 is article a2, whose id goes into the detail path resolved by ApiConfig.
        page(activity).vList.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActWeb.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiConfig.resolveUrl("newDetail?id=a2"), next.getStringExtra("url"));
    }
}
