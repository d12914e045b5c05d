/*
 * Robolectric tests of the remote screen's menu: renaming the saved TV, deleting it, and the
 * mute-on-call setting. The service comes from the fixture, and before each test one TV is saved
 * and made current. Each test starts the activity with start(), clicks a menu item through the
 * activity's shadow, and then checks what the service stored in its preferences rather than
 * anything sent to a TV.
 */
package wifi.control.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import wifi.control.model.Constants;
import wifi.control.model.WifiRemoteDetails;

/** Managing saved TVs and the settings from LgRemoteActivity's menu, with one saved TV and no TV to reach. */
@RunWith(RobolectricTestRunner.class)
public class LgRemoteActivityTest extends BoundServiceFixture {

    @Before
    public void saveOneTv() {
        // saveTv stores the TV under id 1 at localhost:3001, and its result becomes the current
        // TV, so every test opens the screen on that entry.
        service.putCurrentRemoteDetailsToPreff(saveTv("1", "localhost", 3001));
    }

    private LgRemoteActivity start() {
        LgRemoteActivity activity = Robolectric.buildActivity(LgRemoteActivity.class).setup().get();
        // Setup posts work to the main looper; idling runs it so the menu acts on a fully started
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click's handler posts its work, so the looper is idled before callers read the
        // stored result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameChangesTheSavedNameAndIp() {
        shadowOf(start()).clickMenuItem(R.id.action_rename);
        // The rename menu item shows an AlertDialog holding a name field and an IP field; it is
        // the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_name)).setText("Bedroom");
        ((EditText) dialog.findViewById(R.id.rename_ip)).setText("127.0.0.1");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The saved entry for id 1 carries both new values, and the current TV's copy carries the
        // new name too, so renaming updates both.
        WifiRemoteDetails saved = service.retrieveRemoteFromPreff("1");
        assertEquals("Bedroom", saved.getName());
        assertEquals("127.0.0.1", saved.getIp());
        assertEquals("Bedroom", service.retrieveCurrentRemoteFromPreff().getName());
    }

    @Test
    public void deletingTheOnlyTvOpensDiscovery() {
        LgRemoteActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // With the only saved TV deleted, no saved TV and no current TV remain, and the screen's
        // next started activity is discovery.
        assertTrue(service.retrieveAllRemotesFromPreff().isEmpty());
        assertNull(service.retrieveCurrentRemoteFromPreff());
        assertEquals(LgDiscoveryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void muteOnCallSettingAsksForThePhoneStateAndIsOffWhenRefused() {
        LgRemoteActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_mute_on_call);
        // The setting is stored as STATE_ON at once, before the permission answer comes back.
        assertEquals(Constants.STATE_ON, service.retrieveStringFromPreff(Constants.MUTE_ON_CALL_STATE));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // refused: the setting goes back off
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Answering the READ_PHONE_STATE request with PERMISSION_DENIED turns the stored state
        // back to STATE_OFF.
        assertEquals(Constants.STATE_OFF, service.retrieveStringFromPreff(Constants.MUTE_ON_CALL_STATE));
    }
}
