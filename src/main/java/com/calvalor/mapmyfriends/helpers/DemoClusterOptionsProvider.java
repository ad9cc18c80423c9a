/*
 * Draws a bitmap icon for each marker cluster. The marker count picks a level, the level sets the
 * circle's size and colour, and the count is drawn centred in white. The paints are created once
 * in the constructor and reused for every cluster.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Cluster icons: a circle with the number of markers, larger and darker for larger clusters.
 */
public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

    /**
     * Thresholds for levels 0 to 4. COLORS has one more entry than FORWARD_LIMITS, so every level
     * has a colour.
     */
    private static final int[] FORWARD_LIMITS = {10, 50, 100, 500};
    private static final int[] COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFFF5722, 0xFF9C27B0};
    private static final int BASE_SIZE_DP = 36;

    private final float density;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DemoClusterOptionsProvider(Resources resources) {
        density = resources.getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int markersCount = markers.size();
        int level = 0;
        // The level is the number of thresholds the count reaches: for example, 7 markers give
        // level 0, 50 give level 2 and 600 give level 4.
        while (level < FORWARD_LIMITS.length && markersCount >= FORWARD_LIMITS[level]) {
            level++;
        }

        // The diameter is 36dp plus 6dp per level; at density 2, a level-2 cluster is (36+12)*2 =
        // 96 px.
        int size = (int) ((BASE_SIZE_DP + 6 * level) * density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        circlePaint.setColor(COLORS[level]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
        // Subtracting half of descent plus ascent centres the text vertically, because ascent is
        // negative.
        canvas.drawText(String.valueOf(markersCount), size / 2f, size / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

        return new ClusterOptions().icon(BitmapDescriptorFactory.fromBitmap(icon));
    }
}
