/*
 * Carries a list of user records plus a code string on top of the inherited status and msg; each
 * record also has its own string status.
 */
package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

public class FindEntity extends BaseEntity {
    public class UserObject implements Serializable {
        public String userId;
        public String username;// 用户名
        public String nickname;// 姓名
        public String tel;// 手机
        public String email;// 邮箱
        public String status;
    }
    public List<UserObject> userobject;
    public String code;
}
