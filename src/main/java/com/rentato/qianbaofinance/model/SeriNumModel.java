/*
 * Wraps one serilNum string, null until set, with a matching getter and setter.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class SeriNumModel implements Serializable{
	
	private String serilNum;

	public String getSerilNum() {
		return serilNum;
	}

	public void setSerilNum(String serilNum) {
		this.serilNum = serilNum;
	}

}
