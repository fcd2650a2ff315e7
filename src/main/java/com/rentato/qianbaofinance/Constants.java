/*
 * Shared constants: preference key names, string HTTP error codes 101 to 104 for network, parse,
 * parameter and response failures with matching user-facing messages, and integer point states 0,
 * 1 and 2 for normal, selected and wrong.
 */
package com.rentato.qianbaofinance;

public class Constants {
	     public static final String DID_KEY="DID_KEY";
	     public static final String DKEY_KEY="DKEY_KEY";
         public static final String GESTURE_PWD_KEY="GESTURE_PWD_KEY";
	     public static final String LAST_LOGIN_KEY="LAST_LOGIN_KEY";
	     
	     public static final String HTTP_NET_ERROR_CODE="101";
	     public static final String HTTP_PARSE_ERROR_CODE="102";
	     public static final String HTTP_PARAM_ERROR_CODE="103";
	     public static final String HTTP_RESPONSE_ERROR_CODE="104";
		
		 public static final int POINT_STATE_NORMAL=0x00;
		 public static final int POINT_STATE_SELECTED=0x01;
		 public static final int POINT_STATE_WRONG=0X02;
		 
         public static final String HTTP_NET_ERROR_MESSAGE="网络无法连接，请稍后重试";
         /**
          * Uses the same text as the network message, so users cannot tell these two failures
          * apart.
          */
         public static final String HTTP_RESPONSE_ERROR_MESSAGE="网络无法连接，请稍后重试";
         public static final String HTTP_PARSE_ERROR_MESSAGE="服务器数据有误，请稍后重试";
         public static final String HTTP_PARAM_ERROR_MESSAGE="参数有误";
}
