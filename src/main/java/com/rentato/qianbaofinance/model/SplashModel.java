package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Splash screen image returned by getsplash.
 */
public class SplashModel implements Serializable {

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
