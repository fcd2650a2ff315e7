package com.rentato.qianbaofinance.model;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the member's investments: the group title and its rows.
 */
public class MyInvestModel implements Serializable {

	private String title;
	private List<MyInvestModel2> item;

	public String getTitle() {
		return title;
	}

	public List<MyInvestModel2> getItem() {
		return item;
	}
}
