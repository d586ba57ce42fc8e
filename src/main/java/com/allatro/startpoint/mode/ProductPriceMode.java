/*
 * Serializable list of material price records; SerializableMap keys these records by Integer so
 * they can travel between screens.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductPriceMode implements Serializable {

	public List<Material_prices> material_price = new ArrayList<Material_prices>();

	public class Material_prices implements Serializable {
		public String material_id;//材料id
		public String material_name;//名字
		/**
		 * Week number, month and monthly price are strings, so any arithmetic on them needs
		 * parsing first.
		 */
		public String week_num;//周数（第几周）
		public String month;//月份
		public String material_month_price;//每月价格
	}
}
