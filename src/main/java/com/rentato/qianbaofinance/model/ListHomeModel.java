package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One home tile: its title, its image and the page a tap opens.
 */
public class ListHomeModel implements Serializable {

	private String topic;
	private String url;
	private String imgUrl;

	public ListHomeModel() {
	}

	public ListHomeModel(String topic, String url) {
		this.topic = topic;
		this.url = url;
	}

	public String getTopic() {
		return topic;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
