package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds full details for classes: name, type, teacher and the teacher's phone, plus the
 * kindergarten address and a head image. The list starts empty, not null.
 */
public class ClassDetailMode implements Serializable {

	public List<ClassDetail> classesDetailData = new ArrayList<ClassDetail>();

	public class ClassDetail implements Serializable {
		public String classes_name;//班级名称
		public String classes_type;//班级类型(小中大)
		public String classes_teacher;//负责人
		public String teacher_phone;//负责人电话
		public String kindergarten_addres;//幼儿园地址
		public String head_img;//头像
	}
}
