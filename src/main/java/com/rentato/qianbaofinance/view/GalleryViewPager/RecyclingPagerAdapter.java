/*
 * PagerAdapter that reuses page views. destroyItem detaches a view and keeps it in a list, and
 * instantiateItem hands the most recently kept one to getView as convertView. The returned view
 * must have no parent, because instantiateItem adds it to the container.
 */
package com.rentato.qianbaofinance.view.GalleryViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面 View 的 PagerAdapter：移出的页面放进回收列表，下一个新页面以 convertView 的形式交给 getView。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Views here may have shown any position, so getView has to rebind every field of convertView.
	 */
	private final List<View> recycled = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
