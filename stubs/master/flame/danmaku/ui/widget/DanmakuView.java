// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides.
// Scrolls comments from right to left over the view, each entering at its own play time.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import danmaku.DanmakuSource;
import sl.c_2.d_2;
import tl.e_2;

public class DanmakuView extends View {
    private static final long DURATION = 3800L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DanmakuSource> pending = new ArrayList<>();
    private final List<DanmakuSource> showing = new ArrayList<>();
    private final e_2 timer = new e_2();
    private d_2 callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    private long baseTime;
    private long pausedAt;
    private long duration = DURATION;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** enableDanmakuDrawingCache */
    public void i(boolean enable) {
        // The library's drawing-cache switch turns on its own cache of pre-rendered comment
        // bitmaps; this stub only switches the view's hardware layer on or off.
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void setCallback(d_2 callback) {
        this.callback = callback;
    }

    /** prepare(parser, context): loads the parser's comments, then reports prepared. */
    public void u(wl.a_2 parser, ul.c_2 context) {
        if (context != null) {
            duration = (long) (DURATION * context.getSpeedFactor());
        }
        synchronized (pending) {
            pending.clear();
            if (parser != null && parser.getDanmakus() != null) {
                pending.addAll(parser.getDanmakus().items());
            }
        }
        prepared = true;
        post(() -> {
            if (callback != null) {
                callback.c();
            }
        });
    }

    /** isPrepared */
    public boolean o() {
        return prepared;
    }

    /** isPaused */
    public boolean n() {
        return paused;
    }

    /** start */
    public void A() {
        started = true;
        paused = false;
        baseTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    /** pause */
    public void r() {
        if (started && !paused) {
            paused = true;
            pausedAt = getCurrentTime();
        }
    }

    /** resume */
    public void x() {
        if (started && paused) {
            paused = false;
            baseTime = SystemClock.uptimeMillis() - pausedAt;
            postInvalidateOnAnimation();
        }
    }

    /** hide */
    public void l() {
        shown = false;
        invalidate();
    }

    /** show */
    public void y() {
        shown = true;
        postInvalidateOnAnimation();
    }

    /** release */
    public void v() {
        started = false;
        prepared = false;
        synchronized (pending) {
            pending.clear();
            showing.clear();
        }
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) {
            return 0L;
        }
        return paused ? pausedAt : SystemClock.uptimeMillis() - baseTime;
    }

    /** addDanmaku */
    public void h(DanmakuSource item) {
        item.timer = timer;
        item.duration = duration;
        synchronized (pending) {
            pending.add(item);
        }
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = timer.update(getCurrentTime());
        if (callback != null) {
            callback.a(timer);
        }
        List<DanmakuSource> entered = new ArrayList<>();
        synchronized (pending) {
            for (Iterator<DanmakuSource> it = pending.iterator(); it.hasNext(); ) {
                DanmakuSource item = it.next();
                if (item.getActualTime() <= now) {
                    it.remove();
                    showing.add(item);
                    entered.add(item);
                }
            }
            if (shown) {
                int lineHeight = 0;
                int line = 0;
                // The library places each comment by its type, keeping fixed top and bottom
                // comments in place and fitting scrolling ones into free rows; this stub scrolls
                // every comment right to left whatever its type and deals rows by draw order,
                // wrapping when they run out, so comments can overlap.
                for (Iterator<DanmakuSource> it = showing.iterator(); it.hasNext(); ) {
                    DanmakuSource item = it.next();
                    paint.setTextSize(item.k > 0 ? item.k : 25f);
                    paint.setColor(item.f);
                    paint.setShadowLayer(item.i != 0 ? 2f : 0f, 0f, 0f, item.i);
                    String text = item.c == null ? "" : item.c.toString();
                    float width = paint.measureText(text) + item.m * 2;
                    float progress = (now - item.getActualTime()) / (float) duration;
                    float x = getWidth() - progress * (getWidth() + width);
                    if (x + width < 0) {
                        it.remove();
                        continue;
                    }
                    lineHeight = (int) (paint.getFontSpacing() + item.m * 2);
                    int lines = Math.max(1, getHeight() / Math.max(lineHeight, 1));
                    float y = (line % lines) * lineHeight + item.m - paint.ascent();
                    canvas.drawText(text, x + item.m, y, paint);
                    line++;
                }
            }
        }
        if (callback != null) {
            for (DanmakuSource item : entered) {
                callback.d(item);
            }
        }
        boolean more;
        synchronized (pending) {
            more = !pending.isEmpty() || !showing.isEmpty();
        }
        if (!paused) {
            if (more) {
                postInvalidateOnAnimation();
            } else if (callback != null && !entered.isEmpty()) {
                callback.b();
            }
        }
    }
}
