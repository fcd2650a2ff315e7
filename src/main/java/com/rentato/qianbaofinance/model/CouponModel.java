package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One coupon of the member. status "0" is usable.
 */
public class CouponModel implements Serializable {

	private String status;

	public String getStatus() {
		return status;
	}
}
