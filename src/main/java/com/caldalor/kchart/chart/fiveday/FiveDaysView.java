/*
 * Draws a one-series intraday chart: a price line, a running-average line and a filled area in the
 * upper part, and volume bars in the lower part, with price and percent labels at five levels
 * around a baseline. setTimesList does the one-time work: it writes each entry's running average,
 * picks the baseline (the closed value if nonzero, else the first open), and finds the largest
 * price deviation and largest volume. onDraw turns those into pixel scales, then calls drawLines,
 * drawTitles and drawDetails. setClosed must come before setTimesList for the baseline to use it.
 * init turns touch off, so onTouchEvent only notifies the disabled-touch listener.
 */
package com.caldalor.kchart.chart.fiveday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.caldalor.kchart.entity.KCandleObj;

import java.text.DecimalFormat;
import java.util.List;

public class FiveDaysView extends FiveDayBaseChart {

	/**
	 * Caps how many points are drawn and sets the horizontal step; setTimesList replaces it with
	 * the list size.
	 */
	private int DATA_MAX_COUNT = 240;
    private List<KCandleObj> timesList;
    private float uperBottom;
    private float uperHeight;
    private float lowerBottom;
    private float lowerHeight;
    private float dataSpacing;
    /**
     * Baseline price, drawn at the middle of the upper chart and labelled 0.00%.
     */
    private double initialWeightedIndex;
    private double closed;
    /**
     * Largest absolute distance of any open from the baseline; the upper chart spans baseline
     * minus this to baseline plus this.
     */
    private double uperHalfHigh;
    /**
     * Largest volume, which maps to the full lower-chart height.
     */
    private double lowerHigh;
    private double uperRate;
    private float lowerRate;
    private boolean showDetails;
    private float touchX;

    int lineColor = Color.RED;
    private int areaColor = Color.parseColor("#469cff"); 
    private int areaAlph = 70;

    public FiveDaysView(Context context) {
        super(context);

        init();
    }

    public FiveDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FiveDaysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Hides the base chart's lower tabs and top titles, uses four longitude lines, and switches
     * off touch handling.
     */
    private void init() {

    	super.setShowLowerChartTabs(false);
    	super.setShowTopTitles(false);

        timesList = null;
        uperBottom = 0.0f;
        uperHeight = 0.0f;
        lowerBottom = 0.0f;
        lowerHeight = 0.0f;
        dataSpacing = 0.0f;
        initialWeightedIndex = 0.0;
        uperHalfHigh = 0.0;
        lowerHigh = 0.0;
        uperRate = 0.0;
        lowerRate = 0.0f;
        showDetails = false;
        touchX = 0.0f;
        
        DEFAULT_LOGITUDE_NUM = 4;
        
        touchEnable = false;//分时图不响应触摸
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ((timesList == null) || (timesList.size() <= 0)) {
            return;
        }
        // Small insets keep lines and bars off the chart borders.
        uperBottom = UPER_CHART_BOTTOM - 2.0f;
        uperHeight = getUperChartHeight() - 4.0f;
        lowerBottom = getHeight() - 3;
        lowerHeight = getLowerChartHeight() - 2.0f;
        // The factors of 10 cancel, so this is (width - 4) / count; a width of 484 with 240 points
        // gives a step of 2 px.
        dataSpacing = (10.0f * (getWidth() - 4)) / 10.0f
                / DATA_MAX_COUNT;

        // uperRate = uperHeight / (2 * uperHalfHigh), so the full range fits the upper height:
        // with height 200 and half range 5 it is 20 px per price unit. A zero range leaves the
        // earlier rate in place rather than dividing by zero.
        if (uperHalfHigh > 0.0D) {
            uperRate = uperHeight / uperHalfHigh / 2.0D;
        }
        if (lowerHigh > 0.0D) {
            lowerRate = lowerHeight / (float) lowerHigh;
        }
        drawLines(canvas);
        drawTitles(canvas);
        drawDetails(canvas);
    }

    /**
     * Draws a vertical line at the last touch x, from the top down to the volume baseline, only
     * while a touch is held.
     */
    private void drawDetails(Canvas canvas) {
        if (!showDetails)
            return;

        // vertical cross line at the touch position
        Paint infoPaint = new Paint();
        infoPaint.setColor(Color.BLACK);
        infoPaint.setAlpha(150);
        canvas.drawLine(touchX, 2.0f, touchX, lowerBottom, infoPaint);
    }

    List<String> xTitles;

    public List<String> getxTitles() {
        return xTitles;
    }

    public void setxTitles(List<String> xTitles) {
        this.xTitles = xTitles;
    }

