/*
 * Steps a year-month string back by one month.
 */
package com.rentato.qianbaofinance.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 上一个月
	 * @param date "yyyy-MM"
	 * @return 上一个月 "yyyy-MM"
	 */
	public static String dateFormat(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar rolls the year as needed, so January becomes December of the previous year.
		calendar.add(Calendar.MONTH, -1);
		return format.format(calendar.getTime());
	}
}
