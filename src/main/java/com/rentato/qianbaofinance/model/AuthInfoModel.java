/*
 * Holds a member's name, ID card number, bank name and bank card number as strings; nothing in
 * this class assigns them, so each getter returns null until the fields are filled from outside.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Real-name record shown on the forgotten pay password screen.
 */
public class AuthInfoModel implements Serializable {

	private String realName;
	private String idCardNo;
	private String bankName;
	private String bankCardNo;

	public String getRealName() {
		return realName;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}
}
