/*
 * Draws a two-sided money-flow bar chart: each DesProfit gets an inflow bar above a horizontal
 * center line and an outflow bar below it. Each bar is labelled with its value as an integer, and
 * the item's title is drawn at the bottom. After setDesProfitList supplies the data, onDraw runs
 * calValue for the largest absolute value, draws the grey center line, then draws bars scaled
 * against that maximum. All positions come from the current view size, and the setters take effect
 * on the next draw.
 */
package com.caldalor.kchart.chart.des;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldalor.entity.stock.DesProfit;

import java.util.List;

/**
 * 绘制流入和流出的柱状图
 */
public class ZijinRectView extends View {
    private List<DesProfit> desProfitList;
    /**
     * Overwritten by calValue on every draw, so a value passed to setMaxValue does not survive the
     * next onDraw.
     */
    private double maxValue;
    /**
     * Margin unit used only when bars must shrink to fit their slots.
     */
    private int tempWidth = 5;
    private int colorUp = Color.RED;
    private int colorDown = Color.GREEN;
    /**
     * Changed by drawRect when slots are too narrow, and the smaller width then stays for later
     * draws.
     */
    private int rectWidth = 20;
    private float textSize = 12;
    private float textSizeTime = 14;


    public ZijinRectView(Context context) {
        super(context);
    }

    public ZijinRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZijinRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty list draws nothing, not even the center line.
        if (null == desProfitList || desProfitList.size() == 0) {
            return;
        }
        calValue();
        drawLineOnCenter(canvas);
        drawRect(canvas);


    }

    /**
     * 计算最大值
     */

    void calValue() {
        // The first item seeds the maximum, so a larger value left over from a previous list is
        // discarded.
        for (int i = 0; i < desProfitList.size(); i++) {
            DesProfit desProfit = desProfitList.get(i);
            if (i == 0) {
                maxValue = Math.abs(desProfit.getInflow());
                if (maxValue < Math.abs(desProfit.getFlowOut())) {
                    maxValue = Math.abs(desProfit.getFlowOut());
                }
            } else {

                if (maxValue < Math.abs(desProfit.getInflow())) {
                    maxValue = Math.abs(desProfit.getInflow());
                }
                if (maxValue < Math.abs(desProfit.getFlowOut())) {
                    maxValue = Math.abs(desProfit.getFlowOut());
                }


            }
        }
        // All values zero: a scale of 1 draws them flat instead of dividing zero by zero.
        if (maxValue == 0) {
            maxValue = 1;
        }

    }

    /**
     * 画中心线
     */
    void drawLineOnCenter(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, getBaseLineY(), getWidth(), getBaseLineY(), paint);
    }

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

        // The width is divided as integers before widening to float, e.g. width 100 with 3 items
        // gives slots of 33, leaving 1 pixel unused at the right.
        float widthChunk = getWidth() / desProfitList.size();

        if(widthChunk < getItemRectW()){
            // The cast applies to the difference before halving, e.g. a slot of 18 with tempWidth
            // 5 gives (18 - 15) / 2 = 1; a slot of 15 or less gives zero or a negative width.
            rectWidth = (int) (widthChunk - tempWidth * 3) / 2;
        }
        for (int i = 0; i < desProfitList.size(); i++) {
            DesProfit desProfit = desProfitList.get(i);

            float chunkLeft = i * widthChunk;
            float centerX = chunkLeft + widthChunk / 2;
            // Uses the possibly shrunk rectWidth, so the bar stays centered in its slot.
            float rectLeft = centerX - getItemRectW() / 2;

            //流入高度
            float rectUpHeight = (float) Math.abs(desProfit.getInflow()) * getViewHeight() / (float) maxValue;   //算出流入所占高度
            // The largest absolute value reaches exactly getViewHeight() above the baseline, e.g.
            // view height 400 and textSize 12 give 162 pixels.
            float rectUpTop = getBaseLineY() - rectUpHeight;    //算出流入的top  y坐标点，注意canvas的左上角是坐标原点，且y轴竖直向下，x轴水平向右
            // Zero values still get a 1-pixel bar so each slot shows a mark.
            if (getBaseLineY() - rectUpTop < 1) {
                //避免值过小，设置最小高度为1
                rectUpTop = getBaseLineY() - 1;
            }
            //画流入方块
            paint.setColor(colorUp);
            canvas.drawRect(rectLeft, rectUpTop, rectLeft + rectWidth, getBaseLineY(), paint);
            // The int cast truncates toward zero and keeps the sign, so -3.7 prints as -3.
            String upTxT = "" + (int) desProfit.getInflow(); //流入的文本

            // The paint still holds colorUp here, so the inflow label takes the bar color, while
            // the outflow label below is switched to black.
            canvas.drawText(upTxT, rectLeft + rectWidth / 2 - paint.measureText(upTxT) / 2, rectUpTop - textSize / 2, paint);

            //流出高度
            float rectDownHeight = (float) Math.abs(desProfit.getFlowOut()) * getViewHeight() / (float) maxValue;   //算出流出所占高度
            // The y axis grows downward, so outflow bars extend below the baseline by adding the
            // height.
            float rectDownTop = getBaseLineY() + rectDownHeight;
            if (rectDownTop - getBaseLineY() < 1) {
                rectDownTop = getBaseLineY() + 1;
            }

            //画流出方块
            paint.setColor(colorDown);
            canvas.drawRect(rectLeft, getBaseLineY(), rectLeft + rectWidth, rectDownTop, paint);
            String downTxT = "" + (int) desProfit.getFlowOut(); //流出的文本
            paint.setColor(Color.BLACK);
            canvas.drawText(downTxT, rectLeft + rectWidth / 2 - paint.measureText(downTxT) / 2, rectDownTop + textSize, paint);

            String title = desProfit.getTitle();  //底部显示的文本
            if (title != null) {
                float titleW = paint.measureText(title);//文字本身的宽高
                float titleH = paint.getFontMetrics().bottom - paint.getFontMetricsInt().top;
                paint.setColor(Color.BLACK);
                // The title is centered under the bar and placed half its text height above the
                // bottom edge, using the value text size rather than textSizeTime.
                canvas.drawText(title, rectLeft + rectWidth / 2 - titleW / 2, (getHeight() - (titleH / 2)), paint);
            }

        }
    }
    float getViewHeight(){

        // This is half the height minus room for value labels above and below the bars, e.g. 400
        // high with textSize 12 gives 200 - 48 + 10 = 162.
        return getHeight() / 2 - textSize * 4 + 10;
    }
    float getBaseLineY(){
        // Integer division puts the baseline on a whole pixel, e.g. a height of 401 gives 200.
        return getHeight()/2;
    }

    int getItemRectW(){ return rectWidth;}

    public List<DesProfit> getDesProfitList() {
        return desProfitList;
    }

    public void setDesProfitList(List<DesProfit> desProfitList) {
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
