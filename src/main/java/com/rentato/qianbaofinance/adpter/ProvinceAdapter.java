/*
 * Binds provinces to rows and highlights one of them. selectPosition holds the index of the
 * highlighted row; it starts at -1, so no row is highlighted until setSelectPosition is called.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.ProvinceModel;

import java.util.List;

/**
 * Province names; the selected province is shown in red on white, the others on grey.
 */
public class ProvinceAdapter extends BaseAdapter {

    private List<ProvinceModel> list;
    private Context context;
    private int selectPosition = -1;

    public ProvinceAdapter(List<ProvinceModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Only stores the index. Visible rows repaint only when they are bound again, for example
     * after notifyDataSetChanged.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_province, null);
            name = (TextView) convertView.findViewById(R.id.tv_province_name);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(list.get(position).getProvinceName());
        // Every bind sets both the background and the text colour, so a recycled row that was
        // highlighted is reset. For example, with selectPosition 2, row 2 gets white with red
        // text, while rows 0 and 1 get grey with dark text.
        if (position == selectPosition) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            name.setTextColor(Color.parseColor("#fe4a4a"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            name.setTextColor(Color.parseColor("#141414"));
        }
        return convertView;
    }
}
