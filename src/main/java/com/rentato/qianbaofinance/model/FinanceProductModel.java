/*
 * Describes one product in twelve string fields, each a plain getter and setter pair with no
 * checks. It has FinanceModel's fields minus productNum, plus productSource and raiseProgress;
 * HomeProductModel2 repeats all twelve and adds areaName and surplus.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Implements Serializable without overriding equals or hashCode, so object identity decides
 * equality even for two instances with the same id.
 */
public class FinanceProductModel implements Serializable {

	private String id;
	private String title;
	private String productSource;
	/**
	 * raiseProgress is stored, not derived: with borrowAmount "1000" and investedAmount "250" it
	 * still returns whatever was last set, or null, rather than any value worked out from those
	 * two.
	 */
	private String raiseProgress;
	private String interestRate;
	private String borrowExpired;
	private String borrowExpiredUnit;
	/**
	 * productStatus and productStatusName have separate setters, so a change to one does not
	 * update the other.
	 */
	private String productStatus;
	private String productStatusName;
	private String fpProductType;
	private String borrowAmount;
	private String investedAmount;

	
	

	public String getProductStatusName() {
		return productStatusName;
	}

	public void setProductStatusName(String productStatusName) {
		this.productStatusName = productStatusName;
	}

	public String getProductSource() {
		return productSource;
	}

	public void setProductSource(String productSource) {
		this.productSource = productSource;
	}

	public String getRaiseProgress() {
		return raiseProgress;
	}

	public void setRaiseProgress(String raiseProgress) {
		this.raiseProgress = raiseProgress;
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

	public String getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(String interestRate) {
		this.interestRate = interestRate;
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

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public String getFpProductType() {
		return fpProductType;
	}

	public void setFpProductType(String fpProductType) {
		this.fpProductType = fpProductType;
	}

	public String getBorrowAmount() {
		return borrowAmount;
	}

	public void setBorrowAmount(String borrowAmount) {
		this.borrowAmount = borrowAmount;
	}

	public String getInvestedAmount() {
		return investedAmount;
	}

	public void setInvestedAmount(String investedAmount) {
		this.investedAmount = investedAmount;
	}

}
