/*
 * Before each test, builds and creates an LGRemoteService, then registers the binder from its
 * onBind with the shadow application for that component. An activity binding to LGRemoteService
 * therefore gets this same object. Tests then seed and read its saved TVs through service and see
 * what the activity stored.
 */
package wifi.control.lg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.cynolio.wifi.RemoteType;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;

import wifi.control.lg.service.LGRemoteService;
import wifi.control.model.WifiRemoteDetails;

/** A created LGRemoteService that BaseActivity's bindService gets (Robolectric creates none on bind). */
public abstract class BoundServiceFixture {

    protected Application app;
    protected ServiceController<LGRemoteService> controller;
    protected LGRemoteService service;

    @Before
    public void createAndBindService() {
        // create() runs the service's onCreate before its binder is taken.
        controller = Robolectric.buildService(LGRemoteService.class).create();
        service = controller.get();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LGRemoteService.class), service.onBind(null));
    }

    /** Saves an LG TV named "Living room" among all the saved TVs. */
    protected WifiRemoteDetails saveTv(String id, String ip, int port) {
        WifiRemoteDetails details = new WifiRemoteDetails();
        details.setId(id);
        details.setName("Living room");
        details.setIp(ip);
        // An empty MAC address is stored, and the port is saved as text.
        details.setMacAddress("");
        details.setPort(String.valueOf(port));
        details.setType(RemoteType.LG_TV);
        // Reads the saved set, adds the TV and writes it back, so the new TV joins those already
        // saved instead of replacing them.
        Set<WifiRemoteDetails> all = service.retrieveAllRemotesFromPreff();
        all.add(details);
        service.putAllRemotesToPreff(all);
        return details;
    }
}
