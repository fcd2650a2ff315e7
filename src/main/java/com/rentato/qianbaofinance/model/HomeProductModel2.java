/*
 * Holds fourteen string fields for one product entry: the twelve of FinanceProductModel plus
 * areaName and surplus. Each has a plain getter and setter, nothing is validated or derived, and
 * every field is null until set.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * No equals or hashCode override, so equality is by object identity.
 */
public class HomeProductModel2 implements Serializable {
	
	private String id;
	private String title;
	private String productSource;
	private String raiseProgress;
	private String interestRate;
	/**
	 * borrowExpired and borrowExpiredUnit are read and written separately; a caller changing the
	 * term needs to set both to keep them consistent.
	 */
	private String borrowExpired;
	private String borrowExpiredUnit;
	private String productStatus;
	private String productStatusName;
	private String fpProductType;
	/**
	 * borrowAmount, investedAmount and surplus are text, so a caller must parse them before
	 * arithmetic; new BigDecimal on null or on "" throws.
	 */
	private String borrowAmount;
	private String investedAmount;
	private String areaName;
	
	
	
	

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getBorrowExpiredUnit() {
		return borrowExpiredUnit;
	}

	public void setBorrowExpiredUnit(String borrowExpiredUnit) {
		this.borrowExpiredUnit = borrowExpiredUnit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProductSource() {
		return productSource;
	}

	public void setProductSource(String productSource) {
		this.productSource = productSource;
	}

	public String getInvestedAmount() {
		return investedAmount;
	}

	public void setInvestedAmount(String investedAmount) {
		this.investedAmount = investedAmount;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public String getProductStatusName() {
		return productStatusName;
	}

	public void setProductStatusName(String productStatusName) {
		this.productStatusName = productStatusName;
	}

	public String getRaiseProgress() {
		return raiseProgress;
	}

	public void setRaiseProgress(String raiseProgress) {
		this.raiseProgress = raiseProgress;
	}

	public String getBorrowAmount() {
		return borrowAmount;
	}

	public void setBorrowAmount(String borrowAmount) {
		this.borrowAmount = borrowAmount;
	}

	public String getFpProductType() {
		return fpProductType;
	}

	public void setFpProductType(String fpProductType) {
		this.fpProductType = fpProductType;
	}

	public String getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(String interestRate) {
		this.interestRate = interestRate;
	}

	/**
	 * surplus is declared among the methods but behaves like the other fields; it is not computed,
	 * so with borrowAmount "1000" and investedAmount "400" it stays null until setSurplus is
	 * called, rather than becoming "600".
	 */
	private String surplus;

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getBorrowExpired() {
		return borrowExpired;
	}

	public void setBorrowExpired(String borrowExpired) {
		this.borrowExpired = borrowExpired;
	}
}
