package com.allatro.startpoint.mode;

import java.io.Serializable;

public class UpdateTearchPwdMode implements Serializable {

	public LoginData loginUser;
	public String updatePwdMsg;
	
	public class LoginData implements Serializable{
		public String create_user;//创建人
		public String classesid;//班级
		public String kindergartenid;//幼儿园id
		public String n_disable;//是否可用
		public String nick_name;//名称
		public String password;//密码
		public String passwordout_disable;
		public String regist_time;//注册时间
		public String relationinfo;//关系网
		public String rolename;//角色
		public String user_age;//年龄
		public String userid;//id
		public String username;//用户名
	}
}
