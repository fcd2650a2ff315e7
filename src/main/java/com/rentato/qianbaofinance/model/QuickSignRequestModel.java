/*
 * Collects the fields of a quick-sign or recharge request as strings, each filled one by one
 * through its setter. Every field starts as "", so any field the caller never sets reads back as
 * an empty string rather than null, and code building the request can skip fields that don't
 * apply.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Quick-sign and recharge request. All fields start as empty strings.
 */
public class QuickSignRequestModel implements Serializable {

	/**
	 * A setter given null replaces the empty default, so a getter can still return null after an
	 * explicit null is passed in.
	 */
	private String memberId="";
	private String mobilePhone="";
	private String cardNum="";
	private String cardType="";
	private String bankCode="";
	private String bankName="";
	private String realName="";
	/**
	 * The amount is kept as text with no format or range check in this class; whatever string the
	 * caller sets is what the getter returns.
	 */
	private String tradeMoney="";
	private String productId="";
	private String productOrderNum="";
	private String outTradeNo="";
	private String identifyCode="";

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTradeMoney() {
		return tradeMoney;
	}

	public void setTradeMoney(String tradeMoney) {
		this.tradeMoney = tradeMoney;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductOrderNum() {
		return productOrderNum;
	}

	public void setProductOrderNum(String productOrderNum) {
		this.productOrderNum = productOrderNum;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getIdentifyCode() {
		return identifyCode;
	}

	public void setIdentifyCode(String identifyCode) {
		this.identifyCode = identifyCode;
	}
}
