/*
 * Picasso transformation that shrinks an image to fit the given bounds, never enlarging it and
 * keeping its aspect ratio, then can redraw it with rounded corners on a new bitmap. The input
 * bitmap is recycled whenever a new bitmap replaces it.
 */
package com.calvalor.mapmyfriends.helpers.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Scales a Picasso image down to fit maxWidth x maxHeight, with optional rounded corners.
 */
public class BitmapTransform implements Transformation {

    private final int maxWidth;
    private final int maxHeight;
    private final int cornerRadius;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this(maxWidth, maxHeight, 0);
    }

    public BitmapTransform(int maxWidth, int maxHeight, int cornerRadius) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The ratio is the tighter of the two limits, capped at 1. For example, 800x400 into
        // 200x200 gives min(0.25, 0.5) = 0.25, which produces 200x100.
        double ratio = Math.min(1d, Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight()));
        // Each side is rounded down but kept at 1 pixel or more, so createScaledBitmap never gets
        // a zero size.
        int width = Math.max(1, (int) (source.getWidth() * ratio));
        int height = Math.max(1, (int) (source.getHeight() * ratio));

        Bitmap result = source;
        // Scaling and recycling happen only when a dimension changes; otherwise result is still
        // the source bitmap.
        if (width != source.getWidth() || height != source.getHeight()) {
            result = Bitmap.createScaledBitmap(source, width, height, true);
            source.recycle();
        }

        if (cornerRadius > 0) {
            Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(result, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
            result.recycle();
            result = rounded;
        }
        return result;
    }

    @Override
    public String key() {
        // The key includes all three parameters, so Picasso caches results with different sizes or
        // corner radii separately.
        return "bitmap-transform-" + maxWidth + "x" + maxHeight + "-" + cornerRadius;
    }
}
