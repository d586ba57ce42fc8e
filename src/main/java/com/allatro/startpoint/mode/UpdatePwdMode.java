/*
 * Serializable result for the password flow: a message, a verification code string and a list,
 * starting empty, of user records holding user, kindergarten and class ids.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdatePwdMode implements Serializable {

	public String identifyMsg;
	public String identify_code;//验证码
	/**
	 * Several records can be returned, so callers choose which entry applies.
	 */
	public List<UserList> userList = new ArrayList<UserList>();

	public class UserList implements Serializable {
		public String userid;//用户id
		public String kindergartenid;//幼儿园id
		public String classesid;//班级id
	}
}
