/*
 * Static settings for the app: web page addresses, the API base address, local storage paths and
 * analytics settings. The static block fills the web page fields when the class loads and picks
 * one of two sets by IS_DEBUG. IS_DEBUG is a compile-time constant, so the block sees its declared
 * value even though it is declared further down. The other fields take their values from their own
 * initializers, which run after the block.
 */
package com.rentato.qianbaofinance.config;

import com.minerix.android.sdk.Minerix;

public class Config {

	static {
		// Every page field starts as an empty string, so none stays null. H5_CASH and
		// H5_AGREEMENT_6 are assigned here too, but neither branch below sets H5_CASH.
		H5_ACTIVITY = "";
		H5_AGREEMENT_1 = "";
		H5_AGREEMENT_2 = "";
		H5_AGREEMENT_3 = "";
		H5_AGREEMENT_4 = "";
		H5_AGREEMENT_5 = "";
		H5_AGREEMENT_6 = "";
		H5_MORE_DETAIL = "";
		H5_INCOME = "";
		H5_ABOUT = "";
		H5_QUESTION = "";
		H5_CASH_COUPN = "";
		H5_SHAREQQ = "";
		H5_SHAREWX = "";
		H5_SHAREWB = "";
		H5_SHAREPY = "";
		H5_CASH_COUPN_1 = "";
		H5_RECHARGE = "";
		H5_XIN = "";
		H5_CASH = "";
		BANK_ICON = "";
		// The two branches differ only in H5_AGREEMENT_6. Any other address changed in one branch
		// must be changed in the other to keep both modes alike.
		if(Config.IS_DEBUG) {
			H5_ACTIVITY = "http://m.portal.example/activity";
			H5_AGREEMENT_1 = "http://m.portal.example/agreement/loan_agreement?qbfrom=app";
			H5_AGREEMENT_2 = "http://m.portal.example/agreement/loan_service/";
			H5_AGREEMENT_3 = "http://m.portal.example/agreement/quick_payment?qbfrom=app";
			H5_AGREEMENT_4 = "http://m.portal.example/agreement/real_name?qbfrom=app";
			H5_AGREEMENT_5 = "http://m.portal.example/agreement/register?qbfrom=app";
			H5_MORE_DETAIL = "http://m.portal.example/finance/intro/";
			H5_INCOME = "http://m.portal.example/finance/income/";
			H5_ABOUT = "http://m.portal.example/aboutus?qbfrom=app&qbversion=";
			H5_QUESTION = "http://m.portal.example/question?qbfrom=app";
			H5_CASH_COUPN = "http://m.portal.example/my/cash_coupn?qbfrom=app";
			H5_CASH_COUPN_1 = "http://m.portal.example/my/cash_coupn/usable?";
			// These four share addresses end with an empty memberId parameter, so appending an id
			// such as 42 gives memberId=42. H5_ABOUT likewise ends open with qbversion=.
			H5_SHAREQQ = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=qq_message&memberId=";
			H5_SHAREWX = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=wx_message&memberId=";
			H5_SHAREPY = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=wx_timeline&memberId=";
			H5_SHAREWB = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=sina_weibo&memberId=";
			H5_RECHARGE = "http://m.portal.example/my/quota";
			H5_XIN = "http://m.portal.example/html/guide";
			H5_AGREEMENT_6 = "http://192.168.1.213:11983/qb/qbGetContractPDF?";
			BANK_ICON = "http://m.portal.example/static/release/images/bank/";
		} else {
			H5_ACTIVITY = "http://m.portal.example/activity";
			H5_AGREEMENT_1 = "http://m.portal.example/agreement/loan_agreement?qbfrom=app";
			H5_AGREEMENT_2 = "http://m.portal.example/agreement/loan_service/";
			H5_AGREEMENT_3 = "http://m.portal.example/agreement/quick_payment?qbfrom=app";
			H5_AGREEMENT_4 = "http://m.portal.example/agreement/real_name?qbfrom=app";
			H5_AGREEMENT_5 = "http://m.portal.example/agreement/register?qbfrom=app";
			H5_MORE_DETAIL = "http://m.portal.example/finance/intro/";
			H5_INCOME = "http://m.portal.example/finance/income/";
			H5_ABOUT = "http://m.portal.example/aboutus?qbfrom=app&qbversion=";
			H5_QUESTION = "http://m.portal.example/question?qbfrom=app";
			H5_CASH_COUPN = "http://m.portal.example/my/cash_coupn?qbfrom=app";
			H5_CASH_COUPN_1 = "http://m.portal.example/my/cash_coupn/usable?";
			H5_SHAREQQ = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=qq_message&memberId=";
			H5_SHAREWX = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=wx_message&memberId=";
			H5_SHAREPY = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=wx_timeline&memberId=";
			H5_SHAREWB = "http://m.portal.example/app/recommend?qbfrom=app&qbshare=sina_weibo&memberId=";
			H5_RECHARGE = "http://m.portal.example/my/quota";
			H5_XIN = "http://m.portal.example/html/guide";
			H5_AGREEMENT_6 = "http://www.contracts.example/qb/qbGetContractPDF?";
			BANK_ICON = "http://m.portal.example/static/release/images/bank/";
		}
	}

