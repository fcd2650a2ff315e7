/*
 * Holds one message row as strings; status is the only field with a setter, so a list can mark a
 * message read in place by setting it to "0".
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One member message in the list. status "1" is unread, "0" read.
 */
public class MessageCenterModel implements Serializable {

	private String id;
	private String topic;
	private String pubDate;
	private String status;

	public String getId() {
		return id;
	}

	public String getTopic() {
		return topic;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
