package com.caldalor.entity;

/**
 * A row of the refresh-rate and indicator lists: a name, a refresh time in seconds with its
 * network code ("WIFI"/"NOTWIFI"), or an indicator code (normal).
 */
public class KlineCycle {
	private String name;
	private String code;
	private int time;
	private int normal;

	public KlineCycle(String name, int time) {
		this.name = name;
		this.time = time;
	}

	public KlineCycle(String name, String code, int time) {
		this.name = name;
		this.code = code;
		this.time = time;
	}

	public KlineCycle(String name, int time, int normal) {
		this.name = name;
		this.time = time;
		this.normal = normal;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public int getTime() {
		return time;
	}

	public int getNormal() {
		return normal;
	}
}
