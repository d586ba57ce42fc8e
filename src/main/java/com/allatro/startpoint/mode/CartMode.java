package com.allatro.startpoint.mode;

import java.io.Serializable;

//购物车中的一项
public class CartMode implements Serializable {

	public String material_id;//材料id
	public String week_num;//周数（第几周）
	public String month;//月份
	public String material_month_price;//每月价格
	public String material_name;//名字
	public String count;//份数
}
