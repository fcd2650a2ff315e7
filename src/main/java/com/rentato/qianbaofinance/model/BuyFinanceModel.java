/*
 * Carries nine string values, each with its own getter and setter and no logic between them, so an
 * instance holds exactly what was last set and null for anything never set.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class BuyFinanceModel implements Serializable{
	private String balance;//账户余额

	/**
	 * borrowExpired and borrowExpiredUnit are set separately; changing one leaves the other as it
	 * was, so both need updating together to stay consistent.
	 */
	private String borrowExpired;
	/**
	 * Amounts and rates are kept as text, so arithmetic needs parsing first; for example
	 * Integer.parseInt on "1,000" or on null throws NumberFormatException, while new
	 * BigDecimal("1000.50") parses.
	 */
	private String canBuyAmount;
	private String borrowExpiredUnit;
	private String interestRate;
	private String fpProductType;
	private String maxSingleInvestAmount;
	private String repayType;
	private String time;
	
	

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRepayType() {
		return repayType;
	}

	public void setRepayType(String repayType) {
		this.repayType = repayType;
	}

	public String getMaxSingleInvestAmount() {
		return maxSingleInvestAmount;
	}

	public void setMaxSingleInvestAmount(String maxSingleInvestAmount) {
		this.maxSingleInvestAmount = maxSingleInvestAmount;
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

	public String getBorrowExpiredUnit() {
		return borrowExpiredUnit;
	}

	public void setBorrowExpiredUnit(String borrowExpiredUnit) {
		this.borrowExpiredUnit = borrowExpiredUnit;
	}

	public String getCanBuyAmount() {
		return canBuyAmount;
	}

	public void setCanBuyAmount(String canBuyAmount) {
		this.canBuyAmount = canBuyAmount;
	}

	public String getBorrowExpired() {
		return borrowExpired;
	}

	public void setBorrowExpired(String borrowExpired) {
		this.borrowExpired = borrowExpired;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
	
	
}
