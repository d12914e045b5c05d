/*
 * End-to-end Robolectric tests of the remote screen against the TV that TvFixture serves on
 * loopback. startPaired connects the service first, lets the TV's PIN request reach a screen built
 * afterwards, types the PIN and waits for the connection. The tests then press buttons, pick pager
 * tabs through openTab and read tv.commands() to check which ssap requests the TV received.
 * Further tests cover recreation, launcher shortcuts, the touchpad, the notification and the
 * rating prompt. All waiting goes through await and awaitTv, which poll while idling the main
 * looper, because the TV's answers come back off the main thread.
 */
package wifi.control.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import wifi.control.activity.TouchpadActivity;
import wifi.control.service.RemoteService;
import wifi.control.ui.AppIcons;
import wifi.control.ui.fragments.AppsFragment;

/** The remote screen against the LG TV stand-in: every test pairs through the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class LgRemoteActivityTvTest extends TvFixture {

    /**
     * Kept so the apps test can recreate, pause and stop the very screen that startPaired built.
     */
    private ActivityController<LgRemoteActivity> screen;

    /** The TV asks for its PIN before the remote screen is bound; the screen still asks for it. */
    private LgRemoteActivity startPaired(Intent intent) throws Exception {
        // The service connects before any screen exists, so the PIN request arrives first; the
        // await holds until the TV has made a PIN and the service reports PAIRING.
        service.connectDefaultRemote();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tv.getPin() != null && service.getState() == RemoteService.State.PAIRING;
            }
        });
        // The screen is built only after the request arrived, yet it must still show the PIN
        // entry; the next await polls until that view exists.
        screen = Robolectric.buildActivity(LgRemoteActivity.class, intent).setup();
        final LgRemoteActivity activity = screen.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.pin_entry) != null;
            }
        });
        ((EditText) activity.findViewById(R.id.pin_entry)).setText(tv.getPin());
        activity.findViewById(R.id.button_send_pin).performClick();
        // An empty command makes awaitTv wait only for the connection; after it, the PIN entry
        // must have been removed from the screen.
        awaitTv("");
        assertNull(activity.findViewById(R.id.pin_entry));
        return activity;
    }

    /**
     * Selects a pager tab, then waits until its list holds exactly rows items and row 0 is bound.
     * Callers can therefore read rows at once, and a wrong count fails with the 10 s timeout in
     * await.
     */
    private RecyclerView openTab(Activity activity, int tab, int listId, final int rows) throws Exception {
        ((ViewPager) activity.findViewById(R.id.content_main_pager)).setCurrentItem(tab);
        final RecyclerView list = activity.findViewById(listId);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so this throws
        // for rows off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void mediaKeyAndDigitReachTheTv() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        activity.findViewById(R.id.button_play).performClick();
        // The play button goes out as a media.controls/play request with an empty payload.
        awaitTv("ssap://media.controls/play {}");
        ((ViewPager) activity.findViewById(R.id.content_main_pager)).setCurrentItem(1);
        activity.findViewById(R.id.button_digit_5).performClick();
        awaitTv("ssap://com.webos.service.networkinput/button {\"name\":\"5\"}");
    }

    @Test
    public void channelsTabListsSearchesAndChangesTheChannel() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        // Tab 2 is the channel list, holding 4 channels before any search.
        RecyclerView list = openTab(activity, 2, R.id.channels_recycler_view, 4);
        // The search action exists in the toolbar menu and must be visible while the channels tab
        // is shown.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("sport", false);
        list = openTab(activity, 2, R.id.channels_recycler_view, 1);
        assertEquals("Sport Two", title(list, 0));
        // Clicking the row opens its channel on the TV by channel id, 1_2 for this row.
        row(list, 0).performClick();
        awaitTv("ssap://tv/openChannel {\"channelId\":\"1_2\"}");
    }

    @Test
    public void aHeldArrowRepeatsUntilReleased() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        View up = activity.findViewById(R.id.button_arrow_up);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // clicks at once, after the initial 200 ms, then every 100 ms: 0, 200, 300, 400
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // The up event comes at 450 ms, after the click at 400 ms and before the one that would
        // come at 500 ms.
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 1, 1, 0));
        final String key = "ssap://com.webos.service.networkinput/button {\"name\":\"UP\"}";
        // Clicks reach the TV asynchronously, so the test polls until four UP requests have
        // arrived.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Collections.frequency(tv.commands(), key) == 4;
            }
        });
        // Another 500 ms of looper time and 300 ms of real time give any leftover repeat a chance
        // to reach the TV; the count must still be 4, which shows that release stops the repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        assertEquals(4, Collections.frequency(tv.commands(), key));
    }

    @Test
    public void appsTabLaunchesAnAppAndItsStarsSurviveTheScreenRecreatedBeforeTheBind() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        // Tab 3 is the app list, holding four apps, with no app starred at first.
        RecyclerView list = openTab(activity, 3, R.id.apps_recycler_view, 4);
        assertEquals("Hulu", title(list, 0));
        row(list, 0).performClick();
        awaitTv("ssap://system.launcher/launch {\"id\":\"hulu\"}");
        assertEquals("YouTube", title(list, 3));
        // Starring the app in row 3 changes its favourite state, which must outlive the recreation
        // below.
        row(list, 3).findViewById(R.id.track_favourite).performClick();

        // rotated: the Apps tab starts again before the service is bound
        activity = screen.recreate().get();
        list = openTab(activity, 3, R.id.apps_recycler_view, 4);
        // After recreation the starred app sorts first and the app that was first moves to row 1,
        // so the star set before the rebuild is still there.
        assertEquals("YouTube", title(list, 0));
        assertEquals("Hulu", title(list, 1));
        row(list, 1).findViewById(R.id.track_favourite).performClick();
        // The test reads the stored favourites only after pause and stop; the map must then hold
        // the ids of both apps starred across the two screens.
        screen.pause().stop();
        Map<?, ?> stored = (Map<?, ?>) service.readObjectFromDisk(AppsFragment.PERSISTENT_FAV_APPS);
        assertTrue(stored.toString(), stored.containsKey("youtube.leanback.v4") && stored.containsKey("hulu"));
    }

    @Test
    public void longPressAddsAShortcutWhoseIntentLaunchesTheApp() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        RecyclerView list = openTab(activity, 3, R.id.apps_recycler_view, 4);
        assertEquals("Netflix", title(list, 1));
        // A long press on row 1 broadcasts an add-shortcut intent; the last broadcast carries, as
        // EXTRA_SHORTCUT_INTENT, the intent the launcher would start.
        row(list, 1).performLongClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent shortcut = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // A new remote screen started with that intent launches the app on the TV with no click.
        Robolectric.buildActivity(LgRemoteActivity.class, shortcut).setup();
        awaitTv("ssap://system.launcher/launch {\"id\":\"netflix\"}");
    }

    @Test
    public void touchpadSwipeReachesTheTvAsAKeyAndLeavingHidesThePointer() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        // Choosing the touchpad first makes the TV show its pointer, then starts the touchpad
        // screen for a result.
        shadowOf(activity).clickMenuItem(R.id.action_touchpad);
        awaitTv("ssap://com.webos.service.networkinput/pointer {\"visible\":true}");
        Intent touch = shadowOf(activity).getNextStartedActivityForResult().intent;
        TouchpadActivity pad = Robolectric.buildActivity(TouchpadActivity.class, touch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View surface = pad.findViewById(R.id.touchpad);
        long t = SystemClock.uptimeMillis();
        // A drag from y=400 to y=150 within 30 ms is an upward swipe; the pad sends it as the UP
        // button and shows the Swipe_Up icon.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 150, 0));
        awaitTv("ssap://com.webos.service.networkinput/button {\"name\":\"UP\"}");
        assertEquals(AppIcons.Swipe_Up, ((TextView) pad.findViewById(R.id.touchpad_gesture)).getText().toString());

        // Returning RESULT_CANCELED to the remote screen acts as leaving the pad, and the screen
        // then asks the TV to hide its pointer.
        shadowOf(activity).receiveResult(touch, Activity.RESULT_CANCELED, null);
        awaitTv("ssap://com.webos.service.networkinput/pointer {\"visible\":false}");
    }

    @Test
    public void notificationSettingPostsTheNotificationWhoseActionReachesTheTv() throws Exception {
        LgRemoteActivity activity = startPaired(null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted until the setting is turned on.
        assertEquals(0, shadowOf(manager).size());
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The intent saved in the notification's fifth action, index 4, is the one this test
        // expects to raise the volume; it is passed to onStartCommand as the service would receive
        // it.
        Intent volumeUp = shadowOf(notification.actions[4].actionIntent).getSavedIntent();
        service.onStartCommand(volumeUp, 0, 1);
        awaitTv("ssap://audio/volumeUp {}");

        // Clicking the same setting again removes the notification.
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void ratingPromptShowsAfterTheThirdConnectAndNotAgain() throws Exception {
        startPaired(null);
        reconnect();
        // startPaired is the first connect, so no prompt is shown after the second; the third
        // connect shows it.
        assertNull(ShadowDialog.getLatestDialog());
        reconnect();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the prompt clears the service's ask-for-rating flag, so later connects show no
        // prompt.
        assertFalse(service.isAskForRating());

        // Reset forgets the earlier prompt, so the final assertNull sees only a dialog shown after
        // it.
        ShadowDialog.reset();
        reconnect();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The reconnect uses the key kept from pairing, so no PIN is asked for; awaitTv waits until
     * the service is connected again.
     */
    private void reconnect() throws Exception {
        service.disconnectCurrentRemote();
        service.connectDefaultRemote();
        awaitTv("");
    }
}
