/*
 * Callback contract that reports the position of an item the user selected.
 */
package letest.ncertbooks;

public interface ItemSelectListener {
    void onItemSelected(int position);
}
