/*
 * Holds one boolean flag, isQuickSign, which is false until setIsQuickSign is called with true.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class IsQuickSignModel implements Serializable{
	
	private boolean isQuickSign;

	public boolean isQuickSign() {
		return isQuickSign;
	}

	public void setIsQuickSign(boolean isQuickSign) {
		this.isQuickSign = isQuickSign;
	}
	

}
