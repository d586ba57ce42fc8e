/*
 * Serializable holder for two video prices, stored as strings: yearly and weekly.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;

public class VideoPriceMode implements Serializable{

	public String video_year_price;//包年价格
	public String video_price;//单周价格
	
}