	/**
	 * The page fields have no initializers, and this must stay so. Static initializers run in text
	 * order, so even "= null" here would wipe the value the block above set.
	 */
	public static String H5_ACTIVITY;

	/**
	 * 投资协议
	 */
	public static String H5_AGREEMENT_1;
	/**
	 * 服务协议
	 */
	public static String H5_AGREEMENT_2;
	/**
	 * 支付协议
	 */
	public static String H5_AGREEMENT_3;
	/**
	 * 实名协议
	 */
	public static String H5_AGREEMENT_4;

	/**
	 * 注册协议
	 */
	public static String H5_AGREEMENT_5;

	/**
	 * 合同
	 */
	public static String H5_AGREEMENT_6;

	/**
	 * 更多详情
	 */
	public static String H5_MORE_DETAIL;

	/**
	 * 收益
	 */
	public static String H5_INCOME;

	/**
	 * 关于我们
	 */
	public static String H5_ABOUT;

	/**
	 * 常见的问题
	 */
	public static String H5_QUESTION;

	/**
	 * 现金券
	 */
	public static String H5_CASH_COUPN;
	/**
	 * Ends with "?", as H5_AGREEMENT_6 does, so a query string is appended directly.
	 */
	public static String H5_CASH_COUPN_1;

	/**
	 * 推荐好友-QQ
	 */
	public static String H5_SHAREQQ;

	/**
	 * 推荐好友-微信
	 */
	public static String H5_SHAREWX;

	/**
	 * 推荐好友-朋友圈
	 */
	public static String H5_SHAREPY;

	/**
	 * 推荐好友-微博
	 */
	public static String H5_SHAREWB;

	/**
	 * 充值
	 */
	public static String H5_RECHARGE;

	/**
	 * 新手
	 */
	public static String H5_XIN;

	/**
	 * 提现
	 */
	public static String H5_CASH;

	/**
	 * 图片地址
	 */
	public static String BANK_ICON;

	// ===============================================================================
	/**
	 * 调试模式
	 */
	public static final boolean IS_DEBUG = false;// 发布时必须为false（常量，静态块读到的就是这里的值）

	/**
	 * Not final, unlike the paths below, so it can be reassigned at run time. Its initializer runs
	 * after the static block.
	 */
	public static String BASE_URL = "https://api01.portal.example";
	/**
	 * This is QB_PATH followed by "DATA/". Both are fixed absolute paths rather than ones obtained
	 * from the system.
	 */
	public static final String WORKORDER_SDCARD_PATH = "/sdcard/QB/DATA/";
	public static final String QB_PATH = "/sdcard/QB/";

	public static final String LOAD_URL = "http://apps.portal.example/assets/";

	public static final int PATH_REALNAME_KEY = 10010;

	// ================================================================================
	public static final String MINERIX_SERVER_URL = "http://log.metrics.example/log/m/dcs.gif?";
	public static final String MINERIX_APP_KEY = "YOUR_MINERIX_APP_KEY";
	/**
	 * Set to TEST whatever IS_DEBUG holds, since nothing here ties the two together.
	 */
	public static final Minerix.MinerixMode MINERIX_MODE = Minerix.MinerixMode.TEST;
}