    /**
     * Draws labels at the baseline minus H, minus H/2, the baseline, plus H/2 and plus H (H is
     * uperHalfHigh): green below, black at the baseline, red above. With baseline 100 and H 2 the
     * rows read 98/-2%, 99/-1%, 100/0.00%, 101/1%, 102/2%. Right-hand labels are placed using an
     * estimated width of half the text size per character.
     */
    private void drawTitles(Canvas canvas) {

        double height = 0.0D;

        float latitude = 0.0f;

        float valueX = getWidth();

        Paint paintTitle = new Paint();
        paintTitle.setStyle(Paint.Style.FILL);
        paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintTitle.setTextSize(TEXT_SIZE);

        paintTitle.setColor(Color.GREEN);
        height = initialWeightedIndex - uperHalfHigh;
        latitude = uperBottom;
        String m = new DecimalFormat("#.##").format(height);
        canvas.drawText(m, 2.0f, latitude, paintTitle);
        m = new DecimalFormat("#.##%").format(-uperHalfHigh / initialWeightedIndex);
        canvas.drawText(m, valueX - 5.0f - m.length() * TEXT_SIZE / 2.0f,
                latitude, paintTitle);
        height = initialWeightedIndex - uperHalfHigh * 0.5D;
        latitude = uperBottom - getLatitudeSpacing();
        m = new DecimalFormat("#.##").format(height);
        canvas.drawText(m, 2.0f, latitude, paintTitle);
        m = new DecimalFormat("#.##%").format(-uperHalfHigh * 0.5D
                / initialWeightedIndex);
        canvas.drawText(m, valueX - 5.0f - m.length() * TEXT_SIZE / 2.0f,
                latitude, paintTitle);
        paintTitle.setColor(Color.BLACK);
        height = initialWeightedIndex;
        latitude = uperBottom - getLatitudeSpacing() * 2.0f;
        m = new DecimalFormat("#.##").format(height);
        canvas.drawText(m, 2.0f, latitude, paintTitle);
        m = "0.00%";
        canvas.drawText(m, valueX - 6.0f - m.length() * TEXT_SIZE / 2.0f,
                latitude, paintTitle);

        paintTitle.setColor(Color.RED);
        latitude = uperBottom - 3.0f * getLatitudeSpacing();
        height = initialWeightedIndex + uperHalfHigh * 0.5D;
        m = new DecimalFormat("#.##").format(height);
        canvas.drawText(m, 2.0f, latitude, paintTitle);
        m = new DecimalFormat("#.##%").format(uperHalfHigh * 0.5D
                / initialWeightedIndex);
        canvas.drawText(m, valueX - 6.0f - m.length() * TEXT_SIZE / 2.0f,
                latitude, paintTitle);
        
        // The top label sits at TEXT_SIZE rather than at the chart top so its text stays inside
        // the view.
        latitude = TEXT_SIZE;
        height = initialWeightedIndex + uperHalfHigh;
        m = new DecimalFormat("#.##").format(height);
        canvas.drawText(m, 2.0f, latitude, paintTitle);
        m = new DecimalFormat("#.##%").format(uperHalfHigh / initialWeightedIndex);
        canvas.drawText(m, valueX - 6.0f - m.length() * TEXT_SIZE / 2.0f,
                latitude, paintTitle);

        paintTitle.setColor(Color.BLACK);

        String str = "";
        // Splits the width into equal slots, one per title, and centres each title in its slot
        // just below the upper chart: with width 500 and 5 titles, the first title is centred at x
        // = 50.
        if (xTitles != null && xTitles.size() > 0) {
            for(int i = 0 ; i < xTitles.size() ; i++) {
                str = xTitles.get(i);
                float interval = valueX / xTitles.size();
                canvas.drawText(str, (i + 1) * interval - interval / 2.0f - paintTitle.measureText(str) / 2.0f, uperBottom + TEXT_SIZE, paintTitle);
            }
        }
    }

