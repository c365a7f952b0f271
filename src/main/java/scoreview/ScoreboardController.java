package scoreview;

import android.view.View;

import scoreboard.ScoreboardManager;
import scoreboard.ScoreboardStatus;

/** The scoreboard's place in the room layout, kept in step with the room's scoreboard state. */
public class ScoreboardController {
    private final View scoreboardLayout;

    public ScoreboardController(View scoreboardLayout) {
        this.scoreboardLayout = scoreboardLayout;
    }

    public void refresh() {
        if (scoreboardLayout != null) {
            boolean open = ScoreboardManager.getInstance().status() == ScoreboardStatus.Open;
            scoreboardLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }
}
