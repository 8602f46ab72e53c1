/*
 * Carries a list of question records, each with question and reply text, reply date and time, a
 * contact and an int status, alongside the inherited status and msg.
 */
package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

public class AskEntity extends BaseEntity{

    public class QuestObjectEntity implements Serializable {
        public String id;//问题编号
        public String question;//问题内容
        public String reply;//回复内容
        public String contact;//联系人
        public String replydate;//回复日期
        public String replytime;//回复时间
        public int status;//状态
    }
    public List<QuestObjectEntity> QuestObject;
}
