/*
 * Holds a news row's picture, title, intro and creation time as text, with getters only and no
 * setters.
 */
package com.caldalor.entity;

/**
 * A news row of HomeItemAdapter.
 */
public class NewsItem {
	private String pic;
	private String title;
	private String intro;
	private String createTime;

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getCreateTime() {
		return createTime;
	}
}
