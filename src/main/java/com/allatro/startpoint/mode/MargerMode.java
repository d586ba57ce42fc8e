/*
 * Serializable holder for a list of parent accounts, each with an id, a nickname and an avatar
 * string; the list starts empty.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MargerMode implements Serializable {

	public List<ParentsData> parentsData = new ArrayList<ParentsData>();

	public class ParentsData implements Serializable {
		public String userid;//用户id
		public String nick_name;//昵称
		public String head_img;//头像
	}
}
