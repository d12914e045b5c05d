/*
 * Listener told of channel updates, with their track info, and of remote switches.
 */
package wifi.control.events;

import com.cynolio.wifi.TrackInfo;

public interface RemoteEventListener {

    void onChannelUpdate(TrackInfo trackInfo);

    void onRemoteSwitch();


}
