/*
 * Holds nine financial figures plus an update date, each kept as a String, with getters and no
 * setters. Any formatting or parsing of the numbers is left to the code that reads them.
 */
package com.caldalor.entity.stock;

/**
 * 财务: the figures of stockprofits.php, all as text.
 */
public class DesCaiwu {
    private String updateDate;
    private String perEarnings;
    /**
     * Rates are stored as text, so they must be parsed before any arithmetic.
     */
    private String incomeRate;
    private String expenditureRate;
    private String profitRate;
    private String totalIncome;
    private String totalExpenditure;
    private String netProfit;
    private String otherIncome;
    private String totalOtherIncome;

    public String getUpdateDate() {
        return updateDate;
    }

    public String getPerEarnings() {
        return perEarnings;
    }

    public String getIncomeRate() {
        return incomeRate;
    }

    public String getExpenditureRate() {
        return expenditureRate;
    }

    public String getProfitRate() {
        return profitRate;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public String getTotalExpenditure() {
        return totalExpenditure;
    }

    public String getNetProfit() {
        return netProfit;
    }

    public String getOtherIncome() {
        return otherIncome;
    }

    public String getTotalOtherIncome() {
        return totalOtherIncome;
    }
}
