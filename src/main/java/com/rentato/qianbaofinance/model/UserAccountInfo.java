/*
 * Serializable holder for a user's account figures: total and yesterday's income, total, frozen
 * and pending assets, and balance. Each figure is stored as a String exactly as it was set, so
 * nothing here checks or rounds the values. Any arithmetic or display formatting has to parse them
 * first.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Because every getter returns the stored String unchanged, a field that was never set comes back
 * as null rather than zero.
 */
public class UserAccountInfo implements Serializable {
	/**
	 * 累计收益
	 */
	private String totalIncome;

	/**
	 * 总资产
	 */
	private String totalAsset;

	/**
	 * 昨日收益
	 */
	private String yesterdayIncome;
	/**
	 * 账户余额
	 */
	private String balance;
	/**
	 * 冻结资金
	 */
	private String frozenAsset;
	/**
	 * 待收金额
	 */
	private String toCollectionMoney;

	public String getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public String getTotalAsset() {
		return totalAsset;
	}

	public void setTotalAsset(String totalAsset) {
		this.totalAsset = totalAsset;
	}

	public String getYesterdayIncome() {
		return yesterdayIncome;
	}

	public void setYesterdayIncome(String yesterdayIncome) {
		this.yesterdayIncome = yesterdayIncome;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getFrozenAsset() {
		return frozenAsset;
	}

	public void setFrozenAsset(String frozenAsset) {
		this.frozenAsset = frozenAsset;
	}

	public String getToCollectionMoney() {
		return toCollectionMoney;
	}

	public void setToCollectionMoney(String toCollectionMoney) {
		this.toCollectionMoney = toCollectionMoney;
	}
}
