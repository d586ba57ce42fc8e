package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of classes with only their id and name. The list starts empty, not null.
 */
public class ClassDataRegMode implements Serializable {

	public List<ClassesData> classesData = new ArrayList<ClassesData>();

	public class ClassesData implements Serializable {
		public String classes_id;//班级id
		public String classes_name;//班级名称
	}
}
