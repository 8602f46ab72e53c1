/*
 * Holds the description of one listed company: its name, listing date, total issue amount in units
 * of 100 million yuan, board and main business, plus a list of DesProfit rows for main-business
 * profit. All values are strings behind plain getters and setters, and the class is marked
 * Serializable.
 */
package com.caldalor.entity.stock;

import java.io.Serializable;
import java.util.List;

/**
 * 数字解读
 */

public class DesCompany implements Serializable{
    private String companyName;//公司名称
    private String marketDate;//上市时间
    private String newTotalMoney;//发行总量/亿元
    private String plateName;//所属板块
    private String mainBusiness;//主要业务
    private List<DesProfit> data;//主营利润

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(String marketDate) {
        this.marketDate = marketDate;
    }

    public String getNewTotalMoney() {
        return newTotalMoney;
    }

    public void setNewTotalMoney(String newTotalMoney) {
        this.newTotalMoney = newTotalMoney;
    }

    public String getPlateName() {
        return plateName;
    }

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public List<DesProfit> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getData.
     */
    public void setData(List<DesProfit> data) {
        this.data = data;
    }
}
