/*
 * Binds cities to list rows, one text view per row. The text view itself, not a holder, is stored
 * as the row's tag, so a recycled row is relabelled without another lookup. getItem returns the
 * CityModel, and the item id is the position.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.CityModel;

import java.util.List;

/**
 * City names of the selected province.
 */
public class CityAdapter extends BaseAdapter {

    private List<CityModel> list;
    private Context context;

    public CityAdapter(List<CityModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
            name = (TextView) convertView.findViewById(R.id.tv_city_name);
            // Later binds cast the tag back to TextView, so the tag must stay this text view.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(list.get(position).getCityName());
        return convertView;
    }
}
