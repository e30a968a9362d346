/*
 * Callback asking a listener to cancel a notification, given one boolean flag.
 */
package pellaRix;

public interface adapterListener {
    void CancelNotification(boolean value);
}
