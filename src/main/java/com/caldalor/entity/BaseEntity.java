/*
 * Holds the status and msg strings that each subclass entity inherits alongside its own payload.
 */
package com.caldalor.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{
	public String status;
	public String msg;

}
