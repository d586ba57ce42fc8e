package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageMode implements Serializable {

	public List<MessageDatas> messageData = new ArrayList<MessageDatas>();

	public class MessageDatas implements Serializable {
		public String msg_id;//消息id
		public String msg_type;//类型 0私信 1公告 2申请加入班级
		public String msg_title;//标题
		public String msg_content;//内容
		public String user_id;//发送人id
		public String send_id;
		public String nick_name;//昵称
		public String head_img;//头像
		public String create_time;//创建时间
		public String read_state;//已读未读
		public String apply_state;//申请状态
		public String kindergarten_name;//幼儿园名字
	}
}
