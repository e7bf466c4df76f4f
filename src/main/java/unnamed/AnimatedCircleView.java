/*
 * Draws a filled, anti-aliased oval centred on the inherited center and animates its two radii and
 * its vertical translationY. The constructor sizes the starting radius from size. The grow,
 * shrink, bounce and move methods each start an animator that rewrites radiusX/radiusY or
 * translationY and calls invalidate, or drives translationY directly, so onDraw repaints with the
 * new values. The shrink, move-to-center and move-to-top phases report completion through setState
 * with an AnimationState. Nothing here chains one phase to the next, so callers start them in
 * order.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class AnimatedCircleView extends BaseCircleView {
    public Paint paint;
    public RectF bounds;

    public float radiusX;
    public float radiusY;
    public float startRadius;

    public AnimatedCircleView(Context context, int size, int color,
                              int startRadius) {
        super(context, size, color, startRadius);

        initialize();
    }

    public final void initialize() {
        initBounds();
        initPaint();
    }

    public void drawCircle(Canvas canvas) {
        // The rectangle spans center ± each radius, so unequal radii give an ellipse: center 350,
        // radiusX 250, radiusY 50 gives 100..600 by 300..400.
        RectF bounds = new RectF();
        bounds.set(center - radiusX, center - radiusY,
                center + radiusX, center + radiusY);

        canvas.drawOval(bounds, paint);
    }

    public final void initBounds() {
        bounds = new RectF();

        // Scales with size: a size of 700 gives a starting radius of 15.
        startRadius = size * 15 / 700;

        this.radiusX = startRadius;
        this.radiusY = startRadius;
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    public void startGrowAnimation() {
        // Grows from startRadius to the inherited endRadius over 1400 ms, writing both radii with
        // the same value so the shape stays a circle.
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.setDuration(1400);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a boxed Float, so the cast unboxes it.
                radiusX = (float) animation.getAnimatedValue();
                radiusY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void startShrinkAnimation() {
        // Horizontal target for the stretch: a size of 700 gives 250.
        float endX = size * 250 / 700;

        ValueAnimator xAnimator = ValueAnimator.ofFloat(endRadius, endX);
        xAnimator.setDuration(260);
        // Both animators use the same 430 ms delay and 260 ms duration, so the x stretch and the y
        // halving run together.
        xAnimator.setStartDelay(430);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radiusX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        xAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener sits only on the x animator, so it alone applies the final
                // state. It then sets both radii to endRadius + spacing / 2, which shows at the
                // next redraw because no invalidate follows.
                setState(AnimationState.MAIN_CIRCLE_SCALED_DISAPPEAR);
                radiusX = endRadius + spacing / 2;
                radiusY = endRadius + spacing / 2;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        xAnimator.start();

        // radiusY falls from endRadius to half of it, e.g. 40 to 20.
        ValueAnimator yAnimator = ValueAnimator.ofFloat(endRadius,
                (float) endRadius / 2);
        yAnimator.setDuration(260);
        yAnimator.setStartDelay(430);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radiusY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        yAnimator.start();
    }

    public void startBounceAnimation() {
        // Size 700 moves from 260 px above the rest position to 360 px below it in 650 ms. There
        // is no listener, so no state changes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                -(size * 260 / 700), size * 360 / 700);
        animator.setDuration(650);
        animator.start();
    }

    public void moveToCenter() {
        // Starts from the same upper offset as the bounce and returns to 0, then sets the centred
        // state when done.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                -(size * 260 / 700), 0);
        animator.setDuration(650);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setState(AnimationState.MAIN_CIRCLE_TRANSLATED_CENTER);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void moveToTop() {
        // Rises from 0 to 255/700 of size above, e.g. 255 px for size 700, over 1100 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                0, -(size * 255 / 700));
        animator.setDuration(1100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setState(AnimationState.MAIN_CIRCLE_TRANSLATED_TOP);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base class draws first, so the oval paints on top.
        super.onDraw(canvas);
        drawCircle(canvas);
    }
}
