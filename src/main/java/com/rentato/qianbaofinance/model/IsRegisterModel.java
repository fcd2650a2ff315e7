/*
 * Holds one boolean, false by default, read with isExists and written with setExists.
 */
package com.rentato.qianbaofinance.model;

public class IsRegisterModel {
	
	private boolean isExists;

	public boolean isExists() {
		return isExists;
	}

	public void setExists(boolean isExists) {
		this.isExists = isExists;
	}

}
