package app.listener;

/** Told which recommended app was tapped. */
public interface OnAppClickListener {
    void onAppClick(int position);
}
