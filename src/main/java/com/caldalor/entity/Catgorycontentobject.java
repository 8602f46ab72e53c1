/*
 * Wraps a list of article details whose fields match CategoryList.CategoryContent, except that
 * attrs is replaced by the article content text.
 */
package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

public class Catgorycontentobject implements Serializable {
	public class CategoryDetail implements Serializable {
		public String id;
		public String title;//标题
		public String author;//作者
		public String uid;//用户id
		public String cid;//分类id
		public String keyword;//标签，多个用逗号分割
		public String create_date;//文章时间
		public String channel_pic_id;
		public String status;
		public String publish_date;
		public String cname;//分类名称
		public String summary;//摘要
		public String recommend;//是否推荐(点赞数)
		/**
		 * The full article body, which is the field the summary class lacks.
		 */
		public String content;
	}

	public List<CategoryDetail> CatgoryContentObject;
}
