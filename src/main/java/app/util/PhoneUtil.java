/*
 * Remembers, per phone number, the moment an SMS code was last sent and answers whether a new code
 * must still wait. Both methods lock on the class while they read or write the one shared map.
 * Times come from SystemClock.elapsedRealtime, which counts from boot and is not moved by changes
 * to the wall clock.
 */
package app.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per phone number, when an SMS code was last sent, so that a new one is asked for only
 * after the cooldown.
 */
public final class PhoneUtil {

    /**
     * 60,000 ms, one minute.
     */
    static final long COOLDOWN_MS = 60000L;
    /**
     * Keyed by the phone string exactly as passed; the value is the elapsedRealtime reading at the
     * last markCodeSent.
     */
    static final Map<String, Long> sentAt = new HashMap<>();

    private PhoneUtil() {
    }

    /** True while the code sent to this number is younger than the cooldown. */
    public static synchronized boolean isCodeSent(String phone) {
        Long time = sentAt.get(phone);
        if (time == null)
            return false;
        // Example: sent at 10,000 and checked at 69,999 gives age 59,999, so true; checked at
        // 70,000 gives false. A negative age counts as not sent.
        long age = SystemClock.elapsedRealtime() - time;
        return age >= 0 && age < COOLDOWN_MS;
    }

    public static synchronized void markCodeSent(String phone) {
        // Overwrites any earlier time, so sending again restarts the full cooldown.
        sentAt.put(phone, SystemClock.elapsedRealtime());
    }
}
