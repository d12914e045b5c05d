// Tests of the Sharp TV remote: SharpTvWiFiRemote sends its command table over TCP and finds Sharp TVs over UPnP.
package com.cynolio.wifi.generic;

import static org.junit.Assert.assertEquals;

import com.cynolio.wifi.RemoteType;
import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;
import com.cynolio.wifi.util.UpnpControlPoint;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SharpTvStandIn;

/**
 * Every TV a test starts is listed in tvs and stopped after that test.
 */
@RunWith(RobolectricTestRunner.class)
public class SharpTvWiFiRemoteTest {

    private final List<SharpTvStandIn> tvs = new ArrayList<SharpTvStandIn>();

    private SharpTvStandIn tv(String name, String manufacturer) throws Exception {
        // Set before start, so the UPnP traffic of both the TV and the remote's discovery stays on
        // 127.0.0.1.
        System.setProperty(UpnpControlPoint.INTERFACE_PROPERTY, "127.0.0.1");
        SharpTvStandIn tv = new SharpTvStandIn(0, name, manufacturer);
        tvs.add(tv);
        tv.start();
        return tv;
    }

    private SharpTvWiFiRemote remote(SharpTvStandIn tv) {
        SharpTvWiFiRemote remote = new SharpTvWiFiRemote(RuntimeEnvironment.getApplication());
        remote.setIpAddress("127.0.0.1");
        // Points the remote at the port the TV reports after starting, not at a fixed one.
        remote.setPort(tv.getPort());
        return remote;
    }

    @After
    public void stopTvs() {
        for (SharpTvStandIn tv : tvs) {
            tv.stop();
        }
    }

    @Test
    public void volumeWithValueAndPowerOffReachTheTvShortened() throws Exception {
        SharpTvStandIn tv = tv("Sharp TV", "Sharp");
        SharpTvWiFiRemote remote = remote(tv);
        WifiExtraKey volume = new WifiExtraKey(1, "VOLUME");
        volume.setValue(50);
        // Each command arrives as an 8-character field followed by "\r". VOLM plus the value 50,
        // padded with two spaces, gives "VOLM50  \r"; the power-off key gives "POWR0   \r".
        remote.sendExtraKey(volume);
        remote.sendButtonKey(WifiFeature.KEY_POWEROFF);
        // awaitCommands waits for two commands or for 5000 ms, and keeps them in arrival order.
        assertEquals(Arrays.asList("VOLM50  \r", "POWR0   \r"), tv.awaitCommands(2, 5000));
    }

    @Test
    public void aCommandTheTableLacksSendsNothing() throws Exception {
        SharpTvStandIn tv = tv("Sharp TV", "Sharp");
        SharpTvWiFiRemote remote = remote(tv);
        // RED is not in the remote's command table, so this call sends nothing.
        remote.sendExtraKey(new WifiExtraKey(2, "RED", "button_red"));
        remote.sendButtonKey(WifiFeature.KEY_ARROW_UP);
        // Asking for two commands within 1000 ms makes the test wait out the limit; only the
        // arrow's "RCKY41  \r" may have arrived by then.
        assertEquals(Collections.singletonList("RCKY41  \r"), tv.awaitCommands(2, 1000));
    }

    @Test
    public void discoveryReportsTheSharpTvOnlyOnItsDefaultPort() throws Exception {
        // Two TVs answer, one made by Sharp and one by another maker; only the first may be
        // reported.
        tv("Sharp Stand-in TV", "Sharp");
        tv("Other TV", "Acme");
        // Synchronized lists, because the listeners add to them from discovery callbacks while the
        // test thread reads them at the end.
        List<String> found = Collections.synchronizedList(new ArrayList<String>());
        List<String> replaced = Collections.synchronizedList(new ArrayList<String>());
        // Counts the deviceAdded events for the two TVs.
        final CountDownLatch both = new CountDownLatch(2);
        SharpTvWiFiRemote remote = new SharpTvWiFiRemote(RuntimeEnvironment.getApplication());
        // A second search (a refresh) takes the place of the first one's listener.
        remote.discoverDevices(RuntimeEnvironment.getApplication(), recordInto(replaced));
        remote.discoverDevices(RuntimeEnvironment.getApplication(), recordInto(found));
        // Added after the remote's listener, so it hears of each device after the remote did.
        UpnpControlPoint.getControlPoint().addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(Device dev) {
                both.countDown();
            }

            @Override
            public void deviceRemoved(Device dev) {
            }
        });
        // The await's result is not checked; if it times out, the assertions still run on whatever
        // arrived.
        both.await(20, TimeUnit.SECONDS);
        // The line is built by recordInto from ip, port, name and type; only the Sharp-made TV
        // appears, reported with port 10002.
        assertEquals(Collections.singletonList("127.0.0.1 10002 Sharp Stand-in TV SHARP_TV"), found);
        assertEquals(Collections.emptyList(), replaced);
    }

    /**
     * Records each find as "ip port name type"; the mac and extra arguments are left out.
     */
    private static OnWifiDiscoveryListener recordInto(final List<String> found) {
        return new OnWifiDiscoveryListener() {
            @Override
            public void onWifiRemoteDiscovered(String ip, String port, String mac, String name,
                                               RemoteType type, String extra) {
                found.add(ip + " " + port + " " + name + " " + type);
            }
        };
    }
}
