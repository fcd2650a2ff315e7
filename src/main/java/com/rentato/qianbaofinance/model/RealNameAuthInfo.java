/*
 * Holds the member's verified name, ID card number, bound card and its bank, plus a mobile phone,
 * all as strings with getters only; each stays null until filled from outside.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * The member's real-name record and the card bound with it.
 */
public class RealNameAuthInfo implements Serializable {

	private String realName;
	private String idCardNo;
	private String bankName;
	private String bankCode;
	private String bankCardNo;
	private String mobilePhone;

	public String getRealName() {
		return realName;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}
}
