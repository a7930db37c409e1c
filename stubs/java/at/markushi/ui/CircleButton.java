/*
 * Stand-in for at.markushi.ui.CircleButton (the circle-button library), which no registry serves.
 * An ImageView that draws a filled circle behind its image in the colour given by setColor(int)
 * (black until set, as in the library; an app attribute cb_color is read if the app declares one).
 */
package at.markushi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        circlePaint.setStyle(Paint.Style.FILL);
        int color = Color.BLACK;
        int colorAttr = context.getResources().getIdentifier("cb_color", "attr", context.getPackageName());
        if (attrs != null && colorAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{colorAttr});
            color = a.getColor(0, color);
            a.recycle();
        }
        circlePaint.setColor(color);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /**
     * Draws only a flat circle, with no pressed ring or darker shade on touch, unlike the library,
     * which animates a ring when the button is pressed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
