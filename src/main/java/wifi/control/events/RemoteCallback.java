/*
 * Callbacks for a WifiRemote connection: connect start, success, failure with an int reason,
 * disconnect, deletion, renaming, channel changes and having no remote.
 */
package wifi.control.events;

import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiRemote;

public interface RemoteCallback {
	
	void onRemoteConnected(WifiRemote mCurrentWifiRemote);
	void onRemoteDisconnected();
	void onRemoteConnectionFailed(int failReason, WifiRemote wifiRemote);
	void onRatingRunsFulfilled();
	void onRemoteNameChanged(String remoteName);
	void onChannelChanged(TrackInfo trackInfo);
	void onCurrentRemoteDeleted();
	void onNoRemoteAvailable();
	void onConnectStart(String remoteName);
}
