package help;

public interface OnCheckBoxListener {
    /**
     * Reports one item's id, url and position together with its new checked state.
     */
    void onItemsSelected(int id, String url, int position, boolean selected);
}
