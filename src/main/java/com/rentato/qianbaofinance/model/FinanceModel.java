/*
 * Describes one product listing in eleven string fields with getters and setters and no other
 * behaviour. It overlaps FinanceProductModel and HomeProductModel2 but adds productNum and lacks
 * productSource and raiseProgress, and none of the three classes converts to another.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class FinanceModel implements Serializable{
	/**
	 * The class does not override equals or hashCode, so two instances with the same id still
	 * compare as different objects.
	 */
	private String id;
	
	private String title;
	private String interestRate;
	private String borrowExpired;
	private String borrowExpiredUnit;
	/**
	 * productStatus and productStatusName are set independently; nothing here keeps the name in
	 * step with the status.
	 */
	private String productStatus;
	private String productStatusName;
	private String fpProductType;
	/**
	 * borrowAmount and investedAmount are text; any remaining amount, such as "1000" minus "400"
	 * giving 600, has to be computed by the caller after parsing.
	 */
	private String borrowAmount;
	private String investedAmount;
	private String productNum;
	
	
	public String getProductNum() {
		return productNum;
	}
	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}
	public String getProductStatusName() {
		return productStatusName;
	}
	public void setProductStatusName(String productStatusName) {
		this.productStatusName = productStatusName;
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
