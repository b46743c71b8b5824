/*
 * Tests the profile screen, which shows the session user and, when the title bar's right text is
 * tapped, submits the edited form together with picked pictures, a picked city and a chosen work
 * to the stub server. Pulling down the refresh layout reloads the user from the server. Most
 * results are checked twice: once in the stub server's stored user record and once on screen or in
 * the session, with user_changed broadcasts counted from setUp on.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import app.TestApi;
import app.model.UserInfo;
import app.ui.ActCityPicker;
import app.util.Session;

import com.chaojiguanjia666.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActProfileTest {
    static final String MOBILE = "13800138000";
    ApiStubServer server;
    int[] changes;

    @Before
    public void setUp() {
        server = TestApi.start();
        TestApi.login(MOBILE, "123456");
        changes = Screens.userChanges();
    }

    /**
     * The save action sits in the title bar's right text, not in a button on the form.
     */
    static void save(ActProfile screen) {
        Screens.click(screen, R.id.title_bar_right_text);
    }

    @Test
    public void showsTheSessionUserAndSaveSubmitsTheFormThenReloads() {
        ActProfile screen = Screens.open(ActProfile.class);
        assertEquals("个人设置", Screens.title(screen));
        assertEquals("张伟", Screens.text(screen, R.id.profile_name));
        assertEquals(MOBILE, Screens.text(screen, R.id.profile_phone));
        assertEquals("广东省深圳市", Screens.text(screen, R.id.profile_location));
        assertEquals("理财经理", Screens.text(screen, R.id.profile_work));

        Screens.type(screen, R.id.profile_name, "张伟伟");
        Screens.type(screen, R.id.profile_weixin, "zw_2020");
        ((RadioGroup) screen.findViewById(R.id.profile_has_car)).check(R.id.profile_has_car_no);
        save(screen);

        assertEquals("保存成功", Screens.toast());
        JsonObject user = server.user(MOBILE);
        assertEquals("张伟伟", user.get("user_nickname").getAsString());
        assertEquals("zw_2020", user.get("wechat_account").getAsString());
        assertEquals(0, user.get("has_car").getAsInt());
        assertEquals("理财经理", user.get("work").getAsString());
        // City and district keep the loaded user's values, since the location was not edited in
        // this test.
        assertEquals(440300, user.get("city").getAsInt());
        assertEquals(440304, user.get("district").getAsInt());
        assertEquals("张伟伟", Session.getUser().userNickname);
        assertEquals("广东省深圳市", Screens.text(screen, R.id.profile_location));
        assertTrue(changes[0] > 0);
    }

    @Test
    public void pullingDownReloadsTheProfile() {
        // Changing only the session copy proves that the screen renders from the session, and the
        // refresh must then replace it with the server's value.
        UserInfo stale = Session.getUser();
        stale.userNickname = "旧名字";
        Session.setUser(stale);
        ActProfile screen = Screens.open(ActProfile.class);
        assertEquals("旧名字", Screens.text(screen, R.id.profile_name));

        View refresh = screen.findViewById(R.id.profile_refresh);
        // DOWN at y 100, MOVE to 150, 300 and 500, then UP at 500: a 400-pixel pull in 30 ms
        // steps, which is enough to trigger the refresh.
        int[] ys = {100, 150, 300, 500, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 30, action, 200, ys[i], 0));
        }
        TestApi.idle();
        assertEquals("张伟", Screens.text(screen, R.id.profile_name));
        assertTrue(changes[0] > 0);
    }

    /** Taps a picture row, answers the gallery pick and the square crop that follows. */
    static void pick(ActProfile screen, int row) throws Exception {
        Screens.click(screen, row);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Answers the gallery request with a file URI, and the screen then asks for a crop of it.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop request names its output file in EXTRA_OUTPUT; writing a real 40 by 40 JPEG
        // there before the crop result arrives gives the screen something to decode.
        Uri dest = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(dest.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void pickedPicturesAreShownAndUploadedOnSave() throws Exception {
        ActProfile screen = Screens.open(ActProfile.class);
        pick(screen, R.id.profile_avatar_item);
        pick(screen, R.id.profile_qrcode_item);
        ImageView qrcode = screen.findViewById(R.id.profile_qrcode);
        // Polls up to 100 times with 20 ms sleeps, about two seconds, and idles the main looper
        // each round so a finished load can reach the ImageView.
        for (int i = 0; i < 100 && qrcode.getDrawable() == null; i++) {
            Thread.sleep(20); // Glide decodes off the main thread
            TestApi.idle();
        }
        assertNotNull(qrcode.getDrawable());

        save(screen);
        JsonObject user = server.user(MOBILE);
        // Both files end up under the stub server's uploads path, which shows that the save
        // uploaded them.
        String uploads = server.url() + "uploads/";
        assertTrue(user.get("avatar_full").getAsString().startsWith(uploads));
        assertTrue(user.get("wx_qrcode").getAsString().startsWith(uploads));
    }

    @Test
    public void theCityPickAndTheWorkListAreShownAndSaved() {
        ActProfile screen = Screens.open(ActProfile.class);
        Screens.click(screen, R.id.profile_location_item);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the screen's own request intent, so it gets the same extras,
        // and its result is handed back to the screen by hand.
        ActCityPicker picker = Robolectric.buildActivity(ActCityPicker.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.city_picker_list);
        list.performItemClick(null, 2, 0); // 浙江省
        list.performItemClick(null, 0, 0); // 杭州市
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("浙江省杭州市", Screens.text(screen, R.id.profile_location));

        Screens.click(screen, R.id.profile_work_item);
        ShadowAlertDialog works = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        works.clickOnItem(4);
        assertEquals("自由职业", Screens.text(screen, R.id.profile_work));

        save(screen);
        JsonObject user = server.user(MOBILE);
        // The saved city is the picked city's code, replacing the loaded 440300.
        assertEquals(330100, user.get("city").getAsInt());
        assertEquals("自由职业", user.get("work").getAsString());
    }

    /** A failed work list is asked for again on the next tap. */
    @Test
    public void aFailedWorkListIsFetchedAgainOnTheNextTap() throws Exception {
        ActProfile screen = Screens.open(ActProfile.class);
        // A data file whose work_list is an empty object makes the work list fetch fail; the
        // property is set before server.reset() so that the reset server serves this data.
        Path file = Files.createTempFile("nowork", ".json");
        Files.write(file, "{\"work_list\": {}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("api.stub.data", file.toString());
        try {
            server.reset();
            Screens.click(screen, R.id.profile_work_item);
            assertEquals("身份列表加载失败", Screens.toast());
        } finally {
            // Cleared and reset in finally, so a failed assertion does not leave later tests
            // running on the empty data.
            System.clearProperty("api.stub.data");
            server.reset();
        }
        TestApi.login(MOBILE, "123456");
        // The screen did not keep the failure: this tap fetches the list again and the dialog
        // appears.
        Screens.click(screen, R.id.profile_work_item);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("自由职业", Screens.text(screen, R.id.profile_work));
    }

    @Test
    public void smsCodeRulesAndAPhoneChangeNeedsItsCode() {
        ActProfile screen = Screens.open(ActProfile.class);
        Screens.type(screen, R.id.profile_phone, "");
        Screens.click(screen, R.id.profile_send_code);
        assertEquals("请输入手机号码", Screens.toast());

        Screens.type(screen, R.id.profile_phone, "13300133000");
        save(screen);
        assertEquals("请输入验证码", Screens.toast());
        // A changed number without a code is refused before any request, so id 1 still has the old
        // number.
        assertEquals("1", server.user(MOBILE).get("id").getAsString());

        Screens.click(screen, R.id.profile_send_code);
        String code = server.smsCode("13300133000");
        assertNotNull(code);
        Screens.click(screen, R.id.profile_send_code); // within the cooldown: no new code
        assertEquals("验证码已发送", Screens.toast());
        assertEquals(code, server.smsCode("13300133000"));

        Screens.type(screen, R.id.profile_auth_code, code);
        save(screen);
        // With the code, the save moves account id 1 to the new number.
        assertEquals("1", server.user("13300133000").get("id").getAsString());
        assertEquals("13300133000", Session.getUser().mobile);
    }
}
