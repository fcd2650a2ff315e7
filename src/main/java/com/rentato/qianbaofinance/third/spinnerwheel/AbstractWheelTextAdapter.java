/*
 * Builds wheel item views from one layout resource, reusing a convertView when given and only
 * rewriting its text, so real and empty items share one view type and one height. The subclass
 * supplies the item count and text; the wheel's observers are kept in a DataSetObservable.
 */
package com.rentato.qianbaofinance.third.spinnerwheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮 adapter：每个条目由 itemResource 布局生成，getItemText 的文字放进其中 id 为 itemTextResource 的
 * TextView（为 0 时布局本身就是 TextView）。空条目用同一布局、不带文字，所以和普通条目一样高。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The id is read on every bind, so it applies from the next getItem or getEmptyItem call, also
     * to views inflated earlier.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * 条目 index 显示的文字
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * index 不在 0..getItemsCount()-1 之内时返回 null。
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            // AbstractWheel.rebuildItems asks only for in-range positions, so that caller never
            // receives this null.
            return null;
        }
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the layout's own size parameters
            // without attaching the view; the wheel adds it itself.
            convertView = inflater.inflate(itemResource, parent, false);
        }
        getTextView(convertView).setText(getItemText(index));
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResource, parent, false);
        }
        getTextView(convertView).setText("");
        return convertView;
    }

    private TextView getTextView(View view) {
        // With itemTextResource 0 the root must be a TextView or the cast fails; a non-zero id
        // missing from the layout makes setText throw NullPointerException.
        return (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws IllegalStateException on a duplicate registration, or when
        // asked to unregister an observer it does not hold.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
