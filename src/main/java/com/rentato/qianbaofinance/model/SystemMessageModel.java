package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * One notice (系统公告): the id that opens it, its title and date.
 */
public class SystemMessageModel implements Serializable {

	private String id;
	private String topic;
	private String operateDate;

	public String getId() {
		return id;
	}

	public String getTopic() {
		return topic;
	}

	public String getOperateDate() {
		return operateDate;
	}
}
