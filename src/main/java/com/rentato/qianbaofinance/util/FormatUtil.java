/*
 * Static helpers that turn numeric strings into display text, plus one that masks an ID-card
 * number. The money helpers parse with Double.parseDouble, so null or non-numeric input throws.
 * They then apply one of three shared DecimalFormat patterns.
 */
package com.rentato.qianbaofinance.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 数据格式化
 *
 */
public class FormatUtil {
	/**
	 * Grouped with two decimals: "1234.5" becomes "1,234.50".
	 */
	private static DecimalFormat formater = new DecimalFormat("###,##0.00");
	/**
	 * Grouped, no decimals: "1234.56" becomes "1,235".
	 */
	private static DecimalFormat fm = new DecimalFormat("###,###");
	/**
	 * No grouping or decimals: "1234.56" becomes "1235".
	 */
	private static DecimalFormat fm2 = new DecimalFormat("###");

	/**
	 * 字符转数据format
	 * 
	 * @param strMoney
	 *            数据随转成字符串
	 * @return 转化成double后以"###,##0.00"数据格式
	 */
	public static String getMoneyFormat(String strMoney) {
		Double db = Double.parseDouble(strMoney);
		return formater.format(db);
	}

	public static String getMoneyFormat1(String strMoney) {
		Double db = Double.parseDouble(strMoney);
		return fm.format(db);
	}

	public static String getMoneyFormat2(String strMoney) {
		Double db = Double.parseDouble(strMoney);
		return fm2.format(db);
	}

	/**
	 * 获取身份证号码显示
	 * 
	 * @param idCardStr
	 *            身份证号码
	 * @return 隐藏号码中间部分显示
	 */
	public static String getIDCard(String idCardStr) {
		StringBuffer str = new StringBuffer();
		// 中间添加相应数目的"*"
		if (!TextUtils.isEmpty(idCardStr)) {
			// Input must have at least three characters. An empty or null input returns an empty
			// string.
			String head = idCardStr.substring(0, 3);
			str.append(head);
			// The loop adds length minus 6 stars, then only the last two characters are kept. An
			// 18-character number gives 3 + 12 + 2, which is 17 characters.
			for (int i = 0; i < (idCardStr.length() - 6); i++) {
				str.append("*");
			}
			String tail = idCardStr.substring(idCardStr.length() - 2,idCardStr.length());
			
			str.append(tail);
		}
		return str.toString();
	}
}
