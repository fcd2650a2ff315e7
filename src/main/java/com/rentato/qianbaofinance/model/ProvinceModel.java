/*
 * Pairs a province code with its display name; both are strings that nothing here assigns.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One province.
 */
public class ProvinceModel implements Serializable {

	private String provinceCode;
	private String provinceName;

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}
}
