/*
 * Groups three lists from one home page response: carousel images, the video list and the
 * available week numbers. Each list starts empty, not null. VideoData is ImgData's fields plus a
 * description. WeekNumData holds only the week, stored as text.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageMode implements Serializable {

	public List<ImgData> imgData = new ArrayList<ImgData>();
	public List<VideoData> videoData = new ArrayList<VideoData>();
	public List<WeekNumData> weekNumData = new ArrayList<WeekNumData>();

	//轮播图
	public class ImgData implements Serializable {
		public String video_id;//视频id
		public String video_name;//视频名字
		public String video_url;//视频保存地址
		public String video_img_url;//视频图片保存地址
	}

	//视频列表
	public class VideoData implements Serializable {
		public String video_id;//视频id
		public String video_name;//视频名字
		public String video_detail;//视频描述
		public String video_url;//视频保存地址
		public String video_img_url;//视频图片保存地址
	}

	//周数
	public class WeekNumData implements Serializable {
		public String week_num;//周数（第几周）
	}
}
