package com.caldalor.kchart.entity;

import java.io.Serializable;

/**
 * One chart point. K lines use open/high/low/close; minute and five-day points keep the price in
 * open, the running average in normValue and the bar colour in color (1 up, 0 down).
 */
public class KCandleObj implements Serializable {

    private double open;
    private double high;
    private double low;
    private double close;
    private double zuoJie;
    private double vol;
    private double turnover;
    private long timeLong;
    private String time;
    private int color;
    private double normValue;
    /** Non-null on the first point of a new day: the line breaks there. */
    private String drawType;

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setZuoJie(double zuoJie) {
        this.zuoJie = zuoJie;
    }

    public double getVol() {
        return vol;
    }

    public void setVol(double vol) {
        this.vol = vol;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getNormValue() {
        return normValue;
    }

    public void setNormValue(double normValue) {
        this.normValue = normValue;
    }

    public String getDrawType() {
        return drawType;
    }

    public void setDrawType(String drawType) {
        this.drawType = drawType;
    }
}
