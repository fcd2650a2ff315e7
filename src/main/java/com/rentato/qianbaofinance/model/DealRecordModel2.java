/*
 * Flattens a trade record: it has the four row fields of DealRecordModel.RecordModel plus the
 * group title, and every field has a setter, so code can build one row per record and copy its
 * group's title onto it. All values are strings and null until set.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One trade record row together with the title of its group.
 */
public class DealRecordModel2 implements Serializable {

	private String title;
	private String optionName;
	private String amount;
	private String tradeDate;
	private String tradeStatus;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
}
