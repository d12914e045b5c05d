/*
 * A RelativeLayout that routes its touch events through the shared GestureProcessor and passes the
 * gestures it reports on to a GestureInterfaceListener. onInterceptTouchEvent lets the processor
 * decide whether to take touches away from child views, and onTouchEvent then feeds it the events
 * the view keeps. Each call to getInstance re-registers this view as the processor's listener, so
 * the interceptor view touched last receives the gestures.
 */
package wifi.control.gestures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class GestureInterceptorView extends RelativeLayout implements GestureListener {

	@SuppressWarnings("unused")
	private static final String TAG = GestureInterceptorView.class.getCanonicalName();
	private GestureInterfaceListener listener;

	public GestureInterceptorView(Context context) {
		super(context);
	}

	public GestureInterceptorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureInterceptorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Needs to be set before the first gesture arrives, since both callbacks below call it without
	 * a null check.
	 */
	public void setGestureInterceptor(GestureInterfaceListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true to steal the touch from child views; the processor does so on DOWN and once
		// a move passes the touch slop.
		return GestureProcessor.getInstance(getContext(), this).interceptEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The processor's answer decides whether this view keeps receiving the rest of the touch.
		return GestureProcessor.getInstance(getContext(), this).processGesture(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The shared processor lets go of this view, so its screen can be freed; the next touch
		// of any interceptor view takes it again.
		GestureProcessor.getInstance(getContext(), null);
	}

	/**
	 * Processor callbacks are forwarded one to one; a hold stop becomes onGestureStopped.
	 */
	@Override
	public void onGestureDetected(RemoteGesture gesture, boolean isDouble) {
		listener.onGestureDetected(gesture, isDouble);
	}
	
	@Override
	public void onHoldGestureStop(RemoteGesture gesture, boolean isDouble) {
		listener.onGestureStopped(gesture, isDouble);
	}
	
	/**
	 * isDouble is true when the gesture was made with two fingers.
	 */
	public static interface GestureInterfaceListener {
		public void onGestureDetected(RemoteGesture gesture, boolean isDouble);
		public void onGestureStopped(RemoteGesture gesture, boolean isDouble);
	}

}
