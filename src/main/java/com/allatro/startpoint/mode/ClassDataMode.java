/*
 * Holds the list of classes from one response, each with its kindergarten, id, name, type and
 * teacher. The list starts empty, not null, so reading it before it is filled gives no items.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassDataMode implements Serializable {

	public List<ClassesData> classesData = new ArrayList<ClassesData>();

	public class ClassesData implements Serializable {
		public String kindergarten_id;//幼儿园id
		public String classes_id;//班级id
		public String classes_name;//班级名称
		public String classes_type;//班级类型(小中大)
		public String classes_teacher;//负责人
	}
}
