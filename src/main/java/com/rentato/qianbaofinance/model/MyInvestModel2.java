/*
 * Holds nine string fields for one record, among them memberId and hdbProductId as plain text,
 * each with a getter and setter and no further logic.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class MyInvestModel2 implements Serializable{
	
	private String title;
	private String productStatus;
	private String areaTitle;
	private String borrowExpiredUnit;
	/**
	 * investAmount is text, so totals over several records need parsing; "500" and "300" joined as
	 * strings give "500300", not 800.
	 */
	private String investAmount;
	private String borrowExpired;
	/**
	 * createDate is kept as whatever string was set; no format is checked, so comparing two values
	 * with compareTo orders them by characters, not by date.
	 */
	private String createDate;
	private String hdbProductId;
	private String memberId;
	
	

	public String getAreaTitle() {
		return areaTitle;
	}

	public void setAreaTitle(String areaTitle) {
		this.areaTitle = areaTitle;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBorrowExpired() {
		return borrowExpired;
	}

	public void setBorrowExpired(String borrowExpired) {
		this.borrowExpired = borrowExpired;
	}

	public String getBorrowExpiredUnit() {
		return borrowExpiredUnit;
	}

	public void setBorrowExpiredUnit(String borrowExpiredUnit) {
		this.borrowExpiredUnit = borrowExpiredUnit;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getHdbProductId() {
		return hdbProductId;
	}

	public void setHdbProductId(String hdbProductId) {
		this.hdbProductId = hdbProductId;
	}
	
}
