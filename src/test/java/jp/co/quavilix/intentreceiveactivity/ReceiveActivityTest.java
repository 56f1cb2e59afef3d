/*
 * Robolectric tests of the custom-scheme link path. ReceiveActivity writes the link's query values
 * to the package-named preferences, then after a short delay starts MainActivity and finishes.
 * SchemeSharedPreferenceAccesser reads and deletes those values, and its static application
 * context is reset before each test.
 */
package jp.co.quavilix.intentreceiveactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import jp.co.quavilix.asdk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiveActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // One application context per process; each test is a new process here.
        SchemeSharedPreferenceAccesser.usingApplicationContext = null;
    }

    private ReceiveActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Only create() is run: the link is stored at once, while the follow-on start waits for
        // the looper.
        return Robolectric.buildActivity(ReceiveActivity.class, view).create().get();
    }

    @Test
    public void linkIsStoredThenMainActivityStarts() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        ReceiveActivity first = open("asdk://login?code=C1&state=S1");
        // asdk is stored as the int 1, and code and state are copied from the query.
        assertEquals(1, prefs.getInt("asdk", 0));
        assertEquals("C1", prefs.getString("code", null));
        assertEquals("S1", prefs.getString("state", null));

        // Back is ignored while the delayed start is pending, so the activity does not finish.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        // The 10 ms of clock lets the delayed start run; without it, nothing would be started and
        // the activity would not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags, so an existing MainActivity is brought to the front and any
        // activities above it are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(first.isFinishing());

        ReceiveActivity second = open("asdk://login?code=C2");
        assertEquals("C2", prefs.getString("code", null));
        // A link without state removes the stored state instead of keeping S1, so the stored
        // values match the latest link.
        assertFalse(prefs.contains("state"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(second.isFinishing());

        // Started with no link: nothing is stored, and MainActivity still follows.
        ReceiveActivity plain = Robolectric.buildActivity(ReceiveActivity.class, new Intent(Intent.ACTION_VIEW)).create().get();
        assertEquals("C2", prefs.getString("code", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void storedValuesAreReadAndDeleted() {
        // Before any link has arrived, the defaults come back: -1 and "none".
        assertEquals(-1, SchemeSharedPreferenceAccesser.readFromSharedPreferenceInt("asdk", -1));
        assertEquals("none", SchemeSharedPreferenceAccesser.readFromSharedPreferenceString("code", "none"));

        open("asdk://login?code=C1&state=S1");
        assertEquals(1, SchemeSharedPreferenceAccesser.readFromSharedPreferenceInt("asdk", -1));
        assertEquals("C1", SchemeSharedPreferenceAccesser.readFromSharedPreferenceString("code", "none"));
        // Deleting one key leaves the others in place, as the state check below shows.
        SchemeSharedPreferenceAccesser.deleteFromSharedPreference("code");
        assertEquals("none", SchemeSharedPreferenceAccesser.readFromSharedPreferenceString("code", "none"));
        assertEquals("S1", SchemeSharedPreferenceAccesser.readFromSharedPreferenceString("state", "none"));
    }
}
