/*
 * Describes one bank as name, code and card type strings, read through getters only; nothing here
 * assigns them.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One bank accepted for real-name verification.
 */
public class RealAuthBankModel implements Serializable {

	private String bankName;
	private String bankCode;
	private String cardType;

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getCardType() {
		return cardType;
	}
}
