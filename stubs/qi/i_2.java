// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides; the app
// names its SVGAParser qi.i_2.
package qi;

import android.content.Context;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.InputStream;

public class i_2 extends SVGAParser {
    /** SVGAParser.ParseCompletion */
    public interface d_2 {
        /** onComplete */
        void a(l_2 videoItem);

        /** onError */
        void b();
    }

    public i_2(Context context) {
    }

    /** decodeFromInputStream(inputStream, cacheKey, callback, closeInputStream, playCallback, alias) */
    public void q(InputStream inputStream, String cacheKey, d_2 callback, boolean closeInputStream,
                  Object playCallback, String alias) {
        r(inputStream, cacheKey, new ParseCompletion() {
            @Override
            public void a(SVGAVideoEntity videoItem) {
                callback.a(new l_2(videoItem));
            }

            @Override
            public void b() {
                callback.b();
            }
        });
    }
}
