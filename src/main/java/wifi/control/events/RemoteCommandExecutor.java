/*
 * Single-method interface, usable as a lambda, whose one call receives a WifiRemote.
 */
package wifi.control.events;

import com.cynolio.wifi.WifiRemote;

public interface RemoteCommandExecutor {
    void onCommand(WifiRemote wifiRemote);
}
