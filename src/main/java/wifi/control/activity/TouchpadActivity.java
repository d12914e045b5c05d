/*
 * Turns touchpad gestures into remote key presses. GestureInterceptorView reports each gesture to
 * onGestureDetected. That method shows a matching icon, then uses keyFor to map the gesture and
 * its one- or two-finger flag to a WifiFeature, and sends that key through the bound
 * RemoteService. A held swipe also starts a main-thread Runnable in mRepeater that resends the
 * same key every REPEAT_INTERVAL ms. onGestureStopped and onPause cancel that Runnable, and
 * because any older repeater is removed before a new one is made, at most one is ever pending.
 */
package wifi.control.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiRemote;

import wifi.control.R;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.gestures.GestureInterceptorView;
import wifi.control.gestures.RemoteGesture;
import wifi.control.service.RemoteService;
import wifi.control.ui.AppIcons;

/**
 * A full-screen touchpad: swipes are arrows, a tap is OK (two fingers: back), two-finger swipes
 * are volume (up/down) and channel (left/right); a held swipe repeats until released. The
 * service to bind comes in the "bindServiceClass" extra.
 */
public class TouchpadActivity extends BaseActivity implements GestureInterceptorView.GestureInterfaceListener {

    /**
     * Milliseconds between repeated sends of a held swipe, and also the wait before the first
     * repeat. Holding for 500 ms sends at 0, 150, 300 and 450 ms, which is four keys.
     */
    private static final int REPEAT_INTERVAL = 150;

    /**
     * Built on the main looper, so the repeats run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mGestureIcon;
    /**
     * The repeat Runnable that is pending now, or null when no held swipe is repeating; it is kept
     * so stopRepeating can remove exactly this one.
     */
    private Runnable mRepeater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touchpad);
        ((GestureInterceptorView) findViewById(R.id.touchpad)).setGestureInterceptor(this);
        mGestureIcon = findViewById(R.id.touchpad_gesture);
    }

    @Override
    protected void onPause() {
        // Cancels a repeat before pausing, so a key is not resent while the screen is not in
        // front.
        stopRepeating();
        super.onPause();
    }

    @Override
    public void onGestureDetected(RemoteGesture gesture, boolean isDouble) {
        // The icon changes even when the gesture maps to no key. iconFor and keyFor cover the same
        // gestures, so they return null together.
        String icon = iconFor(gesture, isDouble);
        if (icon != null) {
            AppIcons.setIcon(mGestureIcon, icon);
        }
        final WifiFeature key = keyFor(gesture, isDouble);
        // A gesture outside keyFor's cases sends nothing and starts no repeat.
        if (key == null) {
            return;
        }
        sendKey(key);
        // Only the four HOLD swipes repeat; plain swipes and taps send once.
        if (gesture == RemoteGesture.SWIPE_UP_HOLD || gesture == RemoteGesture.SWIPE_DOWN_HOLD
                || gesture == RemoteGesture.SWIPE_LEFT_HOLD || gesture == RemoteGesture.SWIPE_RIGHT_HOLD) {
            // Cancels any older repeater first, so a new hold never leaves two chains sending.
            stopRepeating();
            // The Runnable reposts itself as this, the same object stored in mRepeater, so
            // removeCallbacks(mRepeater) stops the whole chain.
            mRepeater = new Runnable() {
                @Override
                public void run() {
                    sendKey(key);
                    mHandler.postDelayed(this, REPEAT_INTERVAL);
                }
            };
            // The first repeat waits one interval because the key was just sent above.
            mHandler.postDelayed(mRepeater, REPEAT_INTERVAL);
        }
    }

    @Override
    public void onGestureStopped(RemoteGesture gesture, boolean isDouble) {
        stopRepeating();
    }

    /**
     * Does nothing when no repeat is pending; setting the field to null marks that no repeat is
     * active.
     */
    private void stopRepeating() {
        if (mRepeater != null) {
            mHandler.removeCallbacks(mRepeater);
            mRepeater = null;
        }
    }

    private void sendKey(final WifiFeature key) {
        // baseService comes from BaseActivity. While it is null the key is dropped, not queued,
        // and when it is set it must be a RemoteService or the cast fails.
        if (baseService != null) {
            ((RemoteService) baseService).executeRemoteCommand(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(key);
                }
            });
        }
    }

    /**
     * With two fingers, a tap is Back, up/down swipes are volume and left/right swipes are channel
     * down/up; with one finger they give Select and the four arrows. Each HOLD gesture maps like
     * its plain swipe, so a two-finger hold repeats volume or channel.
     */
    private static WifiFeature keyFor(RemoteGesture gesture, boolean isDouble) {
        switch (gesture) {
            case TAP:
                return isDouble ? WifiFeature.KEY_BACK : WifiFeature.KEY_SELECT;
            case SWIPE_UP:
            case SWIPE_UP_HOLD:
                return isDouble ? WifiFeature.KEY_VOLUME_UP : WifiFeature.KEY_ARROW_UP;
            case SWIPE_DOWN:
            case SWIPE_DOWN_HOLD:
                return isDouble ? WifiFeature.KEY_VOLUME_DOWN : WifiFeature.KEY_ARROW_DOWN;
            case SWIPE_LEFT:
            case SWIPE_LEFT_HOLD:
                return isDouble ? WifiFeature.KEY_CHANNEL_DOWN : WifiFeature.KEY_ARROW_LEFT;
            case SWIPE_RIGHT:
            case SWIPE_RIGHT_HOLD:
                return isDouble ? WifiFeature.KEY_CHANNEL_UP : WifiFeature.KEY_ARROW_RIGHT;
            default:
                return null;
        }
    }

    /**
     * Mirrors keyFor case for case, picking the one- or two-finger icon for the same gesture.
     */
    private static String iconFor(RemoteGesture gesture, boolean isDouble) {
        switch (gesture) {
            case TAP:
                return isDouble ? AppIcons.Two_Finger_Tap : AppIcons.Tap;
            case SWIPE_UP:
            case SWIPE_UP_HOLD:
                return isDouble ? AppIcons.Two_Finger_Swipe_Up : AppIcons.Swipe_Up;
            case SWIPE_DOWN:
            case SWIPE_DOWN_HOLD:
                return isDouble ? AppIcons.Two_Finger_Swipe_Down : AppIcons.Swipe_Down;
            case SWIPE_LEFT:
            case SWIPE_LEFT_HOLD:
                return isDouble ? AppIcons.Two_Finger_Swipe_Left : AppIcons.Swipe_Left;
            case SWIPE_RIGHT:
            case SWIPE_RIGHT_HOLD:
                return isDouble ? AppIcons.Two_Finger_Swipe_Right : AppIcons.Swipe_Right;
            default:
                return null;
        }
    }
}
