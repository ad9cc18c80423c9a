/*
 * Draws a solid white triangle that fills the view, with its tip at the middle of the left edge
 * and its base along the whole right edge.
 */
package com.calvalor.mapmyfriends.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow of a chat bubble: a triangle pointing left (mirror it with scaleX="-1").
 */
public class ArrowView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across draws, so it is reset first; without the reset, each frame
        // would add another triangle to it.
        path.reset();
        path.moveTo(0, getHeight() / 2f);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
