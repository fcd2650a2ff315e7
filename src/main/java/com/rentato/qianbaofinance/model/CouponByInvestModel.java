/*
 * Carries one coupon's server fields as strings with getters only, plus isSelected, the one field
 * callers may change. isBest is compared as text, and amount and amountLimit are strings that need
 * parsing before any arithmetic.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One coupon offered for an investment. isBest "1" marks the best one; isSelected is the picker's choice.
 */
public class CouponByInvestModel implements Serializable {

	private String isBest;
	private String typeName;
	private String desc;
	private String amount;
	private String amountLimit;
	private String resourceCode;
	private String startTime;
	private String endTime;
	/**
	 * Starts false on every new instance; nothing here clears the flag on other coupons, so a
	 * single-choice picker must reset them itself.
	 */
	private boolean isSelected;

	public String getIsBest() {
		return isBest;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDesc() {
		return desc;
	}

	public String getAmount() {
		return amount;
	}

	public String getAmountLimit() {
		return amountLimit;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
