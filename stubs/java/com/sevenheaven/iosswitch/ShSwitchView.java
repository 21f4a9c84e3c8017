// Stand-in for the iOS-style switch library: a simple drawn on/off switch.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rounded track, green when on and grey when off, with a white knob at the right or left
 * end; each click flips the state, redraws it and notifies the listener, while setOn changes the
 * state without notifying.
 */
public class ShSwitchView extends View {
    public interface OnSwitchStateChangeListener { void onSwitchStateChange(boolean isOn); }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context) { this(context, null); }
    public ShSwitchView(Context context, AttributeSet attrs) { super(context, attrs); setClickable(true); }

    public void setOn(boolean on) { this.on = on; invalidate(); }
    public boolean isOn() { return on; }
    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener l) { listener = l; }

    @Override public boolean performClick() {
        on = !on;
        invalidate();
        if (listener != null) listener.onSwitchStateChange(on);
        return super.performClick();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(size(widthMeasureSpec, (int) (51 * d + 0.5f)), size(heightMeasureSpec, (int) (31 * d + 0.5f)));
    }

    private static int size(int spec, int def) {
        int mode = MeasureSpec.getMode(spec), s = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) return s;
        if (mode == MeasureSpec.AT_MOST) return Math.min(def, s);
        return def;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(on ? Color.parseColor("#4CD964") : Color.parseColor("#E5E5E5"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float knob = r - h * 0.06f;
        canvas.drawCircle(on ? w - r : r, r, knob, paint);
    }
}
