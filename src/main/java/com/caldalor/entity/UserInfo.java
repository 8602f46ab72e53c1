package com.caldalor.entity;

import java.io.Serializable;

/**
 * A user of the user API (port 8011), as "data" of login.php, register.php and the like.
 */
public class UserInfo implements Serializable {
	private String id;
	private String tel;
	private String nickname;
	private String to_ken;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTo_ken() {
		return to_ken;
	}
}
