/*
 * Animates a 270-degree white arc by redrawing itself. While spinning, each onDraw paints the arc,
 * advances its start angle by ten degrees and asks for another frame. stopSpinning clears the
 * flag, so the next draw paints nothing and posts no further frame, which ends the loop.
 */
package com.calvalor.mapmyfriends.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something loads.
 */
public class ProgressWheel extends View {

    private static final int STEP_DEGREES = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int startAngle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width scales with screen density, giving three density-independent pixels.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        startAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) return;
        // The inset equals the stroke width, so the stroke, which straddles the oval's outline,
        // stays inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, startAngle, 270, false, paint);
        // Cycles through 0 to 350, so one full turn takes 36 frames.
        startAngle = (startAngle + STEP_DEGREES) % 360;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
