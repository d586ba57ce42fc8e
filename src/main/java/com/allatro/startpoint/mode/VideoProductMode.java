/*
 * Serializable list of material entries, each a flat record of strings describing one video
 * material, including its price, age and week number.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoProductMode implements Serializable {

	/**
	 * Starts as an empty list, so it can be iterated without a null check until replaced.
	 */
	public List<Materials> materialData=new ArrayList<Materials>();
	public class Materials implements Serializable{
		
		public String add_time;
		public String material_id;//材料id
		public String category;//类别
		public String material_detail;//视频详情
		public String material_name;//名字
		public String material_url;//材料url
		public String material_price;//价格
		public String n_disable;//是否可用
		public String user_age;//岁数
		public String week_num;//周数（第几周）
	}
}
