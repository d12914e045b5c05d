/*
 * Receives gestures from GestureProcessor; isDouble marks two-finger gestures, and held swipes
 * also report when they end.
 */
package wifi.control.gestures;

public interface GestureListener {
	
	public void onGestureDetected(RemoteGesture gesture, boolean isDouble);
	public void onHoldGestureStop(RemoteGesture gesture, boolean isDouble);
}
