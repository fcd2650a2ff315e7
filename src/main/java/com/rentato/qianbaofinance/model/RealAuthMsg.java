/*
 * Holds a single outTradeNo string, starting empty rather than null until set.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class RealAuthMsg implements Serializable{
	private String outTradeNo="";

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
}
