// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its DrawHandler sl.c_2.
package sl;

import tl.e_2;

public class c_2 {
    /** DrawHandler.Callback */
    public interface d_2 {
        /** prepared */
        void c();

        /** updateTimer */
        void a(e_2 timer);

        /** danmakuShown */
        void d(danmaku.DanmakuSource danmaku);

        /** drawingFinished */
        void b();
    }
}
