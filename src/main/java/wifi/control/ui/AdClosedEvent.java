/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package wifi.control.ui;

public class AdClosedEvent {
}