    /**
     * Each value maps to y = uperBottom - (value - (baseline - H)) * uperRate. With baseline 100,
     * H 2, rate 20 and uperBottom 300, an open of 101 lands at 300 - 3 * 20 = 240.
     */
    private void drawLines(Canvas canvas) {
        Path areaPath = new Path();
        Paint paintArea = new Paint();
        paintArea.setStyle(Paint.Style.FILL);
        paintArea.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintArea.setColor(areaColor);
        paintArea.setAlpha(areaAlph);
        float valueX = 0.0f;
        
        float uperPriceY = 0f; 
        float uperNormY = 0f;

        Paint paint = new Paint();
        int i;
        for (i = 0; (i < timesList.size()) && (i < DATA_MAX_COUNT); i++) {
            KCandleObj timesDataEntity = timesList.get(i);
            paint.setStrokeWidth(3.0f);
            float currentPoint = (float)(uperBottom - 
                    (timesDataEntity.getOpen() + uperHalfHigh - initialWeightedIndex) * uperRate);
            float currentNormPoint = (float)(uperBottom - 
                    (timesDataEntity.getNormValue() + uperHalfHigh - initialWeightedIndex) * uperRate);

            // Segments run from the previous point to this one. None is drawn into index 1, or
            // into any entry with a drawType, which breaks the lines there.
            if (i != 0) {
                paint.setColor(lineColor);
                if((timesDataEntity.getDrawType() == null) && (i!=1)) {  //去除前两个点
                    canvas.drawLine(valueX, uperPriceY, 3.0f + dataSpacing * i,
                            currentPoint, paint);     
                }
                // draw norm line
                paint.setColor(Color.parseColor("#feb705"));
                if((timesDataEntity.getDrawType() == null) && (i!=1)) { //去除前两个点
                    canvas.drawLine(valueX, uperNormY, 3.0f + dataSpacing * i,
                            currentNormPoint, paint);
                }
            }
            
            // The current point becomes the start of the next segment.
            valueX = 3.0f + dataSpacing * i;
            uperPriceY = currentPoint;
            uperNormY = currentNormPoint;

            // The area path starts on the bottom edge under the first point and follows each later
            // price. At the last point it drops back to the bottom, closes and is filled, so a
            // one-entry list draws no area.
            if (i == 0) {
                areaPath.moveTo(valueX, uperBottom);
            } else if (i == timesList.size() - 1) {
                areaPath.lineTo(valueX, uperPriceY);
                areaPath.lineTo(valueX, uperBottom);
                areaPath.close();
                canvas.drawPath(areaPath, paintArea);

            } else {
                areaPath.lineTo(valueX,uperPriceY);
            }
            
            double volume = timesDataEntity.getVol();

            // A bar is red when getColor() is positive, otherwise green.
            if (timesDataEntity.getColor() > 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.GREEN);
            }
            // The bar width is half the step minus 1, with a minimum of 2: a 2 px step gives 0,
            // which is raised to 2.
            float w = dataSpacing / 2 - 1;
            if(w < 2) {
               w = 2; 
            }
            paint.setStrokeWidth(w);
            
            canvas.drawLine(valueX, lowerBottom, valueX, lowerBottom - (float) volume * lowerRate, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        boolean isMove = true;

        // While touch is off, the listener is told and false is returned, so the event is not
        // consumed.
        if(!touchEnable) {
        	if(onKLineTouchDisableListener != null) {
        		onKLineTouchDisableListener.event();
        	}
        	return false;
        }
        
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            touchX = event.getX();
            // Touches within 2 px of either edge neither show the line nor claim the event.
            if ((touchX < 2.0f) || (touchX > getWidth() - 2)) {
                isMove = false;
            } else {
                showDetails = true;
                postInvalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Lift or cancel hides the line and redraws. The case then falls into the empty
            // pointer-down case.
            showDetails = false;
            postInvalidate();
        case MotionEvent.ACTION_POINTER_DOWN:
        }

        return isMove;
    }

    public void setTimesList(List<KCandleObj> list) {
        // Null or empty input is ignored and the previous data stays.
        if ((list == null) || (list.size() <= 0))
            return;
        this.timesList = list;
        DATA_MAX_COUNT = list.size();
        
        double sum = 0;
        int sumStart = 0; 
        //计算均线
        for(int i = 0 ; i < list.size(); i++) {
            KCandleObj entity = list.get(i);
            //点与点不连接的位置 重新积累
            if(entity.getDrawType() != null){
                sum = 0;
                sumStart = i;
            }
            sum += entity.getOpen();
            double value = sum/(i - sumStart + 1);
            entity.setNormValue(value);
        }
        
        KCandleObj first = this.timesList.get(0);

        double weightedIndex = first.getOpen();

        // The baseline is read here only, so changing closed later has no effect until the list is
        // set again.
        if (closed != 0.0D) {
            weightedIndex = closed;
        }
        double maxVolume = first.getVol();

        initialWeightedIndex = weightedIndex;
        lowerHigh = maxVolume;
        uperHalfHigh = Math.abs(first.getOpen() - weightedIndex);
        // Finds the widest price swing from the baseline and the highest volume, which set the two
        // vertical scales.
        for (int i = 1; (i < this.timesList.size()) && (i < DATA_MAX_COUNT); i++) {
            KCandleObj entity = this.timesList.get(i);
            double currentWeighted = entity.getOpen();

            double currentVolume = entity.getVol();
            uperHalfHigh = (float) (uperHalfHigh > Math.abs(currentWeighted - initialWeightedIndex)
                    ? uperHalfHigh : Math.abs(currentWeighted - initialWeightedIndex));
            lowerHigh = lowerHigh > currentVolume ? lowerHigh : currentVolume;
        }

        // Schedules a redraw with the new data; setters for colors, alpha, titles and closed do
        // not redraw on their own.
        postInvalidate();
    }

	public double getClosed() {
		return closed;
	}

	public void setClosed(double closed) {
		this.closed = closed;
	}

	public int getAreaAlph() {
		return areaAlph;
	}

	public void setAreaAlph(int areaAlph) {
		this.areaAlph = areaAlph;
	}

	public int getAreaColor() {
		return areaColor;
	}

	public void setAreaColor(int areaColor) {
		this.areaColor = areaColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
}
