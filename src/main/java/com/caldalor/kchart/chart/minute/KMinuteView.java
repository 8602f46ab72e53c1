/*
 * Draws an intraday minute chart in which the price line, the running-average line and coloured
 * volume bars fill fixed minute slots, so a partial day only covers the left part. range() scans
 * the first points, at most 240, and sets baseline and halfHigh. y() and yOf() read those two
 * fields, so range() must run before them. onDraw and indexAt both call it first. xOf, yOf and
 * indexAt map between point index and pixel for the base chart.
 */
package com.caldalor.kchart.chart.minute;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.caldalor.R;
import com.caldalor.kchart.chart.fiveday.FiveDayBaseChart;
import com.caldalor.kchart.entity.KCandleObj;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Intraday chart over a fixed DATA_MAX_COUNT minutes (09:30-11:30, 13:00-15:00), so the line stops
 * at the current minute: price line from open, average line from normValue, volume bars coloured
 * by color. The range is symmetric around the previous close.
 */
public class KMinuteView extends FiveDayBaseChart {

    /**
     * Number of slots across the width; the x spacing is always width/240 however many points
     * exist, and points past the 240th are never drawn.
     */
    private static final int DATA_MAX_COUNT = 240;
    private final int lineColor;
    private final int riseColor;
    private final int fallColor;
    /**
     * Previous close; 0 means unset, and range() then takes the first point's price as baseline.
     */
    private double zuoClosed;

    // set by range(), used by onDraw and the cross line
    private double baseline;
    /**
     * Largest distance of any shown price or average from baseline; range() keeps it above zero so
     * y() never divides by zero.
     */
    private double halfHigh;

    public KMinuteView(Context context) {
        this(context, null);
    }

