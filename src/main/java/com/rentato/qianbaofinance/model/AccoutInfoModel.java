/*
 * Holds six string figures for one account, each starting as an empty string so a fresh instance
 * returns no null from any getter until a setter is given null.
 */
package com.rentato.qianbaofinance.model;

public class AccoutInfoModel {
	/**
	 * The setters do no checking, so null or non-numeric text passed in is returned unchanged by
	 * the matching getter; arithmetic on these values needs parsing first.
	 */
	private String totalIncome="";
	private String totalAsset="";
	private String yesterdayIncome="";
	private String balance="";
	private String frozenAsset="";
	private String toCollectionMoney="";//待收金额
	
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
