/*
 * Callback that hands a progress value to its listener.
 */
package adapter;

public interface OnSeekbarListener {
    void onSeekbarChange(int progress);
}
