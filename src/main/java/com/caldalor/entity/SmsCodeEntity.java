/*
 * Adds one result holding a phone number and code to the inherited status and msg.
 */
package com.caldalor.entity;

import java.io.Serializable;

/**
 * 短信
 */
public class SmsCodeEntity extends BaseEntity {

	public class Result implements Serializable {
		public String tel;
		public String code;
	}
	public Result result;
}
