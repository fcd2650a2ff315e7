/*
 * Holds the quick-pay card's bank, card number and branch name as strings with getters only. The
 * two limits, amountSingle and amountDay, are text too, so callers must parse them before
 * comparing them with an amount.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * The member's quick-pay card with its limits and branch name.
 */
public class QuickCardModel implements Serializable {

	private String bankName;
	private String bankCode;
	private String bankCardNo;
	private String subBankName;
	private String amountSingle;
	private String amountDay;

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getSubBankName() {
		return subBankName;
	}

	public String getAmountSingle() {
		return amountSingle;
	}

	public String getAmountDay() {
		return amountDay;
	}
}
