/*
 * A callback interface whose single method receives a word string.
 */
package adapter;

public interface OnDialogListener {
    void onDialogShow(String word);
}
