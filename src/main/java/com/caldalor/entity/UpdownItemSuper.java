package com.caldalor.entity;

import java.util.List;

/**
 * A group of updownlist.php: its name, typeCode and products.
 */
public class UpdownItemSuper {
	private String name;
	private String typeCode;
	private List<Product> data;

	public String getName() {
		return name;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public List<Product> getData() {
		return data;
	}
}