    public KMinuteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DEFAULT_LOGITUDE_NUM = 3;
        lineColor = getResources().getColor(R.color.kline_currentmin_line);
        riseColor = getResources().getColor(R.color.color_opt_gt);
        fallColor = getResources().getColor(R.color.color_opt_lt);
    }

    /** Previous close, the baseline of the price range; 0 falls back to the first price. */
    public void setZuoClosed(double zuoClosed) {
        this.zuoClosed = zuoClosed;
        // postInvalidate may be called from any thread; the redraw reruns range() so the new
        // baseline applies.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<KCandleObj> list = kCandleObjList;
        if (list == null || list.isEmpty()) {
            return;
        }
        // Must come before any y()/yOf() call, since those read the baseline and halfHigh that
        // range() sets.
        int count = range();
        double maxVol = 0;
        for (int i = 0; i < count; i++) {
            maxVol = Math.max(maxVol, list.get(i).getVol());
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        float lowBottom = getHeight() - 3;
        // Scales the largest volume to the lower chart height less 4 px; when every volume is 0
        // the rate is 0 and bars get zero height.
        float volRate = maxVol > 0 ? (getLowerChartHeight() - 4) / (float) maxVol : 0;
        // Bar width is half a slot, at least 1 px: a 484 px view gives (484 - 4) / 240 / 2 = 1.
        float barWidth = Math.max(1, (getWidth() - 4f) / DATA_MAX_COUNT / 2);
        for (int i = 0; i < count; i++) {
            KCandleObj obj = list.get(i);
            float x = xOf(i);
            // Each segment joins the previous point, so the first point draws only its volume bar.
            if (i > 0) {
                paint.setColor(lineColor);
                canvas.drawLine(xOf(i - 1), yOf(i - 1), x, yOf(i), paint);
                paint.setColor(Color.parseColor("#feb705"));
                canvas.drawLine(xOf(i - 1), y(list.get(i - 1).getNormValue()), x, y(obj.getNormValue()), paint);
            }
            // Any color above 0 counts as a rise; 0 and negatives use the fall colour.
            paint.setColor(obj.getColor() > 0 ? riseColor : fallColor);
            canvas.drawRect(x - barWidth / 2, lowBottom - (float) obj.getVol() * volRate, x + barWidth / 2, lowBottom, paint);
        }

        // price on the left, change against the baseline on the right: rise colour above it,
        // black at it, fall colour below
        DecimalFormat price = new DecimalFormat("0.00");
        DecimalFormat percent = new DecimalFormat("0.00%");
        // Five labels from UPER_CHART_BOTTOM upward at offset halfHigh*(k-2)/2; baseline 10 and
        // halfHigh 0.5 give 9.50, 9.75, 10.00, 10.25, 10.50 and -5.00% to 5.00%.
        for (int k = 0; k <= 4; k++) {
            Paint label = textPaint(k > 2 ? riseColor : k < 2 ? fallColor : Color.BLACK);
            float y = UPER_CHART_BOTTOM - k * getLatitudeSpacing();
            // The top label moves below its grid line by the text size to stay inside the view;
            // the others sit 3 px above theirs.
            y = k == 4 ? y + TEXT_SIZE : y - 3;
            double offset = halfHigh * (k - 2) / 2;
            canvas.drawText(price.format(baseline + offset), 2, y, label);
            // A zero baseline leaves the percentage blank rather than dividing by zero.
            String rate = baseline != 0 ? percent.format(offset / baseline) : "";
            canvas.drawText(rate, getWidth() - 4 - label.measureText(rate), y, label);
        }
        Paint label = textPaint(Color.DKGRAY);
        float y = UPER_CHART_BOTTOM + TEXT_SIZE;
        canvas.drawText("09:30", 2, y, label);
        canvas.drawText("11:30/13:00", (getWidth() - label.measureText("11:30/13:00")) / 2, y, label);
        canvas.drawText("15:00", getWidth() - 4 - label.measureText("15:00"), y, label);
    }

    /** Sets baseline and halfHigh, the largest distance from it; returns the points shown. */
    private int range() {
        List<KCandleObj> list = kCandleObjList;
        int count = Math.min(list.size(), DATA_MAX_COUNT);
        // The previous close if set, else the first point's price, kept in open.
        baseline = zuoClosed != 0 ? zuoClosed : list.get(0).getOpen();
        halfHigh = 0;
        for (int i = 0; i < count; i++) {
            // Both the price and the average value count, so both lines fit inside the range.
            halfHigh = Math.max(halfHigh, Math.abs(list.get(i).getOpen() - baseline));
            halfHigh = Math.max(halfHigh, Math.abs(list.get(i).getNormValue() - baseline));
        }
        // A flat day gets a range of 1% of the baseline (baseline 10 gives 0.1), or 1 when the
        // baseline is also 0.
        if (halfHigh == 0) {
            halfHigh = baseline != 0 ? Math.abs(baseline) * 0.01 : 1;
        }
        return count;
    }

    private float y(double value) {
        // Maps baseline - halfHigh to 2 px above the upper chart bottom and baseline + halfHigh to
        // the top, so the baseline sits mid-height.
        return (float) (UPER_CHART_BOTTOM - 2 - (value - baseline + halfHigh) / (2 * halfHigh) * (getUperChartHeight() - 4));
    }

    @Override
    protected int indexAt(float x) {
        if (kCandleObjList == null || kCandleObjList.isEmpty()) {
            return -1;
        }
        // Inverse of xOf: the slot under x, clamped to the shown points, so touches right of the
        // last minute pick the last point.
        int i = (int) ((x - 2) / ((getWidth() - 4f) / DATA_MAX_COUNT));
        return Math.max(0, Math.min(range() - 1, i));
    }

    @Override
    protected float xOf(int i) {
        // Centre of slot i, with 2 px margins at both edges.
        return 2 + (getWidth() - 4f) / DATA_MAX_COUNT * (i + 0.5f);
    }

    @Override
    protected float yOf(int i) {
        // Minute points keep their price in open.
        return y(kCandleObjList.get(i).getOpen());
    }
}
