package com.allatro.startpoint.mode;

import java.io.Serializable;

public class UserMessageMode implements Serializable {
	public UserData userData;
	
	public class UserData implements Serializable{
		public String address;//地址
		public String classes_name;//班级名称
		public String classesid;//班级id
		public String head_img;//头像
		public String kindergarten_address;//幼儿园地址
		public String kindergarten_name;//幼儿园名字
		public String kindergartenid;//幼儿园id
		public String n_disable;//是否可用
		public String nick_name;//昵称
		public String password;//密码
		public String regist_time;//注册时间
		public String relationinfo;//关系
		public String user_age;//岁数
		public String userid;//用户id
		public String username;//用户名
	}
	
}
