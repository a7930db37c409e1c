/*
 * Draws a three-line menu icon that morphs into a back arrow, with a faint circle while pressed. A
 * single transformation value from 0 to 1 drives the drawing. setIconState jumps it to one end,
 * while animateIconState runs a ValueAnimator from the current value, so a reversal part-way
 * through continues smoothly. Every change calls invalidateSelf, so draw interpolates each line's
 * endpoints. Geometry sits on a 24-unit grid scaled to the bounds, and pressed state arrives from
 * the view's drawable state through onStateChange.
 */
package mivavo.lib.materialdesign.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's menu icon: three horizontal lines (burger) that turn into a left arrow while the
 * side menu is open. While pressed it draws a faint circle behind the lines, unless told never to.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * Line thickness in dp.
     */
    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        /**
         * Converted to pixels with the display density in the constructor.
         */
        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    /**
     * BURGER while the menu is closed, ARROW while it is open.
     */
    public enum IconState {
        BURGER, ARROW
    }

    /**
     * Side of the drawing grid in units, and the intrinsic size in dp.
     */
    private static final int SIZE_DP = 24;
    /**
     * Milliseconds for any turn; a turn that starts part-way still takes this long.
     */
    private static final long TRANSFORM_DURATION = 300;

    private final float dip;
    /**
     * 24 dp in pixels, truncated to an int; for example density 2.75 gives 66.
     */
    private final int size;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IconState iconState = IconState.BURGER;
    // 0 draws the burger, 1 the arrow; values between are the turn from one to the other.
    private float transformation = 0f;
    private ValueAnimator animator;
    /**
     * Defaults to true, so the pressed circle appears only after setNeverDrawTouch(false).
     */
    private boolean neverDrawTouch = true;
    private boolean pressed = false;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        dip = context.getResources().getDisplayMetrics().density;
        size = (int) (SIZE_DP * dip);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePaint.setStrokeWidth(stroke.strokeWidth * dip);
        linePaint.setColor(color);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(color);
        // Alpha 40 of 255 keeps the circle faint; setColor sets it again because Paint.setColor
        // replaces the alpha with the colour's own.
        touchPaint.setAlpha(40);
    }

    public void setColor(int color) {
        linePaint.setColor(color);
        touchPaint.setColor(color);
        touchPaint.setAlpha(40);
        invalidateSelf();
    }

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
        invalidateSelf();
    }

    public IconState getIconState() {
        return iconState;
    }

    /**
     * Shows the state at once, with no animation.
     */
    public void setIconState(IconState state) {
        // A running animation is cancelled and dropped so that a later update cannot overwrite the
        // jump.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        iconState = state;
        transformation = state == IconState.ARROW ? 1f : 0f;
        invalidateSelf();
    }

    /**
     * Turns the icon to the state over a short animation.
     */
    public void animateIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        // The state changes at once, before the animation ends, so getIconState already reports
        // the target while the icon is still turning.
        iconState = state;
        float target = state == IconState.ARROW ? 1f : 0f;
        // Starts from the current transformation rather than from 0 or 1, so reversing part-way
        // through continues from where the icon is.
        animator = ValueAnimator.ofFloat(transformation, target);
        animator.setDuration(TRANSFORM_DURATION);
        animator.addUpdateListener(animation -> {
            transformation = (Float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // One grid unit in pixels, taken from the smaller side; bounds of 48 by 72 give 2.
        float unit = Math.min(b.width(), b.height()) / (float) SIZE_DP;
        // Empty bounds draw nothing, which also avoids scaling by zero.
        if (unit <= 0) {
            return;
        }
        canvas.save();
        // Centre a 24-unit square in the bounds.
        canvas.translate(b.left + (b.width() - SIZE_DP * unit) / 2f,
                b.top + (b.height() - SIZE_DP * unit) / 2f);
        canvas.scale(unit, unit);
        float saveStroke = linePaint.getStrokeWidth();
        // The stroke width is in pixels, so it is divided by the canvas scale to keep that
        // thickness on screen; it is restored below because linePaint is reused on every draw.
        linePaint.setStrokeWidth(saveStroke / unit);

        // The circle is drawn first so that the lines sit on top of it.
        if (pressed && !neverDrawTouch) {
            canvas.drawCircle(12f, 12f, 12f, touchPaint);
        }

        float t = transformation;
        // Burger: lines at y 6, 12, 18 from x 3 to 21. Arrow: a shaft from x 4 to 20 at y 12 and
        // two heads from the tip (4, 12) to (11, 5) and (11, 19).
        drawLine(canvas, t, 3f, 6f, 21f, 6f, 4f, 12f, 11f, 5f);
        // The middle line only shortens: at t 0.5 it runs from x 3.5 to 20.5.
        drawLine(canvas, t, 3f, 12f, 21f, 12f, 4f, 12f, 20f, 12f);
        drawLine(canvas, t, 3f, 18f, 21f, 18f, 4f, 12f, 11f, 19f);

        linePaint.setStrokeWidth(saveStroke);
        canvas.restore();
    }

    private void drawLine(Canvas canvas, float t,
                          float bx1, float by1, float bx2, float by2,
                          float ax1, float ay1, float ax2, float ay2) {
        // Each endpoint moves in a straight line from its burger spot to its arrow spot; at t 0.5
        // the top line runs from (3.5, 9) to (16, 5.5).
        canvas.drawLine(bx1 + (ax1 - bx1) * t, by1 + (ay1 - by1) * t,
                bx2 + (ax2 - bx2) * t, by2 + (ay2 - by2) * t, linePaint);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework pass state changes, including pressed, to
        // onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                nowPressed = true;
                break;
            }
        }
        // Redraws and returns true only on a real change, which tells the framework that the look
        // changed.
        if (nowPressed != pressed) {
            pressed = nowPressed;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the lines; the pressed circle keeps its own
        // paint.
        linePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
