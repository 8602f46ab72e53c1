/*
 * Custom view that draws, for each DesProfit, a pair of bars for its income rate and profit rate,
 * standing on a horizontal line at half the view height. calValue first finds the largest absolute
 * rate, and drawRect scales every bar against it. Bars always rise above the line; the sign of a
 * rate only chooses red or green. Each bar carries its percentage above and its caption below,
 * written one character per line. The period title goes under the captions in the item's slot.
 */
package com.caldalor.kchart.chart.des;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldalor.entity.stock.DesProfit;
import com.caldalor.utils.NumberUtil;

import java.util.List;

/**
 * 盈利能力图
 */
public class ProfitUpView extends View {

    private List<DesProfit> desProfitList;
    /**
     * Recomputed by calValue on every draw, so setMaxValue is overwritten before it is used.
     */
    private double maxValue;
    /**
     * Gap in pixels between the two bars of a pair.
     */
    private int tempWidth = 5;
    private int colorUp = Color.RED;
    private int colorDown = Color.GREEN;
    /**
     * drawRect can shrink this permanently when the slots are too narrow for the pair.
     */
    private int rectWidth = 20;
    private float textSize = 12;
    private float textSizeTime = 14;

    public ProfitUpView(Context context) {
        super(context);
    }

    public ProfitUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfitUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (desProfitList == null || desProfitList.size() == 0) {
            return;
        }
        calValue();
        drawLineOnCenter(canvas);
        drawRect(canvas);
    }

    /**
     * Takes the largest absolute value over both rates of every item, seeded from the first item.
     * For example, items (5, -12) and (8, 3) give a maxValue of 12.
     */
    void calValue() {
        for (int i = 0; i < desProfitList.size(); i++) {
            DesProfit desProfit = desProfitList.get(i);
            if (i == 0) {
                maxValue = Math.abs(desProfit.getIncomeRate());
                if (maxValue < Math.abs(desProfit.getProfitRate())) {
                    maxValue = Math.abs(desProfit.getProfitRate());
                }
            } else {
                if (maxValue < Math.abs(desProfit.getIncomeRate())) {
                    maxValue = Math.abs(desProfit.getIncomeRate());
                }
                if (maxValue < Math.abs(desProfit.getProfitRate())) {
                    maxValue = Math.abs(desProfit.getProfitRate());
                }
            }
        }
        // All values zero: a scale of 1 draws them flat instead of dividing zero by zero.
        if (maxValue == 0) {
            maxValue = 1;
        }
    }


    /**
     * 画中线
     */
    void drawLineOnCenter(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, getBaseLineY(), getWidth(), getBaseLineY(), paint);
    }

    /**
     * 画方块
     */
    void drawRect(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);

        Paint timePanit = new Paint();
        timePanit.setStyle(Paint.Style.FILL);
        timePanit.setColor(Color.BLACK);
        timePanit.setTextSize(textSizeTime);
        timePanit.setFlags(Paint.ANTI_ALIAS_FLAG);
        timePanit.setStrokeWidth(2);

        // getWidth() / size is integer division before the float conversion. For example, 250 px
        // across 3 items gives 83-px slots.
        float itemRectXTemp = getWidth()/desProfitList.size();
        if(itemRectXTemp < getItemRectW()){
            // With the defaults, a pair needs 5 + 2 × 20 = 45 px. In a 40 px slot, each bar
            // becomes (40 - 15) / 2 = 12 after int truncation.
            rectWidth = (int) (itemRectXTemp - tempWidth * 3) / 2;
        }

        for (int i = 0; i < desProfitList.size(); i++) {
            DesProfit desProfit = desProfitList.get(i);
            //营业收入
            float itemRectX = itemRectXTemp * i;
            float itemRectXCenter = itemRectX + itemRectXTemp / 2;

            // Centers the pair in its slot by starting the first bar half a pair width left of the
            // slot center.
            float rectX = itemRectXCenter - getItemRectW()/2;
            // (baseY - rectY) / viewHeight = |rate| / maxValue
            float rectY = getBaseLineY() - getViewHeight() * (float)Math.abs(desProfit.getIncomeRate()) / (float)maxValue;

            // For example, a rate of 6 against a max of 12 in a 400 px view gives a bar 186 / 2 =
            // 93 px tall, with its top at 107. A rate of zero or below is drawn in colorDown.
            if(desProfit.getIncomeRate() > 0){
                paint.setColor(colorUp);
            }else {
                paint.setColor(colorDown);
            }

            canvas.drawRect(rectX, rectY, rectX + rectWidth, getBaseLineY(), paint);
            String value = NumberUtil.beautifulDouble(desProfit.getIncomeRate(), 2) + "%";
            // The percentage is right-aligned to the bar's right edge, half a text size above its
            // top.
            canvas.drawText(value, rectX + rectWidth - paint.measureText(value), rectY - textSize / 2, paint);
            String des = "营业收入";
            Paint.FontMetrics fm = paint.getFontMetrics();
            float h = fm.bottom - fm.top;
            // Writes the caption vertically below the line, one character per line, each line a
            // font height (h) apart.
            for (int j = 0 ; j<des.length(); j++){
                canvas.drawText(des.substring(j, j+1), rectX + rectWidth/2 - textSize / 2, getBaseLineY() + (j+1)*h, paint);
            }

            // Only a title of exactly eight characters is drawn. It appears as its first and last
            // four characters on two lines under the caption, centered in the slot.
            if(desProfit.getTitle().length() == 8){
                String timeTop = desProfit.getTitle().substring(0, 4);
                String timeBottom = desProfit.getTitle().substring(4, 8);
                canvas.drawText(timeTop, itemRectXCenter - timePanit.measureText(timeTop) / 2, getBaseLineY() + (des.length()+1)*h + textSizeTime, timePanit);
                canvas.drawText(timeBottom, itemRectXCenter - timePanit.measureText(timeBottom) / 2, getBaseLineY() + (des.length()+2)*h + textSizeTime, timePanit);
            }

            //净利润
            float rectX2 = rectX + rectWidth + tempWidth;
            float rectY2 = getBaseLineY() - getViewHeight() * (float) Math.abs(desProfit.getProfitRate()) / (float)maxValue;
            if(desProfit.getProfitRate() > 0){
                paint.setColor(colorUp);
            }else {
                paint.setColor(colorDown);
            }
            canvas.drawRect(rectX2, rectY2, rectX2 + rectWidth, getBaseLineY(), paint);
            String value2 = NumberUtil.beautifulDouble(desProfit.getProfitRate(), 2) + "%";
            canvas.drawText(value2, rectX2, rectY2 - textSize / 2, paint);
            String des2 = "净利润";
            for (int j = 0 ; j<des2.length(); j++){
                canvas.drawText(des2.substring(j, j+1), rectX2 + rectWidth/2 - textSize / 2, getBaseLineY() + (j+1)*h, paint);
            }
        }
    }

    float getViewHeight(){
        // Maximum bar height: half the view minus two text sizes plus 10. For a 400 px view with
        // text size 12, that is 200 - 24 + 10 = 186.
        return getHeight()/2 - textSize*2 + 10;
    }

    float getBaseLineY(){
        // Integer halving, so a 401 px view puts the line at 200.
        return getHeight()/2;
    }

    /**
     * item 宽度
     */
    int getItemRectW(){
        // Width one item's pair needs: two bars plus the gap between them.
        return tempWidth + rectWidth * 2;
    }

    /**
     * 盈利能力
     */
    public List<DesProfit> getDesProfitList() {
        return desProfitList;
    }

    public void setDesProfitList(List<DesProfit> desProfitList) {
        // Only stores the list; the view is not redrawn here.
        this.desProfitList = desProfitList;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public int getTempWidth() {
        return tempWidth;
    }

    public void setTempWidth(int tempWidth) {
        this.tempWidth = tempWidth;
    }

    public int getColorUp() {
        return colorUp;
    }

    public void setColorUp(int colorUp) {
        this.colorUp = colorUp;
    }

    public int getColorDown() {
        return colorDown;
    }

    public void setColorDown(int colorDown) {
        this.colorDown = colorDown;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSizeTime() {
        return textSizeTime;
    }

    public void setTextSizeTime(float textSizeTime) {
        this.textSizeTime = textSizeTime;
    }
}
