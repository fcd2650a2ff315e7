/*
 * Holds a notice's title, body and date as strings with getters only; nothing here assigns them.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * The full text of one notice.
 */
public class SysMessageContentModel implements Serializable {

	private String topic;
	private String content;
	private String operateDate;

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	public String getOperateDate() {
		return operateDate;
	}
}
