package com.caldalor.kchart.entity;

/**
 * 普通均线类型
 */
public class KLineNormal {

	/**
	 * 清除
	 */
	public static final int NORMAL_CLEAR = -100;
	/**
	 * rsi
	 */
	public static final int NORMAL_RSI = 100;
	/**
	 * 简单均线
	 */
	public static final int NORMAL_SMA = 1;

	/**
	 * 指数均线
	 */
	public static final int NORMAL_EMA = 2;

	/**
	 * BOLL布林线
	 */
	public static final int NORMAL_BOLL = 3;

	/**
	 * KDJ
	 */
	public static final int NORMAL_KDJ = 101;

	/**
	 * MACD
	 */
	public static final int NORMAL_MACD = 102;
	
	/**
	 * VOLUEM
	 */
	public static final int NORMAL_VOL = 103;
}
