package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One income or expense entry of a month.
 */
public class IncomeModel implements Serializable {

	private String optionName;
	private String amount;
	private String tradeDate;

	public String getOptionName() {
		return optionName;
	}

	public String getAmount() {
		return amount;
	}

	public String getTradeDate() {
		return tradeDate;
	}
}
