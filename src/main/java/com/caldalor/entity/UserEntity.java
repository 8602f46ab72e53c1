/*
 * Like FindEntity's user list, but held in a field named result, with no per-user status and no
 * code.
 */
package com.caldalor.entity;

import java.io.Serializable;
import java.util.List;

public class UserEntity extends BaseEntity {

	public class User implements Serializable {
		public String userId;
		public String username;// 用户名
		public String nickname;// 姓名
		public String tel;// 手机
		public String email;// 邮箱
	}



	public List<User> result;
}
