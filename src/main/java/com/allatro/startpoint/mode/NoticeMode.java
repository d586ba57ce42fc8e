/*
 * Serializable holder for notices: a list that starts empty, of records with only title, content
 * and creation time strings.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeMode implements Serializable {

	public List<NoticeData> noticeData = new ArrayList<NoticeData>();

	public class NoticeData implements Serializable {
		public String msg_title;//标题
		public String msg_content;//内容
		public String create_time;//创建时间
	}
}
