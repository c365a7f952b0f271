package start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** A picture address that the server hands out (its sd.alpha.example host) is fetched through the server setting. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerHostTest {

    @Test
    public void kSongTabShowsTheIconsTheServerNames() throws Exception {
        // The first visit fetches the K-song config (its entries and their icons) into the cache.
        LiveRoomsTest.kSongTab().finish();
        StartApp.settle();
        ImageView icon = iconOf(LiveRoomsTest.kSongTab(), "新人福利");
        int served = server.Media.colourOf("free_reward");
        LiveRoomsTest.await(() -> colour(icon) == served);
        assertEquals(Integer.toHexString(served), Integer.toHexString(colour(icon)));
    }

    /** The icon beside the entry titled title. */
    static ImageView iconOf(Activity screen, String title) {
        TextView text = SongJobsTest.texts(screen.getWindow().getDecorView(), title).get(0);
        return ((ViewGroup) text.getParent()).findViewById(com.app.hero.ui.R.id.iconView);
    }

    /** The colour in the middle of the picture the view shows. */
    static int colour(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
    }
}
