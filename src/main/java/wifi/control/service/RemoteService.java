/*
 * Abstract remote-control service that tracks the connection state of one Wi-Fi remote, keeps the
 * known remotes and the current one as JSON in preferences, and relays connection events to
 * registered RemoteCallback clients. Subclasses supply the transport, command execution and
 * notification builders, and report the outcome of a connection attempt through onDeviceConnected
 * or onConnectFailed. On success the service becomes PAIRED, saves the remote's credentials, posts
 * a notification, subscribes to Otto for phone-state events and runs the queued commands.
 * onStartCommand reconnects the saved current remote whenever the service starts while
 * disconnected; otherwise it handles notification button actions.
 */
package wifi.control.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cynolio.wifi.OttoBus;
import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiFolder;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnPlaylistLoadListener;
import com.cynolio.wifi.callbacks.OnPlaylistsLoadedListener;
import com.cynolio.wifi.callbacks.OnWifiConnectCallback;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import wifi.control.events.PhoneStateBroadcastReceiver;
import wifi.control.events.PhoneStateEvent;
import wifi.control.events.RemoteCallback;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.model.Constants;
import wifi.control.model.WifiRemoteDetails;
import wifi.control.ui.util.ImageUtils;

public abstract class RemoteService extends BaseService {
    /**
     * Actions carried by notification buttons; onStartCommand handles SHOW and CANCEL itself and
     * forwards every action to onNotificationAction.
     */
    public static final String NOTIFICATION_ACTION_SHOW = "action.notification.show";
    public static final String NOTIFICATION_ACTION_CANCEL = "action.notification.cancel";
    public static final String NOTIFICATION_ACTION_VOLUP = "action.remote.volume_up";
    public static final String NOTIFICATION_ACTION_VOLDWN = "action.remote.volume_down";
    public static final String NOTIFICATION_ACTION_PWR = "action.remote.power";
    public static final String NOTIFICATION_ACTION_CHUP = "action.remote.channel_up";
    public static final String NOTIFICATION_ACTION_CHDWN = "action.remote.channel_down";

    /**
     * The same ID is used for notify and cancel, so each post replaces the single notification.
     */
    protected int NOTIFICATION_ID = -809629428;
    protected PhoneStateBroadcastReceiver mPhoneReceiver = new PhoneStateBroadcastReceiver();
    /**
     * Set only after the mute command has run on the remote, so an unmute is sent only for a mute
     * this service issued.
     */
    protected boolean mutedByPhoneStateEvent = false;
    /**
     * Drained in FIFO order by onDeviceConnected once the remote is connected.
     */
    protected Queue<RemoteCommandExecutor> pendingCommands = new ConcurrentLinkedQueue<>();
    /**
     * Callbacks must not call registerClient or removeClient while being notified, because the
     * for-each loops would then throw ConcurrentModificationException.
     */
    protected List<RemoteCallback> callbacks = new ArrayList<>();

    protected State state = State.INITIAL;

