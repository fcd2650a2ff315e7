/*
 * A Gallery subclass that adds no behaviour and offers only the three-argument constructor with a
 * default style.
 */
package com.rentato.qianbaofinance.francyconverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
