/*
 * Draws an indeterminate strip: a ValueAnimator sweeps progress from 0 to 1 every 1200 ms, each
 * update invalidates the view, and onDraw places a segment one third of the width long from that
 * value. The attach and visibility callbacks both go through updateAnimation, which runs the
 * animator only while the view is attached and shown; detach cancels it. After release() sets
 * animator to null, all of these callbacks do nothing.
 */
package privatia.instadownloader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import privatia.instadownloader.R;

/**
 * A thin indeterminate progress strip: a segment that slides across the width while the view is
 * shown. release() stops the animation for good.
 */
public class ProgressStrip extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public ProgressStrip(Context context) {
        this(context, null);
    }

    public ProgressStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The anonymous listener keeps a reference to this view, which is why release()
                // removes it before dropping the animator.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops an infinite animator from invalidating a view that is off
        // screen. A later attach restarts it through updateAnimation.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (animator == null) {
            return;
        }
        if (isShown() && isAttachedToWindow()) {
            // The isStarted check keeps a visibility change during a running sweep from restarting
            // it at 0, which would make the segment jump back.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float segment = width / 3f;
        // start runs from -segment to width. For width 300 the segment is 100: progress 0 draws at
        // -100..0, fully hidden, and progress 1 draws at 300..400. The segment therefore enters
        // and leaves completely past the edges.
        float start = progress * (width + segment) - segment;
        canvas.drawRect(start, 0, start + segment, getHeight(), paint);
    }

    /**
     * Stops and drops the animation, so the strip no longer redraws or holds the view.
     */
    public void release() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