    /**
     * state is read and written under the instance lock, so a thread always sees the latest value.
     */
    public synchronized State getState() {
        return state;
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    public enum State {
        INITIAL, DISCOVERING, CONNECTING, PAIRING, PAIRED, DISCONNECTING
    }

    /**
     * True for DISCOVERING, CONNECTING and PAIRING; INITIAL, PAIRED and DISCONNECTING give false.
     */
    public boolean isConnecting(){
        if (getState() == State.CONNECTING || getState() == State.PAIRING || getState() == State.DISCOVERING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Restores the run counter (0 if never stored) and the rating flag, which is on when its
        // key is absent.
        setRunsCount(retrieveIntFromPreff(Constants.RUNS_COUNT));
        setAskForRating(retrieveStringFromPreff(Constants.ASK_FOR_RATING_STATE, Constants.STATE_ON).
                        equals(Constants.STATE_ON));
        setState(State.INITIAL);
    }

    @Override
    public void onDestroy() {
        disconnectCurrentRemote();
        // Safe to call even if the receiver was never registered, since the unregister call
        // swallows IllegalArgumentException.
        unregisterPhoneStateReceiver();
        callbacks.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = null;
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }
        // A start while disconnected, including a sticky restart with a null intent, only triggers
        // a reconnect; the action is dropped, not queued.
        if (!isConnected()) {
            connectDefaultRemote();
        } else {
            if (NOTIFICATION_ACTION_CANCEL.equals(action)) {
                cancelNotification();
            }
            if (NOTIFICATION_ACTION_SHOW.equals(action)) {
                showNotification();
            }
            // Receives every action, including null and the SHOW or CANCEL already handled above.
            onNotificationAction(action);
        }
        // START_STICKY makes the system recreate the service after it is killed and redeliver a
        // null intent, which the null checks above allow.
        return START_STICKY;
    }

    public void notifyOnRatingsFulfilled() {
        for (RemoteCallback callback : callbacks) {
            callback.onRatingRunsFulfilled();
        }
    }

    /**
     * Success requires getRemote() to be non-null and connected; otherwise the current remote is
     * disconnected and a fresh connect to the saved default begins.
     */
    public void onDeviceConnected() {
        Log.e(getClass().toString(), "onDeviceConnected: " + getState());
        // The mute-on-call receiver is registered only if READ_PHONE_STATE is granted and the
        // preference equals ON; an absent preference reads as empty and leaves it off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (retrieveStringFromPreff(Constants.MUTE_ON_CALL_STATE).equals(Constants.STATE_ON)) {
                registerPhoneStateReceiver();
            }
        }
        if (getRemote() != null && getRemote().isConnected()) {
            setState(State.PAIRED);
            showNotification();
            // Copies the password and extra data the live remote now holds into both the stored
            // list and the current-remote entry.
            persistRemote(getRemote());
            // Subscribes this service to Otto, so onPhoneStateEvent starts receiving
            // PhoneStateEvent posts.
            OttoBus.register(this);
            // Pre-increment, so the stored count includes this connection: a stored 2 becomes 3.
            putIntToPreff(Constants.RUNS_COUNT,++runsCount);
            for (RemoteCallback callback : callbacks) {
                callback.onRemoteConnected(getRemote());
            }
            // Queued commands run after the callbacks have been told of the connection, each
            // against the now-connected remote; the hasNext check keeps remove from throwing on an
            // empty queue.
            while (pendingCommands.iterator().hasNext()) {
                RemoteCommandExecutor poll = pendingCommands.remove();
                poll.onCommand(getRemote());
            }
        } else {
            disconnectCurrentRemote();
            connectDefaultRemote();
        }
    }

    /**
     * Callbacks see the failure before the state changes; PIN_REQUIRED moves to PAIRING, which
     * isConnecting still counts as in progress, and every other type resets to INITIAL.
     */
    public void onConnectFailed(int type) {
        for (RemoteCallback callback : callbacks) {
            callback.onRemoteConnectionFailed(type, getRemote());
        }
        if (type == OnWifiConnectCallback.PIN_REQUIRED) {
            setState(State.PAIRING);
        } else {
            setState(State.INITIAL);
        }
    }

    public void cancelNotification() {
        Log.e(getClass().toString(), "cancelNotification");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    protected abstract void onNotificationAction(String action);

    public abstract boolean isConnected();

    public abstract void disconnectCurrentRemote();

    public abstract void pairRemote(WifiRemote remote);

    public abstract void executeRemoteCommand(RemoteCommandExecutor commandExecutor, String data);

    public abstract void executeRemoteCommand(RemoteCommandExecutor commandExecutor);

    /**
     * If the stored current remote cannot be parsed, connectRemote receives null.
     */
    public void connectDefaultRemote() {
        WifiRemoteDetails wifiRemoteDetails = retrieveCurrentRemoteFromPreff();
        connectRemote(wifiRemoteDetails);
    }

    /**
     * An unknown id passes null to connectRemote and then stores JSON null as the current remote;
     * the id becomes current only after the connect call returns.
     */
    public void connectRemote(String id) {
        WifiRemoteDetails wifiRemoteDetails = retrieveRemoteFromPreff(id);
        connectRemote(wifiRemoteDetails);
        putCurrentRemoteDetailsToPreff(wifiRemoteDetails);
    }

    /**
     * Copies the live remote's password and extra data into its stored entry, makes that entry
     * current and rewrites the whole list, then sets PAIRING and hands the remote to the subclass.
     * A remote whose id is not in the list is still paired but not stored.
     */
    public void persistAndPairRemote(WifiRemote remote) {
        Set<WifiRemoteDetails> wifiRemoteDetails = retrieveAllRemotesFromPreff();
        for (WifiRemoteDetails remoteDetails : wifiRemoteDetails) {
            if (remoteDetails.getId().equals(remote.getId())) {
                remoteDetails.setPassword(remote.getPassword());
                remoteDetails.setExtraData(remote.getExtraData());
                putCurrentRemoteDetailsToPreff(remoteDetails);
            }
        }
        putAllRemotesToPreff(wifiRemoteDetails);
        setState(State.PAIRING);
        pairRemote(remote);
    }

    /**
     * Same update as persistAndPairRemote, without the state change or pairing.
     */
    protected void persistRemote(WifiRemote remote) {
        Set<WifiRemoteDetails> wifiRemoteDetails = retrieveAllRemotesFromPreff();
        for (WifiRemoteDetails remoteDetails : wifiRemoteDetails) {
            if (remoteDetails.getId().equals(remote.getId())) {
                remoteDetails.setPassword(remote.getPassword());
                remoteDetails.setExtraData(remote.getExtraData());
                putCurrentRemoteDetailsToPreff(remoteDetails);
            }
        }
        putAllRemotesToPreff(wifiRemoteDetails);
    }

    /**
     * Removes the current remote and picks a new current one: the entry after it in the set's
     * iteration order, otherwise the one before it. Example: with order A, B, C, deleting B makes
     * C current and deleting C makes B current. An emptied list tells clients there is no remote
     * and stores JSON null as current; otherwise the new current remote is connected.
     */
    public void deleteCurrentRemote() {
        setState(State.DISCONNECTING);
        disconnectCurrentRemote();
        WifiRemoteDetails wifiRemoteDetails = retrieveCurrentRemoteFromPreff();

        Set<WifiRemoteDetails> wifiRemotesDetails = retrieveAllRemotesFromPreff();

        WifiRemoteDetails lastRemote = null;

        // If no current remote can be read, the list is written back unchanged.
        if (wifiRemoteDetails != null) {
            for (Iterator<WifiRemoteDetails> iterator = wifiRemotesDetails.iterator(); iterator.hasNext(); ) {
                WifiRemoteDetails remoteDetails = iterator.next();
                // Matched by id, because every entry is a freshly parsed object.
                if (remoteDetails.getId().equals(wifiRemoteDetails.getId())) {
                    iterator.remove();
                    if (iterator.hasNext()){
                        putCurrentRemoteDetailsToPreff(iterator.next());
                    }
                    else if (lastRemote != null){
                        putCurrentRemoteDetailsToPreff(lastRemote);
                    }
                }
                lastRemote = remoteDetails;
            }

        }
        putAllRemotesToPreff(wifiRemotesDetails);
        if (wifiRemotesDetails.size() == 0) {
            for (RemoteCallback callback : callbacks) {
                callback.onRemoteDisconnected();
                callback.onNoRemoteAvailable();
            }
            putCurrentRemoteDetailsToPreff(null);
        } else {
            for (RemoteCallback callback : callbacks) {
                callback.onCurrentRemoteDeleted();
            }
            connectDefaultRemote();
        }
    }

    /**
     * Updates the name and ip of the current remote in both the current entry and the list, then
     * always reconnects so the new ip is used; with no current remote, only the reconnect happens.
     */
    public void changeRemoteDetails(String name, String ip) {
        final WifiRemoteDetails remoteDetails = retrieveCurrentRemoteFromPreff();
        if (remoteDetails != null) {
            remoteDetails.setName(name);
            remoteDetails.setIp(ip);
            putCurrentRemoteDetailsToPreff(remoteDetails);
            Set<WifiRemoteDetails> wifiRemoteDetails = retrieveAllRemotesFromPreff();
            // Removed by id rather than Set.remove, because the edited object may not equal the
            // stored one.
            for (Iterator<WifiRemoteDetails> iterator = wifiRemoteDetails.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getId().equals(remoteDetails.getId())) {
                    iterator.remove();
                }
            }
            wifiRemoteDetails.add(remoteDetails);
            putAllRemotesToPreff(wifiRemoteDetails);
            for (RemoteCallback callback : callbacks) {
                callback.onRemoteNameChanged(name);
            }
        }
        disconnectCurrentRemote();
        connectDefaultRemote();
    }

    public abstract void connectRemote(WifiRemoteDetails wifiRemoteDetails);

    public abstract WifiRemote getRemote();

    /**
     * Turns the rating prompt off in memory and in preferences, so onCreate reads it as off on
     * later starts.
     */
    public void deactivateRatingPopup() {
        setAskForRating(false);
        putStringToPreff(Constants.ASK_FOR_RATING_STATE, Constants.STATE_OFF);
    }

    /**
     * Passes executeRemoteCommand, with the pin, a command that loads all playlists and plays the
     * track whose id equals intentApp. Only the first playlist is searched, and it must exist,
     * since get(0) throws on an empty list. No match, or a load failure, does nothing.
     */
    public void launchApp(final String intentApp, String pin) {
        executeRemoteCommand(new RemoteCommandExecutor() {
            @Override
            public void onCommand(final WifiRemote remote) {
                remote.getAllPlaylists(new OnPlaylistsLoadedListener() {
                    @Override
                    public void onPlaylistsLoaded(List<WifiFolder> playlists) {
                        WifiFolder wifiFolder = playlists.get(0);
                        for (TrackInfo trackInfo : wifiFolder.getTracks()) {
                            if (trackInfo.getId().equals(intentApp)){
                                remote.playTrack(trackInfo);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPlaylistsLoadFailed(int errorCode) {

                    }
                });
            }
        }, pin);
    }

    /**
     * Like launchApp, but searches the current playlist for a track whose id equals intentChannel.
     */
    public void changeToChannel(final String intentChannel, String pin) {
        executeRemoteCommand(new RemoteCommandExecutor() {
            @Override
            public void onCommand(final WifiRemote remote) {
                remote.getCurrentPlaylist(new OnPlaylistLoadListener() {
                    @Override
                    public void onPlaylistLoaded(WifiFolder folder) {
                        for (TrackInfo trackInfo : folder.getTracks()) {
                            if (trackInfo.getId().equals(intentChannel)){
                                remote.playTrack(trackInfo);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPlaylistLoadFailed(int errorCode) {

                    }
                });
            }
        }, pin);
    }

    protected abstract NotificationCompat.Builder getBasicBuilder();

    protected abstract NotificationCompat.Builder getBasicBuilder(TrackInfo currentSong);

    protected abstract PendingIntent getContentPendingIntent();

    protected abstract PendingIntent getCancelPendingIntent();

    /**
     * Posts only while connected and when the notification preference equals ON; an absent
     * preference reads as empty, so notifications stay off until it is set.
     */
    public void showNotification() {
        if (isConnected()) {
            if (retrieveStringFromPreff(Constants.NOTIF_STATE).equals(Constants.STATE_ON)) {
                NotificationCompat.Builder builder = getBasicBuilder();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    }

    public void addAppShortcut(final TrackInfo trackInfo) {
    }

    public void addChannelShortcut(final TrackInfo trackInfo) {
    }

    public void registerPhoneStateReceiver() {
        registerReceiver(mPhoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void unregisterPhoneStateReceiver() {
        try {
            unregisterReceiver(mPhoneReceiver);
        } catch (IllegalArgumentException e) {
            // Nothing to do, no need to ensure it's alway registered, so the error is okay.
        }
    }

    /**
     * Same gating as showNotification(), applied to a builder the caller has already prepared.
     */
    protected void showNotification(NotificationCompat.Builder builder) {
        if (isConnected()) {
            if (retrieveStringFromPreff(Constants.NOTIF_STATE).equals(Constants.STATE_ON)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    }

    /**
     * Builds a notification button that starts serviceClass with cmd as its action and data as a
     * Uri, so a tap arrives in onStartCommand. Every button uses request code 0, so PendingIntents
     * differ only through their intents: distinct actions or data stay separate, while identical
     * intents share one. Recent Android versions require an explicit mutability flag such as
     * FLAG_MUTABLE.
     */
    protected NotificationCompat.Action generateAction(int resId, String title,
                                                       String cmd, String data, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(this.getBaseContext(), serviceClass);
        intent.setAction(cmd);
        intent.setData(Uri.parse(data));
        PendingIntent pendingIntent = PendingIntent.getService(this.getBaseContext(), 0, intent, PendingIntent.FLAG_MUTABLE);

        return new NotificationCompat.Action.Builder(resId, title, pendingIntent).build();
    }

    /**
     * Loads the drawable resource and converts it to a Bitmap with ImageUtils.
     */
    protected Bitmap getIconBitmap(int resId) {
        return ImageUtils.drawableToBitmap(ContextCompat.getDrawable(getBaseContext(), resId));
    }

    /**
     * Rebuilds the notification for the given track, using its bitmap as the large icon when one
     * is present, and posts it with the usual connected-and-ON gating.
     */
    protected void updateNotificationWithChannelInfo(TrackInfo track) {
        NotificationCompat.Builder basicBuilder = getBasicBuilder(track);
        if (track.getImageBitmap() != null) {
            basicBuilder.setLargeIcon(track.getImageBitmap());
        }
        showNotification(basicBuilder);
    }

    /**
     * A client already in the list is ignored, so registering twice still gives one notification
     * per event.
     */
    public void registerClient(RemoteCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeClient(RemoteCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Called for Otto posts once onDeviceConnected has registered this service. RINGING or
     * OUTGOING sends a forced mute unless this service has already muted; ENDED or MISSED sends
     * the unmute only after such a mute. Example: RINGING mutes and sets the flag, a second
     * RINGING after that is ignored, then ENDED unmutes and clears the flag.
     */
    @Subscribe
    public void onPhoneStateEvent(PhoneStateEvent event) {
        if (event.state == PhoneStateEvent.PhoneState.RINGING || event.state == PhoneStateEvent.PhoneState.OUTGOING) {
            if (!mutedByPhoneStateEvent) {
                RemoteCommandExecutor remoteCommandExecutor = new RemoteCommandExecutor() {
                    @Override
                    public void onCommand(WifiRemote remote) {
                        remote.sendExtraKey(new WifiExtraKey(134585069, "MUTE", "force_mute"));
                        mutedByPhoneStateEvent = true;
                    }
                };
                executeRemoteCommand(remoteCommandExecutor);
            }
        }
        if (event.state == PhoneStateEvent.PhoneState.ENDED || event.state == PhoneStateEvent.PhoneState.MISSED) {
            if (mutedByPhoneStateEvent) {
                RemoteCommandExecutor remoteCommandExecutor = new RemoteCommandExecutor() {
                    @Override
                    public void onCommand(WifiRemote remote) {
                        remote.sendExtraKey(new WifiExtraKey(709611526, "UNMUTE", "force_unmute"));
                        mutedByPhoneStateEvent = false;
                    }
                };
                executeRemoteCommand(remoteCommandExecutor);
            }
        }
    }
    /**
     * Parses the JSON stored under CURRENT_REMOTE; a missing or unparsable value is logged and
     * gives null, as does a stored JSON null.
     */
    public WifiRemoteDetails retrieveCurrentRemoteFromPreff() {
        ObjectMapper objectMapper = new ObjectMapper();
        WifiRemoteDetails currentRemote = null;
        try {
            currentRemote = objectMapper.readValue(
                    retrieveStringFromPreff(Constants.CURRENT_REMOTE), WifiRemoteDetails.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return currentRemote;
    }

    /**
     * Linear scan that parses each stored entry until one has the matching id; entries that fail
     * to parse are skipped, and no match returns null.
     */
    public WifiRemoteDetails retrieveRemoteFromPreff(String id) {
        ObjectMapper objectMapper = new ObjectMapper();
        Set<String> strings = retrieveStringSetFromPreff(Constants.ALL_REMOTES);
        for (String json : strings) {
            try {
                WifiRemoteDetails wifiRemoteDetails = objectMapper.readValue(
                        json, WifiRemoteDetails.class);
                if (wifiRemoteDetails.getId().equals(id)){
                    return wifiRemoteDetails;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a new mutable set that callers may edit and pass to putAllRemotesToPreff; entries
     * that fail to parse are dropped, so they disappear on the next write.
     */
    public Set<WifiRemoteDetails> retrieveAllRemotesFromPreff() {
        Set<WifiRemoteDetails> result = new HashSet<>();
        ObjectMapper objectMapper = new ObjectMapper();
        Set<String> strings = retrieveStringSetFromPreff(Constants.ALL_REMOTES);
        for (String json : strings) {
            try {
                WifiRemoteDetails remote = objectMapper.readValue(
                        json, WifiRemoteDetails.class);
                result.add(remote);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Replaces the whole stored list with the JSON of each given remote; a remote that fails to
     * serialize is left out.
     */
    public void putAllRemotesToPreff(Set<WifiRemoteDetails> remotes){
        Set<String> values = new HashSet<>();
        ObjectMapper objectMapper = new ObjectMapper();
        for (WifiRemoteDetails remote : remotes) {
            try {
                values.add(objectMapper.writeValueAsString(remote));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        putStringSetToPreff(Constants.ALL_REMOTES,values);
    }

    public void putCurrentRemoteDetailsToPreff(WifiRemoteDetails remote) {
        putRemoteDetailsToPreff(Constants.CURRENT_REMOTE, remote);
    }

    /**
     * If serialization fails, the editor is still applied with nothing put, so the previous value
     * stays.
     */
    public void putRemoteDetailsToPreff(String key, WifiRemoteDetails remote) {
        ObjectMapper objectMapper = new ObjectMapper();
        SharedPreferences.Editor edit = preferences.edit();
        try {
            String json = objectMapper.writeValueAsString(remote);
            edit.putString(key, json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        edit.apply();
    }
    /**
     * Overload for callbacks that need the RemoteService API; the compiler chooses the overload
     * from the argument's declared type.
     */
    public void executeServiceCommand(RemoteServiceCommandExecutor commandExecutor){
        commandExecutor.onCommand(this);
    }

    @Override
    public BaseService getInstance() {
        return this;
    }
}
