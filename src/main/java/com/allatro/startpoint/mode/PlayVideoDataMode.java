/*
 * Serializable result for video playback: a message string plus a list, starting empty, of related
 * video records with id, name and two address strings.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoDataMode implements Serializable {

	public String addMsg;
	public List<Videos> videos = new ArrayList<Videos>();

	//相关视频
	public class Videos implements Serializable {
		public String video_id;//视频id
		public String video_name;//视频名字
		public String video_url;//视频保存地址
		public String video_img_url;//视频图片保存地址
	}
}
