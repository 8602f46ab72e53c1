/*
 * Draws a candlestick chart with an indicator pane below it, on top of the base chart's grid.
 * onDraw first calls range(), which picks the window of the newest SHOW_COUNT candles and sets the
 * left margin, the slot width and the upper price range. Those fields drive every x and y mapping,
 * and indexAt, xOf and yOf reuse them when the base class places the cross line. Each setter only
 * stores its list and asks for a redraw; the candle list itself lives in the base class. Line and
 * bar values are indexed like the candles, so value i is drawn at candle i's x.
 */
package com.caldalor.kchart.chart.candle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.caldalor.R;
import com.caldalor.kchart.chart.fiveday.FiveDayBaseChart;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.entity.KLineNormal;
import com.caldalor.kchart.entity.KLineObj;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Candle chart of the newest SHOW_COUNT candles: candles and the main overlay lines in the upper
 * pane, dates between the panes, and the lower pane chosen by the KLineNormal code (VOL bars,
 * MACD lines and bars, KDJ or RSI lines).
 */
public class KLineView extends FiveDayBaseChart {

    /**
     * The slot width is always the plot width divided by 60. With fewer candles, the chart fills
     * slots from the left and leaves the right side empty instead of stretching.
     */
    private static final int SHOW_COUNT = 60;
    private final DecimalFormat format = new DecimalFormat("0.00");
    private final int riseColor;
    private final int fallColor;
    private boolean axisTitlein;
    private boolean showTips;
    private List<KLineObj> mainLineData;
    private List<KLineObj> subLineData;
    private List<Double> subList;
    /**
     * The lower pane shows volume until setSubNormal picks another KLineNormal code.
     */
    private int subNormal = KLineNormal.NORMAL_VOL;

    // set by range(), used by onDraw and the cross line
    private int start;
    private float left;
    private float spacing;
    private double upMax;
    private double upMin;

    public KLineView(Context context) {
        this(context, null);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        riseColor = getResources().getColor(R.color.color_opt_gt);
        fallColor = getResources().getColor(R.color.color_opt_lt);
    }

    /** true draws the price labels over the candles, false keeps a left margin for them. */
    public void setAxisTitlein(boolean axisTitlein) {
        this.axisTitlein = axisTitlein;
    }

