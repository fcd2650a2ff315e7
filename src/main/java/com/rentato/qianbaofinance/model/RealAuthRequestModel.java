/*
 * Collects ten string fields submitted together, each starting as an empty string so getters
 * return "" instead of null until a setter replaces it. Setters store values unchanged, including
 * null.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * None of the fields is transient, so Java serialization writes all ten, tradePwd and identifyCode
 * included.
 */
public class RealAuthRequestModel implements Serializable{
	private String memberId="";
	private String mobilePhone="";
	private String certNum="";//证件号码
	private String cardNum="";//卡号
	/**
	 * cardType and bankCode are free text; no check here ties them to the card number.
	 */
	private String cardType="";
	private String bankCode="";
	private String realName="";
	/**
	 * outTradeNo also appears in RealAuthMsg; nothing here copies a value from one class to the
	 * other.
	 */
	private String outTradeNo="";
	private String identifyCode="";//手机验证码
	private String tradePwd="";
	
	
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getTradePwd() {
		return tradePwd;
	}
	public void setTradePwd(String tradePwd) {
		this.tradePwd = tradePwd;
	}
	public String getIdentifyCode() {
		return identifyCode;
	}
	public void setIdentifyCode(String identifyCode) {
		this.identifyCode = identifyCode;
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
	public String getCertNum() {
		return certNum;
	}
	public void setCertNum(String certNum) {
		this.certNum = certNum;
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
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	
}
