/*
 * Drives LgDiscoveryActivity through Robolectric against the LGRemoteService from
 * BoundServiceFixture. start builds the activity with its extras, and addByHand fills the manual
 * fields and clicks add. Each step idles the main looper so posted work runs before the checks.
 * Results are read back from the service's saved and current TVs, from the started-activity
 * record, and from the activity's result code and finishing state.
 */
package wifi.control.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.cynolio.wifi.RemoteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lgtv.LgTvStandIn;
import wifi.control.R;
import wifi.control.lg.service.LGRemoteService;
import wifi.control.model.WifiRemoteDetails;

/** The discovery screen finds the LG TV stand-in, or takes a TV by hand. */
@RunWith(RobolectricTestRunner.class)
public class LgDiscoveryActivityTest extends BoundServiceFixture {

    private LgDiscoveryActivity start(boolean forResult) {
        // bindServiceClass names the service the activity binds; the fixture makes that binding
        // return its own service.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LgDiscoveryActivity.class)
                .putExtra("bindServiceClass", LGRemoteService.class.getCanonicalName());
        // Without forResult, remoteActivityClass says which screen to open once a TV is chosen.
        // With forResult, that extra is left out and a calling activity is set instead, so the
        // activity returns a result.
        if (!forResult) {
            intent.putExtra("remoteActivityClass", LgRemoteActivity.class.getCanonicalName());
        }
        LgDiscoveryActivity activity = Robolectric.buildActivity(LgDiscoveryActivity.class, intent).setup().get();
        if (forResult) {
            // Set after setup(), so it affects only what the activity does afterwards, such as
            // handling an added TV.
            shadowOf(activity).setCallingActivity(new ComponentName(activity, LgRemoteActivity.class));
        }
        // Runs work the activity posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void addByHand(Activity activity, String name, String ip) {
        ((EditText) activity.findViewById(R.id.manual_remote_name)).setText(name);
        ((EditText) activity.findViewById(R.id.manual_remote_ip)).setText(ip);
        activity.findViewById(R.id.button_add_remote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyIpIsRefusedThenATvWithAnIpBecomesCurrentAndTheRemoteOpens() {
        LgDiscoveryActivity activity = start(false);
        // An IP made of a single space counts as empty: a toast appears, nothing is saved, there
        // is no current TV and the screen stays open.
        addByHand(activity, "Bedroom", " ");
        assertEquals("Enter the TV's IP address", ShadowToast.getTextOfLatestToast());
        assertTrue(service.retrieveAllRemotesFromPreff().isEmpty());
        assertNull(service.retrieveCurrentRemoteFromPreff());
        assertFalse(activity.isFinishing());

        addByHand(activity, "Bedroom", "127.0.0.1");
        WifiRemoteDetails current = service.retrieveCurrentRemoteFromPreff();
        assertEquals("Bedroom", current.getName());
        assertEquals("127.0.0.1", current.getIp());
        // A TV added by hand gets port 3001 and type LG_TV.
        assertEquals("3001", current.getPort());
        assertEquals(RemoteType.LG_TV, current.getType());
        // The current TV and the one saved entry share the same id.
        assertEquals(current.getId(), service.retrieveAllRemotesFromPreff().iterator().next().getId());
        assertEquals(LgRemoteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startedForAResultItReturnsOkAndATvAddedAgainKeepsItsSavedId() {
        LgDiscoveryActivity first = start(false);
        addByHand(first, "", "127.0.0.1");
        String firstId = service.retrieveCurrentRemoteFromPreff().getId();
        // Drains the started-activity record, so the later assertNull sees only what the second
        // activity started.
        shadowOf(first).getNextStartedActivity();

        LgDiscoveryActivity activity = start(true);
        // Same IP with another name: there is still one saved TV, and it keeps the first id.
        addByHand(activity, "Kitchen", "127.0.0.1");
        assertEquals(1, service.retrieveAllRemotesFromPreff().size());
        assertEquals(firstId, service.retrieveCurrentRemoteFromPreff().getId());
        // Started for a result, the activity finishes with RESULT_OK and opens no remote screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStandInTvIsListedOnceAndPickingItOpensTheRemote() throws Exception {
        LgTvStandIn tv = new LgTvStandIn(new File("stubs/lgtv/tv.json"));
        // The TV is loaded from the JSON file and started; its ports are read back later with
        // getSsdpPort and getPort.
        tv.start(0, 0);
        // Set before start(false), so the discovery the activity begins looks for SSDP on loopback
        // at the TV's SSDP port.
        System.setProperty("connectsdk.ssdp.address", "127.0.0.1");
        System.setProperty("connectsdk.ssdp.port", String.valueOf(tv.getSsdpPort()));
        try {
            LgDiscoveryActivity activity = start(false);
            ListView list = activity.findViewById(R.id.discovered_remotes_list);
            // Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each round
            // so list updates posted to it show up.
            for (int i = 0; i < 100 && list.getCount() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getCount());
            assertTrue(((String) list.getItemAtPosition(0)).endsWith("(127.0.0.1)"));

            // Picking the row saves the TV with the port from tv.getPort(), not the 3001 used for
            // TVs added by hand.
            list.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            WifiRemoteDetails current = service.retrieveCurrentRemoteFromPreff();
            assertEquals("127.0.0.1", current.getIp());
            assertEquals(String.valueOf(tv.getPort()), current.getPort());
            assertEquals(RemoteType.LG_TV, current.getType());
            assertEquals(LgRemoteActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so neither the connection nor the TV outlives the
            // test.
            service.disconnectCurrentRemote();
            tv.stop();
        }
    }
}
