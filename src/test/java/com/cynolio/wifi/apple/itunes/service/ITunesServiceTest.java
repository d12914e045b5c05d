// Robolectric tests of iTunes pairing: ITunesService pairs with the iTunes stand-in and finds its library over mDNS on loopback.
package com.cynolio.wifi.apple.itunes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import standin.itunes.ITunesStandIn;

/**
 * Each test starts a fresh ITunesStandIn on loopback, and stops it and the service afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ITunesServiceTest {

    private final ITunesService service = new ITunesService();
    private ITunesStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // The shadow WifiManager's connection info reports 127.0.0.1. Any address the service
        // reads from it therefore leads to loopback, where ITunesStandIn listens.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(loopback);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        standIn = new ITunesStandIn(loopback);
        standIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including after wrongCode's own stop call, so the tests rely on
        // stop tolerating a second call.
        service.stop();
        standIn.stop();
    }

    /**
     * scanAndPair runs on its own thread so the test thread can play the iTunes side of pairing at
     * the same time. Its exceptions are printed, not rethrown, so a failure shows up in the
     * assertions instead.
     */
    private Thread scanAndPair(final String code) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    service.scanAndPair(RuntimeEnvironment.getApplication(), code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        return thread;
    }

    @Test
    public void rightCodePairsAndOpensLibraryOnTheHost() throws Exception {
        Thread pairing = scanAndPair("1234");
        // pair sends the code from the iTunes side, with 30000 as its wait limit, and returns the
        // HTTP status, which is 200 here.
        assertEquals(200, standIn.pair("1234", 30000));
        // Waits at most 20 s for the pairing thread to finish before the checks.
        pairing.join(20000);
        assertTrue(service.isPaired());
        assertEquals(service.getPairingSessId(), standIn.getLoginGuid());
        assertEquals(standIn.getLoginSessionId(), service.getLibrary().getSession().getSessionId());
    }

    @Test
    public void wrongCodeGets404AndNoPairing() throws Exception {
        Thread pairing = scanAndPair("1234");
        assertEquals(404, standIn.pair("4321", 30000));
        assertFalse(service.isPaired());
        assertNull(service.getLibrary());
        // After the wrong code the pairing thread is still running. stop is what lets it end, and
        // isAlive checks that it ended within the 20 s join.
        service.stop();
        pairing.join(20000);
        assertFalse(pairing.isAlive());
    }

    @Test
    public void scanListsTheTouchableHost() throws Exception {
        // scan returns with getDevices already filled, keyed by the advertised service name, so no
        // waiting is needed.
        service.scan(RuntimeEnvironment.getApplication());
        ITunesService.ITunesDevice library = service.getDevices().get(standIn.getServiceName());
        assertEquals(String.valueOf(ITunesStandIn.DAAP_PORT), library.port);
        // The device's macAddress field carries the library name.
        assertEquals(ITunesStandIn.LIBRARY_NAME, library.macAddress);
    }
}
