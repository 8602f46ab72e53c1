/*
 * Custom view that draws a pie chart of DesProfit values, with a leader line and a percentage,
 * title and value label for each slice. Each onDraw recomputes the radius and center from the view
 * size and then calls drawData. drawData returns without drawing while no data is set. Slices run
 * clockwise from the 9 o'clock position, in list order.
 */
package com.caldalor.kchart.chart.des;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldalor.entity.stock.DesProfit;

import java.util.List;

/**
 * 公司概况 圆
 */
public class DesPieChart extends View {

    private String title = "资金";
    public static final Point DEFAULT_POSITION = new Point(0, 0);
    /**
     * Overwritten with the view center on every onDraw, so a value passed to setPosition only
     * lasts until the next draw.
     */
    private Point position = DEFAULT_POSITION;
    public static final int DEFAULT_RADIUS_LENGTH = 80;
    /**
     * Also recomputed on every onDraw, which overrides setRadiusLength.
     */
    private int radiusLength = DEFAULT_RADIUS_LENGTH;
    public static final int DEFAULT_RADIUS_COLOR = Color.RED;
    private int radiusColor = DEFAULT_RADIUS_COLOR;
    public static final int DEFAULT_CIRCLE_BORDER_COLOR = Color.WHITE;
    private int circleBorderColor = DEFAULT_CIRCLE_BORDER_COLOR;
    private List<DesProfit> data;
    /**
     * Base size for the title and value labels. The percentage is drawn at twice this size.
     */
    private int textSize = 24;

    public DesPieChart(Context context) {
        super(context);
    }

