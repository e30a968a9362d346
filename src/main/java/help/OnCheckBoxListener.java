package help;

public interface OnCheckBoxListener {
    /**
     * Reports one item's position, name and id together with its new checked state.
     */
    void onItemsSelected(int position, String Name, int selectedId,boolean selected);
}
