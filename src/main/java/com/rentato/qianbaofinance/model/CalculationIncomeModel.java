/*
 * Holds three interest-related strings exactly as set, with no calculation of its own.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class CalculationIncomeModel implements Serializable{

	
	/**
	 * Nothing links the three fields; setting interest to "10" leaves capitalInterest and
	 * recoverInterest null until they are set too.
	 */
	private String interest;
	private String capitalInterest;
	private String recoverInterest;
	
	
	public String getInterest() {
		return interest;
	}
	public void setInterest(String interest) {
		this.interest = interest;
	}
	public String getCapitalInterest() {
		return capitalInterest;
	}
	public void setCapitalInterest(String capitalInterest) {
		this.capitalInterest = capitalInterest;
	}
	public String getRecoverInterest() {
		return recoverInterest;
	}
	public void setRecoverInterest(String recoverInterest) {
		this.recoverInterest = recoverInterest;
	}
	
	
	
}
