/*
 * Serializable list of purchased video records, each holding strings for category, purchase time,
 * description, id, image and video location.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeekVideoMode implements Serializable {

	/**
	 * Starts empty, so callers can iterate it without a null check until it is replaced.
	 */
	public List<VideoPurchaseData> videoPurchaseData=new ArrayList<VideoPurchaseData>();
	
	public class VideoPurchaseData implements Serializable{
		public String category;//视频类型
		public String purchase_time;//购买时间
		public String video_detail;//视频描述
		public String video_id;//视频id
		public String video_img_url;//视频图片保存地址
		public String video_name;//视频名字
		public String video_url;//视频保存地址
	}
	
}