    public DesPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is 0.8 of a third of the shorter side. For example, a 600×400 view gives 400 / 3
        // × 0.8 = 106.67, truncated to 106.
        radiusLength = (int) (((super.getWidth() > super.getHeight()) ? super.getHeight() : super.getWidth()) / 3f * 0.8) ;
        position = new Point((int) (getWidth() / 2f), (int) (getHeight() / 2f));
        drawData(canvas);
    }

    protected void drawCircle(Canvas canvas) {
        Paint mPaintCircleBorder;
        mPaintCircleBorder = new Paint();
        mPaintCircleBorder.setColor(Color.RED);
        mPaintCircleBorder.setStyle(Paint.Style.STROKE);
        mPaintCircleBorder.setStrokeWidth(1);
        mPaintCircleBorder.setAntiAlias(true);
        canvas.drawCircle(position.x, position.y, radiusLength, mPaintCircleBorder);
    }

    /**
     * Sums all values, then draws one filled wedge per entry with a sweep proportional to its
     * share, followed by its outside label.
     */
    protected void drawData(Canvas canvas) {
        if (data == null) {
            return;
        }
        double sum = 0;
        for (int i = 0; i < data.size(); i++) {
            sum += data.get(i).getValue();
        }
        Paint mPaintFill =  new Paint();
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintFill.setAntiAlias(true);
        mPaintFill.setTextSize(textSize);

        Paint mPaintBorder;
        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintBorder.setColor(radiusColor);
        mPaintBorder.setAntiAlias(true);

        // drawArc measures degrees clockwise from 3 o'clock, so -180 starts the first slice at 9
        // o'clock.
        int offset = -180;
        double sumvalue = 0;
        for (int j = 0; j < data.size(); j++) {
                DesProfit e = data.get(j);
                mPaintFill.setColor(e.getColor());
                RectF oval = new RectF(position.x - radiusLength, position.y - radiusLength, position.x + radiusLength, position.y + radiusLength);
                //扇形
                int sweep = (int) Math.round((e.getValue() / sum * 360));
                canvas.drawArc(oval, offset, sweep, true, mPaintFill);
                double value = e.getValue();
                sumvalue = sumvalue + value;
                // Truncates the share to hundredths of a percent. A value of 1 out of 3 gives
                // 3333.33, truncated to 3333, then 33.33, which formats as "33.3%".
                float f = (int) (value / sum * 10000);
                f = f / 100;
                String title = e.getTitle();
                if (title == null) {
                    title = "";
                }
                String percentage = String.format("%.1f", f) + "%";

            float x1, y1;
            float x2, y2;
            float longRadius;
            float shortRadius;
            // The leader line starts 10 px outside the rim and ends at 1.2 × radius.
            shortRadius = radiusLength * 1f + 10f;
            longRadius = radiusLength * 1.2f;
            // The slice midpoint angle is offset + sweep/2 (integer halving). Using 90 minus it
            // with x from sine and y from cosine gives x = cos(mid) and y = sin(mid), which
            // matches y growing downward. For example, offset -180 and sweep 120 give a midpoint
            // of -120 degrees, so sin(210°) = -0.5 and cos(210°) ≈ -0.87, placing the point
            // upper-left.
            double rAngle = Math.toRadians(90 - (sweep / 2 + offset));
            double sinValue = Math.sin(rAngle);
            double cosValue = Math.cos(rAngle);
            x1 = position.x + (float) (shortRadius * sinValue);
            y1 = position.y + (float) (shortRadius * cosValue);
            x1 = Math.round(x1);
            y1 = Math.round(y1);
            x2 = position.x + (float) (longRadius * sinValue);
            y2 = position.y + (float) (longRadius * cosValue);
            x2 = Math.round(x2);
            y2 = Math.round(y2);

            float platDistance = 30;
            int gravity = 15;
            int left1 = 0;

            float size = data.size() * 1.0f;

            mPaintFill.setTextAlign(Paint.Align.LEFT);

            // label sits on the left side of the pie: extend leftwards
            if(x1 > x2){
                platDistance = -platDistance;
                gravity = -gravity;
                mPaintFill.setTextAlign(Paint.Align.LEFT);
            }

            // Raises the elbow of the line by half the number of slices, in pixels.
            y2 = (int) (y2 - size/2);

            //线
            canvas.drawLine(x1, y1, x2, y2, mPaintFill);
            // A 30 px horizontal tail runs outward from the elbow, mirrored to the left for
            // left-side slices, and ends in a 4 px dot.
            canvas.drawLine(x2, y2, x2+platDistance, y2, mPaintFill);
            canvas.drawCircle(x2 + platDistance, y2, 4f, mPaintFill);
            mPaintFill.setTextSize(textSize * 2);
            mPaintFill.setColor(e.getColor());

            // Line height is measured at the doubled size. It spaces the title above and the value
            // below the percentage.
            int h = mPaintFill.getFontMetricsInt().bottom - mPaintFill.getFontMetricsInt().top;
            int w = (int) mPaintFill.measureText(percentage);

            left1 = 0;
            if(x1 > x2){
                // Both branches align text to the left. On the left side the text is shifted by
                // the percentage width, so the percentage ends 15 px short of the dot. The title
                // and value start at the same x.
                left1 = -w;
            }

            //百分比
            canvas.drawText(percentage, x2 + platDistance + gravity + left1, textSize/2 + y2, mPaintFill);

            mPaintFill.setTextSize(textSize);
            mPaintFill.setColor(Color.BLACK);
            //title
            canvas.drawText(title, x2 + platDistance + gravity + left1, y2 - h/2, mPaintFill);


            mPaintFill.setTextSize(textSize);
            mPaintFill.setColor(Color.BLACK);

            // Math.ceil returns a double, so 12.3 prints as "13.0" before the unit.
            String value_str = Math.ceil(e.getValue()) + "万元";

            canvas.drawText(value_str, x2 + platDistance + gravity + left1, h / 2 + y2 + 5, mPaintFill);

            // The next slice starts where this one ended.
            offset += sweep;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public int getRadiusLength() {
        return radiusLength;
    }

    public void setRadiusLength(int radiusLength) {
        this.radiusLength = radiusLength;
    }

    public int getRadiusColor() {
        return radiusColor;
    }

    public void setRadiusColor(int radiusColor) {
        this.radiusColor = radiusColor;
    }

    public int getCircleBorderColor() {
        return circleBorderColor;
    }

    public void setCircleBorderColor(int circleBorderColor) {
        this.circleBorderColor = circleBorderColor;
    }

    public PointF getTouchPoint() {
        return null;
    }


    public List<DesProfit> getData() {
        return data;
    }

    /**
     * Only stores the list; the view is not redrawn here.
     */
    public void setData(List<DesProfit> data) {
        this.data = data;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
