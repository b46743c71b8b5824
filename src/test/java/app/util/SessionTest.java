/*
 * Checks that Session writes its user as JSON under the user preference and its token under token,
 * reloads both from preferences when empty, ignores a null user and discards a saved user that
 * cannot be parsed.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void clear() {
        Session.clear();
    }

    @Test
    public void userAndTokenPersistAndRestoreFromPrefs() {
        Session.setUser(new UserInfo().setMobile("13800000001"));
        Session.setToken("t1");
        String saved = Prefs.getString("user", null);
        assertTrue(saved.contains("13800000001"));
        assertEquals("t1", Prefs.getString("token", null));

        Session.clear();
        assertFalse(Session.hasToken());
        assertNull(Session.getUser().mobile);

        // A new process reads what the last one saved.
        Session.clear();
        // Putting the saved values back after clear gives what a fresh start would find.
        Prefs.putString("user", saved);
        Prefs.putString("token", "t1");
        assertEquals("13800000001", Session.getUser().mobile);
        assertTrue(Session.hasToken());
    }

    @Test
    public void nullUserIsIgnoredAndBrokenJsonIsDropped() {
        Session.setUser(new UserInfo().setMobile("13800000002"));
        Session.setUser(null);
        assertEquals("13800000002", Session.getUser().mobile);

        Session.clear();
        Prefs.putString("user", "{broken");
        // A broken saved user yields an empty user rather than null, and the bad preference is
        // removed.
        assertNull(Session.getUser().mobile);
        assertNull(Prefs.getString("user", null));
    }
}
