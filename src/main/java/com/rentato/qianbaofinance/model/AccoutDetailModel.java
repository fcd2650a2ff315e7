/*
 * Bundles a current date, a register date, two totals and a list of IncomeModel entries as one
 * mutable object; unlike most neighbouring models it does not implement Serializable.
 */
package com.rentato.qianbaofinance.model;

import java.util.List;

public class AccoutDetailModel {
	private String curDate;
	private String registerDate;
	private String totalIn;
	private String totalOut;
	private List<IncomeModel> list;
	
	public String getCurDate() {
		return curDate;
	}
	public void setCurDate(String curDate) {
		this.curDate = curDate;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getTotalIn() {
		return totalIn;
	}
	public void setTotalIn(String totalIn) {
		this.totalIn = totalIn;
	}
	public String getTotalOut() {
		return totalOut;
	}
	public void setTotalOut(String totalOut) {
		this.totalOut = totalOut;
	}
	public List<IncomeModel> getList() {
		return list;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getList; null is accepted and returned as is.
	 */
	public void setList(List<IncomeModel> list) {
		this.list = list;
	}
	
	
	
}
