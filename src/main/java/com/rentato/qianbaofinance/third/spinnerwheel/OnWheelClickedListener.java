package com.rentato.qianbaofinance.third.spinnerwheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked 滚轮中的条目被点击
 */
public interface OnWheelClickedListener {
    /**
     *
     * 点击事件回调接口
     * @param wheel the wheel view
     *              滚轮view
     * @param itemIndex the index of clicked item
     *                  被点击条目位置
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
