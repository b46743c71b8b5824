/*
 * Tests the home tab fragment F1 inside ActHome after TestApi.login. It reads sections, ticker and
 * banners from the views and drives pull gestures with synthetic touch events. open must run first
 * in each test, because it sets the home and f1 fields that every helper reads. Links the fragment
 * opens are taken from the url extra of the next started activity. One test points the server at
 * an edited copy of the stub data through a system property and removes the property and the copy
 * afterwards.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.support.v7.widget.*;
import android.text.*;
import android.text.style.*;
import android.util.Base64;
import android.view.*;
import android.widget.*;
import app.TestApi;
import app.api.*;
import app.helper.HtmlImageGetter;
import app.model.*;
import app.util.*;
import app.view.*;
import app.view.KmRefreshHeader2.ImageItem;
import butterknife.internal.*;
import com.chaojiguanjia666.R;
import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The home tab's sections, ticker, pulls and links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class F1HomeTabTest {
    /**
     * Set by open; null until it runs.
     */
    ActHome home;
    F1 f1;

    @Before
    public void setUp() {
        TestApi.start();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    void open(String mobile, String password) {
        TestApi.login(mobile, password);
        home = Robolectric.buildActivity(ActHome.class).setup().get();
        TestApi.idle();
        f1 = (F1) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    /**
     * Reads the name of every child row, so only rows that are laid out are seen.
     */
    List<String> names(int listId) {
        RecyclerView list = home.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_good_name)).getText().toString());
        return names;
    }

    String banner(int position) {
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, so that
        // position must be on screen.
        KmBanner banner = f1.vList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.f1_h3_banner);
        // The banner's first image is a Popup, and its name is what the test compares.
        return ((Popup) banner.getImages().get(0)).getName();
    }

    /** Robolectric's ViewAnimator shadow leaves the switcher's index at 0: texts land in child 1. */
    CharSequence ticker() {
        return ((TextView) ((ViewGroup) home.findViewById(R.id.f1_h2_news_content)).getChildAt(1)).getText();
    }

    String opened() {
        // getNextStartedActivity also removes the intent from the shadow's queue, so each call
        // reads the next link.
        return shadowOf(home).getNextStartedActivity().getStringExtra("url");
    }

    /** Drags the refresh layout from y by dy. */
    void pull(float y, float dy) {
        // Sends DOWN at step 0, MOVEs at steps 1 to 10 and UP at step 11, 10 ms apart. The y
        // offset grows by dy/10 per step and is held at y+dy for the last two events, so pull(300,
        // 400) goes from 300 to 700.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++)
            f1.vRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y + dy * Math.min(i, 10) / 10, 0));
        TestApi.idle();
    }

    @Test
    public void sectionsFillFromConfigAndTickerRotatesPricedTips() {
        open("13800138000", "123456");
        assertEquals(Arrays.asList("我的团队", "信用生活", "消息中心", "实名认证"), names(R.id.f1_h1_fucs));
        assertEquals(Arrays.asList("信用卡办理", "新手教程", "限时活动"), names(R.id.f1_h4_list));
        assertEquals(Arrays.asList("在线客服", "账户管理", "切换账户", "敬请期待"), names(R.id.f1_h5_list));
        assertEquals("新人专享", banner(2));
        assertEquals("信用生活", banner(4));
        String img = TestApi.server().url() + "img/home/ysf";
        assertEquals(Arrays.asList(new ImageItem(img + "1.png", "tool/creditLife"),
                new ImageItem(img + "2.png", "tool/creditLife")), f1.vHeader.getItems());

        // The price of each tip is red, without its ¥ sign; a tap opens the tip's link.
        Spanned tip = (Spanned) ticker();
        assertEquals("恭喜 138****8000 获得推广奖励 12.5元", tip.toString());
        ForegroundColorSpan red = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#e10130"), red.getForegroundColor());
        assertEquals("12.5元", tip.subSequence(tip.getSpanStart(red), tip.getSpanEnd(red)).toString());
        home.findViewById(R.id.f1_h2_news_content).performClick();
        assertEquals("user/teamParticulars", opened());

        // After three seconds on the main looper, the ticker has moved on to the second tip.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("恭喜 139****9000 获得分润收益 86元", ticker().toString());
    }

    @Test
    public void withoutTipsTheTickerShowsTheMarqueeHtml() throws Exception {
        File file = File.createTempFile("stub-data", ".json");
        // Writes a copy of stub-data.json with income_tips emptied. The regex matches the array
        // only up to its first closing bracket.
        Files.write(file.toPath(), new String(getClass().getResourceAsStream("/stub-data.json").readAllBytes(), "UTF-8")
                .replaceFirst("\"income_tips\": *\\[[^\\]]*]", "\"income_tips\": []").getBytes("UTF-8"));
        // The server is reset and the screen opened while the property points at the copy. finally
        // removes the property and the file even if opening fails.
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
        assertEquals(ApiConfig.resolveUrl("message/total"), opened());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void marqueeInlineImageIsDecodedOnceThenCached() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 2x3 bitmap as a PNG data URI. A decoded height of 3 shows the image was really
        // decoded, which needs NATIVE graphics mode.
        Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String source = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        HtmlImageGetter getter = new HtmlImageGetter();
        Bitmap first = ((BitmapDrawable) getter.getDrawable(source)).getBitmap();
        assertEquals(3, first.getHeight());
        // assertSame shows that a second lookup of the same source returns the cached bitmap.
        assertSame(first, ((BitmapDrawable) getter.getDrawable(source)).getBitmap());
    }

    @Test
    public void pullDownReloadsAndPullUpOpensPageByLevel() {
        open("13800138000", "123456");
        // The name changes on the server only.
        UserInfo user = Session.getUser();
        // The server gets the new name while the local session keeps the old one. The new name can
        // therefore appear only if the pull reloads the user.
        user.userNickname = "王芳";
        ApiConfig.getApiService().updateProfile(user).toBlocking().first();
        user.userNickname = "张伟";
        Session.setUser(user);
        pull(300, 400);
        assertEquals("王芳", Session.getUser().userNickname);
        assertEquals("王芳", ((TextView) home.findViewById(R.id.home_user_name)).getText().toString());
        // After release, the list is back at its resting position.
        assertEquals(0f, f1.vList.getTranslationY(), 0f);

        // Scrolled to row 5, an upward pull of 400 opens a page that depends on the account:
        // teamParticulars for the first, creditLife for the second.
        f1.vList.scrollToPosition(5);
        TestApi.idle();
        pull(900, -400);
        assertEquals(ApiConfig.resolveUrl("user/teamParticulars"), opened());
        open("13900139000", "abc12345");
        f1.vList.scrollToPosition(5);
        TestApi.idle();
        pull(900, -400);
        assertEquals(ApiConfig.resolveUrl("tool/creditLife"), opened());
    }

    @Test
    public void searchAndCityOpenTheirScreensAndThePickedCityShows() {
        open("13800138000", "123456");
        home.findViewById(R.id.f1_h1_search).performClick();
        // Search opens the web root, the result of resolveUrl on an empty path.
        assertEquals(ApiConfig.resolveUrl(""), opened());

        // A city shows by its short name; a province without cities by its own.
        TextView city = home.findViewById(R.id.f1_h1_city);
        // Each triple holds city name, region name and expected label. A null region sends a
        // cancelled result, which keeps the previous label.
        for (String[] pick : new String[][]{{"杭州市", "杭州市", "杭州"}, {null, "北京市", "北京"}, {null, null, "北京"}}) {
            // Idling first lets the debounced click listener re-enable before the next tap.
            TestApi.idle();
            city.performClick();
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals(ActCityPicker.class.getName(), picker.getComponent().getClassName());
            ActCityPicker.CityResult result = new ActCityPicker.CityResult();
            result.cityName = pick[0];
            result.regionName = pick[1];
            shadowOf(home).receiveResult(picker, pick[1] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    pick[1] == null ? null : new Intent().putExtra("city_result", result));
            assertEquals(pick[2], city.getText().toString());
        }
    }
}
