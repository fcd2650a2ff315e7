package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One banner: its image and the page a tap opens.
 */
public class BannerModel implements Serializable {

	private String imgUrl;
	private String detailUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
