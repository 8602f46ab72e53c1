/*
 * A response whose LiveObject field holds the list of live posts.
 */
package com.caldalor.entity;

import java.util.List;

/**
 * 直播列表: portal/live/list/{adviserId}
 */
public class LiveEntity extends BaseEntity {
	public List<TextLinkInfo> LiveObject;
}
