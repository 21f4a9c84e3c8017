// Stand-in for the Tencent map SDK: the renderer can't be rebuilt, so a plain view that draws one marker.
package com.tencent.mapsdk.raster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.tencent.mapsdk.raster.model.GeoPoint;

public class MapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint center, markerPoint;
    private int zoom = 10;
    private String markerTitle, markerSnippet;
    private View.OnClickListener markerListener;

    public MapView(Context context) { this(context, null); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCenter(GeoPoint point) { center = point; invalidate(); }
    public GeoPoint getCenter() { return center; }
    public void setZoom(int zoom) { this.zoom = zoom; invalidate(); }
    public int getZoom() { return zoom; }

    public void setMarker(GeoPoint point, String title, String snippet, View.OnClickListener onMarkerClick) {
        markerPoint = point; markerTitle = title; markerSnippet = snippet; markerListener = onMarkerClick;
        invalidate();
    }
    public String getMarkerTitle() { return markerTitle; }
    public String getMarkerSnippet() { return markerSnippet; }

    public void performMarkerClick() { if (markerListener != null) markerListener.onClick(this); }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markerPoint == null) return;
        // The marker is always drawn at the view's center, whatever its point, center or zoom; the
        // Tencent map places it at its geographic position over rendered tiles.
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, dp(10), paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(14));
        paint.setTextAlign(Paint.Align.CENTER);
        float y = cy + dp(30);
        if (markerTitle != null) { canvas.drawText(markerTitle, cx, y, paint); y += dp(18); }
        if (markerSnippet != null) canvas.drawText(markerSnippet, cx, y, paint);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && markerPoint != null) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f, r = dp(48);
            if (dx * dx + dy * dy <= r * r) { performMarkerClick(); return true; }
        }
        return super.onTouchEvent(event);
    }
}
