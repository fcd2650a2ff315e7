package com.rentato.qianbaofinance.base;

/**
 * 描述：Fragment通信监听
 * 
 * @Title: BaseFragmentListener
 */
public interface BaseFragmentListener {
	/**
	 * 回调
	 * 
	 * @param result
	 */
	public void onCallBack(Object result);
}
