/*
 * Supplies the four tabs of an IndicatorViewPager: each tab is a TextView inflated from tab_main
 * showing a string resource label with an icon drawn above it. Labels are looked up through
 * QianbaoApp's application context when the adapter is created, so the application instance must
 * exist first. getFragmentForPage returns null for every page.
 */
package com.rentato.qianbaofinance.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.widget.indicator.IndicatorViewPager;

public class HomeFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
	/**
	 * Parallel to tabIcons by index; getCount uses this array's length, so both arrays must stay
	 * the same length and order.
	 */
	private String[] tabNames = { QianbaoApp.getInstance().getApplicationContext().getString(R.string.home),
			QianbaoApp.getInstance().getApplicationContext().getString(R.string.financial),
			QianbaoApp.getInstance().getApplicationContext().getString(R.string.safe),
			QianbaoApp.getInstance().getApplicationContext().getString(R.string.my) };
	private int[] tabIcons = { R.drawable.index, R.drawable.finance, R.drawable.safe, R.drawable.my };
	private LayoutInflater inflater;

	public HomeFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		inflater = LayoutInflater.from(QianbaoApp.getInstance().getApplicationContext());
	}

	@Override
	public int getCount() {
		return tabNames.length;
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			// attachToRoot is false because the indicator adds the returned view itself; the cast
			// below needs tab_main's root to be a TextView.
			convertView = inflater.inflate(R.layout.tab_main, container, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(tabNames[position]);
		// Only the top slot is set, placing the icon above the label at its own size.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
		return textView;
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		return null;
	}

}
