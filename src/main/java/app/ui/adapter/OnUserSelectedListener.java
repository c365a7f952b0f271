/*
 * Callback that receives the user id chosen from a list row.
 */
package app.ui.adapter;

public interface OnUserSelectedListener {
    void onUserSelected(String userId);
}
