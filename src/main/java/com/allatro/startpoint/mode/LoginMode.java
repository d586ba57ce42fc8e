/*
 * Serializable login result: a message string plus one user record that is null until assigned,
 * with ids and age all kept as strings.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;

public class LoginMode implements Serializable {

	public String loginMsg;
	/**
	 * A single record rather than a list; code reading its fields must handle null first.
	 */
	public LoginData loginUser;

	public class LoginData implements Serializable {
		public String userid;//id
		public String nick_name;//名称
		public String rolename;//角色
		public String relationinfo;//关系
		public String kindergartenid;//幼儿园id
		public String classesid;//班级id
		public String user_age;//年龄
	}
}
