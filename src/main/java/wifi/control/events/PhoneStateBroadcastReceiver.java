/*
 * Turns call state broadcasts into PhoneStateEvent posts on OttoBus by comparing each new state
 * with the last one seen. The last state and its timestamp are static, so they are shared by all
 * receiver instances and kept between broadcasts. A change into ringing from any other state posts
 * RINGING, idle to off-hook posts OUTGOING, ringing to idle posts MISSED and off-hook to idle
 * posts ENDED.
 */
package wifi.control.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynolio.wifi.OttoBus;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Time in milliseconds when the last state was stored; read only to drop quick repeats.
     */
    private static long lastActionTimestamp;

    /**
     * Starts as idle, so the first ringing or off-hook broadcast counts as a change.
     */
    private static String LAST_PHONE_STATE = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        final String phone_state = bundle.getString(TelephonyManager.EXTRA_STATE);
        if (phone_state == null) {
            return;
        }
        // A state equal to the last one is dropped within one second of it: a second IDLE 400 ms
        // after the first returns here, while one 1500 ms later passes but matches none of the
        // changes below, so nothing is posted.
        if (phone_state.equals(LAST_PHONE_STATE)) {
            long delta = System.currentTimeMillis() - lastActionTimestamp;

            if (delta < 1000) {
                return;
            }
        }
        if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Catches a repeated RINGING that got past the one-second check.
            if (LAST_PHONE_STATE.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                return;
            }
            Log.d("PHONE_EVT", "#CALL RINGING");
            OttoBus.post(new PhoneStateEvent(PhoneStateEvent.PhoneState.RINGING));
        }
        if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && LAST_PHONE_STATE.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            Log.d("PHONE_EVT", "#CALL OUTGOING");
            OttoBus.post(new PhoneStateEvent(PhoneStateEvent.PhoneState.OUTGOING));

        }
        if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE) && LAST_PHONE_STATE.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Log.d("PHONE_EVT", "#CALL MISSED");
            OttoBus.post(new PhoneStateEvent(PhoneStateEvent.PhoneState.MISSED));

        }
        if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE) && LAST_PHONE_STATE.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Log.d("PHONE_EVT", "#CALL ENDED");
            OttoBus.post(new PhoneStateEvent(PhoneStateEvent.PhoneState.ENDED));

        }
        // Stored even when nothing was posted: RINGING to OFFHOOK, an answered call, posts no
        // event but turns the later IDLE into ENDED instead of MISSED.
        LAST_PHONE_STATE = phone_state;
        lastActionTimestamp = System.currentTimeMillis();
    }
}
