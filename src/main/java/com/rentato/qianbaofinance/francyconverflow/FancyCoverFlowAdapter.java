/*
 * Every getView call is routed unchanged to the abstract getCoverFlowItem.
 */
package com.rentato.qianbaofinance.francyconverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器：子类在 getCoverFlowItem 中给出每一页的 View。
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	/**
	 * Declared final so subclasses cannot bypass getCoverFlowItem; the recycled view is passed
	 * through as reusableView.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
