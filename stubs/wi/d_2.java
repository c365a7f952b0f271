// Stand-in for Leonids (com.plattysoft.leonids.ParticleSystem, named wi.d_2 by the app), which no
// served package provides. Particles of one drawable leave an emitter view at a random speed and angle,
// accelerate, turn, scale and fade out, drawn on a view laid over the parent (the activity's decor
// view unless u() names another). Speeds are in dp per ms, acceleration in dp per ms squared.
package wi;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class d_2 {

    private static final class Particle {
        float startX, startY, speedX, speedY, accelX, accelY, scale, rotation;
        long startTime;
    }

    private final Activity activity;
    private final int maxParticles;
    private final long timeToLive;
    private final float dpToPx;
    private final Random random = new Random();
    private final List<Particle> active = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    private ViewGroup parent;
    private View drawingView;
    private ValueAnimator animator;

    private float speedMin, speedMax;
    private int angleMin, angleMax;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;
    private float scaleMin = 1f, scaleMax = 1f;
    private long fadeOut;

    private View emitter;
    private int emitterGravity = Gravity.CENTER;
    private int particlesPerSecond;
    private long elapsed;
    private float pending;

    public d_2(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
        this.parent = (ViewGroup) activity.getWindow().getDecorView();
        // Any drawable that is not a BitmapDrawable is drawn once into a still bitmap of its
        // intrinsic size, so an AnimationDrawable gives unanimated particles in this stub, unlike
        // Leonids, which animates them through the drawable's frames.
        Drawable drawable = activity.getResources().getDrawable(drawableResId, activity.getTheme());
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
    }

    /** Speed range (dp/ms) and emission angle range (degrees, 0 pointing right, clockwise). */
    public d_2 x(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = minAngle;
        this.angleMax = maxAngle;
        return this;
    }

    /** The view group the particles are drawn over. */
    public d_2 u(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    /** Rotation speed in degrees per second. */
    public d_2 v(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    /** Constant acceleration (dp/ms²) in the given direction (degrees). */
    public d_2 r(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public d_2 w(float minScale, float maxScale) {
        this.scaleMin = minScale;
        this.scaleMax = maxScale;
        return this;
    }

    /** Particles fade to transparent over their last milliseconds. */
    public d_2 s(long millisecondsBeforeEnd) {
        this.fadeOut = millisecondsBeforeEnd;
        return this;
    }

    /** Emits from the emitter view's centre, particlesPerSecond per second, until f(). */
    public void m(View emitter, int particlesPerSecond) {
        this.emitter = emitter;
        this.emitterGravity = Gravity.CENTER;
        this.particlesPerSecond = particlesPerSecond;
        start();
    }

    /** Moves the emission point onto the emitter view, at the side the gravity names. */
    public void C(View emitter, int gravity) {
        this.emitter = emitter;
        this.emitterGravity = gravity;
    }

    /** Stops emitting and removes every particle. */
    public void f() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        active.clear();
        if (drawingView != null && drawingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) drawingView.getParent()).removeView(drawingView);
        }
        drawingView = null;
        emitter = null;
    }

    private void start() {
        if (animator != null) {
            return;
        }
        drawingView = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawParticles(canvas);
            }
        };
        parent.addView(drawingView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        elapsed = 0;
        pending = 0;
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(Long.MAX_VALUE / 4);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> onTick(animation.getCurrentPlayTime()));
        animator.start();
    }

    private void onTick(long playTime) {
        long delta = playTime - elapsed;
        elapsed = playTime;
        pending += particlesPerSecond * delta / 1000f;
        while (pending >= 1f) {
            pending -= 1f;
            emitOne();
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            if (elapsed - active.get(i).startTime > timeToLive) {
                active.remove(i);
            }
        }
        if (drawingView != null) {
            drawingView.invalidate();
        }
    }

    private void emitOne() {
        if (emitter == null || active.size() >= maxParticles || drawingView == null) {
            return;
        }
        int[] emitterPos = new int[2];
        int[] hostPos = new int[2];
        emitter.getLocationInWindow(emitterPos);
        drawingView.getLocationInWindow(hostPos);
        float x = emitterPos[0] - hostPos[0];
        float y = emitterPos[1] - hostPos[1];
        int horizontal = emitterGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = emitterGravity & Gravity.VERTICAL_GRAVITY_MASK;
        // A gravity with no horizontal part, or none vertically, puts the point at the emitter's
        // centre on that axis in this stub, unlike Leonids, which spreads emission at random
        // across the emitter's whole width or height.
        x += horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? emitter.getWidth() : emitter.getWidth() / 2f;
        y += vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? emitter.getHeight() : emitter.getHeight() / 2f;

        Particle p = new Particle();
        p.startTime = elapsed;
        p.startX = x;
        p.startY = y;
        float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * dpToPx;
        double angle = Math.toRadians(angleMin + (angleMax > angleMin ? random.nextInt(angleMax - angleMin) : 0));
        p.speedX = (float) (speed * Math.cos(angle));
        p.speedY = (float) (speed * Math.sin(angle));
        double accelAngle = Math.toRadians(accelerationAngle);
        p.accelX = (float) (acceleration * dpToPx * Math.cos(accelAngle));
        p.accelY = (float) (acceleration * dpToPx * Math.sin(accelAngle));
        p.scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        p.rotation = random.nextFloat() * 360f;
        active.add(p);
    }

    private void drawParticles(Canvas canvas) {
        float halfW = bitmap.getWidth() / 2f;
        float halfH = bitmap.getHeight() / 2f;
        for (Particle p : active) {
            long t = elapsed - p.startTime;
            float x = p.startX + p.speedX * t + p.accelX * t * t;
            float y = p.startY + p.speedY * t + p.accelY * t * t;
            long left = timeToLive - t;
            int alpha = fadeOut > 0 && left < fadeOut ? (int) (255 * Math.max(0, left) / fadeOut) : 255;
            matrix.reset();
            matrix.postRotate(p.rotation + rotationSpeed * t / 1000f, halfW, halfH);
            matrix.postScale(p.scale, p.scale, halfW, halfH);
            matrix.postTranslate(x - halfW, y - halfH);
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
