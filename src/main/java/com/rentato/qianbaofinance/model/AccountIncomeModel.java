/*
 * Holds two totals and a year and month as strings, all four supplied together through the only
 * constructor and each readable or replaceable later through its own getter and setter.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class AccountIncomeModel implements Serializable{

	/**
	 * The year and mon arguments land in curYear and curMon; because this constructor is declared,
	 * Java adds no no-argument one, so every instance starts with all four values given (null
	 * allowed).
	 */
	public AccountIncomeModel(String totalIn, String totalOut, String year, String mon) {
		super();
		this.totalIn = totalIn;
		this.totalOut = totalOut;
		this.curYear = year;
		this.curMon = mon;
	}
	private String curMon;
	private String curYear;
	private String totalIn;
	private String totalOut;
	
	
	public String getCurMon() {
		return curMon;
	}

	public void setCurMon(String curMon) {
		this.curMon = curMon;
	}

	public String getCurYear() {
		return curYear;
	}

	public void setCurYear(String curYear) {
		this.curYear = curYear;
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
	
	

}
