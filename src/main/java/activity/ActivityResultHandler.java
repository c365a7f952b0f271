package activity;

import android.content.Intent;

/** Something that an activity hands its onActivityResult on to. */
public interface ActivityResultHandler {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
