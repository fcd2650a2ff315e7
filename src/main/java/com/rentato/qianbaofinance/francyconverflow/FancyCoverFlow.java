package com.rentato.qianbaofinance.francyconverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：Gallery 中居中的一项原大，离中心越远的项缩得越小、越淡（离中心达到控件半宽时缩到 0.7、透明度 0.5）。
 */
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float center = getWidth() / 2f;
		float childCenter = child.getLeft() + child.getWidth() / 2f;
		float distance = Math.min(1f, Math.abs(childCenter - center) / center);
		float scale = 1f - 0.3f * distance;
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - 0.5f * distance);
		Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
