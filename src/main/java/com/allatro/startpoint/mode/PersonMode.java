/*
 * Serializable holder for user records: id, nickname, class name, username and avatar, all
 * strings, kept in a list that starts empty.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonMode implements Serializable {

	public List<UserData> userData = new ArrayList<UserData>();

	public class UserData implements Serializable {
		public String userid;//用户id
		public String nick_name;//昵称
		public String classes_name;//班级名称
		public String username;//用户名(电话)
		public String head_img;//头像
	}
}
