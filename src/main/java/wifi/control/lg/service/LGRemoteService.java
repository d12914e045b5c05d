/*
 * Keeps a single LgTvWiFiRemote as the active TV and connects it to the shared RemoteService
 * machinery. DiscoveryManager and device callbacks all go to handleDeviceEvent, which refreshes
 * and persists the matching remote and reconnects the default remote if the device drops or loses
 * capability. Commands run at once while connected; otherwise they wait in pendingCommands while a
 * connection starts. onDeviceConnected registers listeners and pushes the current track. Track
 * updates feed the ongoing notification, whose buttons come back as onNotificationAction key
 * presses, and phone call events mute and unmute the TV.
 */
package wifi.control.lg.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.connectsdk16.device.ConnectableDevice;
import com.connectsdk16.device.ConnectableDeviceListener;
import com.connectsdk16.discovery.DiscoveryManager;
import com.connectsdk16.discovery.DiscoveryManagerListener;
import com.connectsdk16.service.DeviceService;
import com.connectsdk16.service.command.ServiceCommandError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cynolio.wifi.OttoBus;
import com.cynolio.wifi.TrackInfo;
import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnTrackInfoUpdateListener;
import com.cynolio.wifi.callbacks.OnWifiConnectCallback;
import com.cynolio.wifi.lgtv.LgTvWiFiRemote;
import com.cynolio.wifi.network.MacAddress;
import com.squareup.otto.Subscribe;

import java.util.List;

import wifi.control.activity.BaseActivity;
import wifi.control.events.PhoneStateEvent;
import wifi.control.events.RemoteCallback;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.lg.LgRemoteActivity;
import wifi.control.lg.R;
import wifi.control.model.WifiRemoteDetails;
import wifi.control.service.RemoteService;

/**
 * Registers with DiscoveryManager in onCreate and with the connected device in onDeviceConnected,
 * so both kinds of event land here.
 */
