/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.rentato.qianbaofinance.base;

/**
 * 描述：Activity关闭监听器
 * 
 * @Title: BaseActivityCloseListener.java
 */
public interface BaseActivityCloseListener {
	void onFinish();
}
