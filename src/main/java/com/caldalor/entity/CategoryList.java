/*
 * Holds a count and a list of article summaries, each listing its own attachment records in attrs.
 * Both nested classes are non-static inner classes, so creating one with new needs an enclosing
 * CategoryList instance.
 */
package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryList implements Serializable {
	/**
	 * The image, attachment and index-picture flags are strings rather than booleans, so callers
	 * compare text.
	 */
	public class AttrsEntity implements Serializable{
		public String id;
		public String size;//附件大小
		public String newName;//新名称
		public String suffix;//后缀
		public String tid;
		public String isImg;//是否是图片
		public String oldName;//旧名称
		public String type;//附件类别  attachment_src旧 attachment附件image图片
		public String isAttach;//是否是附件
		public String isIndexPic;//是否是首页图片
	}
	public class CategoryContent implements Serializable {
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
		public List<AttrsEntity> attrs;
	}

	public int count;
	public List<CategoryContent> CatgoryContentList;
}
