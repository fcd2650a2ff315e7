/*
 * Wraps a single middleFee string, null until set, behind a getter and setter.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class FeeModel implements Serializable{
	
	private String middleFee;

	public String getMiddleFee() {
		return middleFee;
	}

	public void setMiddleFee(String middleFee) {
		this.middleFee = middleFee;
	}
}
