/*
 * Robolectric tests of the remote service with no screen, against the TV on loopback. A registered
 * callback records every connection-failure reason in order, and awaitPinRequest waits for the nth
 * failure, requiring reason 4 and the PAIRING state. pair() connects, waits for that first
 * request, then answers with tv.getPin() and waits for the connection. The tests then check the
 * requests the TV received, the current track, the mute-on-call handling of phone-state
 * broadcasts, and that discovery leaves the stored current TV as it was.
 */
package wifi.control.lg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cynolio.wifi.RemoteType;
import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;
import com.cynolio.wifi.lgtv.LgTvWiFiRemote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lgtv.LgTvStandIn;
import wifi.control.events.RemoteCallback;
import wifi.control.lg.TvFixture;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.model.Constants;
import wifi.control.model.WifiRemoteDetails;
import wifi.control.service.RemoteService;

/** Pairing, keys, channels, apps, mute on call and saved TVs: LGRemoteService against the LG TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LGRemoteServiceTest extends TvFixture {

    /**
     * Failure reasons in the order they arrived; awaitPinRequest checks the list's size and its
     * last entry.
     */
    private final List<Integer> failures = new ArrayList<Integer>();

    @Before
    public void recordConnectFailures() {
        // Only the failure callback records anything; the other callbacks are required by the
        // interface and do nothing.
        service.registerClient(new RemoteCallback() {
            public void onRemoteConnectionFailed(int failReason, WifiRemote wifiRemote) {
                failures.add(failReason);
            }

            public void onRemoteConnected(WifiRemote remote) { }
            public void onRemoteDisconnected() { }
            public void onRatingRunsFulfilled() { }
            public void onRemoteNameChanged(String remoteName) { }
            public void onChannelChanged(TrackInfo trackInfo) { }
            public void onCurrentRemoteDeleted() { }
            public void onNoRemoteAvailable() { }
            public void onConnectStart(String remoteName) { }
        });
    }

    @Test
    public void pinPairsOnlyWhenRightAndTheKeyServesTheNextConnect() throws Exception {
        service.connectDefaultRemote();
        awaitPinRequest(1);
        WifiRemote remote = service.getRemote();
        // A wrong PIN is refused, and that comes back as a second PIN request rather than a
        // connection.
        remote.setPassword("wrong");
        service.persistAndPairRemote(remote);
        awaitPinRequest(2);
        assertFalse(service.isConnected());

        pairWithPin();
        service.disconnectCurrentRemote();
        service.connectDefaultRemote();
        awaitTv("");
        // Exactly two failures: the connect made after pairing used the stored key and asked for
        // no PIN.
        assertEquals(2, failures.size());
    }

    @Test
    public void pairingBeforeAnyConnectAsksForThePinAndPairs() throws Exception {
        // A remote built by hand and never connected, with id tv1 to match the saved TV;
        // persistAndPairRemote alone starts the PIN exchange.
        LgTvWiFiRemote remote = new LgTvWiFiRemote(app);
        remote.setId("tv1");
        remote.setIpAddress("127.0.0.1");
        remote.setPort(tv.getPort());
        service.persistAndPairRemote(remote);
        awaitPinRequest(1);
        pairWithPin();
    }

    @Test
    public void keyChannelAndAppReachTheTv() throws Exception {
        pair();
        // The arrow key goes through executeRemoteCommand, which hands the connected remote to
        // onCommand.
        service.executeRemoteCommand(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote remote) {
                remote.sendButtonKey(WifiFeature.KEY_ARROW_UP);
            }
        });
        service.changeToChannel("1_3", "tv1");
        service.launchApp("netflix", "tv1");
        awaitTv("ssap://com.webos.service.networkinput/button {\"name\":\"UP\"}");
        awaitTv("ssap://tv/openChannel {\"channelId\":\"1_3\"}");
        awaitTv("ssap://system.launcher/launch {\"id\":\"netflix\"}");
        // After changing to channel 1_3, the remote's current track becomes the title the TV lists
        // for that channel; the check polls because the update arrives asynchronously.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Movies Three".equals(service.getRemote().getCurrentTrack().getTrack());
            }
        });
    }

    @Test
    public void withMuteOnCallARingingCallMutesAndTheMissedCallUnmutes() throws Exception {
        // Both the stored setting and the phone-state permission are in place before pairing.
        service.putStringToPreff(Constants.MUTE_ON_CALL_STATE, Constants.STATE_ON);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pair();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing call mutes the TV, and going back to idle with no off-hook state in between
        // unmutes it.
        awaitTv("ssap://audio/setMute {\"mute\":true}");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        awaitTv("ssap://audio/setMute {\"mute\":false}");
    }

    @Test
    public void aSecondTvThatDiscoveryReportsLeavesTheCurrentSavedTvAsItWas() throws Exception {
        pair();
        WifiRemoteDetails before = service.retrieveCurrentRemoteFromPreff();
        LgTvStandIn tv2 = new LgTvStandIn(new File("stubs/lgtv/tv.json"));
        tv2.start(0, 0);
        // The properties point the SSDP search at the loopback port of a second TV, so discovery
        // reaches tv2.
        System.setProperty("connectsdk.ssdp.address", "127.0.0.1");
        System.setProperty("connectsdk.ssdp.port", String.valueOf(tv2.getSsdpPort()));
        final List<String> found = new ArrayList<String>();
        LgTvWiFiRemote discovery = new LgTvWiFiRemote(app);
        try {
            discovery.discoverDevices(app, new OnWifiDiscoveryListener() {
                public void onWifiRemoteDiscovered(String ip, String port, String mac, String name, RemoteType type,
                                                   String extra) {
                    found.add(port);
                }
            });
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !found.isEmpty();
                }
            });
        } finally {
            // Discovery and tv2 are stopped even when the await times out.
            discovery.stopDeviceDiscovery();
            tv2.stop();
        }
        WifiRemoteDetails after = service.retrieveCurrentRemoteFromPreff();
        // Discovering another TV must leave the ip, port and extra data of the current saved TV
        // unchanged.
        assertEquals(before.getIp(), after.getIp());
        assertEquals(before.getPort(), after.getPort());
        assertEquals(before.getExtraData(), after.getExtraData());
    }

    private static void phoneState(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pair() throws Exception {
        service.connectDefaultRemote();
        awaitPinRequest(1);
        pairWithPin();
    }

    private void pairWithPin() throws Exception {
        WifiRemote remote = service.getRemote();
        remote.setPassword(tv.getPin());
        service.persistAndPairRemote(remote);
        awaitTv("");
    }

    private void awaitPinRequest(final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return failures.size() == count;
            }
        });
        // Each PIN request must carry reason 4 and leave the service in PAIRING.
        assertEquals(4, (int) failures.get(count - 1));
        assertEquals(RemoteService.State.PAIRING, service.getState());
    }
}
