/*
 * Pairs a city code with its display name; both are strings that nothing in this class assigns.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One city of a province.
 */
public class CityModel implements Serializable {

	private String cityCode;
	private String cityName;

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}
}
