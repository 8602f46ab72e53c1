package com.caldalor.entity;

import com.caldalor.kchart.entity.KCandleObj;

import java.util.List;

/**
 * One day of the five-day chart: the previous close, the date ("MM-dd") and its minute points.
 */
public class FiveDaysKline {
	private double price;
	private String strDate;
	private List<KCandleObj> entityList;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public List<KCandleObj> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<KCandleObj> entityList) {
		this.entityList = entityList;
	}
}
