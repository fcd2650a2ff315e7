/*
 * An abstract FragmentStatePagerAdapter that only passes on the FragmentManager, leaving getItem
 * and getCount to subclasses.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class FragmentListPageAdapter extends FragmentStatePagerAdapter
{
	public FragmentListPageAdapter(FragmentManager fm)
	{
		super(fm);
	}
}
