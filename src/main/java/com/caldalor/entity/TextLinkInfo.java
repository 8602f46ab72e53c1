package com.caldalor.entity;

/**
 * A live post of LiveAdapter; created_at is epoch seconds as text.
 */
public class TextLinkInfo {
	private String title;
	private String created_at;

	public String getTitle() {
		return title;
	}

	public String getCreated_at() {
		return created_at;
	}
}
