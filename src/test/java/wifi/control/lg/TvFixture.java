package wifi.control.lg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynolio.wifi.RemoteType;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import lgtv.LgTvStandIn;
import wifi.control.lg.service.LGRemoteService;
import wifi.control.model.WifiRemoteDetails;

/** The LG TV stand-in on a free loopback port, saved as the current TV of a created LGRemoteService. */
public abstract class TvFixture {

    protected LgTvStandIn tv;
    protected ServiceController<LGRemoteService> controller;
    protected LGRemoteService service;

    @Before
    public void startTvAndService() throws Exception {
        tv = new LgTvStandIn(new File("stubs/lgtv/tv.json"));
        tv.start(0, 0);
        controller = Robolectric.buildService(LGRemoteService.class).create();
        service = controller.get();
        WifiRemoteDetails details = new WifiRemoteDetails();
        details.setId("tv1");
        details.setName("Living room");
        details.setIp("127.0.0.1");
        details.setMacAddress("");
        details.setPort(String.valueOf(tv.getPort()));
        details.setType(RemoteType.LG_TV);
        service.putAllRemotesToPreff(Collections.singleton(details));
        service.putCurrentRemoteDetailsToPreff(details);
    }

    @After
    public void stopTvAndService() throws Exception {
        controller.destroy();
        tv.stop();
    }

    /** Waits until the service is connected and the TV got the command (empty: any). */
    protected void awaitTv(final String command) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.isConnected() && (command.isEmpty() || tv.commands().contains(command));
            }
        });
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
