package com.rentato.qianbaofinance.third.spinnerwheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 * 滚轮条目adapter
 */
public interface WheelViewAdapter {

    /**
     * Gets items count 获取滚轮条目个数
     * @return the count of wheel items 滚轮中的条目个数
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set  获取指定位置条目的view对象
     * @param index the item index 条目位置
     * @param convertView the old view to reuse if possible 如果可能,convertView重用
     * @param parent the parent that this view will eventually be attached to  父view
     * @return the wheel item View 一个滚轮条目
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     * 当条目滚动到前一个,或者后一个.获得一个不显示条目的view对象
     * @param convertView the old view to reuse if possible 传递过来的view对象
     * @param parent the parent that this view will eventually be attached to 父view
     * @return the empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via
     * {@link #registerDataSetObserver}.
     * @param observer the observer to be unregistered
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
