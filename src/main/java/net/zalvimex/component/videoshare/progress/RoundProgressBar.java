/*
 * Draws a circular progress indicator in four layers: a filled background disc, a full ring, the
 * progress as either an arc along the ring or a pie sector, and the integer percent centred on
 * top. Colours, sizes, start angle and style come from XML attributes read once in the
 * constructor. Only progress and max change later, and each setter requests a redraw.
 */
package net.zalvimex.component.videoshare.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.zalvimex.component.videoshare.R;

/**
 * A round ring with the progress drawn over it, and the percent in its middle.
 */
public class RoundProgressBar extends View {
    /** Value of the STROKE enum of the style attribute; FILL draws the progress as a sector. */
    private static final int STROKE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max;
    private final int startAngle;
    private final int backColor;
    private final int roundColor;
    private final int roundProgressColor;
    private final float roundWidth;
    private final int textColor;
    private final float textSize;
    private final boolean textIsDisplayable;
    private final int style;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in pixels, used to scale the default ring width (6dp) and text size (18dp).
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        startAngle = a.getInteger(R.styleable.RoundProgressBar_startAngle, -90);
        backColor = a.getColor(R.styleable.RoundProgressBar_backColor, 0xCC333333);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF07C160);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 6 * dp);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 18 * dp);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        // Every attribute is read above, so the TypedArray can be recycled here and is never
        // touched again.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking half the stroke off keeps the whole ring inside the view. In a 100x80 view with a
        // 10px ring, the radius is 40 - 5 = 35, and the stroke covers radii 30 to 40.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(roundProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (style == STROKE) {
            // The sweep is in degrees, clockwise from startAngle (default -90, the top): progress
            // 25 of max 100 sweeps 90 degrees. With useCenter false only the arc along the ring is
            // stroked.
            canvas.drawArc(oval, startAngle, 360f * progress / max, false, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            // With useCenter true the arc is closed to the centre and filled, giving a sector.
            canvas.drawArc(oval, startAngle, 360f * progress / max, true, paint);
        }
        if (textIsDisplayable) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Integer division truncates, so 2 of 3 shows 66%. Moving the baseline by half of
            // descent plus ascent centres the glyphs vertically on cy.
            canvas.drawText(progress * 100 / max + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Not clamped to 0..max; the sweep and the text follow whatever value is passed.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
}
