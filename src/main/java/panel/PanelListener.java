package panel;

import chorus.ChorusInfo;

/** What the online player's panels (comments, chorus list, follow groups) ask of their screen. */
public interface PanelListener {
    /** Opens the chorus page of a work; songType 2 joins the given chorus. */
    void openChorusPartake(String songId, int songType, ChorusInfo chorusInfo);

    void onUserSpaceRequested(String userId);

    /** The follow button was tapped: follow or stop following the singer. */
    void onStartRequested();

    /** The comment panel is shown and needs its data. */
    void onCommentsNeeded();

    /** A request the panel started finished: code 0 when done, else with the reason. */
    void onActionResult(int code, String message);

    /** A value the panel loaded for an item. */
    void onDataReceived(String id, String value);
}
