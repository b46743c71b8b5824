package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.TestApi;
import app.api.ApiConfig;
import app.model.UserInfo;
import app.util.Session;
import app.view.KmBanner;
import app.view.KmRefreshHeader2;

import butterknife.internal.DebouncingOnClickListener;

import com.chaojiguanjia666.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the home tab's sections, ticker, pulls and links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class F1HomeTabTest {
    ActHome home;
    F1 f1;

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    void open(String mobile, String password) {
        TestApi.login(mobile, password);
        home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
        f1 = (F1) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    View section(int position) {
        return f1.vList.findViewHolderForAdapterPosition(position).itemView;
    }

    List<String> names(int listId) {
        RecyclerView list = home.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_good_name)).getText().toString());
        return names;
    }

    CharSequence shown;

    /**
     * The text the ticker was last given. Robolectric's ViewAnimator shadow keeps its own displayed
     * index, so the switcher's current view can't tell it.
     */
    CharSequence ticker() {
        if (shown == null) {
            TextSwitcher ticker = home.findViewById(R.id.f1_h2_news_content);
            shown = ((TextView) ticker.getCurrentView()).getText();
            for (int i = 0; i < ticker.getChildCount(); i++) {
                final TextView child = (TextView) ticker.getChildAt(i);
                child.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        shown = child.getText();
                    }
                });
            }
        }
        return shown;
    }

    Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    /** Drags the refresh layout from y to y + dy, as a finger does. */
    void pull(float y, float dy) {
        long t = SystemClock.uptimeMillis();
        f1.vRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++)
            f1.vRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        f1.vRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
        TestApi.idle();
    }

    @Test
    public void sectionsFillFromConfigAndTickerRotatesPricedTips() {
        open("13800138000", "123456");
        assertEquals(Arrays.asList("我的团队", "信用生活", "消息中心", "实名认证"), names(R.id.f1_h1_fucs));
        assertEquals(Arrays.asList("信用卡办理", "新手教程", "限时活动"), names(R.id.f1_h4_list));
        assertEquals(Arrays.asList("在线客服", "账户管理", "切换账户", "敬请期待"), names(R.id.f1_h5_list));
        KmBanner banner = section(2).findViewById(R.id.f1_h3_banner);
        KmBanner centre = section(4).findViewById(R.id.f1_h3_banner);
        assertEquals("新人专享", ((app.model.Popup) banner.getImages().get(0)).getName());
        assertEquals("信用生活", ((app.model.Popup) centre.getImages().get(0)).getName());
        String host = TestApi.server().url();
        assertEquals(Arrays.asList(new KmRefreshHeader2.ImageItem(host + "img/home/ysf1.png", "tool/creditLife"),
                new KmRefreshHeader2.ImageItem(host + "img/home/ysf2.png", "tool/creditLife")), f1.vHeader.getItems());

        // The price of each tip is red, without its ¥ sign.
        Spanned tip = (Spanned) ticker();
        assertEquals("恭喜 138****8000 获得推广奖励 12.5元", tip.toString());
        ForegroundColorSpan red = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#e10130"), red.getForegroundColor());
        assertEquals("12.5元", tip.subSequence(tip.getSpanStart(red), tip.getSpanEnd(red)).toString());
        // Tapping a tip opens its link.
        home.findViewById(R.id.f1_h2_news_content).performClick();
        assertEquals("user/teamParticulars", nextStarted().getStringExtra("url"));
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("恭喜 139****9000 获得分润收益 86元", ticker().toString());
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The third tip has no link: a tap shows its text.
        home.findViewById(R.id.f1_h2_news_content).performClick();
        assertEquals("恭喜 137****1234 获得办卡奖励 ¥ 150.00 元", ShadowToast.getTextOfLatestToast());
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("恭喜 138****8000 获得推广奖励 12.5元", ticker().toString());
    }

    @Test
    public void withoutTipsTheTickerShowsTheMarqueeHtml() throws Exception {
        JsonObject data = JsonParser.parseString(new String(
                getClass().getResourceAsStream("/stub-data.json").readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("income_tips", new JsonArray());
        File file = File.createTempFile("stub-data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("api.stub.data", file.getPath());
        try {
            TestApi.server().reset();
            open("13800138000", "123456");
        } finally {
            System.clearProperty("api.stub.data");
            file.delete();
        }
        Spanned text = (Spanned) ticker();
        assertEquals("欢迎使用管家！\uFFFC完成实名认证即可领取新人奖励。", text.toString().trim());
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        home.findViewById(R.id.f1_h2_news_content).performClick();
        assertEquals(ApiConfig.resolveUrl("message/total"), nextStarted().getStringExtra("url"));
    }

    @Test
    public void pullDownReloadsAndPullUpOpensPageByLevel() {
        open("13800138000", "123456");
        // The name changes on the server only.
        UserInfo user = Session.getUser();
        user.userNickname = "王芳";
        ApiConfig.getApiService().updateProfile(user).toBlocking().first();
        user.userNickname = "张伟";
        Session.setUser(user);
        assertEquals("张伟", ((TextView) home.findViewById(R.id.home_user_name)).getText().toString());
        pull(300, 400);
        assertEquals("王芳", Session.getUser().userNickname);
        assertEquals("王芳", ((TextView) home.findViewById(R.id.home_user_name)).getText().toString());
        assertEquals(0f, f1.vList.getTranslationY(), 0f);

        f1.vList.scrollToPosition(5);
        TestApi.idle();
        pull(900, -400);
        assertEquals(ApiConfig.resolveUrl("user/teamParticulars"), nextStarted().getStringExtra("url"));

        open("13900139000", "abc12345");
        f1.vList.scrollToPosition(5);
        TestApi.idle();
        pull(900, -400);
        assertEquals(ApiConfig.resolveUrl("tool/creditLife"), nextStarted().getStringExtra("url"));
    }

    @Test
    public void searchAndCityOpenTheirScreensAndThePickedCityShows() {
        open("13800138000", "123456");
        home.findViewById(R.id.f1_h1_search).performClick();
        assertEquals(ApiConfig.resolveUrl(""), nextStarted().getStringExtra("url"));
        TestApi.idle();

        TextView city = home.findViewById(R.id.f1_h1_city);
        city.performClick();
        Intent picker = nextStarted();
        assertEquals(ActCityPicker.class.getName(), picker.getComponent().getClassName());
        ActCityPicker.CityResult result = new ActCityPicker.CityResult();
        result.cityName = result.regionName = "杭州市";
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city_result", result));
        assertEquals("杭州", city.getText().toString());

        // A province without cities is shown by its own name.
        TestApi.idle();
        city.performClick();
        picker = nextStarted();
        result = new ActCityPicker.CityResult();
        result.provinceName = result.regionName = "北京市";
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city_result", result));
        assertEquals("北京", city.getText().toString());

        TestApi.idle();
        city.performClick();
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals("北京", city.getText().toString());
        assertFalse(home.isFinishing());
        assertTrue(Session.hasToken());
    }
}
