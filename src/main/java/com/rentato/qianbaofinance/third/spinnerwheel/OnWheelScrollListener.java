package com.rentato.qianbaofinance.third.spinnerwheel;

/**
 * Wheel scrolled listener interface.
 * 滚轮滚动监听器接口
 * <p>The onScrollingStarted() method is called when the wheel starts its scrolling 滚轮开始滚动的时候
 * <p>The onScrollingFinished() method is called when the wheel stops its scrolling 滚轮停止滚动的时候调用
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚动回调函数
      * @param wheel the wheel view 滚轮view 控件
     */
    void onScrollingStarted(AbstractWheel wheel);
    
    /**
     * 结束滚动回调函数
     * @param wheel the wheel view 滚轮view 控件
     */
    void onScrollingFinished(AbstractWheel wheel);
}
