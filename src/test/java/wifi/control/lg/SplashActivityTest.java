/*
 * Robolectric tests of the launcher screen's routing. startSplash builds the screen, runs its
 * posted work, requires it to be finishing and returns the intent it started; that target depends
 * on whether the fixture saved a TV.
 */
package wifi.control.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher opens discovery with no saved TV and the remote with one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends BoundServiceFixture {

    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withNoSavedTvOpensDiscoveryAndAsksForAdConsentOnce() {
        Intent next = startSplash();
        assertEquals(LgDiscoveryActivity.class.getName(), next.getComponent().getClassName());
        // Discovery gets the canonical class name of the remote screen to open later, in the
        // remoteActivityClass extra.
        assertEquals(LgRemoteActivity.class.getCanonicalName(), next.getStringExtra("remoteActivityClass"));

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        // Accepting the consent is remembered: after the reset, a second launch shows no alert
        // dialog.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        startSplash();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withASavedTvOpensTheRemoteAndMakesItCurrent() {
        saveTv("42", "127.0.0.1", 3001);

        Intent next = startSplash();
        assertEquals(LgRemoteActivity.class.getName(), next.getComponent().getClassName());
        // The saved TV becomes the current one; the name checked is the one saveTv stored, since
        // the test passes it no name.
        assertEquals("Living room", service.retrieveCurrentRemoteFromPreff().getName());
    }
}
