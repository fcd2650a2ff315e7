/*
 * Pairs a bank's display name with its code; both are strings that nothing here assigns.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One bank that supports quick pay.
 */
public class QuickSignBankModel implements Serializable {

	private String bankName;
	private String bankCode;

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}
}
