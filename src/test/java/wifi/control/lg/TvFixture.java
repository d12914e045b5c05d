package wifi.control.lg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import lgtv.LgTvStandIn;

/** The LG TV stand-in on a free loopback port, saved as the service's current TV. */
public abstract class TvFixture extends BoundServiceFixture {

    protected LgTvStandIn tv;

    @Before
    public void startTv() throws Exception {
        tv = new LgTvStandIn(new File("stubs/lgtv/tv.json"));
        tv.start(0, 0);
        service.putCurrentRemoteDetailsToPreff(saveTv("tv1", "127.0.0.1", tv.getPort()));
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
