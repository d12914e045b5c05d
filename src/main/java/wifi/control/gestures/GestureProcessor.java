/*
 * Turns raw touch events into remote gestures (taps, double taps, long taps, swipes and held
 * swipes) and reports them, with a two-finger flag, to one GestureListener. A single shared
 * instance wraps the platform GestureDetector: a view calls interceptEvent to decide whether to
 * claim the touch stream, then processGesture, which tracks down times and pointer counts, folds
 * two-finger events into one-finger ones and passes them to the detector. The detector's callbacks
 * at the end map its results onto RemoteGesture values. Flags such as mIsDouble, mIsSwiping and
 * mIsLongSwipeFired persist across calls and are cleared on lift or cancel, or once a gesture is
 * reported.
 */
package wifi.control.gestures;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

public class GestureProcessor implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	
	private static final String TAG = GestureProcessor.class.getCanonicalName();
	
	/**
	 * Shared by every caller; built once with the first context given, so later contexts are
	 * ignored.
	 */
	private static GestureProcessor instance;
	
	private GestureDetectorCompat mDetector;
	
	/**
	 * Distance in pixels, scaled for the screen, below which a touch still counts as still.
	 */
	private int mTouchSlop;
	
	private GestureListener mListener;
	
	private final int mLongPressTimeout;
	
	private final int mDoubleTapTimeout;
	
	/**
	 * Event time of the last DOWN; a new DOWN within mDoubleTapTimeout of it keeps mIsDouble.
	 */
	private long mLastDownActionTime;
	
	/**
	 * True once exactly two pointers are down; kept across a quick second tap and cleared when a
	 * gesture is reported.
	 */
	private boolean mIsDouble;
	
	private boolean mIsLongSwipe;
	
	/**
	 * Set by interceptEvent once a move passes the slop, so every later move in the same touch is
	 * claimed without measuring again.
	 */
	private boolean mIsSwiping;
	
	/**
	 * Makes a held swipe fire once per touch; on lift it also tells processGesture that a stop is
	 * due.
	 */
	private boolean mIsLongSwipeFired;
	
	/**
	 * Id of the first pointer of the touch; two-finger events are rebuilt from it, and UP sets it
	 * to -1.
	 */
	private int mPrimaryPointerId;
	
	private GestureProcessor(Context context) {
		mDetector = new GestureDetectorCompat(context, this);
		mDetector.setOnDoubleTapListener(this);
		mDetector.setIsLongpressEnabled(true);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
		mDoubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
	}
	
	/**
	 * Replaces the listener on every call, even with null, so the caller seen last owns the
	 * callbacks.
	 */
	public static GestureProcessor getInstance(Context context, GestureListener listener) {
		if (instance == null) 
			instance = new GestureProcessor(context);
		if (instance.mListener != listener)
			instance.mListener = listener;
		return instance;
	}
	
	
	/**
	 * Returning true claims the touch stream for the view: always on DOWN and POINTER_DOWN, and on
	 * MOVE once any pointer passes the slop; any other action is fed to the detector and its
	 * result returned.
	 */
	public boolean interceptEvent(MotionEvent event) {
		final int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "Action was MOVE");
			if (mIsSwiping) {
				Log.d(TAG, "Action was MOVE and isSwiping is TRUE");
				return true;
			}
			float distanceX = getDistanceX(event);
			float distanceY = getDistanceY(event);
			if (Math.abs(distanceX) > mTouchSlop || Math.abs(distanceY) > mTouchSlop) {
				mIsSwiping = true;
				Log.d(TAG, "Action was MOVE and we START SWIPING");
				return true;
			}
			
			break;
			
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "Action was DOWN");
			mPrimaryPointerId = event.getPointerId(0);
			return true;
			
		// UP clears the primary pointer, then falls through to share the reset of the swipe state
		// with CANCEL and POINTER_UP.
		case MotionEvent.ACTION_UP:
			mPrimaryPointerId = -1;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			mIsLongSwipe = false;
			mIsSwiping = false;
			mLongSwipeDirection = SwipeDirection.STATIC;
			mIsLongSwipeFired = false;
			break;

		case MotionEvent.ACTION_OUTSIDE:
			Log.d(TAG, "Movement occurred outside bounds of current screen element");
			break;
		
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, "Action was POINTER DOWN");
			return true;

		}
		return mDetector.onTouchEvent(event);
	}
	
	/**
	 * Signed X distance from the oldest historical sample to the current position, taken from the
	 * pointer that moved furthest; 0 when the event has no history. Positive means a move to the
	 * left: history 120 and current 100 give 20.
	 */
	private float getDistanceX(MotionEvent event) {
		float distanceX = 0;
		for (int x = 0; x < event.getPointerCount(); x++) {
			if (event.getHistorySize() > 0) {
				if (Math.abs(event.getHistoricalX(x, 0) - event.getX(x)) > Math.abs(distanceX)) {
					distanceX = event.getHistoricalX(x, 0) - event.getX(x);
				}
			}
		}
		return distanceX;
	}
	
	/**
	 * Signed X distance from e1 to e2, or 0 when either is null; e1 at 300 and e2 at 100 give 200,
	 * read as a move to the left.
	 */
	private float getDistanceX(MotionEvent e1, MotionEvent e2) {
		float distanceX = 0;
		if (e1 != null && e2 != null && Math.abs(e1.getX() - e2.getX()) > Math.abs(distanceX)) {
			distanceX = e1.getX() - e2.getX();
		}
		return distanceX;
	}
	
	/**
	 * Y counterpart of the X method above; positive means the finger went up, since screen Y grows
	 * downward.
	 */
	private float getDistanceY(MotionEvent event) {
		float distanceY = 0;
		for (int y = 0; y < event.getPointerCount(); y++) {
			if (event.getHistorySize() > 0) {
				if (Math.abs(event.getHistoricalY(y, 0) - event.getY(y)) > Math.abs(distanceY)) {
					distanceY = event.getHistoricalY(y, 0) - event.getY(y);
				}
			}
		}
		return distanceY;
	}
	
	/**
	 * Y counterpart of the two-event X method; e1 at 100 and e2 at 400 give -300, a move downward.
	 */
	private float getDistanceY(MotionEvent e1, MotionEvent e2) {
		float distanceY = 0;
		if (e1 != null && e2 != null && Math.abs(e1.getY() - e2.getY()) > Math.abs(distanceY)) {
			distanceY = e1.getY() - e2.getY();
		}
		return distanceY;
	}
	
	private enum SwipeDirection {
		LEFT, RIGHT, UP, DOWN, STATIC
	} 
	
	/**
	 * The axis with the larger magnitude wins, and a tie, including 0 and 0, gives STATIC: dx -80
	 * and dy 30 give RIGHT, dx 10 and dy -50 give UP.
	 */
	private SwipeDirection getSwipeDirection(float distanceX, float distanceY) {
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			if (distanceX > 0) {
				return SwipeDirection.LEFT;
			} else {
				return SwipeDirection.RIGHT;
			}
			
		} else if (Math.abs(distanceX) < Math.abs(distanceY)) {
			if (distanceY < 0) {
				return SwipeDirection.DOWN;
			} else {
				return SwipeDirection.UP;
			}
		}
		return SwipeDirection.STATIC;
	}
	
	// LONG PRESS EVENT
	private SwipeDirection mLongSwipeDirection;
	
	/**
	 * Tracks double state and pointers, then feeds the event to the detector. Returns true to keep
	 * receiving the stream: always for POINTER_DOWN, POINTER_UP and UP, for MOVE when the detector
	 * used it or the move is still within the slop, and otherwise the detector's own answer.
	 */
	public boolean processGesture(MotionEvent event) {
		final int action = MotionEventCompat.getActionMasked(event);
		
		if (action == MotionEvent.ACTION_DOWN) {
			// A DOWN within the double-tap timeout of the previous DOWN keeps mIsDouble, so a
			// two-finger double tap is still reported as double.
			if (event.getEventTime()-mLastDownActionTime > mDoubleTapTimeout) {
				mIsDouble = false;
			}
			mPrimaryPointerId = event.getPointerId(0);
			mLastDownActionTime = event.getEventTime();
		}
		
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Only exactly two pointers count; a third finger clears the flag.
			mIsDouble = event.getPointerCount() == 2;
		}
		
		// Converts a two-finger MotionEvent into a one-finger MotionEvent built from the primary pointer,
		// so the standard gesture events still fire
		if (event.getPointerCount() > 1 && mIsDouble) {
			try {
				final MotionEvent.PointerProperties[] ptrProperties = new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() };
				// The primary pointer's id is reused so that the rebuilt event continues the
				// pointer the detector saw on DOWN.
				event.getPointerProperties(event.findPointerIndex(mPrimaryPointerId), ptrProperties[0]);
				final MotionEvent.PointerCoords[] ptrCoord = new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() };
				
				// The first sample is the oldest history entry, or the current position if there
				// is none; the remaining history and then the current position are appended as
				// batches in time order.
				if (event.getHistorySize() > 0) {
					event.getHistoricalPointerCoords(event.findPointerIndex(mPrimaryPointerId), 0, ptrCoord[0]);
				} else {
					event.getPointerCoords(event.findPointerIndex(mPrimaryPointerId), ptrCoord[0]);
				}
				// POINTER_DOWN and POINTER_UP become MOVE, because a one-pointer event cannot
				// carry them.
				MotionEvent smoothEvent = MotionEvent.obtain(
						event.getDownTime(),
						event.getHistorySize() > 0 ? event.getHistoricalEventTime(0) : event.getEventTime(), 
						(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) ? MotionEvent.ACTION_MOVE : action, 
						1, 
						ptrProperties,
						ptrCoord,
						event.getMetaState(),
						event.getButtonState(),
						event.getXPrecision(),
						event.getYPrecision(),
						event.getDeviceId(),
						event.getEdgeFlags(),
						event.getSource(),
						event.getFlags());
				for (int x = 1; x < event.getHistorySize(); x++) {
					final MotionEvent.PointerCoords[] ptrHistCoords = new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() };
					event.getHistoricalPointerCoords(event.findPointerIndex(mPrimaryPointerId), x, ptrHistCoords[0]);
					smoothEvent.addBatch(event.getHistoricalEventTime(x), ptrHistCoords, event.getMetaState());
				}
				final MotionEvent.PointerCoords[] ptrCurrentCoord = new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() };
				event.getPointerCoords(event.findPointerIndex(mPrimaryPointerId), ptrCurrentCoord[0]);
				smoothEvent.addBatch(event.getEventTime(), ptrCurrentCoord, event.getMetaState());
				event = smoothEvent;
			} catch (Exception e) {
				// on failure the original event is used
			}
		}
		
		// A move still within the slop returns true even when the detector did not use it, so the
		// stream stays claimed.
		if (action == MotionEvent.ACTION_MOVE) {
			return mDetector.onTouchEvent(event) || Math.abs(getDistanceX(event)) <= mTouchSlop && Math.abs(getDistanceY(event)) <= mTouchSlop;
		}
		// On lift after a held swipe fired, the stop for the stored direction is sent and the hold
		// state is cleared for the next touch.
		if (action == MotionEvent.ACTION_UP && mIsLongSwipe && mIsLongSwipeFired && mListener != null) {
			switch (mLongSwipeDirection) {
				case UP: mListener.onHoldGestureStop(RemoteGesture.SWIPE_UP_HOLD, mIsDouble); break;
				case DOWN: mListener.onHoldGestureStop(RemoteGesture.SWIPE_DOWN_HOLD, mIsDouble); break; 
				case LEFT: mListener.onHoldGestureStop(RemoteGesture.SWIPE_LEFT_HOLD, mIsDouble); break;
				case RIGHT: mListener.onHoldGestureStop(RemoteGesture.SWIPE_RIGHT_HOLD, mIsDouble); break;
				case STATIC:
				default: break;
				
			}
			mIsLongSwipe = false;
			mLongSwipeDirection = SwipeDirection.STATIC;
			mIsLongSwipeFired = false;
			
		}
		
		// Order matters: POINTER_DOWN and POINTER_UP return before the detector sees them, while
		// UP is always fed to the detector first, so it can still report flings and taps.
		return action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP || mDetector.onTouchEvent(event) || action == MotionEvent.ACTION_UP;
	}

	/**
	 * Returning true lets the detector claim the DOWN, so the view receives the rest of the touch.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	/**
	 * The direction comes from the down position e1 to the lift position e2, not from the
	 * velocities; mIsDouble is cleared even when the result is STATIC.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (mListener != null) {
			SwipeDirection swipe = getSwipeDirection(getDistanceX(e1, e2), getDistanceY(e1, e2));
				switch (swipe) {
					case UP: mListener.onGestureDetected(RemoteGesture.SWIPE_UP, mIsDouble); break;
					case DOWN: mListener.onGestureDetected(RemoteGesture.SWIPE_DOWN, mIsDouble); break;
					case LEFT: mListener.onGestureDetected(RemoteGesture.SWIPE_LEFT, mIsDouble); break;
					case RIGHT: mListener.onGestureDetected(RemoteGesture.SWIPE_RIGHT, mIsDouble); break;
					case STATIC:
					default: break;
				}
		}
		mIsDouble = false;
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		if (mListener != null) mListener.onGestureDetected(RemoteGesture.LONG_TAP, mIsDouble);
		mIsDouble = false;
	}

	/**
	 * Turns a drag that has lasted at least the long-press timeout into a held swipe. The distance
	 * is measured again from the down position, replacing the detector's per-step values. With a
	 * 500 ms timeout, a drag 600 ms in that has moved past the slop, mostly upward, fires
	 * SWIPE_UP_HOLD once; later calls in that touch only keep mIsLongSwipe set.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (e2.getEventTime()-e1.getEventTime() >= mLongPressTimeout) {
			mIsLongSwipe = true;
			distanceX = getDistanceX(e1, e2);
			distanceY = getDistanceY(e1, e2);
			if (Math.abs(distanceX) > mTouchSlop || Math.abs(distanceY) > mTouchSlop) {
				if (!mIsLongSwipeFired) {
					mLongSwipeDirection = getSwipeDirection(distanceX, distanceY); 
					switch (mLongSwipeDirection) {
						case UP: mListener.onGestureDetected(RemoteGesture.SWIPE_UP_HOLD, mIsDouble); break;
						case DOWN: mListener.onGestureDetected(RemoteGesture.SWIPE_DOWN_HOLD, mIsDouble); break; 
						case LEFT: mListener.onGestureDetected(RemoteGesture.SWIPE_LEFT_HOLD, mIsDouble); break;
						case RIGHT: mListener.onGestureDetected(RemoteGesture.SWIPE_RIGHT_HOLD, mIsDouble); break;
						case STATIC:
						default: break;
					}
					mIsLongSwipeFired = true;
				}
				
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	/**
	 * The two-finger flag survives between the taps because of the DOWN timing check in
	 * processGesture.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (mListener != null) mListener.onGestureDetected(RemoteGesture.DOUBLE_TAP, mIsDouble);
		mIsDouble = false;
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}

	/**
	 * The detector calls this only after the double-tap timeout passes with no second tap, so a
	 * double tap does not also report TAP.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (mListener != null) mListener.onGestureDetected(RemoteGesture.TAP, mIsDouble);
		mIsDouble = false;
		return true;
	}

}
