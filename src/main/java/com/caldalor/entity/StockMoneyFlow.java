/*
 * A plain bean pairing a name with an average change ratio and a net amount as doubles; unlike
 * Product it stores numbers unformatted and has no OrmLite annotations, so unset values read 0.0.
 */
package com.caldalor.entity;

import java.io.Serializable;

public class StockMoneyFlow implements Serializable{
	private String name;
	private double avg_changeratio;
	private double netamount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAvg_changeratio() {
		return avg_changeratio;
	}

	public void setAvg_changeratio(double avg_changeratio) {
		this.avg_changeratio = avg_changeratio;
	}

	public double getNetamount() {
		return netamount;
	}

	public void setNetamount(double netamount) {
		this.netamount = netamount;
	}
}
