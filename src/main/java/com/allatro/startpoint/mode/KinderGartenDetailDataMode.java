/*
 * Holds serializable kindergarten detail records: a list that starts empty, of inner records whose
 * public string fields describe one kindergarten and its head.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KinderGartenDetailDataMode implements Serializable {

	/**
	 * GartenDetail is a non-static inner class, so serializing a record also serializes the
	 * enclosing KinderGartenDetailDataMode.
	 */
	public List<GartenDetail> detailGartenData = new ArrayList<GartenDetail>();

	public class GartenDetail implements Serializable {
		public String kindergarten_name;//幼儿园名字
		public String gartenleader_name;//园长名字
		public String gartenleader_telephone;//园长电话
		public String kindergarten_address;//幼儿园地址
		public String head_img;//头像
	}
}