    /** Shows the indicator values of the candle under the cross line (else the last) above each pane. */
    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        setShowTopTitles(showTips);
        setShowLowerChartTabs(showTips);
    }

    public void setMainLineData(List<KLineObj> mainLineData) {
        this.mainLineData = mainLineData;
        postInvalidate();
    }

    public void setSubLineData(List<KLineObj> subLineData) {
        this.subLineData = subLineData;
        postInvalidate();
    }

    /** MACD bars, drawn only under KLineNormal.NORMAL_MACD. */
    public void setSubList(List<Double> subList) {
        this.subList = subList;
        postInvalidate();
    }

    public void setSubNormal(int subNormal) {
        this.subNormal = subNormal;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw must run first, because it sets UPER_CHART_BOTTOM, which every y in the
        // upper pane uses.
        super.onDraw(canvas);
        List<KCandleObj> list = kCandleObjList;
        if (list == null || list.isEmpty()) {
            return;
        }
        Paint label = textPaint(Color.DKGRAY);
        range();
        // The upper pane is mapped with a 2 px inset at its bottom and a height 4 px shorter, so
        // prices at the ends of the range stay 2 px inside the frame.
        float upHeight = getUperChartHeight() - 4;
        float upBottom = UPER_CHART_BOTTOM - 2;
        float lowTop = getLowerChartTop() + 2;
        float lowBottom = getHeight() - 3;
        // crossIndex is -1 while the cross is hidden, which fails this check and selects the last
        // index.
        int tip = crossIndex >= 0 && crossIndex < list.size() ? crossIndex : list.size() - 1;

        // upper pane: candles and main lines
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        for (int i = start; i < list.size(); i++) {
            KCandleObj obj = list.get(i);
            // A candle with equal open and close counts as rising. The body is 70% of the slot
            // wide and gets 1 px of extra height, so a candle whose open equals its close still
            // shows.
            paint.setColor(obj.getClose() >= obj.getOpen() ? riseColor : fallColor);
            float x = xOf(i);
            float open = y(obj.getOpen(), upMax, upMin, upBottom, upHeight);
            float close = y(obj.getClose(), upMax, upMin, upBottom, upHeight);
            canvas.drawLine(x, y(obj.getHigh(), upMax, upMin, upBottom, upHeight), x, y(obj.getLow(), upMax, upMin, upBottom, upHeight), paint);
            canvas.drawRect(x - spacing * 0.35f, Math.min(open, close), x + spacing * 0.35f, Math.max(open, close) + 1, paint);
        }
        drawLines(canvas, mainLineData, upMax, upMin, upBottom, upHeight);
        // Five price labels sit on the four latitude intervals. k = 0 is at the pane bottom, and k
        // = 4 is at the top, drawn below its line so it stays inside the pane. For example, upMin
        // 10 and upMax 14 give 10.00, 11.00, 12.00, 13.00 and 14.00.
        for (int k = 0; k <= 4; k++) {
            float y = UPER_CHART_BOTTOM - k * getLatitudeSpacing();
            canvas.drawText(format.format(upMin + (upMax - upMin) * k / 4), 2, k == 4 ? y + TEXT_SIZE : y - 3, label);
        }
        String first = list.get(start).getTime() + "";
        canvas.drawText(first, left, UPER_CHART_BOTTOM + TEXT_SIZE, label);
        if (list.size() - 1 > start) {
            // under the last shown candle, inside the pane and clear of the first date
            String last = list.get(list.size() - 1).getTime() + "";
            float width = label.measureText(last);
            // Example: in a view 1000 px wide, a last date 100 px wide under a candle at x 990
            // gives min(940, 898) = 898, so the text ends 2 px before the edge.
            float x = Math.min(xOf(list.size() - 1) - width / 2, getWidth() - 2 - width);
            canvas.drawText(last, Math.max(x, left + label.measureText(first) + TEXT_SIZE), UPER_CHART_BOTTOM + TEXT_SIZE, label);
        }

        // lower pane
        boolean vol = subNormal == KLineNormal.NORMAL_VOL;
        boolean macd = subNormal == KLineNormal.NORMAL_MACD;
        double lowMax = -Double.MAX_VALUE;
        // Volume and MACD ranges start at 0, so their bars grow from a zero baseline that is
        // always in range. For other codes the minimum comes only from the data.
        double lowMin = vol || macd ? 0 : Double.MAX_VALUE;
        if (vol) {
            for (int i = start; i < list.size(); i++) {
                lowMax = Math.max(lowMax, list.get(i).getVol());
            }
        } else {
            // Under MACD the bar list also widens the range; other codes use only their lines.
            double[] range = range(subLineData, macd ? subList : null, lowMax, lowMin);
            lowMax = range[0];
            lowMin = range[1];
        }
        // If max did not exceed min, y() would divide by zero. For example, all volumes 0 give
        // lowMax 0 and lowMin 0, so lowMax becomes 1.
        if (lowMax <= lowMin) {
            lowMax = lowMin + 1;
        }
        float lowHeight = lowBottom - lowTop;
        // Bars are drawn between their value and this zero line, so negative MACD bars hang below
        // it.
        float zero = y(0, lowMax, lowMin, lowBottom, lowHeight);
        for (int i = start; i < list.size(); i++) {
            double v;
            if (vol) {
                v = list.get(i).getVol();
                paint.setColor(list.get(i).getClose() >= list.get(i).getOpen() ? riseColor : fallColor);
            } else if (macd && subList != null && i < subList.size()) {
                v = subList.get(i);
                paint.setColor(v >= 0 ? riseColor : fallColor);
            } else {
                break;
            }
            float y = y(v, lowMax, lowMin, lowBottom, lowHeight);
            canvas.drawRect(xOf(i) - spacing * 0.35f, Math.min(y, zero), xOf(i) + spacing * 0.35f, Math.max(y, zero), paint);
        }
        if (!vol) {
            drawLines(canvas, subLineData, lowMax, lowMin, lowBottom, lowHeight);
        }
        canvas.drawText(format.format(lowMax), 2, lowTop + TEXT_SIZE - 2, label);
        canvas.drawText(format.format(lowMin), 2, lowBottom, label);

        if (showTips) {
            // Tips sit just above each pane. The MACD bar value continues the same row after the
            // line tips, starting at the x that drawTips returns.
            drawTips(canvas, mainLineData, tip, left, getUperChartTop() - 6);
            float y = getLowerChartTop() - 6;
            if (vol) {
                drawTip(canvas, "VOL:" + format.format(list.get(tip).getVol()), Color.DKGRAY, left, y);
            } else {
                float x = drawTips(canvas, subLineData, tip, left, y);
                if (macd && subList != null && tip < subList.size()) {
                    drawTip(canvas, "MACD:" + format.format(subList.get(tip)), Color.DKGRAY, x, y);
                }
            }
        }
    }

    /** Sets the shown candles (start to the end), their x layout and the upper price range. */
    private void range() {
        List<KCandleObj> list = kCandleObjList;
        // Example: 100 candles give start 40, so indices 40 to 99 are shown; 20 candles give start
        // 0.
        start = list.size() - Math.min(list.size(), SHOW_COUNT);
        left = axisTitlein ? 2 : textPaint(Color.DKGRAY).measureText("00000.00") + 6;
        spacing = (getWidth() - 2 - left) / SHOW_COUNT;
        upMax = -Double.MAX_VALUE;
        upMin = Double.MAX_VALUE;
        for (int i = start; i < list.size(); i++) {
            upMax = Math.max(upMax, list.get(i).getHigh());
            upMin = Math.min(upMin, list.get(i).getLow());
        }
        // The main overlay lines widen the price range, so no line is cut off at the pane edges.
        double[] range = range(mainLineData, null, upMax, upMin);
        upMax = range[0];
        upMin = range[1];
    }

    /** Widens max/min by the non-NaN values of the lines and bars; returns {max, min}. */
    private double[] range(List<KLineObj> lines, List<Double> bars, double max, double min) {
        if (lines != null) {
            for (KLineObj line : lines) {
                // Only values from start on count, matching the shown window. NaN values are
                // skipped and take no part in the range.
                for (int i = start; i < line.values.size(); i++) {
                    if (!Double.isNaN(line.values.get(i))) {
                        max = Math.max(max, line.values.get(i));
                        min = Math.min(min, line.values.get(i));
                    }
                }
            }
        }
        if (bars != null) {
            for (int i = start; i < bars.size(); i++) {
                max = Math.max(max, bars.get(i));
                min = Math.min(min, bars.get(i));
            }
        }
        // A flat range is widened by 1 on each side of min. For example, all values 5 give {6, 4}.
        return max <= min ? new double[]{min + 1, min - 1} : new double[]{max, min};
    }

    private void drawLines(Canvas canvas, List<KLineObj> lines, double max, double min, float bottom, float height) {
        if (lines == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        for (KLineObj line : lines) {
            paint.setColor(line.color);
            // Each segment joins i - 1 to i, so a line runs from the first shown candle to the
            // last candle or the end of its values, whichever comes first. A NaN at either end
            // skips that segment and leaves a gap.
            for (int i = start + 1; i < line.values.size() && i < kCandleObjList.size(); i++) {
                double from = line.values.get(i - 1);
                double to = line.values.get(i);
                if (!Double.isNaN(from) && !Double.isNaN(to)) {
                    canvas.drawLine(xOf(i - 1), y(from, max, min, bottom, height), xOf(i), y(to, max, min, bottom, height), paint);
                }
            }
        }
    }

    private float drawTips(Canvas canvas, List<KLineObj> lines, int index, float x, float y) {
        if (lines != null) {
            for (KLineObj line : lines) {
                // A line with no value at that index is left out, and the next tip takes its
                // place.
                if (index < line.values.size() && !Double.isNaN(line.values.get(index))) {
                    x = drawTip(canvas, line.title + ":" + format.format(line.values.get(index)), line.color, x, y);
                }
            }
        }
        return x;
    }

    /** Draws one tip and returns the x where the next one starts. */
    private float drawTip(Canvas canvas, String text, int color, float x, float y) {
        Paint paint = textPaint(color);
        canvas.drawText(text, x, y, paint);
        return x + paint.measureText(text) + 16;
    }

    private static float y(double value, double max, double min, float bottom, float height) {
        // The mapping is linear: min lands on bottom and max on bottom - height. For example, min
        // 10, max 20, bottom 300 and height 200 put a value of 15 at 300 - 0.5 * 200 = 200.
        return (float) (bottom - (value - min) / (max - min) * height);
    }

    @Override
    protected int indexAt(float x) {
        if (kCandleObjList == null || kCandleObjList.isEmpty()) {
            return -1;
        }
        // range() runs again here because a touch can come before any draw has set start, left and
        // spacing.
        range();
        // Example: left 80, spacing 15 and x 200 give slot 8, so the index is start + 8. Touches
        // left of the plot or past the last candle are clamped to the first or last shown candle.
        int i = start + (int) ((x - left) / spacing);
        return Math.max(start, Math.min(kCandleObjList.size() - 1, i));
    }

    @Override
    protected float xOf(int i) {
        // This is the centre of slot i - start. For example, left 80, spacing 15 and i = start
        // give 87.5.
        return left + spacing * (i - start + 0.5f);
    }

    @Override
    protected float yOf(int i) {
        // It uses the same insets as the upper pane in onDraw, so the horizontal cross line meets
        // the close price. It relies on upMax and upMin from range(), which indexAt has just
        // rerun.
        return y(kCandleObjList.get(i).getClose(), upMax, upMin, UPER_CHART_BOTTOM - 2, getUperChartHeight() - 4);
    }
}
