/*
 * Immutable message carrying one call state, posted on the bus by the phone state receiver.
 */
package wifi.control.events;

public class PhoneStateEvent {

    public final PhoneState state;

    public PhoneStateEvent(PhoneState state) {
        this.state = state;
    }

    public enum PhoneState {
        RINGING, OUTGOING, MISSED, ENDED
    }

}
