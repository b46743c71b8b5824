/*
 * Sends JPush broadcasts to the app and checks PushReceiver's two reactions. It plays a sound
 * chosen by the "sound" field of the extras JSON, and it opens redirect_url through a VIEW intent.
 * A received message does both, a shown notification only plays, and an opened notification only
 * opens. PushReceiver.player is static and is cleared before each test, so playing() sees only
 * this test's player.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;

import com.chaojiguanjia666.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	static final String URL = "https://web.example/page?id=7&from=push#top";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PushReceiver.player = null;
		// Robolectric's MediaPlayer needs media info for a data source before it can prepare and
		// start; every source gets a 400 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	void send(String action, String sound) {
		Intent intent = new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_ALERT, "佣金到账 1+1")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"sound\":\"" + sound + "\",\"redirect_url\":\"" + URL + "\"}");
		app.sendBroadcast(intent);
		// Idling the main looper runs the receiver and anything it posts before the assertions are
		// made.
		shadowOf(app.getMainLooper()).idle();
	}

	String playing() {
		// No player means nothing was played; otherwise the player must be in the started state.
		if (PushReceiver.player == null) return null;
		ShadowMediaPlayer shadow = shadowOf(PushReceiver.player);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		return shadow.getDataSource().toString();
	}

	String sound(int raw) {
		// Raw sounds are compared as android.resource URIs built from the package name and the
		// resource id.
		return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw).toString();
	}

	void assertLinkOpened() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		Uri data = started.getData();
		assertEquals("jinguanjia", data.getHost());
		// The link and alert reach the opened page as the x_url and x_alert query parameters, and
		// decode back intact, including the URL's own ?, & and #.
		assertEquals(URL, data.getQueryParameter("x_url"));
		assertEquals("佣金到账 1+1", data.getQueryParameter("x_alert"));
	}

	@Test
	public void messagePlaysItsSoundAndOpensTheLink() {
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "2");
		// Sound code 2 selects jpush_team.
		assertEquals(sound(R.raw.jpush_team), playing());
		assertLinkOpened();
	}

	@Test
	public void shownNotificationOnlyPlaysItsSound() {
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "5");
		// Sound code 5 selects jpush_agent.
		assertEquals(sound(R.raw.jpush_agent), playing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void openedNotificationOnlyOpensTheLink() {
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, "1");
		assertNull(playing());
		assertLinkOpened();
	}

	@Test
	public void otherSoundCodesAreLookedUpByRawName() {
		// A non-numeric code is used as a raw name: "loan" finds jpush_loan.
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "loan");
		assertEquals(sound(R.raw.jpush_loan), playing());
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "9");
		// After the unmapped code 9, jpush_loan is still expected to be the sound playing.
		assertEquals(sound(R.raw.jpush_loan), playing());
	}
}