public class LGRemoteService extends RemoteService implements OnWifiConnectCallback, OnTrackInfoUpdateListener,
        ConnectableDeviceListener, DiscoveryManagerListener {

    /**
     * Null until connectRemote or pairRemote first sets it. Later connections to other TVs reuse
     * this object and overwrite its fields.
     */
    private LgTvWiFiRemote mLgRemote;

    @Override
    public void onDeviceReady(ConnectableDevice device) {

        Log.e(this.getClass().toString(), "onDeviceReady: " + device.getIpAddress());
        // Ready, disconnect, capability and discovery add/update/remove events all take this path.
        // handleDeviceEvent ignores devices that do not match the current remote.
        handleDeviceEvent(device);

    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {

        Log.e(this.getClass().toString(), "onDeviceDisconnected: + " + device.getIpAddress());
        handleDeviceEvent(device);

    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType
            pairingType) {

        // Pairing requests are only logged; nothing here changes state or prompts the user.
        Log.e(this.getClass().toString(), "onPairingRequired: ");
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        Log.e(this.getClass().toString(), "onCapabilityUpdated: + " + added + ", - " + removed);
        handleDeviceEvent(device);

    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        // Only logs the failure; the connection state is not changed here.
        Log.e(this.getClass().toString(), " onConnectionFailed: #" + error.getCode() + error.getPayload() + " " +
                error.getMessage() + " device: " + device);
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {

        Log.e(this.getClass().toString(), "onDeviceAdded: + " + device.getIpAddress());
        handleDeviceEvent(device);

    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {

        Log.e(this.getClass().toString(), "onDeviceUpdated: + " + device.getIpAddress());
        handleDeviceEvent(device);

    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {

        Log.e(this.getClass().toString(), "onDeviceRemoved: + " + device.getIpAddress());
        handleDeviceEvent(device);

    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {

        // Failed discovery is only logged, so the current remote and its state stay as they were.
        Log.e(this.getClass().toString(), "onDiscoveryFailed: + " + error.getMessage());
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // From here on, this device's ready, disconnect and capability events reach
        // handleDeviceEvent. disconnectCurrentRemote removes the listener again.
        mLgRemote.getDevice().addListener(this);
        mLgRemote.registerTrackInfoUpdates(this);
        // Pushes the track that is already playing, so the notification and callbacks need not
        // wait for the first change.
        TrackInfo trackInfo = mLgRemote.getCurrentTrack();
        if (trackInfo != null) {
            onTrackInfoUpdated(trackInfo);
        }
    }

    @Override
    public WifiRemote getRemote() {
        return mLgRemote;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NOTIFICATION_ID = 2102777298;

        try {
            // getInstance throws IllegalStateException if no one has initialized the manager yet.
            // Initializing only in that case keeps an instance that LgRemoteActivity may have set
            // up.
            DiscoveryManager.getInstance();
        } catch (IllegalStateException ignored) {
            DiscoveryManager.init(this);
        }

        DiscoveryManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before destroy, while getInstance still returns the live
        // manager.
        DiscoveryManager.getInstance().removeListener(this);
        DiscoveryManager.destroy();
        super.onDestroy();
    }


    @Override
    public void onTrackInfoUpdated(final TrackInfo trackInfo) {
        // Track updates can arrive before any remote was created; they are dropped then.
        if (mLgRemote == null) {
            return;
        }

        // True only for a non-empty URL. Example: an empty source gives false, caching turns on,
        // and the channel_background_img placeholder is shown and cached.
        final boolean hasImageSource = trackInfo.getImageSource() != null && trackInfo.getImageSource().length() > 0;

        float v = getBaseContext().getResources().getDisplayMetrics().density;
        // Loading is asynchronous; the listener below finishes the update later.
        ImageLoader.getInstance().loadImage(trackInfo.getImageSource(),
                new ImageSize((int) (android.R.dimen.notification_large_icon_width * v), (int) (v * android.R.dimen.notification_large_icon_height)),
                new DisplayImageOptions.Builder().cacheInMemory(!hasImageSource)
                        .cacheOnDisk(!hasImageSource)
                        .showImageForEmptyUri(R.drawable.channel_background_img)
                        .build(), new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A failed or empty load leaves the TrackInfo without a bitmap. The notification
                // is still refreshed, without an image.
                if (loadedImage != null) {
                    trackInfo.setImageBitmap(loadedImage);
                }
                // The connection may have ended while the image loaded, so the refresh is skipped
                // unless still connected.
                if (mLgRemote.isConnected()) {
                    notifyChannelInfoChanged(trackInfo);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Publishes the text right away. The image follows from onLoadingComplete, so callbacks
        // can see the same TrackInfo twice.
        notifyChannelInfoChanged(trackInfo);

    }


    @Override
    protected void onNotificationAction(String notificationAction) {
        // Each action maps to exactly one key press; an unknown action sends nothing. mLgRemote
        // must already exist when a button is pressed.
        if (NOTIFICATION_ACTION_VOLDWN.equals(notificationAction)) {
            mLgRemote.sendButtonKey(WifiFeature.KEY_VOLUME_DOWN);
        }
        if (NOTIFICATION_ACTION_VOLUP.equals(notificationAction)) {
            mLgRemote.sendButtonKey(WifiFeature.KEY_VOLUME_UP);
        }
        if (NOTIFICATION_ACTION_CHDWN.equals(notificationAction)) {
            mLgRemote.sendButtonKey(WifiFeature.KEY_CHANNEL_DOWN);
        }
        if (NOTIFICATION_ACTION_CHUP.equals(notificationAction)) {
            mLgRemote.sendButtonKey(WifiFeature.KEY_CHANNEL_UP);
        }
        if (NOTIFICATION_ACTION_PWR.equals(notificationAction)) {
            mLgRemote.sendButtonKey(WifiFeature.KEY_POWEROFF);
        }
    }

    /**
     * A device matches when the MAC address found for its IP equals the stored one, or when it is
     * the very device object already held.
     */
    private void handleDeviceEvent(ConnectableDevice device) {


        String deviceMacAddress = MacAddress.getHardwareAddress(device.getIpAddress());

        if (mLgRemote != null && (mLgRemote.getMacAddress().equals(deviceMacAddress) || mLgRemote.getDevice() ==
                device)) {
            mLgRemote.setDevice(device);
            // The device's text form is stored as extra data and persisted, so the saved remote
            // follows the latest device state.
            mLgRemote.setExtraData(device.toString());
            persistRemote(mLgRemote);
            // Example: the TV powers off, onDeviceDisconnected reports a device that is not
            // connected, and the service disconnects, which clears queued commands, then falls
            // back to the default remote.
            if (!device.isConnected() || !LgTvWiFiRemote.isDeviceCapable(device)) {
                disconnectCurrentRemote();
                connectDefaultRemote();
            }
        }

    }


    @Override
    public void executeRemoteCommand(RemoteCommandExecutor command) {
        // When not connected, a connection is started and the command is queued.
        if (mLgRemote != null && mLgRemote.isConnected()) {
            command.onCommand(mLgRemote);
        } else {
            connectDefaultRemote();
            pendingCommands.add(command);
        }
    }

    @Override
    public void executeRemoteCommand(RemoteCommandExecutor command, String remoteId) {
        // Runs at once only when the connected remote is the requested one.
        if (mLgRemote != null && mLgRemote.isConnected() && mLgRemote.getId().equals(remoteId)) {
            command.onCommand(mLgRemote);
        } else {
            // The disconnect comes first because disconnectCurrentRemote clears pendingCommands;
            // queuing before it would drop this command.
            disconnectCurrentRemote();
            pendingCommands.add(command);
            connectRemote(remoteId);
        }
    }

    @Override
    public void connectRemote(WifiRemoteDetails in) {
        // A null request is ignored and leaves the state as it was.
        if (in == null) {
            return;
        }
        if (mLgRemote != null) {
            // Same remote while connecting: return, so no second attempt starts. Same remote while
            // idle or connected: fall through and reconnect.
            if (in.getId().equals(mLgRemote.getId())) {
                if (isConnecting()) {
                    Log.d(this.getClass().toString(), "connectRemote: already CONNECTING");
                    /*
                     * was connecting so why connect again
                     * */
                    return;
                }
            } else if (isConnecting()) {
                // was connecting but for another mLgRemote
                mLgRemote.stopDeviceConnection();
            }
        } else {
            mLgRemote = new LgTvWiFiRemote(this);
        }

        // The state is set before the callbacks, so listeners already see CONNECTING in
        // onConnectStart.
        setState(State.CONNECTING);

        for (RemoteCallback callback : callbacks) {
            callback.onConnectStart(in.getName());
        }
        mLgRemote.setId(in.getId());
        mLgRemote.setName(in.getName());
        mLgRemote.setIpAddress(in.getIp());
        mLgRemote.setMacAddress(in.getMacAddress());
        // The port is stored as text. Example: the manual preset's "3001" parses to 3001, and a
        // non-numeric port throws NumberFormatException.
        mLgRemote.setPort(Integer.valueOf(in.getPort()));
        mLgRemote.setExtraData(in.getExtraData());
        mLgRemote.setPassword(in.getPassword()); //check if needed
        if (in.getType() != null) {
            mLgRemote.setRemoteTypeNiceFormat(in.getType().toNiceFormat());
        }
        // The result arrives through the OnWifiConnectCallback methods, such as onDeviceConnected.
        mLgRemote.connect(this);
    }

    @Override
    public void pairRemote(WifiRemote remote) {
        Log.e(this.getClass().toString(), "pairRemote: " + remote.getState());
        // The given remote replaces the current one and must be an LgTvWiFiRemote. Unlike
        // connectRemote, the state is not set to CONNECTING here.
        mLgRemote = (LgTvWiFiRemote) remote;
        mLgRemote.connect(this);
        for (RemoteCallback callback : callbacks) {
            callback.onConnectStart(mLgRemote.getName());
        }
    }

    @Override
    public void disconnectCurrentRemote() {
        Log.e(this.getClass().toString(), "disconnectCurrentRemote: ");
        if (mLgRemote != null) {
            // After this, onPhoneStateEvent no longer gets bus events until the service registers
            // again.
            OttoBus.unregister(this);
            if (mLgRemote != null && mLgRemote.getDevice() != null) {
                mLgRemote.getDevice().removeListener(this);
            }
            // A connection still in progress is stopped before disconnect.
            if (isConnecting()) {
                mLgRemote.stopDeviceConnection();
            }
            mLgRemote.disconnect();
            for (RemoteCallback callback : callbacks) {
                callback.onRemoteDisconnected();
            }
        }
        // The queue is cleared and the state reset even when no remote exists, so queued commands
        // never run against a later connection.
        if (pendingCommands != null) {
            pendingCommands.clear();
        }

        setState(State.INITIAL);
        cancelNotification();
    }

    @Override
    public void deleteCurrentRemote() {
        super.deleteCurrentRemote();

        // Relies on mLgRemote being set; the stored device entry is removed after the base class
        // has deleted the saved details.
        DiscoveryManager.getInstance()
                .getConnectableDeviceStore()
                .removeDevice(mLgRemote.getDevice());
    }

    @Override
    public void changeRemoteDetails(String remoteName, String remoteIp) {
        super.changeRemoteDetails(remoteName, remoteIp);

        // The in-memory remote is updated to match the details the base class just saved.
        mLgRemote.setName(remoteName);
        mLgRemote.setIpAddress(remoteIp);
    }


    private void notifyChannelInfoChanged(TrackInfo trackInfo) {
        // The notification updates first, then every registered callback gets the same TrackInfo.
        updateNotificationWithChannelInfo(trackInfo);
        for (RemoteCallback callback : callbacks) {
            callback.onChannelChanged(trackInfo);
        }
    }

    @Override
    public void addAppShortcut(TrackInfo trackInfo) {
        super.addAppShortcut(trackInfo);

        // The launch intent carries the app id and the remote id, so the shortcut can open that
        // app on that TV.
        Intent intent = new Intent(getApplicationContext(), LgRemoteActivity.class).setAction(Intent.ACTION_MAIN);
        intent.putExtra(BaseActivity.ACTIVITY_START_APP_PARAM, trackInfo.getId());
        intent.putExtra(BaseActivity.ACTIVITY_START_REMOTE_PARAM, mLgRemote.getId());
        Intent end = new Intent();
        end.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        end.putExtra(Intent.EXTRA_SHORTCUT_NAME, trackInfo.getTrack());
        end.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.app_icon));
        // Sent as the launcher's install-shortcut broadcast; the duplicate extra set to false asks
        // the launcher not to add the same shortcut twice.
        end.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        end.putExtra("duplicate", false);
        getApplicationContext().sendBroadcast(end);
    }

    @Override
    public void addChannelShortcut(TrackInfo trackInfo) {
        super.addChannelShortcut(trackInfo);

        Intent intent = new Intent(getApplicationContext(), LgRemoteActivity.class).setAction(Intent.ACTION_MAIN);
        intent.putExtra(BaseActivity.ACTIVITY_START_CHANNEL_PARAM, trackInfo.getId());
        intent.putExtra(BaseActivity.ACTIVITY_START_REMOTE_PARAM, mLgRemote.getId());
        Intent end = new Intent();
        end.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Example: track path "5" and track "News" give the label "5 - News".
        end.putExtra(Intent.EXTRA_SHORTCUT_NAME, trackInfo.getTrackPath() + " - " + trackInfo.getTrack());
        end.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.app_icon));
        end.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        end.putExtra("duplicate", false);
        getApplicationContext().sendBroadcast(end);
    }

    @Override
    public boolean isConnected() {
        // Null-safe, unlike most methods here that use mLgRemote directly.
        return mLgRemote != null && mLgRemote.isConnected();
    }

    @Override
    protected NotificationCompat.Builder getBasicBuilder() {
        // Requires an existing remote; uses its current track, which may be null.
        return getBasicBuilder(mLgRemote.getCurrentTrack());
    }

    @Override
    protected PendingIntent getContentPendingIntent() {
        Intent in = new Intent(this, LgRemoteActivity.class);
        // These flags bring an existing remote screen to the front instead of stacking a new copy.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(LgRemoteActivity.class);

        stackBuilder.addNextIntent(in);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    protected PendingIntent getCancelPendingIntent() {
        // Tapping cancel sends NOTIFICATION_ACTION_CANCEL back to this service.
        Intent intentCancel = new Intent(this, LGRemoteService.class);
        intentCancel.setAction(NOTIFICATION_ACTION_CANCEL);
        return PendingIntent.getService(getBaseContext(), 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected NotificationCompat.Builder getBasicBuilder(TrackInfo trackInfo) {

        String contentTitle = trackInfo != null ? trackInfo.getTrackPath() + " " + trackInfo.getArtist() : "";
        // Newlines become spaces to keep the text on one line; for example "Evening\nNews" becomes
        // "Evening News".
        String contentText = trackInfo != null && trackInfo.getTrack() != null ? trackInfo.getTrack().replace("\n", " ") : "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(false)
                .setSubText(mLgRemote.getName())
                .setOngoing(true)
                .setShowWhen(false)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.app_icon_notif)
                .setLargeIcon(getIconBitmap(R.drawable.app_icon_notif_large))
                .setContentIntent(getContentPendingIntent());
        builder.getBigContentView();
        // Each button gets its own string from the current time plus a random int, so no two
        // actions share one.
        builder.addAction(generateAction(R.drawable.button_icon_power_togle, "Power Off", NOTIFICATION_ACTION_PWR, "file://" +
                System.currentTimeMillis() + rand.nextInt(), LGRemoteService.class));
        builder.addAction(generateAction(R.drawable.button_icon_channel_down, "Channel Down", NOTIFICATION_ACTION_CHDWN,
                "file://" + System.currentTimeMillis() + rand.nextInt(), LGRemoteService.class));
        builder.addAction(generateAction(R.drawable.button_icon_channel_up, "Channel Up", NOTIFICATION_ACTION_CHUP,
                "file://" + System.currentTimeMillis() + rand.nextInt(), LGRemoteService.class));
        builder.addAction(generateAction(R.drawable.button_icon_volume_down_2, "Volume Down", NOTIFICATION_ACTION_VOLDWN,
                "file://" + System.currentTimeMillis() + rand.nextInt(), LGRemoteService.class));
        builder.addAction(generateAction(R.drawable.button_icon_volume_up_2, "Volume Up", NOTIFICATION_ACTION_VOLUP,
                "file://" + System.currentTimeMillis() + rand.nextInt(), LGRemoteService.class));
        return builder;
    }


    @Override
    @Subscribe
    public void onPhoneStateEvent(PhoneStateEvent phoneStateEvent) {
        // The flag is set only inside the executor, so it changes only after the mute command has
        // actually run on a connected remote.
        if ((phoneStateEvent.state == PhoneStateEvent.PhoneState.RINGING || phoneStateEvent.state ==
                PhoneStateEvent.PhoneState.OUTGOING) && !mutedByPhoneStateEvent) {

            executeRemoteCommand(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote wifiLgRemote) {
                    wifiLgRemote.sendExtraKey(new WifiExtraKey(134585069, "force_mute"));
                    mutedByPhoneStateEvent = true;
                }
            });

        }

        // Unmutes only when this service did the muting, so a TV the user muted stays muted.
        if ((phoneStateEvent.state == PhoneStateEvent.PhoneState.ENDED || phoneStateEvent.state ==
                PhoneStateEvent.PhoneState.MISSED) && mutedByPhoneStateEvent) {

            executeRemoteCommand(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote wifiLgRemote) {
                    wifiLgRemote.sendExtraKey(new WifiExtraKey(709611526, "force_unmute"));
                    mutedByPhoneStateEvent = false;
                }
            });

        }
    }

    @Override
    public LGRemoteService getInstance() {
        // Returns this very service object.
        return LGRemoteService.this;
    }
}
