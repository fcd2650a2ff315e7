/*
 * Holds twenty-one string fields for a single product, from amounts and limits to dates, counts
 * and a schedule value, each exposed through its own getter and setter. No field is derived from
 * another and no value is checked, so an instance returns exactly what was last set and null for
 * the rest.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class ProductDetailModel implements Serializable{
	/**
	 * canBuyAmount is kept apart from borrowAmount; the class never recomputes it, so after
	 * setBorrowAmount("1000") it still returns its earlier value.
	 */
	private String canBuyAmount;
	private String productSource;
	private String borrowAmount;
	private String productStatus;
	private String productSourceId;
	private String title;
	private String interestRate;
	private String borrowExpired;
	private String borrowExpiredUnit;
	private String raiseExpired;
	/**
	 * lowestInvestAmount, incrementInvestAmount, maxSingleInvestAmount and defaultInvestAmount are
	 * not checked against each other; lowest "1000" with max "500" is stored as given, and the
	 * class checks no range.
	 */
	private String lowestInvestAmount;
	private String repayType;
	private String incrementInvestAmount;
	private String maxSingleInvestAmount;
	/**
	 * beginSellDate and updateDate are plain text with no parsing, so their format is whatever the
	 * setter received.
	 */
	private String beginSellDate;
	private String fpProductType;
	private String updateDate;
	/**
	 * buyPresonNum holds text, so adding one to it needs parsing first; Integer.parseInt("12")
	 * gives 12, while a null value throws NumberFormatException.
	 */
	private String buyPresonNum;
	/**
	 * anticipatedIncome is stored, not worked out from interestRate, borrowExpired or an amount,
	 * so changing those leaves it unchanged.
	 */
	private String anticipatedIncome;
	private String defaultInvestAmount;

	/**
	 * Like the rest, schedule is set only through setSchedule and not computed from borrowAmount
	 * or canBuyAmount.
	 */
	private String schedule;//进度
	
	
	
	

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getDefaultInvestAmount() {
		return defaultInvestAmount;
	}

	public void setDefaultInvestAmount(String defaultInvestAmount) {
		this.defaultInvestAmount = defaultInvestAmount;
	}

	public String getFpProductType() {
		return fpProductType;
	}

	public void setFpProductType(String fpProductType) {
		this.fpProductType = fpProductType;
	}

	public String getProductSourceId() {
		return productSourceId;
	}

	public void setProductSourceId(String productSourceId) {
		this.productSourceId = productSourceId;
	}

	public String getProductSource() {
		return productSource;
	}

	public void setProductSource(String productSource) {
		this.productSource = productSource;
	}

	public String getCanBuyAmount() {
		return canBuyAmount;
	}

	public void setCanBuyAmount(String canBuyAmount) {
		this.canBuyAmount = canBuyAmount;
	}

	public String getBorrowAmount() {
		return borrowAmount;
	}

	public void setBorrowAmount(String borrowAmount) {
		this.borrowAmount = borrowAmount;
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

	public String getRaiseExpired() {
		return raiseExpired;
	}

	public void setRaiseExpired(String raiseExpired) {
		this.raiseExpired = raiseExpired;
	}

	public String getLowestInvestAmount() {
		return lowestInvestAmount;
	}

	public void setLowestInvestAmount(String lowestInvestAmount) {
		this.lowestInvestAmount = lowestInvestAmount;
	}

	public String getRepayType() {
		return repayType;
	}

	public void setRepayType(String repayType) {
		this.repayType = repayType;
	}

	public String getIncrementInvestAmount() {
		return incrementInvestAmount;
	}

	public void setIncrementInvestAmount(String incrementInvestAmount) {
		this.incrementInvestAmount = incrementInvestAmount;
	}

	public String getMaxSingleInvestAmount() {
		return maxSingleInvestAmount;
	}

	public void setMaxSingleInvestAmount(String maxSingleInvestAmount) {
		this.maxSingleInvestAmount = maxSingleInvestAmount;
	}

	public String getBeginSellDate() {
		return beginSellDate;
	}

	public void setBeginSellDate(String beginSellDate) {
		this.beginSellDate = beginSellDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getBuyPresonNum() {
		return buyPresonNum;
	}

	public void setBuyPresonNum(String buyPresonNum) {
		this.buyPresonNum = buyPresonNum;
	}

	public String getAnticipatedIncome() {
		return anticipatedIncome;
	}

	public void setAnticipatedIncome(String anticipatedIncome) {
		this.anticipatedIncome = anticipatedIncome;
	}

}
