/*
 * Carries three strings, subbankName, bankCode and subBankNo, with plain getters and setters; all
 * start as null and nothing ties one to another.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class BankBranchModel implements Serializable{
	private String subbankName;


	private String bankCode;
	private String subBankNo;
	public String getSubbankName() {
		return subbankName;
	}
	public void setSubbankName(String subbankName) {
		this.subbankName = subbankName;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getSubBankNo() {
		return subBankNo;
	}
	public void setSubBankNo(String subBankNo) {
		this.subBankNo = subBankNo;
	}
	

}
