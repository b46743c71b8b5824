/*
 * Checks that PushInit.bindAlias sets JPush up only once and sends an alias only when it changes.
 * PushInit's flags and the counters and maps JPushInterface exposes are static, so the test resets
 * all of them before calling.
 */
package app.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.chaojiguanjia666.R;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushInitTest {

	@Test
	public void setsUpOnceAndSendsOnlyAChangedAlias() {
		PushInit.initialized = false;
		PushInit.alias = null;
		JPushInterface.initCount = 0;
		JPushInterface.builders.clear();
		JPushInterface.aliases.clear();
		Context context = RuntimeEnvironment.getApplication();

		PushInit.bindAlias(context, "u1");
		// Repeating the same alias sends nothing; only the change to u2 sends a second alias.
		PushInit.bindAlias(context, "u1");
		PushInit.bindAlias(context, "u2");

		assertEquals(1, JPushInterface.initCount);
		// The custom notification builder is expected under id 1, using the jpush_note layout and
		// its title view.
		CustomPushNotificationBuilder builder = JPushInterface.builders.get(1);
		assertEquals(R.layout.jpush_note, builder.layout);
		assertEquals(R.id.jpush_note_title, builder.titleId);
		assertEquals(Arrays.asList("u1", "u2"), new ArrayList<>(JPushInterface.aliases.values()));
	}
}
