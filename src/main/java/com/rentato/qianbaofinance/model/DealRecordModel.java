/*
 * Groups trade records under a title: the outer object holds the title and a list of RecordModel
 * rows, and each row carries its option name, amount, date and status as strings.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;
import java.util.List;

/**
 * One group of trade records: the group title and its records.
 */
public class DealRecordModel implements Serializable {

	private String title;
	/**
	 * Nothing in this class creates the list, so it stays null unless filled from outside.
	 */
	private List<RecordModel> item;

	public String getTitle() {
		return title;
	}

	public List<RecordModel> getItem() {
		return item;
	}

	/**
	 * One trade record.
	 */
	public static class RecordModel implements Serializable {

		private String optionName;
		private String amount;
		private String tradeDate;
		private String tradeStatus;

		public String getOptionName() {
			return optionName;
		}

		public String getAmount() {
			return amount;
		}

		public String getTradeDate() {
			return tradeDate;
		}

		public String getTradeStatus() {
			return tradeStatus;
		}
	}
}
