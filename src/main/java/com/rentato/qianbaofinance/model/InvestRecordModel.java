package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One investment in a product, as listed on its investment record screen.
 */
public class InvestRecordModel implements Serializable {

	private String mobilePhone;
	private String investAmount;
	private String createDate;

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public String getCreateDate() {
		return createDate;
	}
}
