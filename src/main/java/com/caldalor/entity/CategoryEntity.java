/*
 * Holds a count and a list of category records; it does not extend BaseEntity, so it has no status
 * or msg, and each record keeps nav_order and status as ints while its flags stay strings.
 */
package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryEntity implements Serializable {

	public class CategoryObject implements Serializable {
		public String id;
		public int nav_order;// 排序
		public String name;// 分类名称
		public String is_top_nav;// 是否为头部导航
		public String is_index;// 是否为首页分类
		public String Pid;
		public String custom_link_url;
		public String recommend;// 推荐
		public int status;// 状态

	}
	public int count;
	public List<CategoryObject> ChildrenCatgoryObject;
}
