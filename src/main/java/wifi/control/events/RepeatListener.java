/*
 * Repeats a click listener while a view is held down. ACTION_DOWN clicks at once and schedules
 * mRepeat on the main looper. mRepeat then reschedules itself and clicks mDownView each time it
 * runs. ACTION_UP or ACTION_CANCEL removes the pending run and clears the pressed state.
 */
package wifi.control.events;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * While a view is held, clicks it once at once, then after the initial interval every normal
 * interval until it is released.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mInitialInterval;
    private final int mNormalInterval;
    private final View.OnClickListener mClickListener;
    private View mDownView;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before this click runs, so the spacing counts from this
            // run's start. With initial 400 and normal 100 ms, a 650 ms hold clicks at 0, 400, 500
            // and 600 ms.
            mHandler.postDelayed(this, mNormalInterval);
            mClickListener.onClick(mDownView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        mInitialInterval = initialInterval;
        mNormalInterval = normalInterval;
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any chain left from an earlier press, so two chains never run together.
                mHandler.removeCallbacks(mRepeat);
                mDownView = view;
                // The touch is consumed below, so the pressed look has to be set here by hand.
                mDownView.setPressed(true);
                mHandler.postDelayed(mRepeat, mInitialInterval);
                mClickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRepeat);
                if (mDownView != null) {
                    mDownView.setPressed(false);
                    mDownView = null;
                }
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
