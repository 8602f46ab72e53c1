package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Each inner entity class here is non-static, so every instance holds a reference to its enclosing
 * AdviserEntity and can only be created through one.
 */
public class AdviserEntity extends BaseEntity {
	public class AdviserObjectEntity implements Serializable {
		public String id;//分析师编号
		public String attnewnamepic;//附件-分析师头像
		public String name;//分析师名称
		public String classificationid;//分析师分类编号
		public String post;//职位
		public String introduction;//简介
		public String idea;//投资理念
		public String certificatec;//分析师执业证号
		public String recommend;//推荐
		public String labels;//分析师标签
		public String navorder;//排序
		public String level;//级别low,middle,high
		public String attachmentid;//附件
		/**
		 * This status is an int, unlike the String status inherited from BaseEntity.
		 */
		public int status;//状态
		public String ageshares;//炒股年限
		public String experience;//从业经验
		public String friendnumbers;//关注人数

	}

	public List<AdviserObjectEntity> AdviserObject;
}
