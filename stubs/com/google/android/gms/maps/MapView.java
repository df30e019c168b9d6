/*
 * Holds markers, polylines and a camera itself and draws them on a plain background, where the
 * Play services MapView is a FrameLayout that hands the app a GoogleMap owning markers, lines and
 * camera, and needs its lifecycle methods forwarded.
 */
package com.google.android.gms.maps;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Play services Maps, which is not served here: a plain View that keeps
 * markers, polylines and the camera (target and zoom), draws the marker icons and the lines on a
 * plain background (no map tiles, Web Mercator placement), pans when dragged, and reports marker
 * and info-window taps to its listeners.
 */
public class MapView extends View {

    /** Told when a marker is tapped. */
    public interface OnMarkerClickListener {
        void onMarkerClick(Marker marker);
    }

    /** Told when the info window (title and snippet) of a marker is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private Marker infoWindowMarker;
    private OnMarkerClickListener markerListener;
    private OnInfoWindowClickListener infoWindowListener;
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(0xFFF2EFE9);
    }

    /**
     * Runs onReady once the map can be used, i.e. when the view is attached to a window.
     */
    public void getMapAsync(Runnable onReady) {
        // Runs onReady with no argument through post, unlike Play services, whose getMapAsync
        // passes a GoogleMap to an OnMapReadyCallback.
        post(onReady);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    /**
     * Adds a marker at position; a null icon is drawn as a dot.
     */
    public Marker addMarker(LatLng position, String title, String snippet, Bitmap icon) {
        // Takes fixed arguments on the view itself; Play services adds markers through
        // GoogleMap.addMarker with MarkerOptions.
        Marker marker = new Marker(this, position, title, snippet, icon);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Adds a line through points, width in pixels.
     */
    public Polyline addPolyline(List<LatLng> points, int color, float width) {
        Polyline line = new Polyline(points, color, width);
        polylines.add(line);
        invalidate();
        return line;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /**
     * Centres the camera on target at zoom (Google-style levels), sliding there when animate.
     */
    public void moveCamera(final LatLng to, final float toZoom, boolean animate) {
        // Takes a target and zoom directly; Play services moves the camera on GoogleMap with a
        // CameraUpdate, using animateCamera to slide.
        if (!animate) {
            setCamera(to, toZoom);
            return;
        }
        final LatLng from = target;
        final float fromZoom = zoom;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            setCamera(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f), fromZoom + (toZoom - fromZoom) * f);
        });
        animator.start();
    }

    private void setCamera(LatLng to, float toZoom) {
        target = to;
        zoom = toZoom;
        invalidate();
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    /**
     * Shows the info window of marker (null hides it).
     */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        invalidate();
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /**
     * What a tap on marker does: its info window opens and the marker listener is told.
     */
    public void performMarkerClick(Marker marker) {
        showInfoWindow(marker);
        if (markerListener != null) markerListener.onMarkerClick(marker);
    }

    /**
     * What a tap on marker's info window does: the info-window listener is told.
     */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, zoom);
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Screen point of a position, the camera target being the view's centre. */
    private PointF toScreen(LatLng p) {
        double world = worldSize();
        return new PointF((float) ((mercatorX(p.longitude) - mercatorX(target.longitude)) * world + getWidth() / 2f),
                (float) ((mercatorY(p.latitude) - mercatorY(target.latitude)) * world + getHeight() / 2f));
    }

    /** Where a marker's icon (or dot) is drawn. */
    private RectF markerBounds(Marker m) {
        PointF p = toScreen(m.getPosition());
        float w = m.getIcon() != null ? m.getIcon().getWidth() : 12 * density;
        float h = m.getIcon() != null ? m.getIcon().getHeight() : 12 * density;
        float left = p.x - w * m.getAnchorU(), top = p.y - h * m.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** Where a marker's info window is drawn: a box above the icon holding title and snippet. */
    private RectF infoWindowBounds(Marker m) {
        paint.setTextSize(14 * density);
        float pad = 8 * density, line = paint.getTextSize() * 1.3f;
        float w = Math.max(paint.measureText(text(m.getTitle())), paint.measureText(text(m.getSnippet()))) + 2 * pad;
        RectF icon = markerBounds(m);
        return new RectF(icon.centerX() - w / 2, icon.top - 2 * line - 2 * pad, icon.centerX() + w / 2, icon.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                PointF p = toScreen(line.getPoints().get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : markers) {
            if (m.getIcon() != null) {
                canvas.drawBitmap(m.getIcon(), null, markerBounds(m), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawOval(markerBounds(m), paint);
            }
        }
        if (infoWindowMarker != null) {
            RectF box = infoWindowBounds(infoWindowMarker);
            float pad = 8 * density, line = paint.getTextSize() * 1.3f;
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(box, pad, pad, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(text(infoWindowMarker.getTitle()), box.left + pad, box.top + pad + line * 0.8f, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(text(infoWindowMarker.getSnippet()), box.left + pad, box.top + pad + line * 1.8f, paint);
        }
    }

    /**
     * A drag pans the camera; a tap hits the open info window first, then the topmost marker, and
     * otherwise closes the info window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.hypot(x - lastX, y - lastY) > 4 * density;
                if (dragged) {
                    double world = worldSize();
                    double my = mercatorY(target.latitude) - (y - lastY) / world;
                    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
                    setCamera(new LatLng(lat, target.longitude - (x - lastX) / world * 360), zoom);
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) tap(x, y);
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void tap(float x, float y) {
        if (infoWindowMarker != null && infoWindowBounds(infoWindowMarker).contains(x, y)) {
            performInfoWindowClick(infoWindowMarker);
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markerBounds(markers.get(i)).contains(x, y)) {
                performMarkerClick(markers.get(i));
                return;
            }
        }
        showInfoWindow(null);
    }
}
