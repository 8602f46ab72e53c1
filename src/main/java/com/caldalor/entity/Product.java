/*
 * Describes one quoted security. OrmLite-annotated fields hold identity and price data as strings,
 * while fields without the annotation (typeCode, cityNetRate, rate, title, lastDate, swing, list)
 * live only in memory. The price getters and getRate, getChange and getChangeRate pass stored
 * values through NumberUtil.beautifulDouble with two places, while setters store raw strings.
 * parseChange and parseChangeRate derive change and rate from getPrice and getClosePrice, so they
 * work on those formatted values rather than on the raw fields, and neither writes back into the
 * change or changeRate fields.
 */
package com.caldalor.entity;

import com.j256.ormlite.field.DatabaseField;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.NumberUtil;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
	public static final String UID = "code";
	public static final String TYPE_ZHISHU = "1";
	public static final String TYPE_GEGU = "0";
	/**
	 * OrmLite fills localId on insert as a generated key; id and code are separate strings kept
	 * beside it.
	 */
	@DatabaseField(generatedId = true)
	private long localId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String code;
	@DatabaseField
	private String id;

	@DatabaseField
	private int drag;
	@DatabaseField
	private String changeRate;
	@DatabaseField
	private String change;
	@DatabaseField
	private String type;
	@DatabaseField
	private String price;
	private String typeCode;

	@DatabaseField
	private String dateTime;//时间
	@DatabaseField
	private String turnoverRate;//换手率

	@DatabaseField
	private String highPrice;
	@DatabaseField
	private String lowPrice;
	@DatabaseField
	private String closePrice;
	@DatabaseField
	private String openPrice;
	@DatabaseField
	private String volumn;
	@DatabaseField
	private String volumnPrice;

	@DatabaseField
	private String peRatio;
	@DatabaseField
	private String totalValue;
	@DatabaseField
	private String circulationValue;

	/**
	 * 计算机计算change
	 */
	public String parseChange() {
		String change = null;
		try {
			// 价格为零时，显示change为0
			if (ConvertUtil.NVL(getPrice(), "0").equals("0")) {
				change = "0.00";
			} else {
				// Subtracts close from current price; for example, price 10.50 and close 10.00
				// give 0.5, formatted to two places by beautifulDouble. A close price that NVL
				// maps to "0" makes change equal the full price.
				change = NumberUtil.beautifulDouble(Double.parseDouble(ConvertUtil.NVL(getPrice(), "0")) - Double.parseDouble(ConvertUtil.NVL(getClosePrice(), "0")), 2);
			}
		} catch (NumberFormatException e) {
			change = "0.00";
			e.printStackTrace();
		}
		return change;
	}
	/**
	 * 计算机计算changeRate
	 */
	public String parseChangeRate() {
		String changeRate = null;
		try {
			// 价格或昨收为零时，显示change率为0
			if (ConvertUtil.NVL(getPrice(), "0").equals("0")
					|| Double.parseDouble(ConvertUtil.NVL(getClosePrice(), "0")) == 0) {
				changeRate = "0.00%";
			} else {
				// change
				double change = Double.parseDouble(ConvertUtil.NVL(getPrice(), "0")) - Double.parseDouble(ConvertUtil.NVL(getClosePrice(), "0"));
				// changeRate
				double changeResult = change / Double.parseDouble(ConvertUtil.NVL(getClosePrice(), "0"));
				changeResult = changeResult * 100;
				changeRate = NumberUtil.beautifulDouble(changeResult, 2) + "%";
			}
		} catch (NumberFormatException e) {
			// Non-numeric input yields "0.00%"; as with parseChange, nothing is written to the
			// changeRate field.
			changeRate = "0.00%";
			e.printStackTrace();
		}
		return changeRate;
	}

	private String cityNetRate;//个股北向资金比例

	/**
	 * The close, open, high and low getters return two-place formatted text rather than the raw
	 * stored string, while the volumn and volumnPrice getters return raw values.
	 */
	public String getClosePrice() {
		return NumberUtil.beautifulDouble(closePrice, 2);
	}

	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}

	public String getOpenPrice() {
		return NumberUtil.beautifulDouble(openPrice, 2);
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public String getVolumnPrice() {
		return volumnPrice;
	}

	public void setVolumnPrice(String volumnPrice) {
		this.volumnPrice = volumnPrice;
	}

	public String getHighPrice() {
		return NumberUtil.beautifulDouble(highPrice, 2);
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	public String getLowPrice() {
		return NumberUtil.beautifulDouble(lowPrice, 2);
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getVolumn() {
		return volumn;
	}

	public void setVolumn(String volumn) {
		this.volumn = volumn;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getTurnoverRate() {
		return turnoverRate;
	}

	public void setTurnoverRate(String turnoverRate) {
		this.turnoverRate = turnoverRate;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	private String rate;

	/** 名称 */
	private String title;
	private String lastDate;

	private String swing;

	/**
	 * Nested products carry no OrmLite annotation, so they are not persisted with this row.
	 */
	List<Product> list;

	/**
	 * Formatted to two places, like the price getters.
	 */
	public String getRate() {
		return NumberUtil.beautifulDouble(rate, 2);
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public int getDrag() {
		return drag;
	}

	public void setDrag(int drag) {
		this.drag = drag;
	}

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getChangeRate and getChange format the stored fields, which are set independently of what
	 * parseChangeRate and parseChange compute.
	 */
	public String getChangeRate() {
		return NumberUtil.beautifulDouble(changeRate, 2);
	}

	public void setChangeRate(String changeRate) {
		this.changeRate = changeRate;
	}

	public String getChange() {
		return NumberUtil.beautifulDouble(change, 2);
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return NumberUtil.beautifulDouble(price, 2);
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * OrmLite needs this no-argument constructor to build objects from database rows.
	 */
	public Product() {

	}

	/**
	 * Leaves every other reference field null, and localId and drag at 0, until they are set or
	 * the object is saved.
	 */
	public Product(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getPeRatio() {
		return peRatio;
	}

	public void setPeRatio(String peRatio) {
		this.peRatio = peRatio;
	}

	public String getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(String totalValue) {
		this.totalValue = totalValue;
	}

	public String getCirculationValue() {
		return circulationValue;
	}

	public void setCirculationValue(String circulationValue) {
		this.circulationValue = circulationValue;
	}

	public String getCityNetRate() {
		return cityNetRate;
	}

	public void setCityNetRate(String cityNetRate) {
		this.cityNetRate = cityNetRate;
	}

	public String getSwing() {
		return swing;
	}

	public void setSwing(String swing) {
		this.swing = swing;
	}

	public List<Product> getList() {
		return list;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setList(List<Product> list) {
		this.list = list;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

}
