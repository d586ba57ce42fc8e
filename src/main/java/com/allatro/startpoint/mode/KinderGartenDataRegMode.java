/*
 * Serializable holder for kindergarten search results; Gson fills it in KinderGartenClassSearch,
 * which puts the list into a list adapter.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KinderGartenDataRegMode implements Serializable {

	/**
	 * Starts empty, but Gson may set it to null when the response has that key as null, so readers
	 * check both null and size.
	 */
	public List<KinderGartenData> kindergartenData = new ArrayList<KinderGartenData>();

	public class KinderGartenData implements Serializable {
		public String kindergarten_id;//幼儿园id
		public String kindergarten_name;//幼儿园名字
	}
}
