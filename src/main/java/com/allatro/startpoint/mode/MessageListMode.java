/*
 * Serializable holder for message entries: a list that starts empty, of records holding sender and
 * receiver ids, display data, content and creation time, all as strings.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageListMode implements Serializable {

	/**
	 * Inner records are non-static, so each one serializes together with its enclosing
	 * MessageListMode.
	 */
	public List<MessageData> messageList = new ArrayList<MessageData>();

	public class MessageData implements Serializable {
		public String msg_id;//消息id
		public String user_id;//发送人id
		public String recieve_id;//接收人id
		public String nick_name;//昵称
		public String head_img;//头像
		public String msg_content;//内容
		public String create_time;//创建时间
	}
}
