package com.caldalor.kchart.chart.cross;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay stacked over a chart of the same size. The chart places the cross with
 * setCross and removes it with clear, so only this view redraws while the finger moves.
 */
public class KCrossLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float crossX;
    private float crossY;
    private boolean show;

    public KCrossLineView(Context context) {
        this(context, null);
    }

    public KCrossLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1.5f);
    }

    public void setCross(float x, float y) {
        crossX = x;
        crossY = y;
        show = true;
        invalidate();
    }

    public void clear() {
        show = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (show) {
            canvas.drawLine(crossX, 0, crossX, getHeight(), paint);
            canvas.drawLine(0, crossY, getWidth(), crossY, paint);
            canvas.drawCircle(crossX, crossY, 5, paint);
        }
    }
}
