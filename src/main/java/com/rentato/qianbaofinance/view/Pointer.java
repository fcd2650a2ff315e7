/*
 * Shows a row of indicator dots and marks one of them as selected. initUI must run before
 * setCurrentIndex, because pointers is only created there. setCurrentIndex uses
 * R.drawable.pointer_ and R.drawable.pointer, not the resources passed to initUI.
 */
package com.rentato.qianbaofinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class Pointer extends LinearLayout {

	private int pointerCount=3;
	private List<ImageView> pointers;
	private int currentIndex=0;

	public Pointer(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Pointer(Context context) {
		super(context);
	}

	public void initUI(Context context, int pointerSize,int normalImageRec,int selectedImageRec) {
		pointerCount=pointerSize;
		pointers = new ArrayList<ImageView>();
		for (int i = 0; i < pointerCount; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			int padding = UiUtils.dp2px(5);
			iv.setPadding(padding, padding, padding, padding);
			if (i == 0) {
				iv.setImageResource(selectedImageRec);
			} else {
				iv.setImageResource(normalImageRec);
			}
			addView(iv);
			pointers.add(iv);
		}
	}

	public void setCurrentIndex(int index) {
		// The new dot is set before the old one is reset. If index equals currentIndex, that dot
		// ends up with the normal image. An index outside 0..pointerCount-1 throws.
		pointers.get(index).setImageResource(R.drawable.pointer_);
		pointers.get(currentIndex).setImageResource(R.drawable.pointer);
		currentIndex=index;
	}

}
