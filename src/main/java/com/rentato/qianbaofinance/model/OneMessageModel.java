package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * The full text of one member message. status "1" is unread.
 */
public class OneMessageModel implements Serializable {

	private String topic;
	private String content;
	private String pubDate;
	private String status;

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getStatus() {
		return status;
	}
}
