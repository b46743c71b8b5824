/*
 * Checks that marking a code as sent holds for that one number only and lapses after sixty seconds
 * on the main looper's clock.
 */
package app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

    @Test
    public void codeCountsAsSentForSixtySecondsPerNumber() {
        PhoneUtil.markCodeSent("13900000001");
        assertTrue(PhoneUtil.isCodeSent("13900000001"));
        assertFalse(PhoneUtil.isCodeSent("13900000002"));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(PhoneUtil.isCodeSent("13900000001"));
        // The 59th second still counts; one more second, exactly 60, ends it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(PhoneUtil.isCodeSent("13900000001"));
    }
}
