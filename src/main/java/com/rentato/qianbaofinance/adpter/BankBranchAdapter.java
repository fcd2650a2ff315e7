/*
 * Adapts a list of BankBranchModel entries to one-line rows, each showing the branch's subbank
 * name.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.BankBranchModel;

import java.util.List;

/**
 * Branch names of a bank in a city.
 */
public class BankBranchAdapter extends BaseAdapter {

    private List<BankBranchModel> list;
    private Context context;

    public BankBranchAdapter(List<BankBranchModel> list, Context context) {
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
        // Row ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        // The row's only TextView is stored directly as the view tag, so a recycled row reuses it
        // with no lookup.
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the row's root view are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_branch, null);
            name = (TextView) convertView.findViewById(R.id.tv_branch_name);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        // Every row is refilled from the list, so a recycled row never keeps an earlier branch
        // name.
        name.setText(list.get(position).getSubbankName());
        return convertView;
    }
}
