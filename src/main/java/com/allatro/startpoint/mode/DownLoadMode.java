/*
 * Holds a list of download records, each with the video's id, name, file location and image
 * location. The list starts empty, not null.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownLoadMode implements Serializable {

	public List<DownLoadList> downLoadList = new ArrayList<DownLoadList>();

	//下载记录
	public class DownLoadList implements Serializable {
		public String video_id;//视频id
		public String video_name;//视频名字
		public String video_url;//视频保存地址
		public String video_img_url;//视频图片保存地址
	}
}
