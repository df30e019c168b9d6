/*
 * Holds the static application context that the other helpers use for strings, assets, files and
 * system services, and builds simple drawables and view snapshots. Calls that use context before
 * it is set throw NullPointerException.
 */
package com.evsafen.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Access to the application context, its resources and drawing helpers.
 */
public class JieResource {
    /**
     * The application context (set by JieActivity.onCreate).
     */
    public static Context context;

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * A rectangle filled with color and corners of radius px.
     */
    public static Drawable getRadiusDrawable(int radius, int color) {
        // A stroke width of 0 skips the border.
        return getRadiusDrawable(radius, color, 0, 0);
    }

    /**
     * A rounded rectangle with a border of strokeWidth px in strokeColor.
     */
    public static Drawable getRadiusDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius applies to all four corners; 0 gives square corners.
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * Draws the view into an ARGB_8888 bitmap, measuring and laying it out first when it has no
     * size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // UNSPECIFIED with size 0 lets the view take its natural size, which can still be 0
            // for a view with no content.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // max(1, ...) keeps createBitmap from throwing on a zero width or height, giving a 1×1
        // bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
