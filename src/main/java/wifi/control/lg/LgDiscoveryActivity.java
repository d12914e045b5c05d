/*
 * Adapts the shared discovery screen to LG televisions. It asks for LG's aggregated remote types,
 * offers a preset for adding a TV by hand, and stops any DiscoveryManager scan that is still
 * running before a new discovery begins.
 */
package wifi.control.lg;

import com.connectsdk16.discovery.DiscoveryManager;
import com.cynolio.wifi.RemoteType;
import com.cynolio.wifi.RemoteTypeAggregator;

import java.util.Random;

import wifi.control.activity.DiscoveryActivity;
import wifi.control.model.WifiRemoteDetails;

public class LgDiscoveryActivity extends DiscoveryActivity {

    @Override
    protected RemoteType[] getRemoteTypesToDiscover() {
        return RemoteTypeAggregator.Brand.LG.getAggregatedTypes();
    }

    @Override
    protected WifiRemoteDetails getManualRemoteDetails() {
        WifiRemoteDetails manualDetail = new WifiRemoteDetails();

        // The id is a random int turned into text, so it can be negative and two manual entries
        // can collide.
        manualDetail.setId(new Random().nextInt() + "");
        manualDetail.setName("LG Smart TV");
        manualDetail.setMacAddress("");
        manualDetail.setPort("3001");
        manualDetail.setType(RemoteType.LG_TV);
        return manualDetail;
    }

    @Override
    protected void prepareForDiscovery() {
        // getInstance throws IllegalStateException when the manager was never initialized, and in
        // that case there is no scan to stop.
        try {
            DiscoveryManager.getInstance().stop();
        } catch (IllegalStateException ignored) {
        }
    }
}
