/*
 * Holds a list of kindergartens, each with its id, its name and its leader's name. The list starts
 * empty, not null.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KinderGartenDataMode implements Serializable {

	public List<GartenData> gartenData = new ArrayList<GartenData>();

	public class GartenData implements Serializable {
		public String kindergarten_id;//幼儿园id
		public String kindergarten_name;//幼儿园名字
		public String gartenleader_name;//园长名字
	}
}
