package com.caldalor.entity.stock;

import java.io.Serializable;

/**
 * A row of the money-flow and profit charts: a title, inflow and outflow (万元) or income and
 * profit rates; value and color are set on the client for the pie chart.
 */
public class DesProfit implements Serializable {
    private String title;
    private double inflow;
    private double flowOut;
    private double incomeRate;
    private double profitRate;
    private double value;
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getInflow() {
        return inflow;
    }

    public double getFlowOut() {
        return flowOut;
    }

    public double getIncomeRate() {
        return incomeRate;
    }

    public double getProfitRate() {
        return profitRate;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
