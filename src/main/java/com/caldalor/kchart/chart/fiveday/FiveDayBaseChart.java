package com.caldalor.kchart.chart.fiveday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldalor.kchart.chart.cross.KCrossLineView;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.listener.OnKCrossLineMoveListener;
import com.caldalor.kchart.listener.OnKLineTouchDisableListener;

import java.util.List;

/**
 * Base of the charts: an upper pane with 4 latitude intervals, a band for the x titles, and a
 * lower pane ending at the bottom of the view, with DEFAULT_LOGITUDE_NUM vertical grid lines.
 * Optional bands: top titles above the upper pane, lower chart tabs above the lower pane.
 * It also holds the touch contract: while touch is off, onTouchEvent returns false and notifies
 * onKLineTouchDisableListener; while it is on, the cross line follows the finger over the candle
 * that indexAt picks and hides on release.
 */
public class FiveDayBaseChart extends View {

    protected static final float TEXT_SIZE = 22.0f;
    private static final float TITLE_GAP = 26.0f;
    private static final int LATITUDE_NUM = 4;

    private boolean showLowerChartTabs = false;
    private boolean showTopTitles = false;
    protected int DEFAULT_LOGITUDE_NUM = 3;
    protected boolean touchEnable = false;
    protected OnKLineTouchDisableListener onKLineTouchDisableListener;
    protected OnKCrossLineMoveListener onKCrossLineMoveListener;
    protected KCrossLineView crossLineView;
    protected List<KCandleObj> kCandleObjList;
    /** Index of the candle under the cross line, -1 when it is hidden. */
    protected int crossIndex = -1;
    protected float UPER_CHART_BOTTOM;

    private final Paint gridPaint = new Paint();

    public FiveDayBaseChart(Context context) {
        this(context, null);
    }

    public FiveDayBaseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FiveDayBaseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.0f);
    }

    public void setShowLowerChartTabs(boolean showLowerChartTabs) {
        this.showLowerChartTabs = showLowerChartTabs;
    }

    public void setShowTopTitles(boolean showTopTitles) {
        this.showTopTitles = showTopTitles;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setOnKLineTouchDisableListener(OnKLineTouchDisableListener listener) {
        this.onKLineTouchDisableListener = listener;
    }

    public void setOnKCrossLineMoveListener(OnKCrossLineMoveListener listener) {
        this.onKCrossLineMoveListener = listener;
    }

    public void setCrossLineView(KCrossLineView crossLineView) {
        this.crossLineView = crossLineView;
    }

    public void setkCandleObjList(List<KCandleObj> list) {
        this.kCandleObjList = list;
        postInvalidate();
    }

    /** y of the top of the upper pane. */
    protected float getUperChartTop() {
        return showTopTitles ? TEXT_SIZE + 8 : 1.0f;
    }

    public float getUperChartHeight() {
        float tabs = showLowerChartTabs ? TEXT_SIZE + 8 : 0;
        return (getHeight() - 1 - getUperChartTop() - TITLE_GAP - tabs) * 3 / 4;
    }

    /** y of the top of the lower pane, which ends at getHeight() - 1. */
    protected float getLowerChartTop() {
        return getUperChartTop() + getUperChartHeight() + TITLE_GAP + (showLowerChartTabs ? TEXT_SIZE + 8 : 0);
    }

    public float getLowerChartHeight() {
        return getHeight() - 1 - getLowerChartTop();
    }

    public float getLatitudeSpacing() {
        return getUperChartHeight() / LATITUDE_NUM;
    }

    protected Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(color);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getUperChartTop();
        UPER_CHART_BOTTOM = top + getUperChartHeight();
        float lowerTop = getLowerChartTop();
        float right = getWidth() - 1;
        float bottom = getHeight() - 1;

        gridPaint.setColor(Color.LTGRAY);
        for (int i = 1; i < LATITUDE_NUM; i++) {
            float y = UPER_CHART_BOTTOM - i * getLatitudeSpacing();
            canvas.drawLine(1, y, right, y, gridPaint);
        }
        canvas.drawLine(1, (lowerTop + bottom) / 2, right, (lowerTop + bottom) / 2, gridPaint);
        for (int i = 1; i <= DEFAULT_LOGITUDE_NUM; i++) {
            float x = 1 + (right - 1) * i / (DEFAULT_LOGITUDE_NUM + 1);
            canvas.drawLine(x, top, x, UPER_CHART_BOTTOM, gridPaint);
            canvas.drawLine(x, lowerTop, x, bottom, gridPaint);
        }
        gridPaint.setColor(Color.GRAY);
        canvas.drawRect(1, top, right, UPER_CHART_BOTTOM, gridPaint);
        canvas.drawRect(1, lowerTop, right, bottom, gridPaint);
    }

    /** Index in kCandleObjList of the point at view x, or -1 if there is none. */
    protected int indexAt(float x) {
        return -1;
    }

    /** View x of the point at index i, where the vertical cross line goes. */
    protected float xOf(int i) {
        return 0;
    }

    /** View y of the point at index i, where the horizontal cross line goes. */
    protected float yOf(int i) {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            if (onKLineTouchDisableListener != null) {
                onKLineTouchDisableListener.event();
            }
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // keeps a scrolling parent from taking the gesture over
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                UPER_CHART_BOTTOM = getUperChartTop() + getUperChartHeight();
                int i = indexAt(event.getX());
                if (i >= 0) {
                    crossIndex = i;
                    if (crossLineView != null) {
                        crossLineView.setCross(xOf(i), yOf(i));
                    }
                    if (onKCrossLineMoveListener != null) {
                        onKCrossLineMoveListener.onCrossLineMove(kCandleObjList.get(i));
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                crossIndex = -1;
                if (crossLineView != null) {
                    crossLineView.clear();
                }
                if (onKCrossLineMoveListener != null) {
                    onKCrossLineMoveListener.onCrossLineHide();
                }
                invalidate();
                break;
        }
        return true;
    }
}
