package com.rentato.qianbaofinance.third.spinnerwheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 滚轮变化 事件接口
     * @param wheel the wheel view whose state has changed  滚轮view控件
     * @param oldValue the old value of current item  滚轮中原先的值
     * @param newValue the new value of current item  改变滚轮后的新值
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
