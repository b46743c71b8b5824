/*
 * Tests ActMallHome, a ViewPager of four fragment pages tied to a RadioGroup of tabs, against shop
 * data from the stub API server. setUp starts the server, logs in, empties the static cart and
 * turns click debouncing back on before building the activity, so nothing left by another test
 * leaks in. Pages are looked up by the tag the fragment pager adapter gives them. texts gathers
 * the text of every TextView in a laid-out tree, so assertions look for shown strings rather than
 * particular views. The home test also swaps the server's data file through a system property,
 * which tearDown clears.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.TestApi;
import app.helper.CartManager;
import app.helper.MallGoodAdapter;
import app.model.SaleGoods;
import app.util.Session;

import com.chaojiguanjia666.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;
import stub.ApiStubServer;

/** ActMallHome and its four pages on the stand-in's shop data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-mdpi")
public class MallHomeTest {
    ActMallHome activity;
    ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        TestApi.login("13800138000", "123456");
        // CartManager.items is static and outlives a single test in the same JVM, so it is emptied
        // before the cart page is built.
        CartManager.items.clear();
        resetClicks();
        activity = Robolectric.buildActivity(ActMallHome.class).setup().get();
        pager = activity.findViewById(R.id.mall_home_pager);
        TestApi.idle();
    }

    /** ButterKnife's click debounce re-enables through the main looper: reset it between tests. */
    static void resetClicks() throws Exception {
        // The field is set through reflection because the test can't assign it directly; null is
        // the receiver for a static field.
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void tearDown() {
        // The property points the stub server at a temporary data file; left set, it would feed
        // that file to every later test's server.
        System.clearProperty("api.stub.data");
    }

    Fragment page(int position) {
        // FragmentPagerAdapter registers each page under "android:switcher:<pager id>:<position>";
        // a page that was never created gives null.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mall_home_pager + ":" + position);
    }

    String title(int position) {
        return ((TextView) page(position).getView().findViewById(R.id.title_bar_center_text)).getText().toString();
    }

    static List<String> texts(View view, List<String> into) {
        // Button and other TextView subclasses are collected too; the walk is depth-first with
        // children in index order, which the category test's exact list relies on.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    static View layout(View view) {
        // A RecyclerView only binds rows that fit its measured height, so measuring exactly 720 by
        // 1500 and laying out creates the visible rows and their view holders for reading.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1500);
        return view;
    }

    Intent next() {
        // Each call consumes one started intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsAndSwipesChangeThePageAndTheCheckedTab() {
        RadioGroup tabs = activity.findViewById(R.id.mall_home_tabs);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        assertEquals("首页", title(0));

        ((RadioButton) tabs.getChildAt(2)).performClick();
        // The binding works both ways: a tab click moves the pager, and moving the pager checks
        // the matching tab.
        TestApi.idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("购物车", title(2));

        pager.setCurrentItem(3);
        TestApi.idle();
        assertEquals(tabs.getChildAt(3).getId(), tabs.getCheckedRadioButtonId());
        assertEquals("我的", title(3));
    }

    @Test
    public void homeShowsSectionsOpensGoodsAndReloadsOnPull() throws Exception {
        MallF1Home home = (MallF1Home) page(0);
        layout(home.vList);
        List<String> shown = texts(home.vList, new ArrayList<String>());
        // channel (categories), hot goods with description and prices, new goods
        assertTrue(shown.toString(), shown.contains("坚果炒货") && shown.contains("电水壶"));
        assertTrue(shown.contains("每日坚果礼盒 750g") && shown.contains("6种坚果果干科学配比，每日一袋"));
        // Sale and original prices share one TextView as "¥sale ¥original".
        assertTrue(shown.contains("¥89.00 ¥129.00"));
        assertTrue(shown.contains("不锈钢电水壶 1.7L") && shown.contains("黄油曲奇饼干 礼盒装"));

        MallF1Home.H1 h1 = (MallF1Home.H1) home.vList.findViewHolderForAdapterPosition(0);
        // Three banner images give three indicator dots; page 0 of the banner opens the goods
        // detail for good_id 1001 inside the app's own package.
        assertEquals(3, h1.vBanner.getImages().size());
        assertEquals(3, h1.vIndicators.getChildCount());
        assertEquals("每日坚果礼盒 750g", ((TextView) h1.itemView.findViewById(R.id.mall_f1_h1_title1)).getText().toString());
        ViewPager banner = h1.vBanner.findViewById(R.id.bannerViewPager);
        banner.getChildAt(0).performClick();
        Intent intent = next();
        assertEquals(ActMallGood.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.chaojiguanjia666", intent.getComponent().getPackageName());
        assertEquals("1001", intent.getStringExtra("good_id"));

        // Adapter position 1 is the channel section; its first category opens the goods list with
        // the category id sent as good_id.
        RecyclerView channel = home.vList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mall_f1_h2_list);
        channel.getChildAt(0).performClick();
        intent = next();
        assertEquals(ActMallGoods.class.getName(), intent.getComponent().getClassName());
        assertEquals("111", intent.getStringExtra("good_id"));

        // Neither gid nor id: a fixed text is toasted.
        MallGoodAdapter.openMallItem(activity, new SaleGoods());
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());

        // New goods in the stand-in show after a pull down.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                ApiStubServer.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The bundled data is read from the test classpath and edited so new_goods holds only 1007
        // and hot_goods is empty. It is written to a temp file named by the property, and the
        // server is reset after the property is set.
        JsonArray newGoods = new JsonArray();
        newGoods.add("1007");
        data.getAsJsonObject("mall_home").add("new_goods", newGoods);
        data.getAsJsonObject("mall_home").add("hot_goods", new JsonArray());
        File file = File.createTempFile("mall", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("api.stub.data", file.getPath());
        TestApi.server().reset();

        // After the pull, the good listed only under new_goods appears, while the hot goods and
        // the hot description disappear.
        pull(home.vRefresh);
        layout(home.vList);
        shown = texts(home.vList, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("蓝牙降噪耳机"));
        assertFalse(shown.toString(), shown.contains("不锈钢电水壶 1.7L"));
        assertFalse(shown.contains("6种坚果果干科学配比，每日一袋"));
    }

    void pull(View view) {
        // One pointer at x=100 goes down at y=10, moves to 200 and 400 and lifts, 50 ms apart, a
        // 390 px drag that the test expects to start a refresh. The idle then lets the reload's
        // reply be bound.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        TestApi.idle();
    }

    @Test
    public void categoryTabsListLeavesAndOpenGoods() {
        pager.setCurrentItem(1);
        TestApi.idle();
        MallF2Category category = (MallF2Category) page(1);
        // Two top-level categories become tabs, and the selected tab fills the list with its leaf
        // categories in order.
        assertEquals(2, category.vTabs.getTabCount());
        assertEquals("食品生鲜", category.vTabs.getTabAt(0).getText());
        layout(category.vList);
        assertEquals("[坚果炒货, 饼干糕点, 茶叶, 咖啡]", texts(category.vList, new ArrayList<String>()).toString());

        category.vTabs.getTabAt(1).select();
        layout(category.vList);
        assertEquals("[充电器, 耳机, 电水壶]", texts(category.vList, new ArrayList<String>()).toString());

        // Child 1 of the second tab's list opens the goods list carrying that leaf's id in good_id
        // and its name in good_name.
        category.vList.getChildAt(1).performClick();
        Intent intent = next();
        assertEquals(ActMallGoods.class.getName(), intent.getComponent().getClassName());
        assertEquals("212", intent.getStringExtra("good_id"));
        assertEquals("耳机", intent.getStringExtra("good_name"));
    }

    @Test
    public void myPageShowsUserEntriesToastAgreementOpensExitLogsOut() {
        pager.setCurrentItem(3);
        TestApi.idle();
        MallF4PC pc = (MallF4PC) page(3);
        assertEquals("张伟", pc.vName.getText().toString());
        assertEquals("13800138000", pc.vPhone.getText().toString());

        pc.getView().findViewById(R.id.mall_pc_order_all).performClick();
        TestApi.idle();
        // The order entry only shows a toast and starts nothing.
        assertEquals("请登录网页版操作", ShadowToast.getTextOfLatestToast());

        pc.getView().findViewById(R.id.mall_pc_to_agree).performClick();
        TestApi.idle();
        Intent intent = next();
        assertEquals(ActWeb.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("user/agreement"));

        // Exit runs without an idle and the session is already cleared afterwards, so logout takes
        // effect within the click.
        pc.getView().findViewById(R.id.mall_pc_exit).performClick();
        assertFalse(Session.hasToken());
        assertEquals(ActLogin.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
