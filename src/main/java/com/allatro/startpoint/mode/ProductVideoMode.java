/*
 * Serializable purchase history nested three levels deep: the outer list holds orders, and each
 * order holds its own list of detail entries that carry only a category string.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductVideoMode implements Serializable {

	public List<MaterialPurchaseData> materialPurchaseData = new ArrayList<MaterialPurchaseData>();

	//产品购买记录
	public class MaterialPurchaseData implements Serializable {
		public String order_id;//订单号
		public String purchase_time;//购买时间
		public String purchase_money;//金额
		/**
		 * The field and its element type share the name purchase_detail_list, which Java allows
		 * because types and variables live in separate namespaces.
		 */
		public List<purchase_detail_list> purchase_detail_list = new ArrayList<purchase_detail_list>();

		public class purchase_detail_list implements Serializable {
			public String category;//类别
		}
	}
}
