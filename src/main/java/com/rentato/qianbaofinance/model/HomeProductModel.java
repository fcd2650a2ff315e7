package com.rentato.qianbaofinance.model;

import java.io.Serializable;
import java.util.List;

/**
 * Home product reply: whether the member may still buy newbie products, and the products grouped
 * by area. Each row has the fields of HomeProductModel2 (its areaName is left empty here).
 */
public class HomeProductModel implements Serializable {

	private boolean isNewHand;
	private List<ProductArea> product;

	public boolean isNewHand() {
		return isNewHand;
	}

	public List<ProductArea> getProduct() {
		return product;
	}

	public static class ProductArea implements Serializable {

		private String areaName;
		private List<HomeProductModel2> datas;

		public String getAreaName() {
			return areaName;
		}

		public List<HomeProductModel2> getDatas() {
			return datas;
		}
	}
}
